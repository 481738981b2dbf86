/*
 * Robolectric tests of the VideoDownload list screen. Each test writes media and JSON answers into
 * a temporary folder, starts PlatformServer on it as proxy, and opens the activity from a
 * "jsonData" extra. It then clicks row views and checks the started intents, the player's item,
 * the download tasks or the server's request log. Outcomes that arrive asynchronously are awaited
 * with Media.runUntil. Each server is stopped in finally, even when an assertion fails.
 */
package com.garsavel.newyouer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsavel.newyouer.video.util.DiskUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds one list entry in which only the id and file name vary. Type 名师课堂 and subject 语文
     * equal the arguments the first test passes to DiskUtils.getDownloadPath for its local files.
     */
    private static String row(String id, String name) {
        return "{\"ida2a2\":\"" + id + "\",\"fileName\":\"" + name + "\",\"typeStr\":\"名师课堂\",\"subjectStr\":\"语文\",\"gradeAnStr\":\"三年级\"}";
    }

    /**
     * Finds a view inside the row bound at the adapter position. findViewHolderForAdapterPosition
     * returns null for a position with no bound holder, and this then throws, so callers use it
     * only for rows that are laid out.
     */
    private static View item(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String status(RecyclerView list, int position) {
        return ((TextView) item(list, position, R.id.tv_status)).getText().toString();
    }

    @Test
    public void rowsShowTheirStateAndPlayFromDiskOrOnline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File data = tmp.newFolder("data");
        Media.write(new File(data, "名师课堂/第2课.mp4"));
        new File(data, "api/jxwdownload").mkdirs();
        Files.write(new File(data, "api/jxwdownload/filelist2.json").toPath(),
                "[{\"id\":\"f2\",\"fileName\":\"第2课.mp4\",\"filePath\":\"名师课堂/第2课.mp4\"}]".getBytes(StandardCharsets.UTF_8));
        PlatformServer server = PlatformServer.start(data).useAsProxy();
        try {
            // Client side: 第1课 is written where a download of row f1 would go, so row 0 is
            // expected to read 已下载. Row 1 has no local file and no task, and is expected to read
            // 下载.
            File downloaded = Media.write(new File(DiskUtils.getDownloadPath(app, "名师课堂", "第1课.mp4", "语文")));
            Media.downloaderReady();
            // A task for 第3课 is registered before the screen opens, with no file behind it, and
            // row 2 is expected to show it as 继续.
            FileDownloaderModel paused = new FileDownloaderModel();
            paused.setUrl("http://files.platform.example/file/第3课.mp4");
            paused.setPath(DiskUtils.getDownloadPath(app, "名师课堂", "第3课.mp4", "语文"));
            paused.setFileName("第3课.mp4");
            DownloaderManager.getInstance().addTask(paused);

            Intent start = new Intent().putExtra("jsonData", "[" + row("f1", "第1课.mp4") + "," + row("f2", "第2课.mp4") + "," + row("f3", "第3课.mp4") + "]");
            ActivityController<VideoDownload> c = Robolectric.buildActivity(VideoDownload.class, start).setup();
            VideoDownload a = c.get();
            RecyclerView list = a.findViewById(R.id.listview_youer_video);
            assertTrue(Media.runUntil(() -> "继续".equals(status(list, 2))));
            assertEquals("已下载", status(list, 0));
            assertEquals("下载", status(list, 1));

            // a downloaded row plays its file
            item(list, 0, R.id.file_title).performClick();
            // Robolectric records the activity's start request instead of running it. c.newIntent
            // then hands that intent back to the same activity, which is how playback of the local
            // path is reached.
            Intent play = shadowOf(a).getNextStartedActivity();
            assertEquals(downloaded.getPath(), play.getStringExtra("path"));
            c.newIntent(play);
            assertEquals(Uri.fromFile(downloaded), a.player.getCurrentMediaItem().playbackProperties.uri);
            assertTrue(Media.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                    && item(list, 0, R.id.play_flag).getVisibility() == View.VISIBLE));

            // another row plays online from the address the platform hands out
            item(list, 1, R.id.file_title).performClick();
            // A one-element array lets the lambda store the started intent, since captured locals
            // must be effectively final.
            Intent[] online = new Intent[1];
            assertTrue(Media.runUntil(() -> (online[0] = shadowOf(a).getNextStartedActivity()) != null));
            assertEquals(1, online[0].getIntExtra("position", -1));
            // Row 1's file exists only on the server, so its path is a platform address rather
            // than a local file.
            assertTrue(online[0].getStringExtra("path").startsWith("http://files.platform.example/file/"));
            c.newIntent(online[0]);
            // The request log holds proxy-form request lines. A line starting with GET and the
            // full address shows that the player fetched that URL through the proxy.
            assertTrue(Media.runUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET " + online[0].getStringExtra("path")))));
        } finally {
            server.stop();
        }
    }

    /**
     * Question-bank rows (isTiku) carry their own filePath. Clicking row 0 must start one play
     * with that address, with no second start after 1.5 s of run time and no /api/ request to the
     * platform.
     */
    @Test
    public void aQuestionBankRowPlaysItsOwnAddressOnce() throws Exception {
        PlatformServer server = PlatformServer.start(tmp.newFolder("data")).useAsProxy();
        try {
            String url = "http://files.platform.example/file/题库/第1题.mp4", second = "http://files.platform.example/file/题库/第2题.mp4";
            Intent start = new Intent().putExtra("isTiku", true)
                    .putExtra("jsonData", "[{\"ida2a2\":\"0\",\"fileName\":\"第1题.MSKT\",\"typeStr\":\"专题视频\",\"filePath\":\"" + url + "\"},"
                            + "{\"ida2a2\":\"1\",\"fileName\":\"第2题.MSKT\",\"typeStr\":\"专题视频\",\"filePath\":\"" + second + "\"}]");
            VideoDownload a = Robolectric.buildActivity(VideoDownload.class, start).setup().get();
            item(a.findViewById(R.id.listview_youer_video), 0, R.id.file_title).performClick();
            Intent[] play = new Intent[1];
            assertTrue(Media.runUntil(() -> (play[0] = shadowOf(a).getNextStartedActivity()) != null));
            assertEquals(url, play[0].getStringExtra("path"));
            Media.run(1500);
            assertEquals(null, shadowOf(a).getNextStartedActivity());
            assertTrue(server.requests().stream().noneMatch(r -> r.contains("/api/")));
            // the second row's online button plays the second row
            item(a.findViewById(R.id.listview_youer_video), 1, R.id.online).performClick();
            assertTrue(Media.runUntil(() -> (play[0] = shadowOf(a).getNextStartedActivity()) != null));
            assertEquals(second, play[0].getStringExtra("path"));
            assertEquals(1, play[0].getIntExtra("position", -1));
        } finally {
            server.stop();
        }
    }

    /**
     * Two screens each download one row. One is a question-bank row, taken from its filePath; the
     * other is a 新东方专区 row, whose file comes from getLessonVideo.json, which lists lessonId 2 (the
     * row's ida2a2) with 新东方/第1课.mp4. Exactly two tasks must exist, and no request may go to
     * /api/jxwdownload/url.
     */
    @Test
    public void aRowWhoseTaskStartsFromItsOwnOrItsLessonsAddressAsksForNoOther() throws Exception {
        File data = tmp.newFolder("data");
        Media.write(new File(data, "题库/第1题.mp4"));
        Media.write(new File(data, "新东方/第1课.mp4"));
        new File(data, "api/course").mkdirs();
        Files.write(new File(data, "api/course/getLessonVideo.json").toPath(),
                "[{\"lessonId\":\"2\",\"videoUrl\":\"新东方/第1课.mp4\"}]".getBytes(StandardCharsets.UTF_8));
        PlatformServer server = PlatformServer.start(data).useAsProxy();
        try {
            Media.downloaderReady();
            // a question bank row's download is its own address
            Intent tiku = new Intent().putExtra("isTiku", true).putExtra("jsonData",
                    "[{\"ida2a2\":\"0\",\"fileName\":\"第1题.mp4\",\"typeStr\":\"专题视频\",\"filePath\":\"http://files.platform.example/file/题库/第1题.mp4\"}]");
            VideoDownload a = Robolectric.buildActivity(VideoDownload.class, tiku).setup().get();
            item(a.findViewById(R.id.listview_youer_video), 0, R.id.download).performClick();
            // a 新东方专区 row's download is its lesson's video
            Intent lesson = new Intent().putExtra("type", "新东方专区")
                    .putExtra("jsonData", "[{\"ida2a2\":\"2\",\"fileName\":\"第1课.mp4\",\"typeStr\":\"专题视频\"}]");
            VideoDownload b = Robolectric.buildActivity(VideoDownload.class, lesson).setup().get();
            item(b.findViewById(R.id.listview_youer_video), 0, R.id.download).performClick();

            // Waits for both tasks, then lets a further second pass and checks that the count is
            // still two, so a late extra task would fail the test.
            assertTrue(Media.runUntil(() -> DownloaderManager.getInstance().getAllTask().size() == 2));
            Media.run(1000);
            assertEquals(2, DownloaderManager.getInstance().getAllTask().size());
            assertTrue(server.requests().stream().noneMatch(r -> r.contains("/api/jxwdownload/url")));
        } finally {
            server.stop();
        }
    }
}
