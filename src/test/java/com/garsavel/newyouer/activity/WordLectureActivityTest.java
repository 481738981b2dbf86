/*
 * Drives WordLectureActivity against JSON answers written for the platform server before sign-in
 * and launch, so every request the screen makes finds its data. The activity is started with a
 * grade name and a publisher name and lists the books matching both. A grade and a publisher
 * picked in its dialog then replace that list. The test checks the request URLs, the first book
 * title and the grade label after each step.
 */
package com.garsavel.newyouer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavel.newyouer.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WordLectureActivityTest extends StandInTest {

    @Before
    public void afterTheLastTap() throws InterruptedException {
        Thread.sleep(500); // taps and loads within 500 ms of the last (a previous test's too) are dropped
    }

    @Test
    public void booksOfTheLaunchGradeAndPublisherThenOfTheOnesPickedInTheDialog() throws Exception {
        // Only the first two of these three grades reach the dialog; 高中必修一 is left out, as the
        // assertion on the grade row shows.
        write("api/jxwdownload/grade/list.json", "[{\"id\":\"7\",\"name\":\"七年级\"},{\"id\":\"8\",\"name\":\"八年级\"},{\"id\":\"10\",\"name\":\"高中必修一\"}]");
        // Publishers are listed per grade name: 七年级 gets 人教版 and 外研版, 八年级 only 人教版, and the
        // dialog's press row follows whichever grade is tapped.
        write("api/jxwdownload/publisher/list.json", "[{\"id\":\"1\",\"name\":\"人教版\",\"gradeName\":\"七年级\"},{\"id\":\"2\",\"name\":\"外研版\",\"gradeName\":\"七年级\"},"
                + "{\"id\":\"1\",\"name\":\"人教版\",\"gradeName\":\"八年级\"}]");
        // Books are matched by gradeId and publisherId: the launch names 七年级 and 外研版 resolve to 7
        // and 2, matching only w72, and the later pick 八年级 with 人教版 resolves to 8 and 1, matching
        // only w81.
        write("api/teaching/book/list.json", "[{\"bookId\":\"w72\",\"bookName\":\"英语七年级上册\",\"gradeId\":\"7\",\"publisherId\":\"2\",\"intro\":\"七上单词\",\"teacherList\":[{\"teacher\":\"李老师\"}]},"
                + "{\"bookId\":\"w71\",\"bookName\":\"英语七年级上册(人教)\",\"gradeId\":\"7\",\"publisherId\":\"1\",\"teacherList\":[]},"
                + "{\"bookId\":\"w81\",\"bookName\":\"英语八年级下册\",\"gradeId\":\"8\",\"publisherId\":\"1\",\"teacherList\":[]}]");
        signIn();
        ExecellentActivityTest.useStoredToken();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordLectureActivity.class)
                .putExtra("gradeName", "七年级").putExtra("pressName", "外研版");
        WordLectureActivity activity = Robolectric.buildActivity(WordLectureActivity.class, intent).setup().get();

        TextView title0 = activity.findViewById(R.id.tv_title_0);
        waitFor(() -> "英语七年级上册".equals(title0.getText().toString()));
        // The request carries the ids resolved from the launch names, not the names themselves.
        assertTrue(requested("/api/teaching/book/list?subjectId=3&gradeId=7&publisherId=2&coverSelect=horizontal"));
        // The label shows the publisher first, then the grade.
        assertEquals("外研版，七年级", ((TextView) activity.findViewById(R.id.tv_gradeName_syncvideo)).getText().toString());
        // the book's word videos are asked for; their list ends at a blanked check (msg compared with "")
        waitFor(() -> requested("/api/teaching/book/word-videos/list?bookId=w72"));

        activity.findViewById(R.id.ll_grade_syncvideo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup grades = dialog.findViewById(R.id.wl_grade), presses = dialog.findViewById(R.id.wl_press);
        assertEquals(Arrays.asList("七年级", "八年级"), texts(grades)); // 必修/选修 grades are left out
        // The press row fills once the publisher answer arrives, so it is waited for rather than
        // asserted at once.
        waitFor(() -> texts(presses).equals(Arrays.asList("人教版", "外研版")));
        Thread.sleep(500); // the dialog's own refresh for 七年级 is answered before 八年级 is picked
        waitFor(() -> texts(presses).equals(Arrays.asList("人教版", "外研版")));
        // Tapping the second grade button, 八年级, loads that grade's publishers and narrows the row
        // to one.
        grades.getChildAt(1).findViewById(R.id.button).performClick();
        waitFor(() -> texts(presses).equals(Arrays.asList("人教版")));
        presses.getChildAt(0).findViewById(R.id.button).performClick();
        Thread.sleep(500); // book loads within 500 ms of the last are dropped
        // Confirming reloads the books with the picked grade and publisher; the title is waited
        // for because that load runs asynchronously.
        dialog.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "英语八年级下册".equals(title0.getText().toString()));
        assertEquals("人教版，八年级", ((TextView) activity.findViewById(R.id.tv_gradeName_syncvideo)).getText().toString());
    }
}
