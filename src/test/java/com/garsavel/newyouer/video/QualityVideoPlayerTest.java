/*
 * Robolectric tests that drive the list-playing activities through clicks and check the items they
 * load, the playback parameters and which panels are visible. Playing an item always goes the same
 * way: the activity starts itself with an intent carrying the item's position and path, and `play`
 * picks that intent up and hands it back through `newIntent`, where the player loads it.
 * `Media.runUntil` moves the main looper's clock forward between checks. The tests switch
 * connectivity off by setting a null active network on the shadow connectivity manager, which
 * pushes the activity onto its no-network or cache paths.
 */
package com.garsavel.newyouer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import com.garsavel.newyouer.video.util.CacheUtil;

import pl.droidsonroids.gif.ShadowGifDrawable;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "pl.droidsonroids.gif", shadows = {ShadowGifDrawable.class, ShadowGifDrawable.Handle.class})
public class QualityVideoPlayerTest {
    // The list URLs are built on this base. Items 1 and 2 have files written under data/lessons;
    // item 3 has none.
    private static final String FILES = "http://files.platform.example/file/lessons/";

    // JUnit creates a fresh folder for each test and deletes it afterwards.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The player starts itself with the item's address (Android hands it to onNewIntent); returns that address. */
    private static String play(ActivityController<? extends QualityVideoPlayerActivity> c, int position) throws Exception {
        // The lambda can't assign a local variable, so the one-element array carries the polled
        // intent out of it. Each poll pops one intent off the started queue, and any intent whose
        // position doesn't match is dropped.
        Intent[] next = new Intent[1];
        assertTrue(Media.runUntil(() -> (next[0] = shadowOf(c.get()).getNextStartedActivity()) != null
                && next[0].getIntExtra("position", -1) == position));
        assertEquals(TBSPPlayerActivity.class.getName(), next[0].getComponent().getClassName());
        // Robolectric doesn't deliver the self-start itself; this call runs onNewIntent on the
        // same instance, and that is where the item loads.
        c.newIntent(next[0]);
        return next[0].getStringExtra("path");
    }

