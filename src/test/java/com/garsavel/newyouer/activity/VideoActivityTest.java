/*
 * Drives VideoActivity's ExoPlayer without the base class. A local file plays from the position
 * stored for it, and that position is dropped at the end. The next downloaded file is then started
 * as a new VideoActivity Intent; played in the same instance, the last file ends in a toast. An
 * online URL plays through the server, and its position is kept on pause. Positions live in the
 * mstk preferences under the part of the path from its last slash, for example /小星星_ISBN978.mp4.
 */
package com.garsavel.newyouer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.garsavel.newyouer.video.DownloaderManager;
import com.garsavel.newyouer.video.FileDownloaderModel;
import com.garsavel.newyouer.video.Media;
import com.garsavel.newyouer.video.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The URI of the media item the player has loaded, telling which file or URL it plays.
     */
    private static Uri source(VideoActivity a) {
        return a.player.getCurrentMediaItem().playbackProperties.uri;
    }

    @Test
    public void playsALocalFileFromItsSavedPositionThenTheNextDownloadThenToastsAtTheLast() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The _ISBN978 suffix is cut from the shown title, as the first assertion checks.
        File first = Media.write(new File(app.getFilesDir(), "儿歌/小星星_ISBN978.mp4"));
        File second = Media.write(new File(app.getFilesDir(), "儿歌/两只老虎.mp4"));
        Media.downloaderReady();
        // Both files are registered as download tasks, so the screen can find the file that
        // follows the current one.
        for (File f : new File[]{first, second}) {
            FileDownloaderModel m = new FileDownloaderModel();
            m.setUrl("http://files.platform.example/file/" + f.getName());
            m.setPath(f.getPath());
            m.setFileName(f.getName());
            DownloaderManager.getInstance().addTask(m);
        }
        DownloaderManager.getInstance().refreshDownloadedFile();
        SharedPreferences mstk = app.getSharedPreferences("mstk", Context.MODE_PRIVATE);
        // The key is the path from its last slash on; 150 is the saved position, so playback must
        // start at 150 or later.
        mstk.edit().putLong("/小星星_ISBN978.mp4", 150).commit();

        ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("path", first.getPath()).putExtra("current_position", 0)).setup();
        VideoActivity a = c.get();
        assertEquals("小星星", ((TextView) a.findViewById(R.id.title_in_player)).getText().toString());
        assertEquals(Uri.fromFile(first), source(a));
        assertTrue(a.player.getCurrentPosition() >= 150);

        // Once playback ends, the saved position is removed, so a later open starts from 0.
        assertTrue(Media.runUntil(() -> a.player.getPlaybackState() == Player.STATE_ENDED));
        assertFalse(mstk.contains("/小星星_ISBN978.mp4"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("com.garsavel.newyouer.activity.VideoActivity", next.getComponent().getClassName());
        assertEquals(second.getPath(), next.getStringExtra("path"));

        c.pause().newIntent(next).resume(); // Android's order for a singleTop activity that starts itself
        // The same instance a now plays the second file, since newIntent reloads it in place.
        assertEquals(Uri.fromFile(second), source(a));
        assertEquals("两只老虎", ((TextView) a.findViewById(R.id.title_in_player)).getText().toString());
        // The second file is the last download, so its end shows this toast instead of starting
        // another activity.
        assertTrue(Media.runUntil(() -> "已经播放完最后一条视频了".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void playsAnOnlineUrlAndKeepsItsPositionOnPause() throws Exception {
        File data = tmp.newFolder("data");
        Media.write(new File(data, "儿歌/小燕子.mp4"));
        // Routes the app's HTTP through the server, so the file URL is answered from the data
        // folder.
        PlatformServer server = PlatformServer.start(data).useAsProxy();
        try {
            // The URL is percent-encoded, yet the title shows 小燕子, so the screen decodes the file
            // name.
            String url = "http://files.platform.example/file/%E5%84%BF%E6%AD%8C/%E5%B0%8F%E7%87%95%E5%AD%90.mp4";
            ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class,
                    new Intent().putExtra("path", url)).setup();
            VideoActivity a = c.get();
            assertEquals("小燕子", ((TextView) a.findViewById(R.id.title_in_player)).getText().toString());
            assertEquals(Uri.parse(url), source(a));
            assertTrue(Media.runUntil(() -> a.player.getPlaybackState() == Player.STATE_READY));
            // requests() records each request as method and URL, so the exact GET line shows the
            // player fetched this URL.
            assertTrue(server.requests().contains("GET " + url));

            c.pause();
            // The position is kept under the still-encoded file name, unlike the decoded title.
            assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("mstk", Context.MODE_PRIVATE)
                    .contains("/%E5%B0%8F%E7%87%95%E5%AD%90.mp4"));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the proxy running into
            // later tests.
            server.stop();
        }
    }
}
