/*
 * Exercises four learning screens against the server, which answers from files each test writes.
 * It covers the exam sprint screen's tabs built from a folder's subfolders, the publisher and book
 * lists of JDFMainActivity, the start of the special video screen and the poetry screen's
 * per-grade loading. The @Before pause keeps each test's first tap or load from falling within 500
 * ms of the previous test's. Several tests end by asserting an exception or an unchanged screen,
 * pinning the point where each flow stops.
 */
package com.garsavel.newyouer.activity;

import static com.garsavel.newyouer.activity.ExecellentActivityTest.openBehindLicence;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.util.CacheUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** 专题冲刺, the publisher/book picker, 专区 and 古诗词专项. */
@RunWith(RobolectricTestRunner.class)
public class LearningScreensTest extends StandInTest {

    @Before
    public void afterTheLastTap() throws InterruptedException {
        Thread.sleep(500); // taps and loads within 500 ms of the last (a previous test's too) are dropped
    }

    @Test
    public void examSprintShowsTheMenusFoldersAsTabsAndATabsVideosStopAtABlankedLiteral() throws Exception {
        // Two lesson files under different subfolders make the menu for base list exactly two
        // folders, 时态 and 从句.
        String base = "专区数据/学王视频/专题视频/英语/初中/语法大全";
        write(base + "/时态/一般现在时/第1讲.mp4", "v");
        write(base + "/从句/定语从句/第1讲.mp4", "v");
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamSprintActivity.class)
                .putExtra("title", "语法大全").putExtra("subject", "英语").putExtra("index", 0);
        ExamSprintActivity activity = Robolectric.buildActivity(ExamSprintActivity.class, intent).setup().get();
        assertEquals("语法大全", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Puts the token that signIn stored into DemoApplication before the broadcast triggers the
        // load.
        ExecellentActivityTest.useStoredToken();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // what the verified callback calls: initDatas

        RecyclerView tabs = activity.findViewById(R.id.recycler_title);
        waitFor(() -> tabs.getChildCount() == 2);
        // The tabs differ from the order the files were written in, so their order follows the
        // menu the server returns.
        assertEquals(Arrays.asList("从句", "时态"), texts(tabs));
        assertTrue(requested("/api/jwfd/special/content?path=" + base + "/menu.json"));
        // a tab's videos: ImageVideoUtil.getSpecialVideo cuts the path at a blanked literal and throws
        assertThrows(StringIndexOutOfBoundsException.class, () -> tabs.getChildAt(1).performClick());
    }