    // performClick returns true only when the view has a click listener, so a view with no handler
    // fails the test here.
    private static void click(QualityVideoPlayerActivity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    @Test
    public void playsAVideoListWithNextPreviousSpeedFullScreenRetriesAndTheNoNetworkPanel() throws Exception {
        File data = tmp.newFolder("data");
        // 400 frames at 26 ms each is about 10.4 s, which fits the duration of 10 in the list.
        Media.write(new File(data, "lessons/1.mp4"), 400);
        Media.write(new File(data, "lessons/2.mp4"), 400);
        PlatformServer server = PlatformServer.start(data).useAsProxy();
        try {
            String list = "[{\"name\":\"第1课\",\"url\":\"" + FILES + "1.mp4\",\"duration\":10},"
                    + "{\"name\":\"第2课\",\"url\":\"" + FILES + "2.mp4\",\"duration\":10},"
                    + "{\"name\":\"第3课\",\"url\":\"" + FILES + "3.mp4\",\"duration\":10}]";
            ActivityController<TBSPPlayerActivity> c = Robolectric.buildActivity(TBSPPlayerActivity.class,
                    new Intent().putExtra("videoList", list).putExtra("title", "书法课")).setup();
            TBSPPlayerActivity a = c.get();
            a.initDatas(); // what the licence check runs once verified (the licence stand-in refuses)

            assertEquals(3, ((RecyclerView) a.findViewById(R.id.listview_youer_video)).getAdapter().getItemCount());
            assertEquals("书法课", ((TextView) a.findViewById(R.id.tv_title_0)).getText().toString());
            assertEquals(FILES + "1.mp4", play(c, 0));
            assertEquals(Uri.parse(FILES + "1.mp4"), a.player.getCurrentMediaItem().playbackProperties.uri);
            assertEquals("第1课", ((TextView) a.findViewById(R.id.tv_filename)).getText().toString());

            // From position 0, next plays position 1 and previous then goes back to 0.
            click(a, R.id.rl_iv_next_full);
            assertEquals(FILES + "2.mp4", play(c, 1));
            click(a, R.id.rl_iv_pre_full);
            assertEquals(FILES + "1.mp4", play(c, 0));

            click(a, R.id.speed_15);
            // A delta of 0 asks for exactly 1.5.
            assertEquals(1.5f, a.player.getPlaybackParameters().speed, 0f);
            assertEquals("1.5X", ((TextView) a.findViewById(R.id.tv_speed_switch)).getText().toString());

            click(a, R.id.rl_enter_full_screen);
            assertTrue(a.isFullscreen);
            assertEquals(View.VISIBLE, a.findViewById(R.id.rl_full_screen).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.tv_normal_ui).getVisibility());
            // In full screen, back only leaves full screen, so the activity stays and the normal
            // UI shows again.
            a.onBackPressed();
            assertEquals(View.VISIBLE, a.findViewById(R.id.tv_normal_ui).getVisibility());
            assertNotEquals(View.VISIBLE, a.findViewById(R.id.rl_full_screen).getVisibility());

            // an item the server doesn't have: the player retries, then shows the retry panel
            a.current_position = 1;
            click(a, R.id.rl_iv_next_full);
            assertEquals(FILES + "3.mp4", play(c, 2));
            // Steps of 200 ms give the retries up to 100 s of clock (500 steps) to run out.
            assertTrue(Media.runUntil(() -> a.findViewById(R.id.rl_nonet_playing).getVisibility() == View.VISIBLE, 200));
            assertEquals(5, a.errorTimes);

            // no network: the panel shows instead of the next item; its reload button loads the list
            // again and goes back to the item played last
            ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The current network is kept so it can be restored before the reload.
            NetworkInfo wifi = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            click(a, R.id.rl_iv_pre_full);
            assertEquals(View.VISIBLE, a.findViewById(R.id.rl_nonet_playing).getVisibility());
            // A null result means previous started no activity while offline.
            assertEquals(null, shadowOf(a).getNextStartedActivity());
            shadowOf(cm).setActiveNetworkInfo(wifi);
            click(a, R.id.bt_reload);
            assertEquals(View.GONE, a.findViewById(R.id.rl_nonet_playing).getVisibility());
            // Reload returns to position 2, the item played last, not to the one previous asked
            // for.
            assertEquals(FILES + "3.mp4", play(c, 2));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aListByResourceNamesStopsAtTheBlankedPathWithTheNoDataPanel() throws Exception {
        // The data folder is empty, so the server has no files to serve.
        PlatformServer server = PlatformServer.start(tmp.newFolder("data")).useAsProxy();
        try {
            QualityVideoPlayerActivity a = Robolectric.buildActivity(QualityVideoPlayerActivity.class,
                    new Intent().putExtra("StartArgs", "绘本动画|少儿|最美古诗|静夜思")).setup().get();
            a.initDatas();
            // the list path and the module/unit/title parameters are blanked in this copy: the request
            // goes to the platform's root, which has no list
            assertTrue(Media.runUntil(() -> a.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE));
            assertTrue(server.requests().get(0).startsWith("GET http://api.platform.example/?a=1&limit=500&resourceName="));
            // No list came back, so the adapter stays empty.
            assertEquals(0, ((RecyclerView) a.findViewById(R.id.listview_youer_video)).getAdapter().getItemCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aBooksVideosAreListedWhenTheFirstFileNameLacksItsTitle() throws Exception {
        // offline, the list another app asks for by ISBN (under the extra's blanked name) comes from the cache
        String url = Constant.PLATFORM_URL_HEADER + "/api/jwar/video/list?isOnline=true&isbn=9787";
        // The cache file's name is the URL with every slash removed plus ".json", so it must match
        // the name the activity derives from the same URL or the cached list won't be found.
        CacheUtil.saveJsonfile(RuntimeEnvironment.getApplication(), url.replace("/", "") + ".json",
                "[{\"name\":\"春\",\"title\":\"春\",\"fileName\":\"第一课.mp4\"},{\"name\":\"夏\",\"title\":\"夏\",\"fileName\":\"第二课.mp4\"}]");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the activity reads the list from the cache instead of requesting
        // it.
        shadowOf(cm).setActiveNetworkInfo(null);
        QualityVideoPlayerActivity a = Robolectric.buildActivity(QualityVideoPlayerActivity.class,
                new Intent().putExtra("", "9787").putExtra("videoName", "夏")).setup().get();
        a.initDatas();
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.listview_youer_video)).getAdapter().getItemCount());
    }
}
