/*
 * Checks QualityActivity, which shows eight tabbed pages in a ViewPager. Opened with StartArgs 书法,
 * it lands on page 1, lists the word videos from the server's wordvideo list and starts the player
 * for a tapped video. Each tab then selects its page, and that page asks the server for its own
 * list. A second test registers a content provider for the last-play record and writes a record in
 * the player's form. It then checks that opening the screen restarts the player with the fields
 * parsed from that record. Both tests sign in and mark the app as past its first run.
 */
package com.garsavel.newyouer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsavel.newyouer.adapter.MyFragmentPagerAdapter;
import com.garsavel.newyouer.db.ZDBUtil;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.SZJYPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LastRecordProvider;

@RunWith(RobolectricTestRunner.class)
public class QualityActivityTest extends StandInTest {

    @Before
    public void afterTheLastTap() throws InterruptedException {
        Thread.sleep(500); // taps and loads within 500 ms of the last (a previous test's too) are dropped
    }

    @Test
    public void opensOnTheStartArgsTabAndEachOfTheEightPagesAsksForItsList() throws Exception {
        // The list entry's videoUrl points at this file in the data folder.
        write("书法/天.mp4", "v");
        // One 识字 video of 一年级上册; its courseName and word are joined as 第1课_天 in the player's
        // fileName below.
        write("api/jxwdownload/wordvideo/list.json", "[{\"courseName\":\"第1课\",\"word\":\"天\",\"gradeVolume\":\"一年级上册\",\"type\":\"识字\",\"videoDuration\":\"61000\",\"videoUrl\":\"书法/天.mp4\"}]");
        signIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putBoolean("firstRun", false).commit();
        // the network is up: Android hands the sticky connectivity broadcast to each page's receiver
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QualityActivity.class).putExtra("StartArgs", "书法");
        QualityActivity activity = Robolectric.buildActivity(QualityActivity.class, intent).setup().get();

        // 书法 (page 1): the 上册 识字 videos of 一年级
        ViewPager pager = activity.findViewById(R.id.vpager);
        waitFor(() -> pager.getCurrentItem() == 1);
        // The assertions need getItem(1) to hand back the fragment already attached; a newly made
        // one would have no view.
        View page = ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        TextView title = page.findViewById(R.id.tv_title_0);
        waitFor(() -> "一年级上册".equals(title.getText().toString()));
        // One video in the volume gives the count 1课时.
        assertEquals("1课时", ((TextView) page.findViewById(R.id.tv_lesson_count_0)).getText().toString());
        RecyclerView videos = page.findViewById(R.id.recycler_view_0);
        waitFor(() -> videos.getChildCount() == 2); // the video and the "more" cell
        Thread.sleep(500); // taps within 500 ms are dropped
        videos.getChildAt(0).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(SZJYPlayerActivity.class.getName(), player.getComponent().getClassName());
        // fileName joins courseName and word with an underscore.
        assertEquals("第1课_天", player.getStringExtra("fileName"));

        // every tab shows its page, which asks for its list (the folder lists then end at a blanked check in ImageVideoUtil)
        int[] tabs = {R.id.rb_channe0, R.id.rb_channe1, R.id.rb_channe7, R.id.rb_channe2, R.id.rb_channe3, R.id.rb_channe4, R.id.rb_channe5, R.id.rb_channe6};
        // Lists are indexed like tabs, and rb_channe7 sits third, so index i in both arrays is the
        // page position that pager.getCurrentItem must reach.
        String[] lists = {"专区数据/绘本动画/幼儿/奇妙的世界/menu.json", "wordvideo/list?a=1&gradeVolume=一年级下册", "专区数据/动漫学习/menu.json",
                "专区数据/英语广角/少儿英语/自然拼读/menu.json", "专区数据/素质教育/艺术启蒙/menu.json", "专区数据/绘本动画/少儿/传统文化",
                "专区数据/素质教育/科学探索/menu.json", "专区数据/素质教育/安全教育/menu.json"};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // A final copy of i for the lambda, which cannot capture the changing loop variable.
            int index = i;
            // requested matches a substring of any decoded URL seen so far, so each entry must be
            // specific to its page.
            waitFor(() -> pager.getCurrentItem() == index && requested(lists[index]));
        }
    }

    @Test
    public void reopensTheLastRecordInThePlayerUnderTheNamesThePlayerReads() throws Exception {
        // Registers the provider under each authority it lists, so ZDBUtil's write and the
        // screen's read reach the same provider.
        for (String authority : LastRecordProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(LastRecordProvider.class, authority);
        }
        // the record as the player writes it (QualityVideoPlayerActivity's last record)
        ZDBUtil.updateLastMSKTRecord("素质教育", null, "艺术启蒙", 1, "StartArgs:null|isSpecalData:true|fileName:画画.mp4"
                + "|videoUrl:http://files.platform.example/file/画画.mp4|title:艺术启蒙|count:3|teacherPhoto:[\"t.png\"]", null);
        signIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putBoolean("firstRun", false).commit();
        // The record's pipe-separated key:value pairs are parsed on open: count 3 becomes
        // videoCount, videoUrl becomes url, teacherPhoto becomes teacherPhotoUrl.
        QualityActivity activity = Robolectric.buildActivity(QualityActivity.class).setup().get();

        Intent player = shadowOf(activity).getNextStartedActivity();
        // 15 is only the default for a missing extra, so 3 shows the count came from the record.
        assertEquals(3, player.getIntExtra("videoCount", 15));
        assertEquals("http://files.platform.example/file/画画.mp4", player.getStringExtra("url"));
        assertEquals("[\"t.png\"]", player.getStringExtra("teacherPhotoUrl"));
        assertEquals("画画.mp4", player.getStringExtra("fileName"));
    }
}
