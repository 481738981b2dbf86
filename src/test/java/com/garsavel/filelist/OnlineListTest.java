/*
 * Tests the online file list activity against a PlatformServer that serves a temporary data folder
 * through the proxy, and the simple video player. Setup grants storage write permission, then
 * writes a seeded-random video and a small swf into one server folder. The main test walks one row
 * through download, pause, resume, the completion broadcast, opening and deleting. Another counts
 * the list requests made for a folder the server lacks, and the last checks the paths given to the
 * VideoView.
 */
package com.garsavel.filelist;

import static com.garsavel.filelist.FileListActivityTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.garsavel.filelist.activity.MainActivity;
import com.garsavel.filelist.activity.VideoActivity;
import com.garsavel.newyouer.video.R;
import com.garsavel.youer.flash.DiskUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import standin.PlatformServer;

/** The online file list (filelist.activity.MainActivity) on the file-list stand-in, and the simple player. */
@RunWith(RobolectricTestRunner.class)
public class OnlineListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    PlatformServer server;
    /**
     * 32 << 20 is 33,554,432 bytes, which forFromatSize shows as 33554432 / 1024 / 1024 = "32.0M".
     */
    byte[] video = new byte[32 << 20];

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File data = tmp.newFolder("data");
        new File(data, "儿歌/童谣").mkdirs();
        // Seed 1 gives the same contents on every run; the download is compared to them byte for
        // byte.
        new Random(1).nextBytes(video);
        Files.write(new File(data, "儿歌/童谣/兔子.mp4").toPath(), video);
        Files.write(new File(data, "儿歌/童谣/动画.swf").toPath(), new byte[10]);
        server = PlatformServer.start(data).useAsProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsDownloadsPausesGoesOnOpensAndDeletes() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("category", "儿歌/童谣")).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        await(() -> rv.getChildCount() == 2);
        // The first request the server sees is the list call, with version 2 and the folder as
        // path.
        assertTrue(server.requests().get(0).startsWith("GET http://api.filelist.example/oss/youer/filelist?version=2&path="));
        View mp4 = rv.getChildAt(0), swf = rv.getChildAt(1);
        // Titles drop the extension: the swf row shows only its base name.
        assertEquals("动画", text(swf, R.id.file_title));
        assertEquals("兔子.mp4", text(mp4, R.id.file_title));
        assertEquals("32.0M", text(mp4, R.id.file_size));
        View download = mp4.findViewById(R.id.download), open = mp4.findViewById(R.id.open);
        assertEquals(a.getString(R.string.download), text(mp4, R.id.download));
        // Before downloading, the row offers download and keeps open invisible.
        assertEquals(View.INVISIBLE, open.getVisibility());

        download.performClick();
        // While downloading, the open button shows either the pause text or a percentage.
        await(() -> text(mp4, R.id.open).equals(a.getString(R.string.pause)) || text(mp4, R.id.open).contains("%"));
        open.performClick();                                   // pause
        await(() -> text(mp4, R.id.open).equals(a.getString(R.string.goon)));
        open.performClick();                                   // go on
        await(() -> text(mp4, R.id.open).equals(a.getString(R.string.open)));
        // The saved file sits under the download dir plus the server path.
        File got = new File(DiskUtils.getDownloadDir() + "/儿歌/童谣/兔子.mp4");
        assertArrayEquals(video, Files.readAllBytes(got.toPath()));
        assertEquals(a.getString(R.string.del), text(mp4, R.id.download));
        // The last broadcast the application sent announces the finished file by its URI.
        Intent done = shadowOf(a.getApplication()).getBroadcastIntents().get(shadowOf(a.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals("FILE_DOWNLOAD_FINISHED", done.getAction());
        assertEquals(Uri.fromFile(got), done.getData());

        open.performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(got.getAbsolutePath(), play.getStringExtra("path"));

        download.performClick();                               // delete
        await(() -> text(mp4, R.id.download).equals(a.getString(R.string.download)));
        assertEquals(View.INVISIBLE, open.getVisibility());
        assertFalse(got.exists());
    }

    @Test
    public void aFolderTheServerLacksIsAskedForOnceMoreOnEachSourceThenLeft() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("category", "儿歌/没有")).setup();
        // Waits for four list requests, then watches one more second to show that no fifth one
        // follows.
        await(() -> lists() >= 4);
        for (int i = 0; i < 20; i++) { // a second for any further retry
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(4, lists());
    }

    private long lists() {
        // Counts every recorded request whose text contains the file-list path.
        return server.requests().stream().filter(r -> r.contains("/oss/youer/filelist")).count();
    }

    @Test
    public void playerPlaysTheGivenPathAndANewOne() {
        ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("path", "/sdcard/a.mp4")).setup();
        VideoView v = c.get().findViewById(R.id.ijkPlayer);
        assertEquals("/sdcard/a.mp4", shadowOf(v).getVideoPath());
        // A new intent on the same activity switches the same VideoView to the new path.
        c.newIntent(new Intent().putExtra("path", "/sdcard/b.mp4"));
        assertEquals("/sdcard/b.mp4", shadowOf(v).getVideoPath());
    }
}
