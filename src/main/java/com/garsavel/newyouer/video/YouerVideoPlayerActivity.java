/*
 * Shows a vertical list of topic videos and plays the chosen row with ExoPlayer, moving the player
 * between a normal and a full-screen PlayerView. onCreate builds the rows from the "jsonData" and
 * "topic_filePath" extras, marks the row at "position" and calls play_next_video. That method asks
 * the server for the row's address, decrypts it and launches this activity class again with "path"
 * and "position" extras, which onNewIntent reads before preparing the player through
 * initializePlayer and playVideo. Player end events feed a main-thread handler that replays the
 * row and, on every second end, advances current_position to the next row. Resume positions are
 * kept in the "mstk" SharedPreferences, keyed by the part of url from its last slash; they are
 * written on pause and removed when a video ends.
 */
package com.garsavel.newyouer.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.newyouer.activity.YouerListActivity;
import com.garsavel.newyouer.adapter.YouerVideoAdapter;
import com.garsavel.newyouer.entity.SpecialDir;
import com.garsavel.newyouer.video.util.CommonUtil;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.newyouer.video.view.UIImageView1;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own click listener for the full-screen buttons, as the ExoPlayer event listener for
 * the player it creates, and as the audio focus listener passed to requestAudioFocus.
 */
public class YouerVideoPlayerActivity extends Activity implements View.OnClickListener, Player.EventListener, AudioManager.OnAudioFocusChangeListener {

    public static boolean isCurrentCollected = false;

    /** Read by the row adapters: true when rows carry a playable address instead of a lookup. */
    public static boolean is_zm_video;

    /** Read by the row adapters; this player has no full-screen list, so it stays null. */
    public static RelativeLayout rl_unitlist_full;

    /**
     * Passes the name straight to QualityVideoPlayerActivity.removeExtStr and adds no logic of its
     * own.
     */
    public static String removeExtStr(String fileName) {
        return QualityVideoPlayerActivity.removeExtStr(fileName);
    }

    /**
     * 自定义RecyclerViewNoBugLinearLayoutManager,继承自LinearLayoutManager以获取RecyclerView的
     * LayoutManager，并重写相关方法，缺省实现
     */
    public static class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {
        //覆写LinearLayoutManager的构造函数
        public RecyclerViewNoBugLinearLayoutManager(Context context) {
            super(context);
        }

        public RecyclerViewNoBugLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public RecyclerViewNoBugLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        //重写函数，RecyclerView抛出异常，比如在IndexOutOfBoundsException异常，这时候我们选择忽略
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // The exception stops here after its stack trace is printed, so a layout pass that
            // hits an out-of-range index does not take down the activity; that pass may leave the
            // children incomplete.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        /**
         * 拦截上下方向的焦点移动：目标位置越界时保持当前焦点，
         * 目标位置在最后可见项之后时先滚动到该位置
         * @param focused        当前的焦点view
         * @param direction    Either {@link View#FOCUS_UP}, {@link View#FOCUS_DOWN},
         *                     {@link View#FOCUS_LEFT}, {@link View#FOCUS_RIGHT},
         *                     {@link View#FOCUS_FORWARD}, or {@link View#FOCUS_BACKWARD}
         *                     or 0 for not applicable
         * @return
         */
        @Override
        public View onInterceptFocusSearch(View focused, int direction) {
            // Only up and down change the target index; left, right and other directions leave
            // newPos equal to fromPos and go straight to the default search.
            int count = getItemCount();
            int fromPos = getPosition(focused);
            int lastVisibleItemPos = findLastVisibleItemPosition();
            int newPos = fromPos;
            switch (direction) {
                case View.FOCUS_UP:
                    newPos -= 1;
                    break;
                case View.FOCUS_DOWN:
                    newPos += 1;
                    break;
            }
            Log.i("dz","onInterceptFocusSearch , fromPos = " + newPos + " , count = " + count + " , lastVisibleItemPos = " + lastVisibleItemPos);
            // Example with count 5: FOCUS_DOWN from row 4 gives 5, which is not below 5, so focus
            // stays on row 4 instead of leaving the list; FOCUS_UP from row 0 gives -1 and is held
            // the same way.
            if (newPos < 0 || newPos >= count) {
                return focused;
            } else if(newPos > lastVisibleItemPos) {
                scrollToPosition(newPos);
            }
            return super.onInterceptFocusSearch(focused, direction);
        }
    }

    /**
     * Counts player error retries. Only onPlayerError changes it, and only by incrementing, so the
     * two-retry limit covers the whole life of this activity instance.
     */
    int errorTimes;

    HashMap<String, String> currentBookMap;

    /**
     * Set to this activity in onCreate; the handler takes its main looper from it, and the
     * background thread in play_next_video starts the next intent through it.
     */
    Context mContext;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // From Lollipop on, content is laid out behind a transparent status bar and the window
        // draws the bar backgrounds; on every version the screen is kept on while this window
        // shows.
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            int flag_immersive = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(flag_immersive);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.activity_youer_video_player);

        mRecyclerView = (RecyclerView) findViewById(R.id.listview_youer_video);
        // The custom manager holds focus at both list ends and swallows layout index errors.
        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(this);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    ViewTreeObserver.OnGlobalLayoutListener l = this;
                    @Override
                    public void onGlobalLayout() {
                        int count = mRecyclerView.getAdapter().getItemCount();
                    }
                });

        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i("zzj", "hasfocus:" + hasFocus);