    @Test
    public void jdfMainListsPublishersThenTheBooksOfThePickedOne() throws Exception {
        // Two publishers; the first, 人教版, is the one selected on open, so its books load first.
        write("api/jxwdownload/publisher/list.json", "[{\"id\":\"1\",\"name\":\"人教版\"},{\"id\":\"2\",\"name\":\"外研版\"}]");
        // Only f1 belongs to publisher 1; f2 and f3 belong to publisher 2, which the second half
        // of the test switches to.
        write("api/jxwdownload/filelist2.json", "[{\"id\":\"f1\",\"fileName\":\"英语三年级上册_ISBN978\",\"typeName\":\"同步辅导\",\"publisherId\":\"1\",\"gradeName\":\"三年级\",\"subjectName\":\"英语\",\"fileSize\":\"1024\"},"
                + "{\"id\":\"f2\",\"fileName\":\"英语三年级点读\",\"fileType\":\"JWLB\",\"publisherId\":\"2\",\"gradeName\":\"三年级\",\"subjectName\":\"英语\",\"fileSize\":\"2048\"},"
                + "{\"id\":\"f3\",\"fileName\":\"英语三年级考场\",\"typeName\":\"模拟考场\",\"publisherId\":\"2\",\"gradeName\":\"三年级\",\"subjectName\":\"英语\",\"fileSize\":\"10\"}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JDFMainActivity.class)
                .putExtra("subjectName", "英语").putExtra("grade", "三年级");
        // Lifecycle steps are driven one by one, leaving out the postCreate call that setup would
        // add; visible attaches the window so the RecyclerViews lay out the children counted
        // below.
        JDFMainActivity activity = Robolectric.buildActivity(JDFMainActivity.class, intent).create().start().resume().visible().get();

        RecyclerView presses = activity.findViewById(R.id.recyclerPress), books = activity.findViewById(R.id.recyclerBook);
        waitFor(() -> presses.getChildCount() == 2 && books.getChildCount() == 1);
        assertEquals(Arrays.asList("人教版", "外研版"), texts(presses));
        // The shown title drops the _ISBN978 suffix of f1's fileName.
        assertEquals("英语三年级上册", ((TextView) books.getChildAt(0).findViewById(R.id.file_title)).getText().toString());
        // The first publisher's books are requested with fileTypeId=5 and publisherId=1 for the
        // grade and subject passed in the Intent.
        assertTrue(requested("/api/jxwdownload/filelist2?a=1&fileTypeId=5&gradeName=三年级&subjectName=英语&publisherId=1&needReturnStr=true"));

        // Taps the second publisher, 外研版.
        presses.getChildAt(1).performClick();
        // JWLB files are 同步点读 books; a 模拟考场 one without that type is left out
        waitFor(() -> requested("publisherId=2") && books.getChildCount() == 1
                && "英语三年级点读".equals(((TextView) books.getChildAt(0).findViewById(R.id.file_title)).getText().toString()));
    }

    @Test
    public void specialVideoCutsTheStartArgsFolderAtABlankedLiteral() throws Exception {
        signIn();
        // StartArgs names the folder to load; the screen opens behind the licence refusal in the
        // same way as ExecellentActivity.
        SpecialVideoActivity activity = openBehindLicence(SpecialVideoActivity.class, "专区数据/自然拼读");
        assertThrows(StringIndexOutOfBoundsException.class, () -> activity.initDatas(activity.getIntent()));
        // No request naming the folder reached the server, so the exception is thrown before any
        // network call.
        assertFalse(requested("自然拼读"));
    }

    @Test
    public void poetryAsksForTheTabsGradeAndEndsAtTheBlankUrlKey() throws Exception {
        write("专区数据/学王视频/专题视频/语文/小学/小友学诗/三年级/三年级上册/望天门山.mp4", "v");
        signIn();
        // Marks the app as already run before the screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putBoolean("firstRun", false).commit();
        PoetrySpecialActivity activity = Robolectric.buildActivity(PoetrySpecialActivity.class).setup().get();
        // 一年级 has no poems here: the count says so
        TextView count = activity.findViewById(R.id.tv_num);
        // Only 三年级 has a file, so the default 一年级 tab gets no videos and shows the count 共0个视频.
        waitFor(() -> "共0个视频".equals(count.getText().toString()));
        // The paths parameter lists menu paths, each followed by a comma, so the check includes
        // the comma to match the first path exactly.
        assertTrue(requested("/api/jwfd/special/contents?paths=专区数据/学王视频/专题视频/语文/小学/小友学诗/一年级/一年级上册/menu.json,"));

        Thread.sleep(500); // loads within 500 ms of the last are dropped
        // rb_channe2 selects 三年级, whose first volume path is the one checked below.
        activity.findViewById(R.id.rb_channe2).performClick();
        String first = "专区数据/学王视频/专题视频/语文/小学/小友学诗/三年级/三年级上册/menu.json";
        // The answer is cached under video_ plus the path with its slashes removed; a non-empty
        // cache file shows the response has arrived.
        waitFor(() -> !TextUtils.isEmpty(CacheUtil.readJsonfile(activity, "video_" + first.replace("/", "") + ".json")));
        // Both the joined paths and needUrl=true must appear among the requests.
        assertTrue(requested("contents?paths=" + first + ",") && requested("needUrl=true"));
        // 三年级's poem: its url goes through CommonUtil.decryptUrl, whose key is blank; it throws, and neither count nor grid changes
        ShadowLooper.idleMainLooper();
        assertEquals("共0个视频", count.getText().toString());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount());
    }
}
