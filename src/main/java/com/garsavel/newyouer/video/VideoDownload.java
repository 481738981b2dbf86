/*
 * Builds the list rows from intent extras, hands them to VideoAdapter, and plays the intent's
 * "path" on a single ExoPlayer. When an item ends, playNext is posted after NEXT_DELAY and clicks
 * the next row's title. The adapter calls back into noNetworkAlert, noNetworkToast and
 * showLoading. Later intents reach play through onNewIntent, and each one cancels any pending
 * auto-advance first.
 */
package com.garsavel.newyouer.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.garsavel.newyouer.video.adapter.VideoAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A video list with downloads (VideoAdapter rows) beside a player. Opened with the rows as
 * "jsonData" (objects with the row keys fileName, typeStr, subjectStr, ida2a2, filePath, ossUrl,
 * gradeAnStr) or a "videoList" ([{name, url, duration}]), plus the flags the rows read (isTiku,
 * isTopic, topic_filePath, type). A row's play opens this screen again with "path" and "position".
 */
public class VideoDownload extends Activity implements VideoAdapter.iVideoCallback, VideoAdapter.IShowLoading, Player.EventListener {
    /**
     * Static, so every onCreate overwrites them from its own intent for every reader, including
     * rows belonging to an older instance.
     */
    public static boolean isTiku;
    public static String videoList;
    public static String type;
    public static boolean isTopic;
    public static String topic_filePath;

    /**
     * Milliseconds between STATE_ENDED and the automatic click on the next row.
     */
    static final int NEXT_DELAY = 3000;

    VideoAdapter mAdapter;
    RecyclerView mRecyclerView;
    SimpleExoPlayer player;
    /**
     * Stays -1 until play reads "position" from an intent.
     */
    int position = -1;
    private final Handler handler = new Handler();
    /** After an item ends, plays the next row unless a row is clicked first (removeRunnable). */
    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            // This returns null when the next row is not laid out or lies past the end, so
            // auto-advance then stops without any message.
            RecyclerView.ViewHolder next = mRecyclerView.findViewHolderForAdapterPosition(position + 1);
            if (next != null) {
                next.itemView.findViewById(R.id.file_title).performClick();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_download);
        Intent intent = getIntent();
        // A missing extra gives false for the booleans and null for the strings.
        isTiku = intent.getBooleanExtra("isTiku", false);
        isTopic = intent.getBooleanExtra("isTopic", false);
        videoList = intent.getStringExtra("videoList");
        type = intent.getStringExtra("type");
        topic_filePath = intent.getStringExtra("topic_filePath");
        ((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));

        mRecyclerView = (RecyclerView) findViewById(R.id.listview_youer_video);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new VideoAdapter(this);
        mAdapter.setCallback(this);
        mAdapter.setmShowLoadingCallback(this);
        // The rows are built before the adapter is attached, so the first layout already has data.
        mAdapter.updateData(rows(intent.getStringExtra("jsonData"), videoList));
        mRecyclerView.setAdapter(mAdapter);
        findViewById(R.id.bt_download_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloads start only when noNetworkAlert reports a connection; otherwise its
                // dialog is shown instead.
                if (noNetworkAlert()) mAdapter.downloadAll();
            }
        });

        // One player serves every item. play only calls prepare on it, and it is released in
        // onDestroy.
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), new DefaultTrackSelector(), new DefaultLoadControl());
        player.addListener(this);
        ((PlayerView) findViewById(R.id.ijkPlayer)).setPlayer(player);
        // Without a "path" extra this returns at once, and only the list is shown.
        play(intent);
    }

    /** The rows: jsonData's objects as they are, else one row per videoList entry. */
    List<HashMap<String, String>> rows(String jsonData, String videoList) {
        List<HashMap<String, String>> list = new ArrayList<>();
        try {
            // jsonData wins. videoList is read only when jsonData is null or empty.
            if (!TextUtils.isEmpty(jsonData)) {
                JSONArray a = new JSONArray(jsonData);
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                        String k = it.next();
                        // optString turns a nested value into its string form, so every key of the
                        // object keeps a text value.
                        map.put(k, o.optString(k));
                    }
                    list.add(map);
                }
            } else if (!TextUtils.isEmpty(videoList)) {
                JSONArray a = new JSONArray(videoList);
                for (int i = 0; i < a.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    // The row index as text, e.g. "0", "1", stands in for the id in these rows.
                    map.put("ida2a2", String.valueOf(i));
                    map.put("typeStr", getString(R.string.zhuantishiping));
                    map.put("fileName", a.getJSONObject(i).optString("name"));
                    map.put("filePath", a.getJSONObject(i).optString("url"));
                    map.put("duration", a.getJSONObject(i).optString("duration"));
                    list.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        play(intent);
    }

    /** Plays the intent's "path" (an http URL or a local file) and marks its row. */
    void play(Intent intent) {
        String path = intent.getStringExtra("path");
        if (TextUtils.isEmpty(path)) return;
        // Cancels a pending auto-advance so an explicit play is not followed by a jump to another
        // row.
        removeRunnable();
        // Defaults to 0, the first row, when the extra is missing.
        position = intent.getIntExtra("position", 0);
        mAdapter.setItemChecked(position, true);
        mAdapter.notifyDataSetChanged();
        // Only the lowercase "http:" and "https:" prefixes use the network. Any other value is
        // opened as a local file path.
        Uri uri = path.startsWith("http:") || path.startsWith("https:") ? Uri.parse(path) : Uri.fromFile(new File(path));
        showLoading(true);
        // resetPosition and resetState are both true, so each item starts from zero.
        player.prepare(new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(this, "jxw_codec")).createMediaSource(uri), true, true);
        player.setPlayWhenReady(true);
    }

    public void removeRunnable() {
        handler.removeCallbacks(playNext);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Any state other than buffering hides the indicator, including idle and ended.
        if (playbackState != Player.STATE_BUFFERING) showLoading(false);
        if (playbackState == Player.STATE_ENDED) {
            // Removing before posting keeps at most one playNext pending.
            removeRunnable();
            handler.postDelayed(playNext, NEXT_DELAY);
        }
    }

    @Override
    public boolean noNetworkAlert() {
        // Returns true when a network is available, so callers use it as a gate.
        if (WIFI_Listener.network(this)) return true;
        new WIFI_Listener(this).showNoNetworkDialog(false);
        return false;
    }

    @Override
    public void noNetworkToast() {
        Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading(boolean show) {
        findViewById(R.id.progressBar1).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void exit(View v) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses. The player stays prepared until onDestroy.
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs before release, so a pending playNext cannot click rows after the page is gone.
        removeRunnable();
        player.removeListener(this);
        player.release();
    }
}
