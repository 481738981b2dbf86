/*
 * Tests for the local folder browser FileListActivity, run on files that setup writes under one
 * folder on Robolectric's emulated external storage. The "StartArgs" extra picks the folder,
 * either "f:" followed by a path under the download root or a bare module number such as "5".
 * Static helpers read the adapter's FileInfo items, click rows and drive the main looper;
 * FlashMainActivityTest and OnlineListTest reuse them. Tests cover sorting and filtering, entering
 * and leaving subfolders, merging a second storage volume, the intents for the players, and
 * deleting a selection after confirmation.
 */
package com.garsavel.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsavel.filelist.activity.FileListActivity;
import com.garsavel.filelist.activity.VideoActivity;
import com.garsavel.filelist.fileinfo.FileInfo;
import com.garsavel.newyouer.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The local folder browser (FileListActivity) on folders made on the emulated external storage. */
@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {
    /**
     * The folder that touch writes into; some tests point it elsewhere before calling touch.
     */
    File root;

    @Before
    public void setUp() throws Exception {
        // With storage reported as mounted, the activity reads the emulated external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = new File(Environment.getExternalStorageDirectory(), "幼儿早教/动画/小猪");
        // Besides the videos there is a text file, a dot-prefixed video and a swf; the expected
        // listings show only the subfolder and the visible mp4 files.
        touch("b.mp4", "a.mp4", "note.txt", ".hidden.mp4", "game.swf", "子目录/c.mp4", "子目录/d.mp4");
    }

    void touch(String... names) throws Exception {
        for (String n : names) {
            File f = new File(root, n);
            // Creates nested folders such as the subfolder; each file holds its own name's UTF-8
            // bytes, so none is empty.
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), n.getBytes(StandardCharsets.UTF_8));
        }
    }

    static List<String> names(AbsListView list) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FileInfo f = (FileInfo) list.getAdapter().getItem(i);
            // A parent-folder entry is marked with "^", so a listing inside a subfolder reads like
            // ["^子目录", "c.mp4", "d.mp4"].
            r.add((f.parentDir ? "^" : "") + f.fileName);
        }
        return r;
    }

    static AbsListView list(android.app.Activity a) {
        // The list is the first child of content_container; AbsListView covers both the ListView
        // and the GridView that module 5 uses.
        return (AbsListView) ((FrameLayout) a.findViewById(R.id.content_container)).getChildAt(0);
    }

    static void click(AbsListView list, int pos) {
        // The item view is null, so only position and id reach the click listener; idle then runs
        // whatever the click posted.
        list.performItemClick(null, pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 500 rounds, each moving the looper clock 20 ms with idleFor and sleeping 20 ms, so
     * delayed posts run as well; unlike the await in RegisterActivityTest, there is no final idle
     * before the check.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    ActivityController<FileListActivity> start(String args) {
        // setup runs the activity through create, start and resume before the looper is drained.
        ActivityController<FileListActivity> c = Robolectric.buildActivity(FileListActivity.class,
                new Intent().putExtra("StartArgs", args)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void opensTheFolderSortedDirsFirstBehindTheLicenceDialog() {
        FileListActivity a = start("f:动画/小猪").get();
        assertEquals("动画/小猪", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
        // Folders come first, then files by name; note.txt, .hidden.mp4 and game.swf are left out.
        assertEquals(List.of("子目录", "a.mp4", "b.mp4"), names(list(a)));
        // btn_net opens the online list for the same folder, passed as the "category" extra.
        a.findViewById(R.id.btn_net).performClick();
        Intent online = shadowOf(a).getNextStartedActivity();
        assertEquals(com.garsavel.filelist.activity.MainActivity.class.getName(), online.getComponent().getClassName());
        assertEquals("动画/小猪", online.getStringExtra("category"));
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(licence.isShowing());
        assertEquals("系统未注册授权，请注册正版软件", shadowOf(licence).getMessage().toString());
        // The licence dialog is already showing, and its positive button finishes the activity.
        licence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void mergesTheCardWithTheInternalStorageAndBrowsesTheCard() throws Exception {
        File card = java.nio.file.Files.createTempDirectory("card").toFile();
        android.os.storage.StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(android.os.storage.StorageManager.class);
        // Two volumes are registered, the emulated storage and a temporary card folder, and root
        // moves to the card so touch writes there.
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("internal", Environment.getExternalStorageDirectory(), "internal",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("card", card, "card",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        root = new File(card, "幼儿早教/动画/小猪");
        touch("c.mp4", "卡/x.mp4");
        FileListActivity a = start("f:动画/小猪").get();
        AbsListView list = list(a);
        // Entries from both volumes are merged into one listing with folders first: "卡" and "子目录",
        // then a.mp4, b.mp4 and c.mp4.
        assertEquals(List.of("卡", "子目录", "a.mp4", "b.mp4", "c.mp4"), names(list));
        click(list, 0);
        assertEquals(List.of("^卡", "x.mp4"), names(list));
        a.onBackPressed();
        // Back from the card's subfolder returns to the merged listing, and back again at the top
        // finishes.
        assertEquals(List.of("卡", "子目录", "a.mp4", "b.mp4", "c.mp4"), names(list));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aFolderWithAParentSegmentKeepsTheDefaultFolder() {
        FileListActivity a = start("f:动画/../../小猪").get();
        // The path containing ".." is not followed, so the screen falls back to the folder that
        // module "5" opens in the grid test.
        assertEquals("儿歌/童谣", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void entersGoesUpOpensVideosAndFlash() throws Exception {
        FileListActivity a = start("f:动画/小猪").get();
        AbsListView list = list(a);
        // Position 0 is the only folder, because folders sort first.
        click(list, 0);
        assertEquals(List.of("^子目录", "c.mp4", "d.mp4"), names(list));
        // Position 2 is d.mp4, since position 0 is now the parent entry.
        click(list, 2);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(root, "子目录/d.mp4").getAbsolutePath(), play.getStringExtra("path"));

        // The first back only leaves the subfolder; only at the top does back finish the activity.
        a.onBackPressed();
        assertEquals(List.of("子目录", "a.mp4", "b.mp4"), names(list));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void moduleFiveListsFlashInAGridAndHandsItToTheFlashPlayerOrToasts() throws Exception {
        // Module 5 lists this folder, so the swf must be written here.
        root = new File(Environment.getExternalStorageDirectory(), "幼儿早教/儿歌/童谣");
        touch("game.swf");
        FileListActivity a = start("5").get();
        assertTrue(list(a) instanceof android.widget.GridView);
        click(list(a), 0);
        Intent flash = shadowOf(a).getNextStartedActivity();
        assertEquals("air.com.zhihuiyoujiao.flashplayer.AppEntry", flash.getComponent().getClassName());
        File handoff = new File(Environment.getExternalStorageDirectory(), "aa");
        assertEquals("file://" + new File(root, "game.swf").getAbsolutePath(),
                new String(Files.readAllBytes(handoff.toPath()), StandardCharsets.UTF_8));

        // With checkActivities on, starting an unresolvable component fails, so the flash player
        // counts as missing and a toast appears instead.
        shadowOf(a.getApplication()).checkActivities(true);
        click(list(a), 0);
        assertEquals("没有找到专用播放器", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesTheSelectionAfterTheConfirmDialog() throws Exception {
        FileListActivity a = start("f:动画/小猪").get();
        AbsListView list = list(a);
        TextView del = a.findViewById(R.id.btn_net);
        a.findViewById(R.id.edit_button).performClick();
        // Edit mode relabels btn_net to the delete text; with nothing selected, pressing it only
        // shows the prompt toast.
        assertEquals(a.getString(R.string.list_del), del.getText().toString());
        del.performClick();
        assertEquals(a.getString(R.string.del_promat_msg), ShadowToast.getTextOfLatestToast());

        click(list, 1);                                   // a.mp4
        a.findViewById(R.id.btn_select_all).performClick(); // inverts: 子目录, b.mp4
        del.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.operation_delete_confirm_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion runs in the background, so the test waits for both files to vanish and for the
        // list to shrink to one entry.
        await(() -> !new File(root, "b.mp4").exists() && !new File(root, "子目录").exists() && names(list).size() == 1);
        assertEquals(List.of("a.mp4"), names(list));
        // After the delete, edit mode ends and the button is back to its store label.
        assertEquals(a.getString(R.string.store_haidian), del.getText().toString());
        // No activity was started: in edit mode the button deletes instead of opening the online
        // list.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
