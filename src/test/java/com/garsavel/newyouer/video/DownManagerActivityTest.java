/*
 * Tests the download manager, with liulishuo FileDownloader fetching from a PlatformServer whose
 * files sit in a temporary folder. task() writes random bytes into the server's folder and
 * registers a FileDownloaderModel with DownloaderManager, the singleton the screens read. Tasks
 * must therefore exist before an activity is built so that it lists them. The tests drive the row
 * buttons and dialogs of DownManagerActivity and JDFDownManagerActivity, then check the manager's
 * state, the files on disk, broadcasts, toasts and started activities. Downloads run on real
 * threads, so waitFor alternates virtual looper time with real sleeps.
 */
package com.garsavel.newyouer.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavel.newyouer.video.util.DiskUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import standin.PlatformServer;

/**
 * The download manager: tasks added as the video list and the book buttons add them, downloaded
 * from the server stand-in by liulishuo FileDownloader, and the manager screens that list them.
 */
@RunWith(RobolectricTestRunner.class)
public class DownManagerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PlatformServer server;
    private File data;
    private Application app;
    private DownloaderManager manager;

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder("data");
        server = PlatformServer.start(data).useAsProxy();
        app = RuntimeEnvironment.getApplication();
        // a device whose storage has room for the downloads
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // DemoApplication initialises the manager on a thread of its own
        manager = DownloaderManager.getInstance();
        // The private configuration is read by reflection, and waitFor polls until it is set and
        // holds this test's application as its context.
        Field configuration = DownloaderManager.class.getDeclaredField("mConfiguration");
        configuration.setAccessible(true);
        waitFor(() -> configuration.get(manager) != null
                && ((DownloaderManagerConfiguration) configuration.get(manager)).getContext() == app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anAddedDownloadIsStoredDownloadedToItsFolderReportedAndListedAsFinished() throws Exception {
        DownManagerActivity activity = Robolectric.buildActivity(DownManagerActivity.class).setup().get();
        // Category 名师课堂 decides the folder: the file lands in 名师课堂 under external storage.
        FileDownloaderModel model = task("a.mp4", 300_000, "名师课堂", now());
        List<String> events = new ArrayList<>();
        // the manager holds callbacks weakly: the caller keeps its own, as the adapters' rows do
        FileDownloaderCallback callback = new FileDownloaderCallback() {
            @Override
            public void onStart(int id, long soFar, long total, int progress) {
                events.add("start");
            }

            @Override
            public void onFinish(int id, String path) {
                events.add("finish " + path);
            }
        };
        // Started by id; the callback records start and then finish, in order.
        manager.startTask(model.getId(), callback);

        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "VIDEO_DOWNLOAD_FINISH".equals(i.getAction())));
        File file = new File(Environment.getExternalStorageDirectory(), "名师课堂/a.mp4");
        // getDownloadPath with subject 语文 gives the same path, so for this category the subject
        // does not enter the path.
        assertEquals(DiskUtils.getDownloadPath(app, "名师课堂", "a.mp4", "语文"), file.getPath());
        // The downloaded bytes must match the server's copy exactly.
        assertArrayEquals(Files.readAllBytes(new File(data, "video/a.mp4").toPath()), Files.readAllBytes(file.toPath()));
        assertEquals("[start, finish " + file.getPath() + "]", events.toString());
        // Keeps the callback strongly reachable up to this point; the manager holds it weakly, so
        // the collector could otherwise drop it before its callbacks ran and the events list would
        // come up short.
        Reference.reachabilityFence(callback);
        // The manager reports the finish to the platform with the task's downloadId ext field.
        assertTrue(server.requests().contains("GET http://api.platform.example/api/jxwdownload/finish?downloadId=id-a.mp4"));
        // the row left the in-progress list for the finished one
        assertEquals(0, list(activity, R.id.download_list).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nodata).getVisibility());
        activity.findViewById(R.id.btnFinished).performClick();
        // The finished row shows the name without its extension.
        assertEquals("a", text(rows(activity, R.id.downloaded_list).get(0), R.id.fileNameDownloading));

        // stored: a new start of the app finds the task again, with its fields
        manager.init(new DownloaderManagerConfiguration.Builder(app).setDbVersion(8).setDbExtField(extFields()).build());
        FileDownloaderModel stored = manager.getAllTask().get(0);
        assertEquals("名师课堂", stored.getCategory());
        assertEquals("id-a.mp4", stored.getExtFieldValue("downloadId"));
        assertTrue(manager.isFinish(stored.getId()));
    }

    @Test
    public void rowsPauseResumeAndQueueTasksAndRefuseAnExpiredLink() throws Exception {
        // a server that takes the request and never answers: a download that stays running
        try (ServerSocket stalled = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // The size hardly matters: the URL is replaced with one at the stalled socket, so this
            // download never completes.
            FileDownloaderModel running = task("run.mp4", 1, "名师课堂", now());
            // A fresh t parameter keeps the link from counting as expired.
            running.setUrl("http://127.0.0.1:" + stalled.getLocalPort() + "/run.mp4?t=" + now());
            FileDownloaderModel b = task("b.mp4", 100_000, "名师课堂", now());
            FileDownloaderModel c = task("c.mp4", 100_000, "名师课堂", now());
            // Issued four hours earlier, 4 × 3600 seconds, which the screen refuses as an expired
            // link.
            FileDownloaderModel old = task("old.mp4", 100_000, "名师课堂", now() - 4 * 3600);
            DownManagerActivity activity = Robolectric.buildActivity(DownManagerActivity.class).setup().get();
            // Lets the list fill; added tasks start paused and show 继续.
            idle();
            assertEquals("继续", button(activity, 0));

            click(activity, 0);
            click(activity, 1);
            // A started task shows its progress, 0% at first.
            assertEquals("0%", button(activity, 0));
            click(activity, 2); // two downloads run at most: the third waits
            assertEquals("队列中", button(activity, 2));
            click(activity, 2); // out of the queue
            assertEquals("继续", button(activity, 2));
            assertFalse(manager.isWaiting(c.getId()));
            click(activity, 2);
            assertTrue(manager.isWaiting(c.getId()));

            click(activity, 3);
            assertEquals("该下载链接已失效，请删除任务重新下载！", ShadowToast.getTextOfLatestToast());
            // Refused before it started: neither running nor queued, and the check further down
            // confirms its URL was never requested.
            assertFalse(manager.isDownloading(old.getId()) || manager.isWaiting(old.getId()));

            click(activity, 0); // pausing hands the slot to the waiting task
            assertEquals("继续", button(activity, 0));
            // c, queued behind running and b, takes the freed slot.
            assertTrue(manager.isDownloading(c.getId()));
            waitFor(() -> manager.isFinish(b.getId()) && manager.isFinish(c.getId()));
            // b and c have the same size and so the same seed and bytes; only the path tells which
            // file is compared.
            assertArrayEquals(Files.readAllBytes(new File(data, "video/c.mp4").toPath()), Files.readAllBytes(new File(c.getPath()).toPath()));
            assertFalse(server.requests().contains("GET " + old.getUrl()));

            click(activity, 0); // resumed
            assertEquals("0%", button(activity, 0));
            assertTrue(manager.isDownloading(running.getId()));
            // Removes the stalled task and its file before the socket closes.
            manager.deleteTask(running.getId(), true);
        }
    }

    @Test
    public void deleteOneTaskThenAllAfterTheConfirmDialog() throws Exception {
        FileDownloaderModel x = task("x.mp4", 1000, "名师课堂", now());
        task("y.mp4", 1000, "名师课堂", now());
        task("z.mp4", 1000, "名师课堂", now());
        DownManagerActivity activity = Robolectric.buildActivity(DownManagerActivity.class).setup().get();

        // A row delete asks for confirmation first; idle lets the dialog show.
        rows(activity, R.id.download_list).get(0).findViewById(R.id.delDownloading).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定删除该文件吗？", ((TextView) dialog.findViewById(R.id.dialog_Msg)).getText().toString());
        dialog.findViewById(R.id.msg_sure).performClick();
        // Only x is gone.
        assertEquals(2, manager.getAllTask().size());
        assertTrue(manager.getAllTask().stream().noneMatch(m -> m.getId() == x.getId()));
        assertEquals(2, rows(activity, R.id.download_list).size());

        activity.findViewById(R.id.delete_all).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除全部文件吗？", ((TextView) confirm.findViewById(R.id.dialog_Msg)).getText().toString());
        confirm.findViewById(R.id.msg_sure).performClick();
        // Delete-all shows the waiting view while it runs; one virtual second later the view is
        // hidden and the list is empty.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.waiting).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(manager.getAllTask().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.waiting).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nodata).getVisibility());
    }

    @Test
    public void deleteAllAfterTheLabelRowsFinishedTabDeletesOnlyFinishedFiles() throws Exception {
        FileDownloaderModel done = finished("done.mp4", "名师课堂");
        FileDownloaderModel open = task("open.mp4", 1000, "名师课堂", now());
        DownManagerActivity activity = Robolectric.buildActivity(DownManagerActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.zyj1)).getChildAt(1).performClick();
        activity.findViewById(R.id.delete_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_sure).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(new File(done.getPath()).exists());
        assertEquals(1, manager.getAllTask().size());
        assertEquals(open.getId(), manager.getAllTask().get(0).getId());
    }

    @Test
    public void finishedRowsOpenWhatTheirCategoryNamesAndDelete() throws Exception {
        FileDownloaderModel video = finished("课.mp4", "名师课堂");
        FileDownloaderModel book = finished("书_ISBN97871.zip", "同步点读");
        FileDownloaderModel exam = finished("卷.zip", "模拟考场");
        DownManagerActivity activity = Robolectric.buildActivity(DownManagerActivity.class).setup().get();
        activity.findViewById(R.id.btnFinished).performClick();
        List<View> rows = rows(activity, R.id.downloaded_list);
        // Rows keep the order in which tasks were added, and the book row shows only 书.
        assertEquals("书", text(rows.get(1), R.id.fileNameDownloading));

        // A row's right button opens by category: 名师课堂 a video player, 同步点读 a book study screen
        // with an f: path, 模拟考场 an exam list.
        rows.get(0).findViewById(R.id.stopDownloading).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garsavel.mskt.filelist.activity.VideoActivity", open.getComponent().getClassName());
        assertEquals(video.getPath(), open.getStringExtra("path"));
        rows.get(1).findViewById(R.id.stopDownloading).performClick();
        open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garsavel.online_study.activity.BookStudyActivity", open.getComponent().getClassName());
        // StartArgs is built from the 同步学习 folder, the subject 语文 and the file name, not from the
        // task's stored path.
        assertEquals("f:/同步学习/语文/书_ISBN97871.zip", open.getStringExtra("StartArgs"));
        rows.get(2).findViewById(R.id.stopDownloading).performClick();
        open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garsavel.examsystem.ExamFileList", open.getComponent().getClassName());
        assertEquals(exam.getPath(), open.getStringExtra("examPath"));
        rows.get(0).performClick(); // the row itself plays the video here
        open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garsavel.newyouer.activity.VideoActivity", open.getComponent().getClassName());
        assertEquals(video.getPath(), open.getStringExtra("path"));

        // Deleting the book row after confirmation removes both its file and its task.
        rows.get(1).findViewById(R.id.delDownloading).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_sure).performClick();
        assertFalse(new File(book.getPath()).exists());
        assertEquals(2, rows(activity, R.id.downloaded_list).size());
        assertEquals(2, manager.getAllTask().size());
    }

    @Test
    public void theJdfScreenOpensAFinishedTutoringBookWithItsSubjectAndGrade() throws Exception {
        finished("数学一年级上册.zip", "同步辅导");
        task("语文一年级上册第一单元.zip", 1000, "同步辅导", now());
        JDFDownManagerActivity activity = Robolectric.buildActivity(JDFDownManagerActivity.class).setup().get();
        View loading = rows(activity, R.id.download_list).get(0); // names split in two lines after 册
        // 语文一年级上册第一单元.zip is split into 语文一年级上册 and 第一单元.zip.
        assertEquals("语文一年级上册", text(loading, R.id.fileNameDownloading));
        assertEquals("第一单元.zip", text(loading, R.id.fileNameDownloading2));
        assertEquals("继续", text(loading, R.id.stopDownloading));
        activity.findViewById(R.id.btnFinished).performClick();
        View row = rows(activity, R.id.downloaded_list).get(0);
        assertEquals("同步辅导", text(row, R.id.file_type));

        // Opening passes on the subject and grade the task was created with.
        row.findViewById(R.id.stopDownloading).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garsavel.jdf_t.activity.IndexActivity", open.getComponent().getClassName());
        assertEquals("f:/同步学习/语文/数学一年级上册.zip", open.getStringExtra("StartArgs"));
        assertEquals("语文", open.getStringExtra("subject"));
        assertEquals("一年级", open.getStringExtra("grade"));
        // The JDF screen finishes itself after starting the book.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStorageChoiceIsKeptForNewDownloads() throws Exception {
        File card = tmp.newFolder("sdcard1");
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        // Two mounted volumes: internal storage and a card backed by a temporary folder.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
                "内部存储", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", card, "SD卡", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).build());
        DownManagerActivity activity = Robolectric.buildActivity(DownManagerActivity.class).setup().get();

        activity.findViewById(R.id.disk).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.radio_1).getVisibility());
        // Picking the second option stores the card path in the sd_down preferences and in
        // DiskUtils.rootPath, then closes the dialog.
        dialog.findViewById(R.id.radio_1).performClick();
        assertEquals(card.getPath(), app.getSharedPreferences("sd_down", Context.MODE_PRIVATE).getString("path", null));
        assertEquals(card.getPath(), DiskUtils.rootPath);
        assertFalse(dialog.isShowing());
    }

    // ---------------------------------------------------------------------------------------------

    /** A file of the server stand-in, added as a download task the way the book buttons add it. */
    private FileDownloaderModel task(String name, int size, String category, long issued) throws Exception {
        // Files go under video/ in the server's folder, matching the URL built below.
        File file = new File(data, "video/" + name);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        // Seeded with the size, so the bytes are the same on every run and for every task of equal
        // size.
        new Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        FileDownloaderModel model = new FileDownloaderModel();
        model.setCategory(category);
        // The local path comes from the helper the app uses, with subject 语文.
        model.setPath(DiskUtils.getDownloadPath(app, category, name, "语文"));
        model.setFileName(name);
        model.putExtField("downloadId", "id-" + name);
        // The name is URL-encoded because of the Chinese names; t is the issue time in seconds,
        // which decides whether the screen treats the link as expired.
        model.setUrl(PlatformServer.FILES + "video/" + URLEncoder.encode(name, "UTF-8") + "?t=" + issued);
        model.setSubject("语文");
        model.setGrade("一年级");
        // addTask returns the stored model, whose id the tests use.
        return manager.addTask(model);
    }

    /** A task whose file has been downloaded. */
    private FileDownloaderModel finished(String name, String category) throws Exception {
        // 1000 zero bytes are written at the local path so the task counts as finished without any
        // download.
        FileDownloaderModel model = task(name, 1000, category, now());
        new File(model.getPath()).getParentFile().mkdirs();
        Files.write(new File(model.getPath()).toPath(), new byte[1000]);
        return model;
    }

    private static java.util.Map<String, String> extFields() {
        java.util.Map<String, String> fields = new java.util.HashMap<>();
        // Database column types of the two ext fields.
        fields.put("downloadId", "VARCHAR");
        fields.put("orderid", "INTEGER DEFAULT 0");
        return fields;
    }

    private static long now() {
        // Seconds, the unit of the t parameter.
        return System.currentTimeMillis() / 1000;
    }

    private static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static List<View> rows(Activity activity, int id) {
        ListView list = list(activity, id);
        // populateItems makes the shadow ListView create a child view for each adapter item; with
        // no layout pass getChildCount would otherwise stay 0.
        shadowOf(list).populateItems();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String button(Activity activity, int row) {
        return text(rows(activity, R.id.download_list).get(row), R.id.stopDownloading);
    }

    private static void click(Activity activity, int row) {
        rows(activity, R.id.download_list).get(row).findViewById(R.id.stopDownloading).performClick();
    }

    private static void idle() {
        // 100 ms of virtual time per call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper (the downloader's callbacks) until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds of 100 virtual ms plus 25 real ms, about 10 real seconds, before a
        // last check fails with timed out.
        for (int i = 0; i < 400; i++) {
            if (condition.call()) {
                return;
            }
            idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.call());
    }
}