                if(hasFocus){
                    int count = mRecyclerView.getChildCount();
                }
            }
        });

        // Runs on the main looper, so the player callbacks can hand work here and each message
        // touches the views and player on the UI thread.
        handler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PLAY_NEXT:
                        // The index is advanced before the range check. Example with 3 rows: from
                        // row 2 it becomes 3, which fails the check, so playback pauses at the end
                        // of the list and current_position stays 3.
                        current_position++;

                        if(current_position > 0 && current_position < mAdaper.getDataSet().size()) {
                            mAdaper.setItemChecked(current_position, true);
                            mAdaper.notifyDataSetChanged();
                            play_next_video();
                        } else {
                            player.setPlayWhenReady(false);
                        }
                        Log.d("dz", "2 current_position:" + current_position);
                        break;

                    // The index is unchanged, so this asks for the current row's address again and
                    // replays it.
                    case MSG_PLAY_CURRENT:
                        play_next_video();
                        Log.d("dz", "22 current_position:" + current_position);
                        break;
                    case MSG_AUTO_FULLSCREEN:
                        tv_normal_ui.setVisibility(View.GONE);
                        urlView.setVisibility(View.GONE);
                        // The normal view gives up the player before the full-screen view takes
                        // it, so only one view renders at a time.
                        urlView.setPlayer(null);

                        urlfullView.setVisibility(View.VISIBLE);
                        urlfullView.setPlayer(player);

                        isFullscreen = true;
                        break;
                }
            }
        };

        mAdaper = new YouerVideoAdapter(this);
        // collectImageView is not assigned anywhere in this class before this call.
        mAdaper.setCollectImageView(collectImageView);

        mRecyclerView.setAdapter(mAdaper);

        // The scroll listener keeps firstItemPosition and lastItemPosition in step with the list;
        // onNewIntent uses them to scroll and focus the playing row.
        mRecyclerView.addOnScrollListener(scrollListener);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        // Transient focus is requested on the music stream. onAudioFocusChange does nothing, so a
        // later loss of focus does not pause playback.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        if(player != null) {
            player.stop();
            player.release();
        }
        RenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        LoadControl loadControl = new DefaultLoadControl();
        // One player is created per activity instance; every later onNewIntent reuses it and only
        // prepares a new source.
        player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector, loadControl);

        urlfullView = (PlayerView)this.findViewById(R.id.tv_fullscreen_Player);
        urlView = (PlayerView)this.findViewById(R.id.ijkPlayer);
        // The normal view starts invisible and becomes visible only through setShowLoading(false),
        // once the player reports ready.
        urlView.setVisibility(View.INVISIBLE);

        tv_normal_ui = (LinearLayout)this.findViewById(R.id.tv_normal_ui);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Drag distances are measured against the smaller screen side. On a 1080 by 1920 screen
        // touchRange is 1080, so a vertical drag of 1080 pixels spans the full volume or
        // brightness range.
        touchRange = Math.min(screenHeight, screenWidth);

        Intent intent = getIntent();
        jsonData = intent.getStringExtra("jsonData");
        fileName = intent.getStringExtra("fileName");
        jsonData = intent.getStringExtra("jsonData");
        videoUrl = intent.getStringExtra("url");
        topic_filePath = intent.getStringExtra("topic_filePath");
        // Index of the row to play; defaults to 0 when the extra is absent.
        current_position = intent.getIntExtra("position", 0);
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(YouerListActivity.strTitle);
        Log.d(TAG, " current_position 6: " + current_position);
        try {
            // If fastjson cannot parse the extra, the assignment never happens and areaCateItems
            // keeps its empty list.
            areaCateItems = JSONObject.parseArray(jsonData, SpecialDir.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Builds the rows and sends the first address request. This runs before onNewIntent has
        // set url or sp.
        getVideoList(topic_filePath, jsonData);

        final RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        // After 3 seconds this only logs the laid-out sizes of the root and the video frame; it
        // changes nothing.
        rl_main.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("dz", "rl_main getWidth: " + rl_main.getWidth() + " getHeight: " + rl_main.getHeight());
                RelativeLayout rl_controlbar = (RelativeLayout) findViewById(R.id.video_frame);

                Log.d("dz", "video_frame getWidth: " + rl_controlbar.getWidth() + " getHeight: " + rl_controlbar.getHeight());
            }
        }, 3000);
    }

    /**
     * 获取视频文件列表
     */
    void getVideoList(String topic_filePath, String jsonData) {
        // With no topic path the list stays empty and nothing is requested or played.
        if (TextUtils.isEmpty(topic_filePath))
            return;

        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        try {
            // Any parse error jumps to the empty catch, so the adapter gets whatever rows were
            // built before the failure, possibly none.
            JSONArray ja = new JSONArray(jsonData);
            final int total = ja.length();
            Log.e("zzj", "ja = " + ja.length() + ",total=" + total);
            for (int i = 0; i < ja.length(); i++) {
                org.json.JSONObject jsonObject = ja.getJSONObject(i);
                String ida2a2 = jsonObject.optString("id");
                String fileName = jsonObject.optString("filename");
                String fileSizeStr = jsonObject.optString("filesize");

                // Each row's address is the topic path with every occurrence of Constant.MENU_JSON
                // replaced by the row's filename.
                String filePath = topic_filePath.replace(Constant.MENU_JSON, fileName);

                HashMap<String, String> map = new HashMap<String, String>();
                // The key holds the loop index as a string, not the "id" value read from the JSON.
                map.put("ida2a2", String.valueOf(i));//模拟的
                map.put("typeStr", "专题视频");
                map.put("fileName", fileName);
                map.put("fileSize", fileSizeStr);
                map.put("filePath", filePath);

                list.add(map);
            }

        } catch (Exception e) {
        }

        mAdaper.updateData(list);
        // The row at current_position is marked checked before the request, so the list shows the
        // selection while the address is being fetched.
        mAdaper.setItemChecked(current_position, true);
        Log.d(TAG, " current_position 5: " + current_position);
        mAdaper.notifyDataSetChanged();

        play_next_video();

    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // "path" carries the decrypted address that play_next_video put in the intent; it becomes
        // url, which is both the play address and the source of the resume key.
        url = intent.getStringExtra("path");
        current_position = intent.getIntExtra("position", 0);
        Log.d(TAG, " current_position 3: " + current_position);

        // With an empty path nothing is played, but current_position has already been overwritten
        // by the new extra.
        if(!TextUtils.isEmpty(url)) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            // sp is first assigned here; onPause, onPlayerStateChanged and initializePlayer all
            // read it through the resume key.
            sp = getSharedPreferences("mstk",MODE_PRIVATE);

            Log.e("zzj", " url=" + url);
            // The order matters: initializePlayer attaches the view, starts playback and seeks to
            // the saved position, then playVideo prepares the new source. Because prepare is
            // called with resetPosition false, that pending seek carries over into the new source.
            initializePlayer();
            startMediaService();
            playVideo();

            // If the playing row lies outside the last recorded visible range, the list jumps to
            // it.
            if(current_position < firstItemPosition || current_position > lastItemPosition) {
                mRecyclerView.scrollToPosition(current_position);
            }

            // getChildAt takes an index among attached children, so the row's adapter index is
            // offset by firstItemPosition. Example: first visible 3 and current 5 select child 2.
            // The work is posted so it runs after onNewIntent returns.
            if (mRecyclerView != null && current_position - firstItemPosition > 0) {
                try {
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("dz", "onNewIntent current_position: " + current_position + " firstItemPosition: " + firstItemPosition);
                            View view = mRecyclerView.getChildAt(current_position - firstItemPosition);
                            if (view != null) {
                                View childView = mRecyclerView.getChildAt(current_position - firstItemPosition);
                                childView.requestFocus();
                            }
                            Log.d(TAG, " current_position 4: " + current_position);
                        }
                    }, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private RecyclerView mRecyclerView;

    /**
     * startX and startY hold where the current drag began; they are captured at the first move
     * event after a release, not on ACTION_DOWN.
     */
    private double startX;
    /**
     * Volume and brightness at the start of the drag; every move is applied as an offset from
     * these, not from the previous move.
     */
    private int currentVolume;
    private int currentBrightness;
    private double startY;
    private double touchRange;
    private int screenWidth;
    private int screenHeight;

    //声音
    private AudioManager audioManager;
    private int maxVolume;
    private TextView countView;

    private TextView fileNameView;
    private TextView publiyView;
    private TextView tvBookName;

    private Handler handler;

    /**
     * Only the play-next, play-current and auto-fullscreen codes have cases in the handler.
     */
    static final int MSG_PLAY_NEXT = 4;
    static final int MSG_PLAY_CURRENT = 5;
    static final int MSG_AUTO_FULLSCREEN = 6;
    static final int MSG_CLOSE_SPEED_UI = 1;
    static final int MSG_CLOSE_FULLSCREEN_UI = 2;
    static final int MSG_CLOSE_MSG = 3;

    /**
     * Brightness is handled in 0 to 255 steps and divided by this value to get the window's 0 to 1
     * brightness.
     */
    static final int maxBriggness = 255;
    private ImageView videoPicView;
    UIImageView1 collectImageView;
    View showPlayerLoading;
    float tv_height;
    float tv_width;
    float tv_x;
    float tv_y;
    private PlayerView urlView;
    PlayerView urlfullView;
    /**
     * Adapter index of the row being played or requested; the handler, play_next_video and
     * onNewIntent all read and change it.
     */
    int current_position = 0;
    String fileName;
    List<SpecialDir> areaCateItems = new ArrayList<SpecialDir>();
    /**
     * Counts end-of-playback events while playing; every second one also schedules a move to the
     * next row.
     */
    int count = 0;
    private boolean update =false;
    private YouerVideoAdapter mAdaper;
    /**
     * True between gestures; the first move event after it captures the drag's starting point and
     * levels.
     */
    private boolean down =true;
    boolean isFirstChangeFull = false;

    @Override
    public void onResume(){

        // Immersive mode is reapplied right away and again 500 ms later, because resuming can
        // bring the system bars back.
        restoreTranslucentBarsDelayed();
        super.onResume();
        // Every resume runs a network check that can show a dialog.
        new WIFI_Listener(this).showYouerNoNetworkDialog();
        Log.d(TAG, "onResume");

        // Focus goes to the list so key navigation works on it after each resume.
        mRecyclerView.requestFocus();

        isFirstChangeFull = false;
    }

    /**
     * Records which PlayerView holds the player; setShowLoading and initializePlayer read it to
     * choose the view to show or attach.
     */
    boolean isFullscreen = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_full_screen:
                isFullscreen = true;
                tv_normal_ui.setVisibility(View.GONE);
                // The normal view releases the player before the full-screen view takes it, so the
                // player is never bound to both views at once.
                urlView.setPlayer(null);
                urlView.setVisibility(View.GONE);

                urlfullView.setVisibility(View.VISIBLE);
                urlfullView.setPlayer(player);

                // When the platform signature's custom ISBN equals this string, the player is
                // moved 2 ms forward from its position 500 ms after the switch.
                if ("znxgbzd2".equals(DemoApplication.getInstance().mPlatformSignature.getCustomIsbn())) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            long currentPosition = player.getCurrentPosition();
                            player.seekTo(currentPosition + 2);
                        }
                    }, 500);
                }


                break;
            case R.id.exit_full_screen:
                // Exiting is ignored unless the screen is already full-screen, so a stray click
                // cannot hide the full-screen view while it is not in use.
                if (!isFullscreen)
                    return;
                isFullscreen = false;
                tv_normal_ui.setVisibility(View.VISIBLE);
                urlView.setVisibility(View.VISIBLE);
                urlView.setPlayer(player);

                urlfullView.setVisibility(View.GONE);
                urlfullView.setPlayer(null);

                if ("znxgbzd2".equals(DemoApplication.getInstance().mPlatformSignature.getCustomIsbn())) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            long currentPosition = player.getCurrentPosition();
                            player.seekTo(currentPosition + 2);
                        }
                    }, 500);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed(){
        // Back first leaves full-screen by moving the player back to the normal view; only a back
        // press in normal mode finishes the activity.
        if (isFullscreen){
            urlfullView.setVisibility(View.GONE);
            urlfullView.setPlayer(null);

            tv_normal_ui.setVisibility(View.VISIBLE);
            urlView.setVisibility(View.VISIBLE);
            urlView.setPlayer(player);
            isFullscreen = false;
        }else{
            super.onBackPressed();
        }
    }


    /**
     * Takes a View so it can serve as a click handler; it only finishes the activity.
     */
    public void exit(View v){
        finish();
    }
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after dialogs and other windows, which can bring the system bars back, so
        // immersive flags are reapplied.
        restoreTranslucentBarsDelayed();
    }

    private Handler mRestoreImmersiveModeHandler = new Handler();

    private Runnable restoreImmersiveModeRunnable = new Runnable() {
        @Override
        public void run() {
            restoreTransparentBars();
        }
    };

    /**
     * 隐藏状态栏和导航栏，进入沉浸模式
     */
    @SuppressLint("NewApi")
    private void restoreTransparentBars() {
        // Hides both the status and navigation bars. The sticky flag lets a swipe show them
        // briefly before the system hides them again, without clearing these flags.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | //hide statusBar
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    public void restoreTranslucentBarsDelayed() {
        // Applies the flags now and once more after 500 ms. Earlier posts are not removed, so
        // quick repeated calls each run their own delayed reapply.
        restoreTransparentBars();
        mRestoreImmersiveModeHandler.postDelayed(restoreImmersiveModeRunnable, 500);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and volume keys are followed by a reapply of immersive mode; the event still goes
        // to super, so the keys keep their normal effect.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            restoreTranslucentBarsDelayed();
        }
        return super.onKeyDown(keyCode, event);
    }
    String jsonData;
    String videoUrl;
    private String TAG = "zzj";

    /**
     * Created once in onCreate and released in onDestroy; onNewIntent only swaps its media source.
     */
    SimpleExoPlayer player;

    SharedPreferences sp;
    LinearLayout tv_normal_ui;

    String topic_filePath;

    /**
     * 搜索专题视频
     */
    void search_topic() {
        // Fetches the topic file itself, decrypts the "url" in its "data" object, and loads the
        // file list from that second address.
        final String finalUrl = topic_filePath;
        Log.e(TAG, "search_topic url = " + finalUrl);
        OkHttpUtils.get().addHeader("token", DemoApplication.getInstance().mToken).tag(this).url(finalUrl).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Log.e(TAG, "response = " + response);
                final List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                try {
                    org.json.JSONObject jsonObject = null;
                    try {
                        // If the body is not JSON, jsonObject stays null and the call on the next
                        // line throws; the outer catch absorbs that, and the same happens when
                        // "data" is missing.
                        jsonObject = new org.json.JSONObject(response);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    String strUrl = jsonObject.optJSONObject("data").optString("url");
                    if(!TextUtils.isEmpty(strUrl)){
                        try {
                            String fUrl = CommonUtil.decryptUrl(strUrl);

                            OkHttpUtils.get().addHeader("token", DemoApplication.getInstance().mToken).tag(this).url(fUrl).build().execute(new StringCallback() {
                                @Override
                                public void onError(okhttp3.Call call, Exception e, int id) {
                                    Logger.getLogger().e("1 getOnlineDownUrl onError="+e);
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    try {
                                        JSONArray ja = new JSONArray(response);
                                        final int total = ja.length();
                                        Log.e("zzj", "ja = " + ja.length() + ",total=" + total);
                                        for (int i = 0; i < ja.length(); i++) {
                                            org.json.JSONObject jsonObject = ja.getJSONObject(i);
                                            String ida2a2 = jsonObject.optString("id");
                                            String fileName = jsonObject.optString("filename");
                                            String fileSizeStr = jsonObject.optString("filesize");

                                            // Unlike getVideoList, rows built here keep the
                                            // server's "id" as ida2a2.
                                            String filePath = finalUrl.replace(Constant.MENU_JSON, fileName);

                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put("ida2a2", ida2a2);
                                            map.put("typeStr", "专题视频");
                                            map.put("fileName", fileName);
                                            map.put("fileSize", fileSizeStr);
                                            map.put("filePath", filePath);

                                            list.add(map);
                                        }

                                    } catch (Exception e) {
                                    }

                                    // Runs on the callback thread of the HTTP library; the adapter
                                    // is refreshed and the current row requested even when parsing
                                    // failed and the list is empty.
                                    mAdaper.updateData(list);
                                    mAdaper.notifyDataSetChanged();
                                    play_next_video();


                                }
                            });


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(player != null) {
            if(player.getCurrentPosition() < player.getDuration()) {
                sp.edit().putLong(url.substring(url.lastIndexOf("/")),player.getCurrentPosition()).apply();
            }
            // Playback pauses but the player keeps its source, so a resume can continue from the
            // same point.
            player.setPlayWhenReady(false);
        }

        Log.d("dz", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d("dz", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (audioManager != null) {
            audioManager.abandonAudioFocus(YouerVideoPlayerActivity.this);
        }
        // Clearing the handler drops pending play-next, play-current and delayed seek work, which
        // would otherwise reach the player after it is released.
        handler.removeCallbacksAndMessages(null);
        if(player != null) {
            player.removeListener(this);
            player.release();
        }

        Log.d("dz", "onDestroy");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        Logger.getLogger().e("onTimelineChanged reason=" + reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Logger.getLogger().e("onLoadingChanged isLoading=" + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger.getLogger().e("onPlayerStateChanged playbackState=" + playbackState);

        // At the end the saved position is removed, so the next play of the same file starts from
        // zero.
        if (playbackState == Player.STATE_ENDED) {
            Log.d("dz", "receive STATE_ENDED");

            sp.edit().remove(url.substring(url.lastIndexOf("/"))).apply();

            if(playWhenReady) {
                // Removing before sending folds repeated end events into one pending message.
                handler.removeMessages(MSG_PLAY_CURRENT);
                handler.sendEmptyMessageDelayed(MSG_PLAY_CURRENT, 100);

                // Trace: the first end leaves count 1 and only replays the row. When the replay
                // ends, count reaches 2, so play-current is queued at 100 ms and play-next at 1000
                // ms, and count returns to 0.
                count++;
                Log.d("dz", "count :" + count);
                if(count > 1) {
                    handler.removeMessages(MSG_PLAY_NEXT);
                    handler.sendEmptyMessageDelayed(MSG_PLAY_NEXT, 1000);
                    count = 0;
                }
            }
        } else if (playbackState == Player.STATE_READY){
            // The loading overlay is cleared one second after the player reports ready, which
            // makes the PlayerView that matches isFullscreen visible.
            handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setShowLoading(false);
                            findViewById(R.id.rl_loadding).setVisibility(View.GONE);
                        }
                    },
                    1000);
        }
    }

    /**
     * 控制视频加载中(区分全屏与普通界面)
     *
     * @param isShow true：显示加载中，false：关闭加载中
     */
    void setShowLoading(boolean isShow) {
        if (isShow) {
            // Only the normal view is hidden; the full-screen view keeps its visibility while
            // loading shows.
            urlView.setVisibility(View.GONE);

            findViewById(R.id.rl_loadding).setVisibility(View.VISIBLE);
        } else {
            if (isFullscreen) {
                if(urlfullView != null) {
                    urlfullView.setVisibility(View.VISIBLE);
                }

                if(urlView != null) {
                    urlView.setVisibility(View.GONE);
                }
            } else {
                urlView.setVisibility(View.VISIBLE);

                if(urlfullView != null) {
                    urlfullView.setVisibility(View.GONE);
                }
            }

            findViewById(R.id.rl_loadding).setVisibility(View.GONE);
        }
    }

    private void initializePlayer() {
        long startTime = 0;
        // With no url the start position stays 0. The key matches the one onPause writes.
        if(!TextUtils.isEmpty(url)) {
            startTime = sp.getLong(url.substring(url.lastIndexOf("/")),0);
        }

        // The activity registers on each call, because initializePlayer runs on every onNewIntent.
        player.addListener(this);

            if(isFullscreen) {
                 urlView.setPlayer(null);
                 urlfullView.setPlayer(player);
             } else {
                 urlView.setPlayer(player);
                 if (urlfullView != null) urlfullView.setPlayer(null);
             }

            player.setPlayWhenReady(true);
            // The seek comes before the prepare in playVideo; that prepare keeps the position, so
            // playback resumes at the saved point.
            player.seekTo(startTime);
    }

    private MediaSource buildMediaSource(Uri uri) {
        // A new bandwidth meter and data source factory are built for each call.
        // ExtractorMediaSource reads single progressive files, so streaming manifests are not
        // handled here.
        DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "com.google.android.exoplayer2"), BANDWIDTH_METER);
        MediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);


        return videoSource;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        error.printStackTrace();
        Logger.getLogger().e("onPlayerError error="+error+",errorTimes="+errorTimes);
        // Example: errorTimes 0 and then 1 each trigger a retry of the same url with a toast; at 2
        // every later error opens the failure dialog.
        if(errorTimes<2) {
            errorTimes++;
            startMediaService();
            Toast.makeText(this,"视频加载中",Toast.LENGTH_SHORT).show();
            playVideo();
        } else {
            alertDialog("视频加载失败,请重新加载！", "重新加载","退出");
        }
    }

    private void startMediaService(){
        Intent intent = new Intent();
        // The service is named by explicit package and class. Any exception from startService is
        // ignored, so playback goes on whether or not the service starts.
        intent.setClassName("com.garsavel.newyouer.video", "com.garsavel.system.mediaserver.JhtMediaService");
        try {
            startService(intent);
        } catch (Exception e) {
        }
    }

    private void playVideo() {
        // The loading overlay stays up until onPlayerStateChanged sees the ready state.
        setShowLoading(true);
        // Only addresses beginning with "http:" or "https:" use the network source; anything else
        // is opened as a local file path.
        if(url.startsWith("http:") || url.startsWith("https:")) {
            MediaSource videoSource = buildMediaSource(Uri.parse(url));
            player.prepare(videoSource, false, false);
            player.setPlayWhenReady(true);
        } else {
            // Local paths are wrapped as file URIs, and the data source uses the given string as
            // its user agent.
            MediaSource audioSource = new ExtractorMediaSource.Factory(
                    new DefaultDataSourceFactory(this, "jxw_codec"))
                    .createMediaSource(Uri.fromFile(new File(url)));
            player.prepare(audioSource, false, false);
            player.setPlayWhenReady(true);
        }

        // For the same custom ISBN, the player is moved 2 ms forward from its position 5 seconds
        // after the prepare.
        if ("znxgbzd2".equals(DemoApplication.getInstance().mPlatformSignature.getCustomIsbn())) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    long currentPosition = player.getCurrentPosition();
                    player.seekTo(currentPosition + 2);
                }
            }, 5000);
        }
    }

    private void alertDialog(String msg, String strLeft, String strRight) {
        final Dialog pd = new Dialog(this, R.style.Theme_dialog);

        View contentView = LayoutInflater.from(this).inflate(R.layout.login_msg, null);

        TextView msgView = (TextView)contentView.findViewById(R.id.dialog_Msg);
        msgView.setText(msg);

        Button btnRight = (Button) contentView.findViewById(R.id.msg_sure);
        Button btnLeft = (Button) contentView.findViewById(R.id.msg_cancel);

        // strLeft labels the confirm button (msg_sure) and strRight the cancel button
        // (msg_cancel); a null strLeft hides confirm, leaving only the button that finishes the
        // activity.
        if(strLeft == null) {
            btnRight.setVisibility(View.GONE);
        } else {
            btnRight.setText(strLeft);
        }
        btnLeft.setText(strRight);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and finishes the activity.
                pd.cancel();
                finish();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry leaves errorTimes as it is, so another error after this retry opens the
                // dialog again without the toast retries.
                pd.cancel();
                startMediaService();
                playVideo();
            }
        });

        pd.setContentView(contentView);
        pd.show();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Logger.getLogger().e("onPositionDiscontinuity reason=" + reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSeekProcessed() {

    }

    String url;

    /**
     * 获取当前视频的播放地址，并以新的Intent交给本页面播放
     */
    void play_next_video() {
        // Only the upper bound is checked; a position at or past the end of the data set sends no
        // request, and the current video keeps its state.
        if(current_position < mAdaper.getDataSet().size()) {

            HashMap<String, String> hashMap = mAdaper.getDataSet().get(current_position);
            final String fileName = hashMap.get("fileName");
            String typeStr = hashMap.get("typeStr");
            String subjectStr = hashMap.get("subjectStr");

            String filePath = hashMap.get("filePath");

            filePath = mAdaper.getDataSet().get(current_position).get("filePath");
            Log.d(TAG, "current_position: " + current_position);
            // The listed ".MSKT" name is requested as ".mp4", and the server answers with JSON
            // that carries the real play address.
            filePath = filePath.replace(".MSKT", ".mp4");
            Log.e(TAG, "3 filePath: " + filePath);



            OkHttpUtils
                    .get()
                    .url(filePath)
                    .addHeader("token", DemoApplication.getInstance().mToken)
                    .build()
                    .connTimeOut(15 * 1000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(okhttp3.Call call, Exception e, int id) {
                            // A failed request is only logged, so the loading overlay stays up and
                            // no new address is delivered.
                            Logger.getLogger().e("2 getOnlineDownUrl onError=" + e);
                        }

                        @Override
                        public void onResponse(final String response, int id) {
                            Logger.getLogger().e("getOnlineDownUrl response=" + response);
                            try {
                                org.json.JSONObject jObject = new org.json.JSONObject(response);
                                // A 401 code triggers the application's login and nothing is
                                // played. A missing "code", "data" or "url" throws a
                                // JSONException, which is printed and also leaves playback
                                // unchanged.
                                if (jObject.getInt("code") == 401) {
                                    DemoApplication.getInstance().login();
                                } else {
                                    org.json.JSONObject dataObject = jObject.getJSONObject("data");
                                    String strUrl = dataObject.getString("url");
                                    String fUrl = strUrl;

                                    try {
                                        // If decryption throws, the raw url from the response is
                                        // used.
                                        fUrl = CommonUtil.decryptUrl(strUrl);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    Log.e(TAG, "3 url: " + fUrl);

                                    final String finalUrl = fUrl;
                                    // The launch runs on a new thread and captures
                                    // current_position at the moment it runs, which may differ
                                    // from the row that was requested if the index changes first.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(TextUtils.isEmpty(finalUrl)) {
                                                DemoApplication.getInstance().login();
                                            } else {

                                                Intent intent = new Intent(mContext, YouerVideoPlayerActivity.class);
                                                Log.i(TAG, "fUrl: " + finalUrl);
                                                // onNewIntent reads these extras: "path" becomes url
                                                // and "position" resets current_position.
                                                intent.putExtra("path", finalUrl);
                                                intent.putExtra("position", current_position);
                                                Log.d(TAG, " 2current_position: " + current_position);
                                                try {
                                                    mContext.startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }
                                    }).start();

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.getLogger().e("event: " + event.getAction());
        // Actions are compared without masking, so multi-touch pointer events match no case here
        // and only reach super.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:
                // The first move after a release records the start point, the music volume and the
                // window brightness. A negative screenBrightness means the window follows the
                // system setting; it is treated as 0.8, giving a baseline of 204.
                if (down){
                    startX = event.getX();
                    startY = event.getY();
                    //声音
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    //亮度
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    float tempBriggness = lp.screenBrightness;
                    if (tempBriggness < 0){
                        tempBriggness = 0.8f;
                    }
                    currentBrightness = (int) (tempBriggness * maxBriggness);

                    Logger.getLogger().e("startX: " + startX + ",screenWidth=" + screenWidth);
                }
                // Any drag cancels a pending auto-fullscreen message.
                handler.removeMessages(MSG_AUTO_FULLSCREEN);
                down = false;
                double moveY = event.getY();
                // Positive when the finger moves up, so an upward drag raises the level.
                double offsetY = startY - moveY;

                // Moves within 15 pixels of the start are ignored, so a tap or small jitter
                // changes nothing.
                if (offsetY > 15 || offsetY < -15) {
                    //设置声音
                    if (startX > screenWidth / 2) {
                        //右边
                        int intVolumeTmp = (int) Math.floor(offsetY / touchRange * (double) maxVolume);
                        updateVoice(Math.min(maxVolume, Math.max(0, currentVolume + intVolumeTmp)));//最大与最小的取值范围
                    } else {
                        //左边
                        int intVolumeTmp = (int) Math.floor(offsetY / touchRange * maxBriggness);
                        setBrightness(Math.min(maxBriggness, Math.max(0, currentBrightness + intVolumeTmp)));
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                // Release re-arms the capture, so the next drag measures from its own start point.
                down = true;
                break;
        }
        return super.onTouchEvent(event);
    }


    /**
     * 設置聲音的大小
     *
     * @param voice
     */
    private void updateVoice(final int voice) {
        if (audioManager != null) {
            // FLAG_SHOW_UI makes the system show its volume slider while the level changes.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voice, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 設定亮度大小
     * 这里range的取值范围为[0, 255]
     *
     * @param range
     */
    public void setBrightness(float range) {
        //当前的window
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // Example: 127 / 255 gives about 0.498. A value of 0 is raised to 0.01, so the drag never
        // turns the window fully dark, and the window's value never goes above 1.0.
        lp.screenBrightness = range / (float) maxBriggness;
        if (lp.screenBrightness > 1.0f) {
            lp.screenBrightness = 1.0f;
        } else if (lp.screenBrightness < 0.01) {
            lp.screenBrightness = 0.01f;
        }
        Logger.getLogger().e("screenBrightness: "+ lp.screenBrightness);
        //设置window的属性
        getWindow().setAttributes(lp);
    }

    int firstItemPosition = 0;
    int lastItemPosition = 0;

    /**
     * The visible range is refreshed only when the scroll state changes, not on every scrolled
     * frame, so it can lag while a scroll is still moving.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if(layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
                firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Left empty, so gaining or losing audio focus has no effect on playback.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }

}
