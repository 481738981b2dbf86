package com.garsavel.newyouer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.util.ButtonClickUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExecellentActivityTest extends StandInTest {

    @Before
    public void afterTheLastTap() throws InterruptedException {
        Thread.sleep(500); // taps and loads within 500 ms of the last (a previous test's too) are dropped
    }
    static final String KNOWLEDGE = "专区数据/学王视频/知识点视频";

    /** Books, grades and publishers of the sync tab; the knowledge tree. */
    void writeCatalogue() throws Exception {
        write("api/jxwdownload/grade/list.json", "[{\"id\":\"3\",\"name\":\"三年级\"},{\"id\":\"4\",\"name\":\"四年级\"}]");
        write("api/jxwdownload/publisher/list.json", "[{\"id\":\"7\",\"name\":\"北师大版\",\"gradeName\":\"三年级\"},"
                + "{\"id\":\"1\",\"name\":\"人教版\",\"gradeName\":\"四年级\"},{\"id\":\"7\",\"name\":\"北师大版\",\"gradeName\":\"四年级\"}]");
        write("api/jxwdownload/filebook2.json", "[{\"id\":\"b3\",\"name\":\"语文三年级上册\",\"subjectName\":\"语文\",\"gradeName\":\"三年级\",\"publisherId\":\"7\",\"intro\":\"识字与阅读\"},"
                + "{\"id\":\"b4\",\"name\":\"语文四年级下册\",\"subjectName\":\"语文\",\"gradeName\":\"四年级\",\"publisherId\":\"1\"}]");
        write(KNOWLEDGE + "/数学/三年级/第1课.mp4", "v");
        write(KNOWLEDGE + "/语文/一年级/第1课.mp4", "v");
    }

    /** The screen as the launcher opens it; behind the licence (which refuses), the loaders the verified callback calls. */
    static <T extends android.app.Activity> T openBehindLicence(Class<T> type, String startArgs) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (startArgs != null) intent.putExtra("StartArgs", startArgs);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(texts(refused.getWindow().getDecorView()).contains("系统未注册授权，请注册正版软件"));
        useStoredToken();
        ButtonClickUtils.lastIntentTime = 0;
        return activity;
    }

    /** The stored token in DemoApplication, as the verified callbacks put it there. */
    static void useStoredToken() {
        DemoApplication.getInstance().mToken = RuntimeEnvironment.getApplication()
                .getSharedPreferences("preference", Context.MODE_PRIVATE).getString("tk", "123");
    }

    @Test
    public void syncBooksFollowTheGradeAndPublisherPickedInTheDialog() throws Exception {
        writeCatalogue();
        signIn();
        ExecellentActivity activity = openBehindLicence(ExecellentActivity.class, null);
        activity.initKnowlegeOptionData(null, 0);
        activity.initDatas(activity.getIntent());

        // 同步视频 opens on 语文: the first grade, its first publisher, their books
        TextView label = activity.findViewById(R.id.tv_gradeName_syncvideo);
        TextView title0 = activity.findViewById(R.id.tv_title_0);
        waitFor(() -> "语文三年级上册".equals(title0.getText().toString()));
        assertEquals("北师大版，三年级", label.getText().toString());
        assertTrue(requested("/api/jxwdownload/filebook2?a=16&subjectName=语文&gradeName=三年级&publisherId=7"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_item_1).getVisibility());

        // playing a book: its video list request ends at a blanked check (msg compared with ""), so nothing plays
        waitFor(() -> requested("/api/jxwdownload/filelist2?a=1&needReturnStr=true&start=0&limit=1000&version=2&bookId=b3"));
        activity.findViewById(R.id.btn_play_0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the dialog: 四年级, then 人教版, OK
        activity.findViewById(R.id.ll_grade_syncvideo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup grades = dialog.findViewById(R.id.wl_grade), presses = dialog.findViewById(R.id.wl_press);
        waitFor(() -> grades.getChildCount() == 2);
        grades.getChildAt(1).findViewById(R.id.button).performClick();
        waitFor(() -> texts(presses).equals(java.util.Arrays.asList("人教版", "北师大版")));
        presses.getChildAt(0).findViewById(R.id.button).performClick();
        Thread.sleep(500); // searchBook drops calls within 500 ms of the last
        dialog.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "语文四年级下册".equals(title0.getText().toString()));
        assertEquals("人教版，四年级", label.getText().toString());
        assertEquals("四年级|人教版|1", activity.getSharedPreferences("excellent", 0).getString("同步视频|语文", null));
    }

    @Test
    public void knowledgeTabShowsTheServersSubjectsAndTopicsAskForTheirFolder() throws Exception {
        writeCatalogue();
        signIn();
        ExecellentActivity activity = openBehindLicence(ExecellentActivity.class, "知识点视频");
        activity.initKnowlegeOptionData(null, 0);
        waitFor(() -> activity.listKnowledgePotion.size() == 2 && activity.listKnowledgePotion.stream().allMatch(m -> m.containsKey("content")));
        activity.initDatas(activity.getIntent());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rb_subject1).getVisibility()); // 数学
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rb_subject2).getVisibility()); // 语文
        assertEquals(View.GONE, activity.findViewById(R.id.rb_subject3).getVisibility());  // 英语: no folder
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_option_knowledge).getVisibility());
        // 数学's grades are asked for; its lesson list then ends at a blanked check in ImageVideoUtil.getSpecialData
        waitFor(() -> requested("/api/jwfd/special/content?path=" + KNOWLEDGE + "/数学/menu.json"));
        assertEquals("三年级", ((TextView) activity.findViewById(R.id.tv_gradeName)).getText().toString());

        Thread.sleep(500); // tab taps within 500 ms are dropped
        activity.findViewById(R.id.ll_type_2).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_option_special).getVisibility());
        waitFor(() -> requested("/api/jwfd/special/content?path=专区数据/专题精品课/语文阅读与写作/小学/menu.json"));
    }
}
