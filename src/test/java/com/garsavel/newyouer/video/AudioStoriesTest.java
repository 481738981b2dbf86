/*
 * Runs the audio-story flow under Robolectric. A PlatformServer serves a story list and short WAV
 * files from a temporary folder, and ShadowMediaPlayer is told each story's length so playback
 * moves on in virtual time. setUp writes that data and makes the test's MusicService the one any
 * bind receives, before a test opens YouerMusicActivity. playAlbum then puts an album into the
 * service directly. The tests drive the player through the screen buttons, the seek bar, the
 * notification's remote views and YouerMusicDetailActivity, and check the service state and the
 * saved played time.
 */
package com.garsavel.newyouer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garsavel.newyouer.activity.YouerMusicDetailActivity;
import com.garsavel.newyouer.db.PlayerTimeDBController;
import com.garsavel.newyouer.entity.Music;
import com.garsavel.newyouer.service.MusicService;

import org.json.JSONArray;
import org.json.JSONObject;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;

/** Audio stories: the music screen, MusicService and the detail screen, with the servers' stand-in holding the stories. */
@RunWith(RobolectricTestRunner.class)
public class AudioStoriesTest {
    /**
     * Path of the list endpoint; its JSON file is written under the same path without the leading
     * slash, so the server answers it.
     */
    private static final String LIST = "/api/jxwyouer/video/list";
    /**
     * The order is kept as listed, not sorted by number: index 0, 2.龟兔赛跑, plays first and index 2
     * is 10.小马过河; through addSeason they last 2, 3 and 4 seconds.
     */
    private static final String[] SEASON_1 = {"2.龟兔赛跑.wav", "1.小蝌蚪找妈妈.wav", "10.小马过河.wav"};

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PlatformServer server;
    private Application app;
    private MusicService service;
    private ServiceController<MusicService> sc;
    private ActivityController<YouerMusicActivity> mc;

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("data");
        JSONArray records = new JSONArray();
        addSeason(data, records, "绘本故事第一季", SEASON_1);
        addSeason(data, records, "神话寓言故事第一季", new String[]{"1.精卫填海.wav"});
        File list = new File(data, LIST.substring(1) + ".json");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), records.toString().getBytes(StandardCharsets.UTF_8));
        // Requests to the platform URL, such as the one stories builds, reach this server.
        server = PlatformServer.start(data).useAsProxy();
        app = RuntimeEnvironment.getApplication();
        // Android runs the service the screen starts and binds: here the test host does.
        sc = Robolectric.buildService(MusicService.class).create();
        service = sc.get();
        // A bind to MusicService hands out this binder, so the screen and the test share the one
        // service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Stories of one album in the stand-in: the list records and, for story i, a WAV file of i + 2 seconds. */
    private static void addSeason(File data, JSONArray records, String title, String[] names) throws Exception {
        // Each record names its file by relative path and carries the resource, module, unit and
        // title fields that requested later finds in the screen's query.
        for (int i = 0; i < names.length; i++) {
            String rel = "专区数据/有声经典/" + title + "/" + names[i];
            File f = new File(data, rel);
            f.getParentFile().mkdirs();
            // Story i lasts i + 2 seconds: index 0 lasts 2 s and index 2 lasts 4 s.
            int seconds = i + 2;
            Files.write(f.toPath(), wav(seconds));
            records.put(new JSONObject().put("videoName", names[i]).put("videoUrl", rel).put("duration", seconds)
                    .put("resourceName", "绘本动画").put("moduleName", "少儿").put("unitName", "有声经典").put("titleName", title));
        }
    }

    private static byte[] wav(int seconds) {
        // 8000 one-byte samples a second: 2 seconds give 16000 data bytes after the 44-byte
        // header.
        int n = 8000 * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Standard PCM header: chunk size 36 + n, a 16-byte fmt chunk, format 1, one channel, 8000
        // Hz, byte rate 8000, block align 1, 8 bits per sample, then a data chunk of n bytes whose
        // samples stay zero.
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        return b.array();
    }

    /** The album's stories as the stand-in lists them, each playable by the device's player (length from its WAV header). */
    private ArrayList<Music> stories(String title) throws Exception {
        // Asks the server directly with the album title only; the screen's own query adds more
        // parameters.
        String url = Constant.PLATFORM_URL_HEADER + LIST + "?titleName=" + java.net.URLEncoder.encode(title, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        JSONArray a = new JSONObject(new String(readAll(c.getInputStream()), StandardCharsets.UTF_8)).getJSONObject("data").getJSONArray("list");
        ArrayList<Music> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            Music m = new Music();
            m.setName(a.getJSONObject(i).getString("videoName"));
            m.setUrl(a.getJSONObject(i).getString("videoUrl"));
            // Each file is downloaded only to learn its length, which the shadow player cannot
            // work out for itself.
            byte[] wav = readAll(new URL(m.getUrl()).openStream());
            // Reverses wav(): a 4-second file of 32044 bytes gives (32044 - 44) * 1000 / 8000 =
            // 4000 ms.
            int ms = (wav.length - 44) * 1000 / 8000;
            // Registers that length for the URL, so the shadow player reports it as the duration
            // once the service plays it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.getUrl()), new ShadowMediaPlayer.MediaInfo(ms, 0));
            list.add(m);
        }
        return list;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream i = in) { return i.readAllBytes(); }
    }

    private void idle(long ms) {
        // Advances the paused main looper by virtual time and runs every message due in that span;
        // no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the stand-in got a request for the album and its answer has been handled. */
    private void awaitList(String title) throws Exception {
        // The server answers on its own thread, so real time is waited: up to 200 rounds of 20 ms,
        // about 4 seconds.
        for (int i = 0; i < 200 && !requested(title); i++) Thread.sleep(20);
        assertTrue("stand-in got no list request for " + title, requested(title));
        // Gives the client time to receive the answer before the looper runs its callback.
        Thread.sleep(200);
        idle(10);
    }

    private boolean requested(String title) throws Exception {
        for (String r : server.requests()) {
            String u = URLDecoder.decode(r, "UTF-8");
            // The request is decoded first because the Chinese parameters arrive percent-encoded;
            // the whole fixed query is matched, so other list requests do not count.
            if (u.contains(LIST + "?a=1&limit=500&resourceName=绘本动画&moduleName=少儿&unitName=有声经典&titleName=" + title)) return true;
        }
        return false;
    }

    /** Opens the music screen with the service bound; it asks the stand-in for the default album. */
    private YouerMusicActivity openMusicScreen() throws Exception {
        mc = Robolectric.buildActivity(YouerMusicActivity.class).setup();
        YouerMusicActivity a = mc.get();
        Intent start = null;
        // The screen starts MusicService before binding it; the last matching started intent is
        // kept and delivered to the test's service, because Robolectric runs no started service by
        // itself.
        for (Intent s : shadowOf(app).getAllStartedServices()) if (MusicService.class.getName().equals(s.getComponent().getClassName())) start = s;
        assertTrue("music screen starts MusicService", start != null);
        sc.withIntent(start).startCommand(0, 1);
        idle(10);
        awaitList("绘本故事第一季");
        return a;
    }

    /**
     * What the music screen's list load does once a story URL is decoded (CommonUtil.decryptUrl's key is
     * blank in this copy, so the load itself ends there): hand the album to the service and play its first story.
     */
    private void playAlbum(YouerMusicActivity a, String title) throws Exception {
        service.setTitleName(title);
        service.setmMusicList(stories(title));
        // Plays index 0, SEASON_1[0].
        a.playMusicPosition(0);
        idle(10);
    }

    @Test
    public void openingTheMusicScreenAsksTheStandInForTheFirstAlbum() throws Exception {
        YouerMusicActivity a = openMusicScreen();
        // The service's static instance is the one built in setUp.
        assertEquals(MusicService.getInstance(), service);
        // The answer's story URLs go through the blanked decryption key, which throws: the list stays unloaded.
        assertEquals(null, service.getmMusicList());
        // an album with no stories: the empty list is loaded and nothing plays
        a.getMusicList("绘本动画", "少儿", "有声经典", "恐龙故事", true);
        awaitList("恐龙故事");
        // An empty answer still replaces the null list, and with nothing to play the service stays
        // idle.
        assertEquals(0, service.getmMusicList().size());
        assertFalse(service.isIsPlaying());
    }

    @Test
    public void screenButtonsAndNotificationDriveThePlayer() throws Exception {
        YouerMusicActivity a = openMusicScreen();
        playAlbum(a, "绘本故事第一季");
        assertTrue(service.isIsPlaying());
        assertEquals(SEASON_1[0], ((TextView) a.findViewById(R.id.tv_filename)).getText().toString());
        // The total time comes from the 2000 ms registered for the first story.
        assertEquals("00:02", ((TextView) a.findViewById(R.id.tv_total_time)).getText().toString());

        a.findViewById(R.id.btn_next).performClick();
        idle(10);
        // Next moves from index 0 to 1.
        assertEquals(SEASON_1[1], service.getName());
        a.findViewById(R.id.btn_pre).performClick();
        // Two previous steps from index 1: the first reaches 0 and the second wraps to the last
        // index, 2.
        a.findViewById(R.id.btn_pre).performClick();
        idle(10);
        assertEquals("previous wraps to the last story", SEASON_1[2], service.getName());

        // 1.5 virtual seconds of playback of the 4-second story before it is paused.
        idle(1500);
        a.findViewById(R.id.btn_play_pause).performClick();
        idle(10);
        assertFalse(service.isIsPlaying());
        String saved = new PlayerTimeDBController(app).queryPlayedTime("音乐", SEASON_1[2]);
        // Stored under the type 音乐 and the file name, in milliseconds.
        assertTrue("pause stores the played time, got " + saved, Integer.parseInt(saved) >= 1500);

        idle(1000);
        SeekBar seek = a.findViewById(R.id.seekbar_music);
        // Starting a touch marks the thumb as dragged, so the screen's periodic refresh must not
        // move it.
        shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
        seek.setProgress(3000);
        idle(1500);
        assertEquals("the refresh leaves a dragged thumb where it is", 3000, seek.getProgress());
        // Releasing the thumb seeks the service to 3000 ms, which lies inside the 4000 ms story.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle(10);
        assertEquals(3000, service.getCurrent());

        // The notification's buttons, as the system's notification shade sends them.
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Fetches the notification posted under id 208.
        Notification n = shadowOf(nm).getNotification(208);
        // Inflates the remote views into real views; the interaction handler sends each tapped
        // button's PendingIntent, as the notification shade would, and fails the test if the send
        // throws.
        View v = n.contentView.apply(app, new FrameLayout(app), (view, pendingIntent, response) -> {
            try { pendingIntent.send(); } catch (Exception e) { throw new AssertionError(e); }
            return true;
        });
        v.findViewById(R.id.rl_pause).performClick();
        idle(10);
        // The pause button toggles, so the paused story plays again.
        assertTrue(service.isIsPlaying());
        v.findViewById(R.id.rl_next_music).performClick();
        idle(10);
        // Next from the last index, 2, wraps to 0.
        assertEquals("next wraps to the first story", SEASON_1[0], service.getName());

        // leaving the screen: it unbinds, and the service playing on no longer drives its refresh
        mc.destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // Cleared so only broadcasts sent after the screen is gone are checked.
        shadowOf(app).clearBroadcastIntents();
        service.next(1);
        // Two virtual seconds give the refresh time to broadcast ACTION_UPDATE_DETAIL, which must
        // not appear now that the screen is gone.
        idle(2000);
        assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> YouerMusicActivity.ACTION_UPDATE_DETAIL.equals(i.getAction())));
    }

    @Test
    public void detailScreenFollowsThePlayingStoryAndDrivesTheService() throws Exception {
        YouerMusicActivity a = openMusicScreen();
        playAlbum(a, "绘本故事第一季");
        // The detail screen gets the service's list and the album title as extras.
        Intent i = new Intent(app, YouerMusicDetailActivity.class).putExtra("list", service.getmMusicList()).putExtra("titleName", "绘本故事第一季");
        ActivityController<YouerMusicDetailActivity> dc = Robolectric.buildActivity(YouerMusicDetailActivity.class, i).setup();
        YouerMusicDetailActivity d = dc.get();
        // One virtual second lets the detail screen catch up with the playing story.
        idle(1000);
        assertEquals(SEASON_1[0], ((TextView) d.findViewById(R.id.tv_filename)).getText().toString());
        RecyclerView rows = d.findViewById(R.id.recycler_view_music);
        assertEquals(3, rows.getAdapter().getItemCount());

        d.findViewById(R.id.btn_next).performClick();
        idle(1000);
        assertEquals(SEASON_1[1], service.getName());
        assertEquals(SEASON_1[1], ((TextView) d.findViewById(R.id.tv_filename)).getText().toString());

        // A RecyclerView makes no rows until it is measured and laid out; 600 by 800 gives room
        // for all three, so position 2 gets a view holder.
        rows.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 600, 800);
        // Tapping the third row plays that story directly.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(10);
        assertEquals(SEASON_1[2], service.getName());
        assertTrue(service.isIsPlaying());

        // Album entries carry their title as a view tag; tapping one makes the screen request that
        // album's list, which awaitList waits for.
        View story = d.getWindow().getDecorView().findViewWithTag("神话寓言故事第一季");
        story.performClick();
        awaitList("神话寓言故事第一季");
    }
}
