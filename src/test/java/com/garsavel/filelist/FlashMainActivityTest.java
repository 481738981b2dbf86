/*
 * Runs the folder browsing and deletion checks against youer.flash.MainActivity, reusing the
 * static helpers of FileListActivityTest. Setup writes three one-byte files, one of them inside a
 * subfolder, under a fixed folder on the emulated storage; the StartArgs "1" opens that folder.
 * Tests cover browsing and playing, the reload when a FILE_DOWNLOAD_FINISHED broadcast names a new
 * file, the empty-folder view, and the bottom bar's edit, select-all, delete and cancel.
 */
package com.garsavel.filelist;

import static com.garsavel.filelist.FileListActivityTest.await;
import static com.garsavel.filelist.FileListActivityTest.click;
import static com.garsavel.filelist.FileListActivityTest.list;
import static com.garsavel.filelist.FileListActivityTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garsavel.filelist.activity.VideoActivity;
import com.garsavel.newyouer.video.R;
import com.garsavel.youer.flash.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The same folder jobs on youer.flash.MainActivity, with its bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class FlashMainActivityTest {
    File root;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = new File(Environment.getExternalStorageDirectory(), "幼儿早教/行为习惯/好习惯");
        new File(root, "刷牙").mkdirs();
        for (String n : new String[]{"洗手.mp4", "刷牙/早上.mp4", "吃饭.mp4"}) {
            Files.write(new File(root, n).toPath(), new byte[]{1});
        }
    }

    MainActivity start(String args) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("StartArgs", args)).setup().get();
        // Drains work posted during setup so the list is filled before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void opensBrowsesAndRefreshesWhenADownloadFinishes() throws Exception {
        MainActivity a = start("1");
        assertEquals("行为习惯/好习惯", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
        // title_text shows the whole relative path, and title_text2 only its last segment.
        assertEquals("好习惯", ((TextView) a.findViewById(R.id.title_text2)).getText().toString());
        AbsListView list = list(a);
        assertEquals(List.of("刷牙", "吃饭.mp4", "洗手.mp4"), names(list));
        // The licence dialog opens at start, but browsing continues without dismissing it.
        assertEquals("系统未注册授权，请注册正版软件", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(list, 0);
        assertEquals(List.of("^刷牙", "早上.mp4"), names(list));
        // Index 1 is the video, because index 0 is the parent entry.
        click(list, 1);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(root, "刷牙/早上.mp4").getAbsolutePath(), play.getStringExtra("path"));
        // Clicking the parent entry goes back up one level.
        click(list, 0);
        assertEquals(List.of("刷牙", "吃饭.mp4", "洗手.mp4"), names(list));

        File got = new File(root, "穿衣.mp4");
        Files.write(got.toPath(), new byte[]{1});
        // The broadcast carries the new file's URI; after idling, the list is reloaded and shows
        // the file in sorted position.
        a.sendBroadcast(new Intent(MainActivity.FILE_DOWNLOAD_FINISHED, Uri.fromFile(got)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("刷牙", "吃饭.mp4", "洗手.mp4", "穿衣.mp4"), names(list));

        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyFolderShowsNoData() {
        // A folder that does not exist shows the no-data view and hides the edit button.
        MainActivity a = start("f:行为习惯/没有");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_edit).getVisibility());
    }

    @Test
    public void bottomBarSelectsAndDeletes() throws Exception {
        MainActivity a = start("1");
        AbsListView list = list(a);
        View del = a.findViewById(R.id.btn_del);
        CheckBox all = a.findViewById(R.id.checkbox_all);
        a.findViewById(R.id.btn_edit).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_checkbox).getVisibility());
        // Delete starts disabled while nothing is selected, yet clicking it still shows the prompt
        // toast.
        assertFalse(del.isEnabled());
        del.performClick();
        assertEquals(a.getString(R.string.del_promat_msg), ShadowToast.getTextOfLatestToast());

        click(list, 1);
        assertTrue(del.isEnabled());
        // A second click on the same row deselects it and disables delete again.
        click(list, 1);
        assertFalse(del.isEnabled());
        // Checking select-all selects every entry; unselecting one row afterwards clears the
        // checkbox.
        all.performClick();
        assertTrue(all.isChecked());
        assertTrue(del.isEnabled());
        click(list, 0);                      // keep the folder
        assertFalse(all.isChecked());

        del.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the two files were selected, so once they are deleted in the background the folder
        // is the one entry left.
        await(() -> !new File(root, "洗手.mp4").exists() && names(list).size() == 1);
        assertFalse(new File(root, "吃饭.mp4").exists());
        assertEquals(List.of("刷牙"), names(list));

        a.findViewById(R.id.btn_edit).performClick();
        a.findViewById(R.id.btn_cancel).performClick();
        // Cancel hides the bottom bar's delete button and shows the edit button again.
        assertEquals(View.GONE, del.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_edit).getVisibility());
    }
}
