/*
 * Robolectric tests of YouerVideoPlayerActivity with PlatformServer acting as proxy. The activity
 * gets an item's address from the platform and asks to start itself with it. The test reads that
 * request from the shadow and delivers it with newIntent, as the system would to the running
 * activity, then checks the player's current item.
 */
package com.garsavel.newyouer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.garsavel.newyouer.activity.MainActivity;
import com.garsavel.newyouer.video.util.NetUtil;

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
import java.net.URLDecoder;

import pl.droidsonroids.gif.ShadowGifDrawable;

import standin.PlatformServer;

/**
 * The screen shows GIF drawables, whose decoder needs Android's native library. Instrumenting that
 * package lets ShadowGifDrawable replace the drawable and its handle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "pl.droidsonroids.gif", shadows = {ShadowGifDrawable.class, ShadowGifDrawable.Handle.class})
public class YouerVideoPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsTheItemsPlaysTheFirstTwiceThenTheNext() throws Exception {
        File data = tmp.newFolder("data");
        Media.write(new File(data, "专区数据/童话/1.小红帽.mp4"), 60); // longer than the 1 s the player waits before the next
        Media.write(new File(data, "专区数据/童话/2.三只小猪.mp4"));
        PlatformServer server = PlatformServer.start(data).useAsProxy();
        try {
            // The list holds two file names, and topic_filePath names the topic's menu under
            // DOMAIN3_OFFICIAL. The played address is expected to end with the same folder under
            // 专区数据, where the test wrote the files.
            Intent start = new Intent()
                    .putExtra("jsonData", "[{\"filename\":\"1.小红帽.mp4\",\"filesize\":5004},{\"filename\":\"2.三只小猪.mp4\",\"filesize\":5004}]")
                    .putExtra("topic_filePath", MainActivity.DOMAIN3_OFFICIAL + "童话/menu.json")
                    .putExtra("position", 0);
            ActivityController<YouerVideoPlayerActivity> c = Robolectric.buildActivity(YouerVideoPlayerActivity.class, start).setup();
            YouerVideoPlayerActivity a = c.get();
            assertEquals(2, ((RecyclerView) a.findViewById(R.id.listview_youer_video)).getAdapter().getItemCount());

            // the item's address comes from the platform; the player then starts itself with it
            final Intent[] play = new Intent[1];
            assertTrue(Media.runUntil(() -> (play[0] = shadowOf(a).getNextStartedActivity()) != null));
            String path = play[0].getStringExtra("path");
            // The address is URL-encoded because it holds Chinese file names, so it is decoded
            // before the suffix check.
            assertTrue(URLDecoder.decode(path, "UTF-8").endsWith("/专区数据/童话/1.小红帽.mp4"));
            c.newIntent(play[0]);
            assertEquals(Uri.parse(path), a.player.getCurrentMediaItem().playbackProperties.uri);

            // each item plays twice, then the next one's address is asked for
            int[] replays = {0};
            // Each started intent is delivered back. One whose position is not 1 (a missing extra
            // reads as 0) counts as a replay of item 0, while position 1 ends the wait and is kept
            // in play[0]. Example: intents with positions 0 then 1 give replays = 1 and stop at
            // the second.
            assertTrue(Media.runUntil(() -> {
                Intent next = shadowOf(a).getNextStartedActivity();
                if (next == null || next.getIntExtra("position", 0) == 1) {
                    return next != null && (play[0] = next) != null;
                }
                replays[0]++;
                c.newIntent(next);
                return false;
            }));
            assertTrue(replays[0] >= 1);
            assertTrue(URLDecoder.decode(play[0].getStringExtra("path"), "UTF-8").endsWith("/专区数据/童话/2.三只小猪.mp4"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theHomesLetterVideosOpenThePlayerWithTheirFolder() throws Exception {
        File data = tmp.newFolder("data");
        Media.write(new File(data, "专区数据/英语广角/幼儿启蒙/ABC字母/A.mp4"));
        Media.write(new File(data, "专区数据/英语广角/幼儿启蒙/ABC字母/B.mp4"));
        PlatformServer server = PlatformServer.start(data).useAsProxy();
        try {
            Context app = RuntimeEnvironment.getApplication();
            // what the home's letters button calls for an "-ABC" certification (the licence stand-in gives none)
            NetUtil.toYouerVideo(app, true, true, MainActivity.DOMAIN3_OFFICIAL + "英语广角/幼儿启蒙/ABC字母/menu.json");
            Intent[] start = new Intent[1];
            // toYouerVideo starts the activity from the application context, so the request is
            // read from the application's shadow, not from an activity's.
            assertTrue(Media.runUntil(() -> (start[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
            YouerVideoPlayerActivity player = Robolectric.buildActivity(YouerVideoPlayerActivity.class, start[0]).setup().get();
            // Two items, matching the two files written into that letters folder.
            assertEquals(2, ((RecyclerView) player.findViewById(R.id.listview_youer_video)).getAdapter().getItemCount());
        } finally {
            server.stop();
        }
    }
}
