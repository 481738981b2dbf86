/*
 * Drives the home screen's item for an app that is not installed through its download flow. The
 * tap must show a download prompt; confirming it asks the server for the APK's location and shows
 * a second dialog titled with the app's name. The file served from the data folder is then written
 * into the downloader's base folder, and an install Intent is started for it. The server, the data
 * folder and the waitFor and requested helpers come from StandInTest, so the text written first is
 * what the download returns.
 */
package com.garsavel.newyouer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.view.DownLoadDialog;
import com.zzj.filedownloader.download.dbcontrol.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeAppDownloadTest extends StandInTest {

    /**
     * Reads a TextView of the dialog by id; a view of another type throws ClassCastException and a
     * missing id throws NullPointerException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAnAppThatIsNotInstalledDownloadsAndInstallsIt() throws Exception {
        write("apk/letterstudynew.apk", "the letters app");
        // Granted before the activity is built, so any permission check the screen makes while
        // starting already sees both.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // Android refuses to start an app that isn't installed
        // The tag joins five comma-separated fields: package, activity, start argument, file name
        // and title; letterstudynew names the APK written above and 字母学习 is the progress dialog's
        // title.
        View item = home.getWindow().getDecorView().findViewWithTag(
                "com.garsavel.letterstudynew,com.garsavel.letterstudynew.MainActivity,字母,letterstudynew,字母学习");

        item.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof DownLoadDialog && ask.isShowing());
        assertEquals("应用未安装，下载后即可使用！", text(ask, R.id.message));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // no package installer here: record the Intent
        ask.findViewById(R.id.positive).performClick();
        // The install Intent is started only once the download has been handled, so waiting for it
        // also waits for the file the assertions below read.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertTrue(requested("http://api2.vendor.example/oss/getApkUrl?path=letterstudynew.apk"));
        Dialog progress = ShadowDialog.getLatestDialog();
        // A new DownLoadDialog instance replaces the prompt, so confirming opens a separate
        // progress dialog rather than reusing the first.
        assertTrue(progress != ask && progress instanceof DownLoadDialog);
        assertEquals("字母学习", text(progress, R.id.title));

        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.garsavel.newyouer.video.fileProvider", install.getData().getAuthority());
        File apk = new File(FileHelper.baseFilePath + "letterstudynew.apk");
        // Byte-for-byte equal to the text written at the start, which proves the saved APK is the
        // one the server served.
        assertEquals("the letters app", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }
}
