/*
 * Plays a list of videos with ExoPlayer, showing the playlist in a RecyclerView next to an inline
 * player that can switch to a fullscreen overlay with gesture seek, volume, brightness, speed and
 * lock controls. Once the platform signature check passes, initDatas picks a playlist source from
 * the launch extras: inline JSON, a remote list API, an online menu, or cached or fetched special
 * data. Each source hands its list to the shared adapter and then calls play_next_video.
 * play_next_video resolves the item at current_position to a local file or a URL and starts an
 * Intent carrying "path" and "position" extras, which onNewIntent turns into a prepared,
 * seek-restored player. The shared index current_position, the SharedPreferences resume positions
 * and the main-looper handler connect list selection, auto-advance on STATE_ENDED and the timed
 * hiding of overlays.
 */
package com.garsavel.newyouer.video;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.jht.engine.platsign.PlatSignatureWrapper;
import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.activity.MainActivity;
import com.garsavel.newyouer.activity.YouerListActivity;
import com.garsavel.newyouer.adapter.QualityVideoAdapter;
import com.garsavel.newyouer.db.ZDBUtil;
import com.garsavel.newyouer.entity.SpecialDir;
import com.garsavel.newyouer.service.MusicService;
import com.garsavel.newyouer.video.util.CacheUtil;
import com.garsavel.newyouer.video.util.CommonUtil;
import com.garsavel.newyouer.video.util.DiskUtils;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.newyouer.video.view.UIImageView1;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.mstar.android.tv.TvPictureManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity is its own click listener for the view ids switched on in onClick, and its own
 * Player.EventListener, which initializePlayer attaches with addListener(this). It is also the
 * audio focus listener, registered by the transient focus requests in onCreate and onNewIntent and
 * abandoned in onDestroy.
 */
public class QualityVideoPlayerActivity extends Activity implements  View.OnClickListener, Player.EventListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Request code passed to requestPermissions by requestPermission and matched again in
     * onRequestPermissionsResult before any grant result is inspected.
     */
    private static final int PERMISSIONS_CODE = 1;
    /**
     * Request code for the app-details settings screen opened by goToAppSetting; onActivityResult
     * only forwards to super, so returning from settings triggers nothing here.
     */
    private static final int RESUIL_PERMISSIONS_CODE = 100;
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Static text set from the "content" extra in initDatas. When it is non-empty, search_video
     * appends one extra entry to the end of the list, and MSG_PLAY_NEXT stops auto-advance one
     * item earlier so that entry is never reached by auto-play.
     */
    public static String content;
    /**
     * Static percentage text rebuilt by MSG_GET_CURRENT_POISTION from the player's position and
     * duration, followed by notifyDataSetChanged so the list is redrawn with it.
     */
    public static String passPlayRate;
    /**
     * Delays in milliseconds for hiding overlays; CLOSE_TIME is the delay the fullscreen touch
     * listener uses while the screen is locked.
     */
    static final int DELAY_TIME = 5000;
    static final int CLOSE_TIME = 3000;
    static final int CLOSE_TIME_1000 = 1000;
    /**
     * Pixel distance a finger must travel before a swipe counts as a seek or a volume or
     * brightness change; smaller movements are ignored.
     */
    static final int OFFSET = 20;
    static final int MILLI_SECOND = 1000;
    /**
     * What codes for the main-looper handler built in onCreate; each names the timed UI action or
     * playback step that handleMessage runs for it.
     */
    static final int MSG_CLOSE_SPEED_UI = 1;
    static final int MSG_CLOSE_FULLSCREEN_UI = 2;
    static final int MSG_CLOSE_MSG = 3;
    static final int MSG_PLAY_NEXT = 4;
    static final int MSG_PLAY_CURRENT = 5;
    static final int MSG_AUTO_FULLSCREEN = 6;
    static final int MSG_GET_CURRENT_POISTION = 7;
    /**
     * Values of state that setMainUI switches on to choose which of the data, no-network and
     * no-data panels is shown.
     */
    public static final int STATE_NO_NET    = 1; // 网络错误
    public static final int STATE_NO_DATA   = 2; // 暂无数据
    public static final int STATE_HAS_DATA  = 0; // 有数据
    /**
     * Static upper bound of the brightness scale used by swipe gestures and setBrightness. It
     * starts at 255 and is lowered to 100 during a move gesture when customIsbn matches the value
     * checked in onTouchEvent, so the swipe then maps onto the backlight range instead.
     */
    static int maxBriggness = 255;
    /**
     * Static launch data shared across the class. customIsbn and seris are filled by the verify
     * callback in initPlatformSignature, and videoList comes from the launch Intent in initDatas.
     */
    public static String videoList;
    public static String seris;
    public static String apkIsbn;
    public static String customIsbn;

    public static boolean isCurrentCollected = false;

    /**
     * Set in the verify callback to whether the certification string contains "online".
     */
    public static boolean isOnline;

    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerView_full;
    private QualityVideoAdapter mAdaper;
    Context mContext;
    private PlayerView urlView;
    private PlayerView urlfullView;
    /**
     * The PlayerView that is actually bound to the player. urlView stays invisible and only lends
     * its laid-out position and size, which the delayed runnable in onCreate copies onto this
     * view.
     */
    private PlayerView realPlayerView;
    SimpleExoPlayer player;
    DefaultDataSourceFactory mediaDataSourceFactory;
    View showPlayerLoading;
    /**
     * Screen size in pixels, used to scale horizontal seek swipes and to split the screen into
     * volume and brightness halves; enter_fullscreen swaps the two values and exit_fullscreen
     * reloads them from the display metrics.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Shorter screen dimension, used as the full-swipe distance when turning vertical movement
     * into volume or brightness steps.
     */
    private double touchRange;
    private AudioManager audioManager ;
    private int maxVolume;//media 最大音量
    private int currentVolume;//当前音量
    /**
     * Player position captured at the first move of a gesture, so the seek preview in onTouchEvent
     * is measured from where playback stood when the finger started moving.
     */
    long currentPostion;
    private int currentBrightness;//当前亮度
    /**
     * Gesture origin recorded on the first ACTION_MOVE, because ACTION_DOWN is not handled in
     * onTouchEvent; all swipe distances are measured from here.
     */
    private double startX;
    private double startY;
    /**
     * Duration of the current item in ms, refreshed on each STATE_READY; seek gestures clamp their
     * target to the range 0..totalTime.
     */
    private long totalTime;

    String StartArgs;
    private String resourceName;
    private String moduleName;
    private String unitName;
    private String titleName;

    private String localImagePath;
    public static boolean isSpecalData;
    public static boolean isSyncVideo;
    public static boolean is_zm_video;
    /**
     * Index of the playing item in the adapter's data set; it drives play_next_video, the checked
     * list row, the resume-position key and the pre/next buttons. post_position holds the previous
     * index after a pre/next click so onPause can save the position of the item the player still
     * holds, and -1 means unset.
     */
    int current_position = 0;
    int post_position = -1;
    /**
     * Parallel id arrays: entry i of speedRes and entry i of speedRes_full are the normal and
     * fullscreen buttons for the same rate, and set_speed_color walks both with one index.
     */
    int[] speedRes = new int[]{R.id.speed_05, R.id.speed_075,R.id.speed_1,R.id.speed_125, R.id.speed_15, R.id.speed_2};
    int[] speedRes_full = new int[]{R.id.speed_05_full, R.id.speed_075_full,R.id.speed_1_full,R.id.speed_125_full, R.id.speed_15_full, R.id.speed_2_full};
    String[] speedStrings = new String[]{"","","","","",""};
    String currentSpeed = "";
    private PlatSignatureWrapper mPlatformSignature = null;

    List<SpecialDir> areaCateItems = new ArrayList<>();
    private List<SpecialDir> cateItemList = new ArrayList<>();
    /**
     * Consecutive player errors; onPlayerError retries while it is below 5, and STATE_READY resets
     * it to 0.
     */
    int errorTimes = 0;

    private ImageView videoPicView;
    private TextView tv_title;
    private TextView tv_player_time;
    private TextView tv_player_time_full;
    RelativeLayout rl_full_screen;
    RelativeLayout rl_loadding_full;
    private long unitLength;
    /**
     * Resume-position store opened in onNewIntent. onPause, initializePlayer and the STATE_ENDED
     * branch use it inside try blocks, so any failure there is only logged.
     */
    SharedPreferences sp;
    RelativeLayout time_bg;
    RelativeLayout time_bg_full;
    ProgressBar progressbar_time;
    ProgressBar progressbar_time_full;
    private LinearLayout ll_top;
    private LinearLayout ll_control_bar;
    private LinearLayout ll_speed;
    private LinearLayout ll_speed_full;
    private FrameLayout player_control_ui;
    private FrameLayout player_control_ui_full;
    private TextView tv_speed_switch;
    private TextView tv_speed_switch_full;
    private String TAG = "";
    public RelativeLayout rl_unitlist_full;
    RelativeLayout rl_hasdata;
    RelativeLayout rl_nonet;
    RelativeLayout rl_nodata;
    RelativeLayout rl_nonet_playing;
    RelativeLayout rl_audio;
    private ImageView iv_rotate;//自定义view
    LinearLayoutManager linearLayoutManager_full;
    LinearLayout ll_msg_toast;
    TextView tv_message;
    LinearLayout ll_msg_toast_full;
    TextView tv_message_full;
    FrameLayout fl_pre_next;
    public ImageButton iv_pre_full;
    public RelativeLayout rl_iv_pause;
    public RelativeLayout rl_iv_play;
    public ImageButton iv_play;
    public ImageButton iv_pause;
    public ImageButton iv_play_full;
    public ImageButton iv_next_full;
    private RelativeLayout rl_iv_pre_full;
    private RelativeLayout rl_iv_next_full;
    public ImageView video_lock_icon;

    /**
     * Visible-row range recorded by the scroll listeners; onNewIntent compares current_position
     * against it to decide whether to scroll and which child to focus. Both stay 0 until the first
     * scroll state change.
     */
    int firstItemPosition = 0;
    int lastItemPosition = 0;
    RelativeLayout tv_normal_ui;
    /**
     * True between gestures; the first ACTION_MOVE of a gesture sees it set, captures the start
     * values and clears it, and ACTION_UP sets it again.
     */
    private boolean down = true;
    private boolean update = false;
    /**
     * Last playbackState reported to onPlayerStateChanged, read by setFullScreenLoading; it starts
     * at 2, the value of Player.STATE_BUFFERING.
     */
    private int curent_playbackState = 2;
    private ImageView iv_loading;
    String fileName;
    String url;
    String videoUrl;
    String subPath;
    String topic_filePath;
    String jsonData;

    Animation operatingAnim;
    UIImageView1 collectImageView;
    private String jdfBookIsbn;
    private String jdfPage;
    private String jdfVideoName;
    HashMap<String, String> currentBookMap;
    float tv_height;
    float tv_width;
    float tv_x;
    float tv_y;
    /**
     * isFullscreen selects the fullscreen overlay for messages, loading and gestures; is_lock
     * blocks gesture seeking and volume and brightness changes while fullscreen controls are
     * hidden.
     */
    public boolean isFullscreen = false;
    boolean is_lock = false;
    boolean isFirstChangeFull = false;
    /**
     * Time of the last auto-advance; STATE_ENDED only sends MSG_PLAY_NEXT when more than 2000 ms
     * have passed since then, so one ending cannot advance twice.
     */
    private long play_end_time = 0;

    /**
     * Direction of the current swipe, decided once per gesture from the dominant axis and reset to
     * NONE_TYPE on ACTION_UP.
     */
    final int NONE_TYPE = -1;
    final int LEFT_RIGHT = 0;
    final int UP_DOWN = 1;
    int slide_type = -1;

    /**
     * Current page state for setMainUI, one of STATE_HAS_DATA, STATE_NO_NET or STATE_NO_DATA.
     */
    int state = 0;

    private Handler handler;

    /**
     * One runnable instance posted 500 ms after each immersive-mode refresh, so the system bars
     * are hidden a second time once transient UI has settled.
     */
    private Runnable restoreImmersiveModeRunnable;
    private Handler mRestoreImmersiveModeHandler = new Handler();

    /**
     * Extra key and reason values of ACTION_CLOSE_SYSTEM_DIALOGS that networkReceiver compares
     * against to detect the Home and recent-apps keys.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    /**
     * Handles the two actions registered in onCreate. On a connected network it reloads the
     * playlist through initDatas and shows the data panel; with no active network it only calls
     * updateCurentPlayerTime. A Home press or the recent-apps key finishes the activity.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Log.d("", "CONNECTIVITY_ACTION");
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                //检查网络连接，如果无网络可用，就不需要进行连网操作等
                if (networkInfo != null) {
                    if (networkInfo.isConnected()) {
                        // Each connected broadcast runs the whole launch-extras parse again,
                        // rebuilding the list and starting playback of current_position.
                        initDatas();
                        state = STATE_HAS_DATA;
                        setMainUI();
                    }
                } else {
                    Log.d("", "当前没有网络连接，请确保你已经打开网络 ");
                    updateCurentPlayerTime();
                }
            } else if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS .equals(action)){
                // The reason extra may be absent, so it is null-checked before comparing; other
                // reasons leave the activity running.
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if(reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)){
                        // 短按Home键
                        Log.e("", "home key down....");
                        finish();
                    }
                    else if(reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)){
                        // 长按Home键 或者 activity切换键
                        Log.e("", "home long key down...");
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Listener for the normal playlist. When scrolling settles it stores the visible range for
     * onNewIntent, and in fullscreen with the unit list shown it restarts the 5 s timer that hides
     * that list.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
                firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                lastItemPosition = layoutManager.findLastVisibleItemPosition();
            }
            if(isFullscreen){
                if (rl_unitlist_full.getVisibility() == View.VISIBLE) {
                    handler.removeMessages(MSG_CLOSE_FULLSCREEN_UI);
                    handler.sendEmptyMessageDelayed(MSG_CLOSE_FULLSCREEN_UI, 5000);
                }
            }
            Log.e("","newState = "+newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            Log.e("","onScrolled = ");
        }
    };

    /**
     * Same logic as scrollListener for the fullscreen list; both write the same firstItemPosition
     * and lastItemPosition fields, so the last list scrolled wins.
     */
    private RecyclerView.OnScrollListener scrollListener_full = new RecyclerView.OnScrollListener() {


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
                firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                lastItemPosition = layoutManager.findLastVisibleItemPosition();
            }
            if(isFullscreen){
                if (rl_unitlist_full.getVisibility() == View.VISIBLE) {
                    handler.removeMessages(MSG_CLOSE_FULLSCREEN_UI);
                    handler.sendEmptyMessageDelayed(MSG_CLOSE_FULLSCREEN_UI, 5000);
                }
            }
            Log.e("","newState = "+newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            Log.e("","onScrolled = ");
        }
    };

    /**
     * The restore runnable is created once here so restoreTranslucentBarsDelayed posts the same
     * instance every time.
     */
    public QualityVideoPlayerActivity() {
        restoreImmersiveModeRunnable = new Runnable() {
            public void run() {
                restoreTransparentBars();
            }
        };
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = QualityVideoPlayerActivity.this;
        DemoApplication.getInstance().isSZJY = true;
        DownloaderManager.getInstance().refreshTasks();
        Window window = getWindow();
        // From Lollipop on, the layout is drawn behind a transparent status bar; on every version
        // the screen is kept on while this activity is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The content layout is chosen by the application's customISBN value, and the view lookups
        // below expect ids from whichever layout was inflated.
        if("".equals(DemoApplication.customISBN)){
            setContentView(R.layout.activity_quality_video_player_hjx);
        }else {
            setContentView(R.layout.activity_quality_video_player);
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.listview_youer_video);
        // The custom manager swallows IndexOutOfBoundsException during layout and scrolls ahead of
        // D-pad focus; see the nested class at the end.
        RecyclerViewNoBugLinearLayoutManager LinearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(QualityVideoPlayerActivity.this);
        LinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(LinearLayoutManager);

        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    ViewTreeObserver.OnGlobalLayoutListener listener =this;
                    @Override
                    public void onGlobalLayout() {
                        mRecyclerView.getAdapter().getItemCount();
                    }
                }
        );

        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i("", "hasfocus:" + hasFocus);
                if (hasFocus) {
                    mRecyclerView.getChildCount();
                }
            }
        });

        // Handler on the main looper, so every delayed UI action below runs on the UI thread;
        // onDestroy removes all its pending messages.
        handler = new Handler(mContext.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case MSG_GET_CURRENT_POISTION:
                        if (player != null) {
                            long totalDuration = player.getDuration();
                            long passDuration = player.getCurrentPosition();
                            // Percentage is played time times 100 divided by duration, so 30000 ms
                            // of 120000 ms gives 25; a zero duration yields an empty string
                            // instead of dividing by zero.
                            passPlayRate = totalDuration != 0 ? mContext.getString(R.string.pass_rate, (int) (passDuration * 100 / totalDuration)) : "";
                            if (mAdaper != null) {
                                mAdaper.notifyDataSetChanged();
                            }
                        }
                        break;
                    case MSG_CLOSE_MSG:
                        ll_msg_toast.setVisibility(View.GONE);
                        ll_msg_toast_full.setVisibility(View.GONE);
                        break;
                    // Auto-hide step for fullscreen overlays: the unit list and time bar go away,
                    // and the pre/next buttons come back only while still fullscreen.
                    case MSG_CLOSE_FULLSCREEN_UI:
                        rl_unitlist_full.setVisibility(View.GONE);
                        fl_pre_next.setVisibility(isFullscreen?View.VISIBLE:View.GONE);
                        time_bg.setVisibility(View.GONE);
                        break;
                    case MSG_AUTO_FULLSCREEN:
                        tv_normal_ui.setVisibility(View.GONE);
                        break;
                    // The speed panels are hidden at once and the normal controls return 500 ms
                    // later, so the two never show together.
                    case MSG_CLOSE_SPEED_UI:
                        ll_speed.setVisibility(View.INVISIBLE);
                        ll_speed_full.setVisibility(View.INVISIBLE);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                player_control_ui.setVisibility(View.VISIBLE);
                                player_control_ui_full.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                        break;
                    // Moves to the next index before checking bounds. Without content, a list of 5
                    // plays indices 1 to 4; with content, the appended last entry is excluded, so
                    // indices 1 to 3 play. Past the bound the player pauses and current_position
                    // keeps the incremented value.
                    case MSG_PLAY_NEXT:
                        current_position++;
                        if (!TextUtils.isEmpty(content)) {
                            if (current_position > 0 && current_position < mAdaper.getDataSet().size() - 1) {
                                mAdaper.setItemChecked(current_position, true);
                                mAdaper.notifyDataSetChanged();
                                play_next_video();
                            } else {
                                player.setPlayWhenReady(false);
                            }
                        } else {
                            if (current_position > 0 && current_position < mAdaper.getDataSet().size()) {
                                mAdaper.setItemChecked(current_position, true);
                                mAdaper.notifyDataSetChanged();
                                play_next_video();
                            } else {
                                player.setPlayWhenReady(false);
                            }
                        }
                        Log.d("", "2 current_position:" + current_position + " size:" + mAdaper.getDataSet().size());
                        break;
                    // Re-resolves the item at current_position without changing the index.
                    case MSG_PLAY_CURRENT:
                        play_next_video();
                        Log.d("", "22 current_position:" + current_position);
                        break;
                }
            }
        };
        String localClassName = getClass().getSimpleName();
        Log.e(TAG,""+localClassName);
        // The adapter calls back to show the loading overlay when a row is clicked, and asks for
        // storage permission before acting; a false return from requestPermission means a request
        // dialog is pending.
        mAdaper = new QualityVideoAdapter(QualityVideoPlayerActivity.this);
        mAdaper.setCollectImageView(collectImageView);
        mAdaper.setmOnCallback(new QualityVideoAdapter.onCallback() {
            @Override
            public void onClick() {
                setShowLoading(true);
            }

            @Override
            public boolean onCheckPermit() {
                return requestPermission();
            }
        });
        mRecyclerView.setAdapter(mAdaper);
        mRecyclerView.addOnScrollListener(scrollListener);

        // Transient focus on the music stream; maxVolume sets the scale for vertical swipes in
        // onTouchEvent.
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager!=null)this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (player != null) {
            player.stop();
            player.release();
        }


        // The player is created with default track selection, renderers and load control; the
        // listener and the view binding are added later in initializePlayer.
        TrackSelector trackSelector = new DefaultTrackSelector();
        // Create the player
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), trackSelector, new DefaultLoadControl());

        urlfullView = (PlayerView) findViewById(R.id.tv_fullscreen_Player);

        // The placeholder stays invisible; only its position and size are read.
        urlView = (PlayerView) findViewById(R.id.ijkPlayer);
        urlView.setVisibility(View.INVISIBLE);

        realPlayerView = (PlayerView) findViewById(R.id.realPlayer);

        // Place the real player over the placeholder view once it has been laid out
        realPlayerView.postDelayed(() -> {
            tv_x = urlView.getX();
            tv_y = urlView.getY();
            tv_width = urlView.getMeasuredWidth();
            tv_height = urlView.getHeight();
            android.widget.RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) realPlayerView.getLayoutParams();

            Log.d("", "tv_width=" + tv_width + " tv_height=" + tv_height +
                    " layoutParams.width=" + getResources().getDimension(R.dimen.y1288) + " layoutParams.height=" + getResources().getDimension(R.dimen.x732));

            realPlayerView.setX(tv_x);
            realPlayerView.setY(tv_y);
            layoutParams.width = (int) tv_width;
            layoutParams.height = (int) tv_height;
            realPlayerView.setLayoutParams(new RelativeLayout.LayoutParams((int) tv_width, (int) tv_height));
        },100);

        tv_normal_ui = (RelativeLayout) findViewById(R.id.tv_normal_ui);
        rl_full_screen = (RelativeLayout) findViewById(R.id.rl_full_screen);
        rl_loadding_full = (RelativeLayout) findViewById(R.id.rl_loadding_full);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The shorter side is the distance of a full-scale swipe; on a 1080x1920 screen a 540 px
        // vertical swipe changes volume by half of maxVolume.
        touchRange= Math.min(screenHeight, screenWidth);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_player_time = (TextView) findViewById(R.id.tv_player_time);
        tv_player_time_full = (TextView) findViewById(R.id.tv_player_time_full);
        progressbar_time = (ProgressBar) findViewById(R.id.progressbar_time);
        progressbar_time_full = (ProgressBar) findViewById(R.id.progressbar_time_full);
        time_bg = (RelativeLayout) findViewById(R.id.time_bg);
        time_bg_full = (RelativeLayout) findViewById(R.id.time_bg_full);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        ll_control_bar = (LinearLayout) findViewById(R.id.ll_control_bar);
        fl_pre_next = (FrameLayout) findViewById(R.id.fl_pre_next);
        iv_pre_full = (ImageButton) findViewById(R.id.iv_pre_full);
        iv_next_full = (ImageButton) findViewById(R.id.iv_next_full);
        rl_iv_pre_full = (RelativeLayout) findViewById(R.id.rl_iv_pre_full);
        rl_iv_next_full = (RelativeLayout) findViewById(R.id.rl_iv_next_full);
        fl_pre_next.setVisibility(View.GONE);
        iv_play_full = (ImageButton) findViewById(R.id.iv_play_full);
        // Fullscreen play button: only resumes, with no prepare, so it needs a source already
        // prepared by playVideo.
        iv_play_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.setPlayWhenReady(true);
            }
        });

        rl_iv_play = (RelativeLayout) findViewById(R.id.rl_iv_play);
        iv_play = (ImageButton) findViewById(R.id.iv_play);
        rl_iv_pause = (RelativeLayout) findViewById(R.id.rl_iv_pause);
        iv_pause = (ImageButton) findViewById(R.id.iv_pause);


        player_control_ui = (FrameLayout) findViewById(R.id.player_control_ui);
        player_control_ui_full = (FrameLayout) findViewById(R.id.player_control_ui_full);
        ll_speed = (LinearLayout) findViewById(R.id.ll_speed);
        ll_speed_full = (LinearLayout) findViewById(R.id.ll_speed_full);
        tv_speed_switch = (TextView) findViewById(R.id.tv_speed_switch);
        tv_speed_switch_full = (TextView) findViewById(R.id.tv_speed_switch_full);
        video_lock_icon = (ImageView) findViewById(R.id.video_lock_icon);

        rl_unitlist_full = (RelativeLayout) findViewById(R.id.rl_unitlist_full);
        rl_hasdata = (RelativeLayout) findViewById(R.id.rl_hasdata);
        rl_nonet = (RelativeLayout) findViewById(R.id.rl_nonet);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        rl_nonet_playing = (RelativeLayout) findViewById(R.id.rl_nonet_playing);
        rl_audio = (RelativeLayout) findViewById(R.id.rl_audio);
        iv_rotate = (ImageView) findViewById(R.id.iv_rotate);

        touchRange=Math.min(screenHeight, screenWidth);

        // Sets the initial colours of all twelve speed buttons from one label comparison per pair.
        set_speed_color("");

        // While locked, the fullscreen overlay consumes every touch and schedules hiding of its
        // controls after CLOSE_TIME; unlocked it returns false and touches pass to the views
        // beneath.
        rl_full_screen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(is_lock == true) {
                    handler.sendEmptyMessageDelayed(MSG_CLOSE_FULLSCREEN_UI, CLOSE_TIME);
                }
                //锁定时拦截事件，不向下传递
                return is_lock;
            }
        });

        // One receiver handles connectivity and system-dialog closes; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(networkReceiver, intentFilter);
        // Must run last: its verify callback calls initDatas, which uses the views, adapter and
        // handler set up above.
        initPlatformSignature();
    }

    /**
     * Reads the launch Intent and builds the playlist from the first source that applies: a
     * videoList JSON, an ISBN plus video name, a four-part "|" StartArgs, a "/" StartArgs path,
     * inline jsonData for plain launches, or the special/sync branch. Each branch ends by giving
     * the adapter a list and calling play_next_video, directly or after a network reply. It can
     * run several times, from the verify callback, network broadcasts and the reload buttons.
     */
    void initDatas() {
        Intent intent = getIntent();
        StartArgs = intent.getStringExtra("StartArgs");
        // The explicit "position" extra wins; -1 means none was passed, and then the index
        // playVideo last stored under StartArgs' simple file name is used, so reopening the same
        // entry resumes at, say, index 3.
        int savedPosition = getSharedPreferences("share_position", MODE_PRIVATE).getInt(ImageVideoUtil.getSimpleFileName(StartArgs), 0);
        current_position = intent.getIntExtra("position", -1);
        if (current_position == -1) {
            current_position = savedPosition;
        }
        Log.d("", " StartArgs: " + StartArgs);
        localImagePath = intent.getStringExtra("localImagePath");
        isSpecalData = intent.getBooleanExtra("isSpecalData", false);
        isSyncVideo = intent.getBooleanExtra("isSyncVideo", false);
        rl_nonet_playing.setVisibility(View.GONE);
        mAdaper.setLocalImagePath(localImagePath);
        videoList = intent.getStringExtra("videoList");
        // The download control is shown unless the caller passes false.
        boolean showDownload = intent.getBooleanExtra("showDownload", true);
        mAdaper.setShowDownload(showDownload);
        Log.d("", "showDownload: " + showDownload);
        jdfBookIsbn = intent.getStringExtra("");
        jdfPage = intent.getStringExtra("page");
        jdfVideoName = intent.getStringExtra("videoName");
        content = intent.getStringExtra("content");
        if (!TextUtils.isEmpty(videoList)) {
            String title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                ((TextView) findViewById(R.id.tv_title_0)).setText(title);
            }
            String desc = intent.getStringExtra("desc");
            if (!TextUtils.isEmpty(desc)) {
                ((TextView) findViewById(R.id.tv_summary_0)).setText(desc);
            }
            String lessons = intent.getStringExtra("lessons");
            if (!TextUtils.isEmpty(lessons)) {
                ((TextView) findViewById(R.id.tv_lesson_count)).setText("" + lessons + Constant.LESSON_COUNT);
            }
            String teacherName = intent.getStringExtra("teacherName");
            String teacherIntro = intent.getStringExtra("teacherIntro");
            String teacherTag = intent.getStringExtra("teacherTag");
            String teacherPhotoUrl = intent.getStringExtra("teacherPhotoUrl");
            LinearLayout ll_summary_1 = (LinearLayout) findViewById(R.id.ll_summary_1);
            ll_summary_1.removeAllViews();
            // The teacher extras are JSON arrays read in parallel by index; optString yields an
            // empty string where a shorter array has no entry. The tab is shown only when both
            // names and intros are present.
            if(!TextUtils.isEmpty(teacherName) && !TextUtils.isEmpty(teacherIntro)) {
                findViewById(R.id.rb_summary_item_1).setVisibility(View.VISIBLE);
                try {
                    JSONArray name_s = new JSONArray(teacherName);
                    JSONArray intro_s = new JSONArray(teacherIntro);
                    JSONArray tags_s = new JSONArray(teacherTag);
                    JSONArray urls_s = new JSONArray(teacherPhotoUrl);
                    for (int i = 0; i < name_s.length(); i++) {
                        View view = LayoutInflater.from(this).inflate(R.layout.teacher_style, null);
                        ((TextView) view.findViewById(R.id.tv_teacher_name)).setText(name_s.optString(i));
                        ((TextView) view.findViewById(R.id.tv_teacher_tag)).setText(tags_s.optString(i));
                        ((TextView) view.findViewById(R.id.tv_teacher_intro)).setText(intro_s.optString(i));
                        ImageView iv_teacher = (ImageView) view.findViewById(R.id.iv_teacher);
                        // Photo URLs without "http" are treated as encrypted and decrypted first.
                        // The cache file name joins teacher name and tag; isInFilesDir resolves it
                        // canonically, so a name that escapes the files directory is only loaded
                        // from the network and never saved.
                        try {
                            String photoUrl = urls_s.optString(i);
                            if (!photoUrl.contains("http")) {
                                photoUrl = CommonUtil.decryptUrl(photoUrl);
                            }
                            String filePath = mContext.getFilesDir().getAbsolutePath() + "/" + name_s.optString(i) + tags_s.optString(i) + ".png";
                            boolean inFilesDir = isInFilesDir(filePath);
                            if(inFilesDir && new File(filePath).exists()){
                                Glide.with(mContext).load(new File(filePath)).into(iv_teacher);
                            }else {
                                Glide.with(mContext).load(photoUrl).into(iv_teacher);
                                if (inFilesDir) {
                                    CacheUtil.saveImamge(mContext,photoUrl,filePath);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ll_summary_1.addView(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                findViewById(R.id.rb_summary_item_1).setVisibility(View.GONE);
            }
            Log.d("", " videoList: " + videoList);
            // search_video turns videoList into the playlist and starts playback.
            search_video();
        } else if (!TextUtils.isEmpty(jdfBookIsbn) && !TextUtils.isEmpty(jdfVideoName)) {
            // Both the ISBN and the video name are required; the page may be empty and is only
            // passed along to the adapter.
            getJwarVideoData(jdfBookIsbn, jdfPage, jdfVideoName);
        } else if (!isSpecalData && !isSyncVideo) {
            // split takes a regex, so the pipe is escaped. Only exactly four parts, such as
            // "res|module|unit|title", load a list; any other count sets is_zm_video and loads
            // nothing.
            if (!TextUtils.isEmpty(StartArgs) && StartArgs.contains("|")) {
                String[] strings = StartArgs.split("\\|");
                is_zm_video = true;
                if (strings.length == 4) {
                    resourceName = strings[0];
                    moduleName = strings[1];
                    unitName = strings[2];
                    titleName = strings[3];
                    getVideoList(resourceName,moduleName,unitName,titleName);
                    // The heading comes from the trimmed title part, falls back to the unit part
                    // when empty, and a few known titles are replaced with fixed text.
                    String title = titleName.trim();
                    if("".equals(resourceName))title = resourceName;
                    if(TextUtils.isEmpty(title)) title = unitName;
                    switch (title) {
                        case "自然拼读-level1":
                            title = "";
                            break;
                        case "自然拼读-level2":
                            title = "";
                            break;
                        case "最美古诗":
                            title = "";
                            break;
                        case "（古诗）讲解":
                            title = "";
                            break;
                        case "ABC_kid_TV":
                            title = "";
                            break;
                        case "运动儿歌-Letter_sound1":
                            title = "";
                            break;
                        case "The_Universe_And_Space_Stuff宇宙太空":
                            title = "";
                            break;
                        case "Monkey_Mechanic-猴子修理工":
                            title = "";
                            break;
                    }
                    tv_title.setText(title);
                }
            } else if (!TextUtils.isEmpty(StartArgs) && StartArgs.contains("/")) {
                is_zm_video = false;
                subPath = StartArgs;
                getOnlineVideoItem(MainActivity.DOMAIN3_OFFICIAL + subPath + "/menu.json", 0, -1);
            } else {
                // Plain launch with inline data. The "position" extra is read again with default
                // 0, so here an absent extra restarts at 0 instead of the saved index read above.
                jsonData = intent.getStringExtra("jsonData");
                fileName = intent.getStringExtra("fileName");
                videoUrl = intent.getStringExtra("url");
                topic_filePath = intent.getStringExtra("topic_filePath");
                subPath = intent.getStringExtra("subPath");
                current_position = intent.getIntExtra("position", 0);
                tv_title.setText(YouerListActivity.strTitle);
                Log.d("", " current_position 6: " + current_position);
                try {
                    areaCateItems = JSONObject.parseArray(jsonData, SpecialDir.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Builds the list from jsonData, deriving each file path from topic_filePath; an
                // empty topic_filePath leaves the list untouched.
                getVideoList(topic_filePath, jsonData);
            }
        } else {
            jsonData = intent.getStringExtra("jsonData");
            fileName = intent.getStringExtra("fileName");
            videoUrl = intent.getStringExtra("url");
            subPath = intent.getStringExtra("subPath");
            String title = intent.getStringExtra("title");
            String summary = intent.getStringExtra("summary");
            // Lesson count shown in the summary, 15 when the caller passes none.
            int count = intent.getIntExtra("videoCount", 15);
            ((TextView) findViewById(R.id.tv_lesson_count)).setText("" + count + Constant.LESSON_COUNT);
            ((TextView) findViewById(R.id.tv_title_0)).setText(title.replace("", ""));
            ((TextView) findViewById(R.id.tv_summary_0)).setText(summary);
            String teacherName = intent.getStringExtra("teacherName");
            String teacherIntro = intent.getStringExtra("teacherIntro");
            String teacherTag = intent.getStringExtra("teacherTag");
            String teacherPhoto = intent.getStringExtra("teacherPhotoUrl");
            // Records the launch values as the last viewed entry on a worker thread, one
            // "key:value" pair per field joined by "|". The unit key is StartArgs either with a
            // fixed prefix removed or cut to its last path segment, "a/b/c" giving "c"; a null
            // StartArgs throws inside the try and nothing is stored.
            if (BuildConfig.LAST_RECORD) {
                // Save the launch arguments as the last viewed record
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StringBuilder record = new StringBuilder().append("StartArgs:").append(StartArgs)
                                    .append("|localImagePath:").append(localImagePath)
                                    .append("|isSpecalData:").append(isSpecalData)
                                    .append("|isSyncVideo:").append(isSyncVideo)
                                    .append("|jsonData:").append(jsonData)
                                    .append("|fileName:").append(fileName)
                                    .append("|videoUrl:").append(videoUrl)
                                    .append("|subPath:").append(subPath)
                                    .append("|title:").append(title)
                                    .append("|summary:").append(summary)
                                    .append("|count:").append(count)
                                    .append("|teacherName:").append(teacherName)
                                    .append("|teacherIntro:").append(teacherIntro)
                                    .append("|teacherTag:").append(teacherTag)
                                    .append("|teacherPhoto:").append(teacherPhoto);
                            String startArgs = StartArgs;
                            String unit = DemoApplication.lastRecordType.contains("") && StartArgs.contains("")
                                    ? startArgs.replace("\u4e13\u533a\u6570\u636e/\u5b66\u738b\u89c6\u9891/", "")
                                    : startArgs.substring(startArgs.lastIndexOf("/") + 1);
                            Log.d("", "unit:" + unit);
                            ZDBUtil.updateLastMSKTRecord(DemoApplication.lastRecordType, null, unit, current_position, record.toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            LinearLayout ll_summary_1 = (LinearLayout) findViewById(R.id.ll_summary_1);
            ll_summary_1.removeAllViews();
            if(!TextUtils.isEmpty(teacherName) && !TextUtils.isEmpty(teacherIntro)) {
                findViewById(R.id.rb_summary_item_1).setVisibility(View.VISIBLE);
                try {
                    JSONArray name_s = new JSONArray(teacherName);
                    JSONArray intro_s = new JSONArray(teacherIntro);
                    JSONArray tags_s = new JSONArray(teacherTag);
                    JSONArray urls_s = new JSONArray(teacherPhoto);
                    for (int i = 0; i < name_s.length(); i++) {
                        View view = LayoutInflater.from(this).inflate(R.layout.teacher_style, null);
                        ((TextView) view.findViewById(R.id.tv_teacher_name)).setText(name_s.optString(i));
                        ((TextView) view.findViewById(R.id.tv_teacher_tag)).setText(tags_s.optString(i));
                        ((TextView) view.findViewById(R.id.tv_teacher_intro)).setText(intro_s.optString(i));
                        ImageView iv_teacher = (ImageView) view.findViewById(R.id.iv_teacher);
                        try {
                            String photoUrl = urls_s.optString(i);
                            if (!photoUrl.contains("http")) {
                                photoUrl = CommonUtil.decryptUrl(photoUrl);
                            }
                            String filePath = mContext.getFilesDir().getAbsolutePath() + "/" + name_s.optString(i) + tags_s.optString(i) + ".png";
                            boolean inFilesDir = isInFilesDir(filePath);
                            if(inFilesDir && new File(filePath).exists()){
                                Glide.with(mContext).load(new File(filePath)).into(iv_teacher);
                            }else {
                                Glide.with(mContext).load(photoUrl).into(iv_teacher);
                                if (inFilesDir) {
                                    CacheUtil.saveImamge(mContext,photoUrl,filePath);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ll_summary_1.addView(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                findViewById(R.id.rb_summary_item_1).setVisibility(View.GONE);
            }
            // With no inline list the special data is fetched and the method returns at once,
            // which also skips the delayed size log and removeSpeed at the end.
            if (TextUtils.isEmpty(jsonData)) {
                getSpecialData(subPath);
                return;
            }
            tv_title.setText(YouerListActivity.strTitle);
            Log.d("", " current_position 6: " + current_position);
            try {
                areaCateItems = JSONObject.parseArray(jsonData, SpecialDir.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("", "subPath:" + subPath + "jsonData:" + jsonData);
            // Each JSON entry becomes a map with fileName, fileSize, filePath, videoUrl and
            // duration; sync entries also keep showName, which onNewIntent shows instead of
            // fileName.
            List<HashMap<String, String>> fileList = new ArrayList<>();
            try {
                JSONArray ops = new JSONArray(jsonData);
                int total = ops.length();
                Log.e("", "" + ops.length() + ",total=" + total);
                for (int i = 0; i < ops.length(); i++) {
                    org.json.JSONObject op1 = ops.getJSONObject(i);
                    String name = op1.optString("fileName");
                    String size = op1.optString("fileSize");
                    String path = op1.optString("filePath");
                    HashMap<String, String> map = new HashMap<>();
                    if (isSyncVideo) {
                        map.put("showName", op1.optString("showName"));
                        map.put("", op1.optString(""));
                    } else {
                        map.put("", String.valueOf(i));
                    }
                    map.put("typeStr", "");
                    map.put("fileName", name);
                    map.put("fileSize", size);
                    map.put("filePath", path);
                    map.put("videoUrl", op1.optString("videoUrl"));
                    int duration = 0;
                    // A missing or non-numeric duration gives 0 from optInt, so the catch is only
                    // a guard.
                    try {
                        duration = op1.optInt("duration");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    map.put("duration", String.valueOf(duration));
                    fileList.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAdaper.updateData(fileList);
            mAdaper.setItemChecked(current_position, true);
            // The adapter gets subPath only when it is not a plain http URL.
            if (!TextUtils.isEmpty(subPath) && !subPath.contains("http://")) {
                mAdaper.setSubPath(subPath);
            }
            Log.d("", " current_position 5: " + current_position);
            mAdaper.notifyDataSetChanged();
            play_next_video();
        }
        RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        rl_main.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("", "rl_main getWidth: " + rl_main.getWidth() + " getHeight: " + rl_main.getHeight());
                RelativeLayout video_frame = (RelativeLayout) findViewById(R.id.video_frame);
                Log.d("", "video_frame getWidth: " + video_frame.getWidth() + " getHeight: " + video_frame.getHeight());
            }
        }, 3000);
        // Hides the speed switches when the certification or custom ISBN requires it; needs
        // mPlatformSignature, which onCreate creates before any call here.
        removeSpeed();
    }

    void updateCurentPlayerTime(){
    }

    /**
     * Requests up to 500 videos from the platform list API with the session token and a 15 s
     * connect timeout. A check on resourceName decides the API path and whether module, unit and
     * title are added to the query. A successful reply replaces the playlist, starts playback and
     * sends the stop broadcast.
     */
    void getVideoList(String resourceName,String moduleName,String unitName,String titleName){
        String platformUrl = Constant.PLATFORM_URL_HEADER + (resourceName.contains("")?"":"/api/jxwyouer/video/list");
        String
        url = platformUrl+"?a=1&limit=500&" +
                "resourceName="+resourceName+(resourceName.contains("")?"":("&moduleName="+moduleName+"&unitName="+unitName+"&titleName="+titleName));

        Log.d("","getVideoList url="+url);
        OkHttpUtils.get()
                .url(url)
                .addHeader("token",DemoApplication.getInstance().mToken)
                .build()
                .connTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String align = "";
                        Log.e(align, "GET_VIDEO onError e:" + e);
                        // A failure is shown as no network (state 1) when no connection is active,
                        // otherwise as no data (state 2).
                        if(!network()){
                            state = 1;
                        }else {
                            state = 2;
                        }
                        setMainUI();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        String align = "";
                        Log.e(align, "GET_VIDEO response:" + response);
                        try {
                            org.json.JSONObject object = new org.json.JSONObject(response);
                            String msg = object.optString("msg");
                            // The list may sit under data.list or be the data array itself; the
                            // first form is tried and the second used when it throws.
                            if ("".equals(msg)) {
                                List<HashMap<String, String>> fileList = new ArrayList<>();
                                JSONArray list;
                                try{
                                    org.json.JSONObject data = object.getJSONObject("data");
                                    list = data.getJSONArray("list");
                                }catch (Exception e){
                                    e.printStackTrace();
                                    list = object.getJSONArray("data");
                                }
                                for (int i = 0; i < list.length(); i++) {
                                    org.json.JSONObject obj = list.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("", String.valueOf(i));
                                    map.put("typeStr", "");

                                    String fileName = obj.optString("videoName");
                                    // Entries are filtered by a name check, and entries whose
                                    // decrypted URL is empty or the text "null" are dropped, so
                                    // list positions can fall behind the response index stored in
                                    // each map.
                                    if(TextUtils.isEmpty(fileName) || (fileName!=null&&!fileName.contains(""))) {
                                        map.put("fileName", fileName);
                                        String jsonUrl = obj.optString("videoUrl");
                                        String netUrl = CommonUtil.decryptUrl(jsonUrl);
                                        if (!TextUtils.isEmpty(netUrl) && !"null".equals(netUrl)) {
                                            map.put("filePath", netUrl);
                                            int duration = 0;
                                            try {
                                                duration = obj.optInt("duration");
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            map.put("duration", String.valueOf(duration));
                                            fileList.add(map);
                                        }
                                    }
                                }

                                mAdaper.updateData(fileList);
                                mAdaper.setItemChecked(current_position, true);
                                mAdaper.setSubPath(subPath);
                                Log.d("", " current_position 5: " + current_position);
                                mAdaper.notifyDataSetChanged();
                                play_next_video();

                                // Playback of the list has started, so the music service is told
                                // to stop.
                                StopMusic();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Broadcasts MusicService.ACTION with BTN_STATE set to 5 for any receiver of that action.
     */
    void StopMusic(){
        Intent intent = new Intent();
        intent.setAction(MusicService.ACTION);
        Bundle bundle = new Bundle();
        bundle.putInt(MusicService.BTN_STATE,5);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Builds the list from a menu JSON array of filename/filesize objects. Each path is filePath
     * with the MENU_JSON segment replaced by the item's filename, so ".../unit/" followed by the
     * menu name becomes ".../unit/" plus that filename. Parse errors are swallowed, so whatever
     * was built before the error still goes to the adapter.
     */
    void getVideoList(String filePath, String json){
        if (TextUtils.isEmpty(filePath)) return;
        List<HashMap<String, String>> fileList = new ArrayList<>();
        String typeStr = "";
        try {
            JSONArray ops = new JSONArray(json);
            int total = ops.length();
            Log.e(TAG,""+ops.length()+",total="+total);
            for (int i = 0; i < ops.length(); i++) {
                org.json.JSONObject op1 = ops.getJSONObject(i);
                op1.optString("");
                String name = op1.optString("filename");
                String size = op1.optString("filesize");
                String path = filePath.replace(Constant.MENU_JSON,name);
                HashMap<String, String> map = new HashMap<>();
                map.put("", String.valueOf(i));
                map.put("typeStr", typeStr);
                map.put("fileName", name);
                map.put("fileSize", size);
                map.put("filePath", path);
                fileList.add(map);
            }
        }catch (Exception e){}
        mAdaper.updateData(fileList);
        mAdaper.setItemChecked(current_position, true);
        mAdaper.setSubPath(subPath);
        Log.d("", " current_position 5: " + current_position);
        mAdaper.notifyDataSetChanged();
        play_next_video();
    }

    /**
     * Reads this package's label from PackageManager and logs it.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        Log.d(TAG, "applicationName = " + applicationName);
        return applicationName;
    }

    /**
     * Receives the playback request built by play_next_video: "path" is the file or URL and
     * "position" the list index. With a path it opens the resume store, restores and starts the
     * player, and updates titles and list focus. The fullscreen list is bound to the same adapter
     * on every call.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clears the pre/next marker; onPause has already used it for the item that was playing
        // before this request.
        post_position = -1;
        url = intent.getStringExtra("path");
        current_position = intent.getIntExtra("position", 0);
        Log.d("", " current_position 3: "+current_position+" url:"+url);
        try{
            // Pre is shown only past the first item and next only before the last; with 5 items at
            // index 4, next is hidden.
            rl_iv_pre_full.setVisibility(  current_position > 0 ? View.VISIBLE : View.INVISIBLE);
            rl_iv_next_full.setVisibility(  current_position < mAdaper.getDataSet().size() - 1 ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rl_nonet_playing.setVisibility(View.GONE);


        if (!TextUtils.isEmpty(url)) {
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            if(audioManager!=null) this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

             // Must be opened before initializePlayer, which reads the saved position from it.
             sp = getSharedPreferences("", MODE_PRIVATE);

            // Order matters: initializePlayer seeks to the saved position, and playVideo then
            // prepares with resetPosition false, so that seek survives the prepare.
            initializePlayer();
            startMediaService();
            playVideo();
            try {
                HashMap<String, String> videoMap = (HashMap<String, String>) mAdaper.getDataSet().get(current_position);
                String namePath = videoMap.get("fileName");
                // Sync items show their showName rather than the file name.
                if(isSyncVideo){
                    namePath = videoMap.get("showName");
                }
                    fileName = namePath;
                ((TextView)findViewById(R.id.tv_filename)).setText(removeExtStr(namePath));
                ((TextView)findViewById(R.id.tv_filename_full)).setText(removeExtStr(namePath));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Scrolls only when the item lies outside the last recorded visible range.
            if ((current_position < firstItemPosition || current_position > lastItemPosition)) {
                mRecyclerView.scrollToPosition(current_position);
            }
            // getChildAt indexes visible children, so the offset from the first visible row picks
            // the row; at index 7 with row 5 first visible, child 2 is focused. Posting waits for
            // the scroll above to lay out.
            if (mRecyclerView != null && current_position - firstItemPosition > 0) {
                try {
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("","onNewIntent current_position: "+current_position+" firstItemPosition: "+firstItemPosition);
                            if(mRecyclerView.getChildAt(current_position - firstItemPosition) != null)
                            mRecyclerView.getChildAt(current_position - firstItemPosition).requestFocus();
                            Log.d("", " current_position 4: " + current_position);
                        }
                    }, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }



        // Both lists share mAdaper, so the checked row and data are the same in normal and
        // fullscreen modes.
        mRecyclerView_full = (RecyclerView) findViewById(R.id.recycler_view_full);
        linearLayoutManager_full = new LinearLayoutManager(QualityVideoPlayerActivity.this);
        linearLayoutManager_full.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView_full.setLayoutManager(linearLayoutManager_full);
        mRecyclerView_full.setAdapter(mAdaper);
        mRecyclerView_full.addOnScrollListener(scrollListener_full);
    }

    /**
     * Saves the resume position unless the item has reached its end, then pauses and refreshes the
     * play/pause buttons.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(player!=null) {
            try {
                // A finished item is not saved, so it restarts from 0 the next time it is opened.
                if (player.getCurrentPosition() < player.getDuration()) {
                    HashMap<String, String> videoMap = (HashMap<String, String>) mAdaper.getDataSet().get(post_position != -1 ? post_position : current_position);
                    String filename = videoMap.get("fileName");
                    if (!TextUtils.isEmpty(filename)) {
                        sp.edit().putLong(filename + (post_position != -1 ? post_position : current_position), player.getCurrentPosition()).apply();
                    } else if (!TextUtils.isEmpty(url) && url.contains("/")) {
                        sp.edit().putLong(url.substring(url.lastIndexOf("/")), player.getCurrentPosition()).apply();
                    } else if (!TextUtils.isEmpty(url)) {
                        sp.edit().putLong(url, player.getCurrentPosition()).apply();
                    }
                }
                updateCurentPlayerTime();
            }catch (Exception e){
                e.printStackTrace();
            }
            player.setPlayWhenReady(false);
            mAdaper.setPlaying(false);
            setFullScreenLoading();

            rl_iv_play.setVisibility(mAdaper.isPlaying() ? View.GONE : View.VISIBLE);
            rl_iv_pause.setVisibility(mAdaper.isPlaying() ? View.VISIBLE : View.GONE);
        }
        Log.d("", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(audioManager!=null) audioManager.abandonAudioFocus(this);
        if (player != null) {
            player.removeListener(this);
            player.release();
        }
        if(mPlatformSignature!=null){
            mPlatformSignature.release();
        }
        unregisterReceiver(networkReceiver);
        handler.removeCallbacksAndMessages(null);
        Log.d("", "onDestroy");
    }

    /**
     * Looks up the resume position with the same key scheme onPause writes, defaulting to 0 when
     * none is stored or the lookup throws, then binds the player to the visible view and seeks
     * there before any source is prepared.
     */
    private void initializePlayer() {
        long currentPosition = 0;
        try {
            HashMap<String, String> videoMap = (HashMap<String, String>) mAdaper.getDataSet().get(current_position);
            String filename = videoMap.get("fileName");
            if (!TextUtils.isEmpty(filename)) {
                currentPosition = sp.getLong(filename + current_position, 0);
            } else if (!TextUtils.isEmpty(url) && url.contains("/")) {
                currentPosition = sp.getLong(url.substring(url.lastIndexOf("/")), 0);
            } else if (!TextUtils.isEmpty(url)) {
                currentPosition = sp.getLong(url, 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        player.addListener(this);
        realPlayerView.setPlayer(player);
        player.setPlayWhenReady(true);
        player.seekTo(currentPosition);
    }

    /**
     * Builds a progressive media source for http(s) URLs; the bandwidth meter is passed as the
     * transfer listener so it sees the transferred bytes.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(
                        /* context= */ this,
                        Util.getUserAgent(this, "com.google.android.exoplayer2"),
                        (TransferListener) bandwidthMeter);
        return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    /**
     * Highlights the button whose label equals currentSpeed in both the normal and fullscreen
     * panels and whitens the rest; a label that matches no button leaves all twelve white.
     */
    void set_speed_color(String currentSpeed){
        for(int i=0;i<speedRes.length;i++){
            TextView speed = (TextView) findViewById(speedRes[i]);
            TextView speed_full = (TextView) findViewById(speedRes_full[i]);
            if(currentSpeed.equals(speed.getText().toString())){
                speed.setTextColor(mContext.getResources().getColor(R.color.color_speed_selected));
                speed_full.setTextColor(mContext.getResources().getColor(R.color.color_speed_selected));
            }else {
                speed.setTextColor(mContext.getResources().getColor(R.color.white));
                speed_full.setTextColor(mContext.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Shows a short message in the overlay for the current mode. Removing MSG_CLOSE_MSG first
     * means repeated calls extend the 3000 ms display instead of closing early. The views are
     * looked up here, and they are the ones the close message hides.
     */
    void show_msg_toast(String str){
        ll_msg_toast = (LinearLayout) findViewById(R.id.ll_msg_toast);
        tv_message  = (TextView) findViewById(R.id.tv_message);
        ll_msg_toast_full = (LinearLayout) findViewById(R.id.ll_msg_toast_full);
        tv_message_full  = (TextView) findViewById(R.id.tv_message_full);
        tv_message.setText(str);
        tv_message_full.setText(str);
        if(isFullscreen){
            ll_msg_toast_full.setVisibility(View.VISIBLE);
        }else {
            ll_msg_toast.setVisibility(View.VISIBLE);
        }
        handler.removeMessages(MSG_CLOSE_MSG);
        handler.sendEmptyMessageDelayed(MSG_CLOSE_MSG,3000);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        Logger.getLogger().e("onTimelineChanged reason="+reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Logger.getLogger().e("onLoadingChanged isLoading="+isLoading);
    }

    /**
     * Drives the play/pause buttons, loading overlays, cover rotation and auto-advance from player
     * state. Every branch except the early returns ends in setFullScreenLoading.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger.getLogger().e("onPlayerStateChanged playbackState="+playbackState);
        curent_playbackState = playbackState;
        // Item finished: its resume position is removed, and the next item is queued under three
        // conditions.
        if(playbackState==Player.STATE_ENDED){
            HashMap<String,String> map;
            try {
                map = (HashMap<String, String>) mAdaper.getDataSet().get(current_position);
            }catch (Exception e){
                e.printStackTrace();
                return;
            }
            String fileName = (String) map.get("fileName");
            // Items that pass this file-name check show a rotating cover, which stops here.
            if(!TextUtils.isEmpty(fileName)&&fileName.contains("")){
                stopAudioRotate();
            }
            updateCurentPlayerTime();

            Log.d("","receive STATE_ENDED");
            try {
                if (!TextUtils.isEmpty(fileName)) {
                    sp.edit().remove(fileName + current_position).apply();
                } else if (!TextUtils.isEmpty(url) && url.contains("/")) {
                    sp.edit().remove(url.substring(url.lastIndexOf("/"))).apply();
                } else if (!TextUtils.isEmpty(url)) {
                    sp.edit().remove(url).apply();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Auto-advance needs playWhenReady and a later item, more than 2000 ms since the last
            // auto-advance, and more than 1000 ms since the adapter's last click time, so an
            // ending right after a manual pick does not jump past it.
            if (playWhenReady && current_position < mAdaper.getDataSet().size() - 1) {
                long currentTimeMillis = System.currentTimeMillis();
                if(currentTimeMillis-play_end_time>2000){
                    play_end_time = System.currentTimeMillis();
                    if((Math.abs(currentTimeMillis - mAdaper.getClickTime()) > 1000)) {
                        handler.sendEmptyMessage(MSG_PLAY_NEXT);
                    }
                }

            }
            mAdaper.setPlaying(false);

            mAdaper.notifyDataSetChanged();
            rl_iv_play.setVisibility(mAdaper.isPlaying() ? View.GONE : View.VISIBLE);
            rl_iv_pause.setVisibility(mAdaper.isPlaying() ? View.VISIBLE : View.GONE);
            handler.removeMessages(MSG_GET_CURRENT_POISTION);
        }else if(playbackState==Player.STATE_READY){
            HashMap<String,String> map;
            try {
                map = (HashMap<String, String>) mAdaper.getDataSet().get(current_position);
            }catch (Exception e){
                e.printStackTrace();
                return;
            }
            if(playWhenReady){
                realPlayerView.setVisibility(View.VISIBLE);
            }

            errorTimes = 0;
            Log.d("","fileName:"+fileName+" Content:"+player.getCurrentPosition());
            mAdaper.setPlaying(playWhenReady);
            // Keeps the index inside the list; with 3 items an index of 5 becomes 2.
            if(current_position>=mAdaper.getDataSet().size()){
                current_position = mAdaper.getDataSet().size()-1;
            }
            map = (HashMap<String, String>) mAdaper.getDataSet().get(current_position);
            String fileName = (String) map.get("fileName");
            if(!TextUtils.isEmpty(fileName)&&fileName.contains("")){
                if (!playWhenReady) {
                    stopAudioRotate();
                } else {
                    startAudioRotate();
                }
            }
            rl_iv_play.setVisibility(mAdaper.isPlaying() ? View.GONE : View.VISIBLE);
            rl_iv_pause.setVisibility(mAdaper.isPlaying() ? View.VISIBLE : View.GONE);

            mAdaper.notifyDataSetChanged();
            totalTime = player.getDuration();
            Log.e("", "" + totalTime + "--" + screenWidth + "--" + unitLength+" duration:"+map.get("duration"));

            handler.removeMessages(MSG_GET_CURRENT_POISTION);
            // Posting hides the loading overlays after this callback returns.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setShowLoading(false);
                    findViewById(R.id.rl_loadding).setVisibility(View.GONE);
                }
            },0);
        }else if (playbackState==Player.STATE_BUFFERING){
            handler.removeMessages(MSG_GET_CURRENT_POISTION);
        }else if (playbackState==Player.STATE_IDLE){
            if (isFullscreen) {
                rl_loadding_full.setVisibility(View.GONE);
            }
            mAdaper.setPlaying(false);
            mAdaper.notifyDataSetChanged();
            rl_iv_play.setVisibility(mAdaper.isPlaying() ? View.GONE : View.VISIBLE);
            rl_iv_pause.setVisibility(mAdaper.isPlaying() ? View.VISIBLE : View.GONE);
            handler.removeMessages(MSG_GET_CURRENT_POISTION);
        }

        setFullScreenLoading();
    }

    void setShowLoading(boolean showLoading){
        if(showLoading){
            findViewById(R.id.rl_loadding).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.rl_loadding).setVisibility(View.GONE);
        }
    }

    /**
     * Retries by restarting the media service and preparing the same url again. Errors 1 to 5 each
     * retry, and the sixth shows the no-network-while-playing panel. A STATE_READY in between
     * resets the count.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        error.printStackTrace();
        Logger.getLogger().e("onPlayerError error="+error+",errorTimes="+errorTimes);
        if (errorTimes < 5) {
            errorTimes ++;
            startMediaService();

            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            playVideo();
        } else {
            setShowLoading(false);
            rl_nonet_playing.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the media service by explicit package and class name; exceptions from startService
     * are swallowed, and playback goes on either way.
     */
    private void startMediaService() {
        Intent it = new Intent();
        if(!TextUtils.isEmpty(customIsbn) && ("".equals(customIsbn)||"".equals(customIsbn))){
            it.setClassName("com.garsavel.newyouer.video", "com.garsavel.system.mediaserver.JhtMediaService");
        }else{
            it.setClassName("com.garsavel.newyouer.video", "com.garsavel.system.mediaserver.JhtMediaService");
        }
        try {
            startService(it);
        }catch (Exception e){

        }
    }

    /**
     * Stores current_position under StartArgs' simple file name for initDatas to resume later,
     * shows the loading overlay, then prepares url. http(s) URLs go through buildMediaSource and
     * anything else is opened as a local file. Without a url it stops after the overlay.
     */
    private void playVideo() {
        getSharedPreferences("share_position", MODE_PRIVATE).edit().putInt(ImageVideoUtil.getSimpleFileName(StartArgs),current_position).apply();
        setShowLoading(true);
        if(TextUtils.isEmpty(url)){
            return;
        }
        // Items whose url passes this check are shown over the audio background, with the
        // fullscreen button hidden.
        if(url.contains("")){
            showAudioBg();
            findViewById(R.id.rl_enter_full_screen).setVisibility(View.GONE);
        }
        if (url.startsWith("http:") || url.startsWith("https:")) {
            MediaSource videoSource = buildMediaSource(Uri.parse(url));
            // resetPosition false keeps the seek initializePlayer made, so resume works.
            player.prepare(videoSource, false, false);
            player.setPlayWhenReady(true);
        } else {
            ExtractorMediaSource
                    .Factory createMediaSource = new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(this, "jxw_codec"));
            ExtractorMediaSource extractorMediaSource = createMediaSource.createMediaSource(Uri.fromFile(new File(url)));
            player.prepare(extractorMediaSource, false, false);
            player.setPlayWhenReady(true);
        }

        // For a matching custom ISBN the position is moved forward 2 ms, 5 s after preparing.
        if("".equals(DemoApplication.getInstance().mPlatformSignature.getCustomIsbn())){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Long duration = player.getCurrentPosition();
                    player.seekTo(duration+2);
                }
            },5000);
        }
    }
    /**
     * Shows a message dialog: cancel closes the activity, and the confirm button restarts the
     * media service and retries playVideo; a null okStr hides the confirm button.
     */
    private void alertDialog(String msgStr, String okStr, String cancelStr) {
        final Dialog dlg = new Dialog(this, R.style.Theme_dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View v = inflater.inflate(R.layout.login_msg, null);
        TextView title = (TextView) v.findViewById(R.id.dialog_Msg);
        title.setText(msgStr);
        final Button no = (Button) v.findViewById(R.id.msg_sure);
        final Button cancle = (Button) v.findViewById(R.id.msg_cancel);

        if(okStr==null)no.setVisibility(View.GONE);
        else no.setText(okStr);

        cancle.setText(cancelStr);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();

                finish();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dlg.cancel();

                startMediaService();

                playVideo();
            }
        });
        dlg.setContentView(v);
        dlg.show();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Logger.getLogger().e("onPositionDiscontinuity reason="+reason);
    }

    /**
     * Swipe handling. ACTION_DOWN is not handled, so the first ACTION_MOVE records the origin and
     * volume, brightness and position. Vertical swipes in fullscreen change volume on the right
     * half and brightness on the left. Horizontal swipes preview a seek while moving and commit it
     * on ACTION_UP. Events always reach super afterwards.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.getLogger().e("event: "+event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                double upX = (int) event.getX();
                double upY = (int) event.getY();
                Log.e("", "" + upX + "" + upY);
                double moveDistanceX = upX - startX; // 当前手指移动的距离
                // A seek commits only for a horizontal gesture whose horizontal travel beats the
                // vertical and exceeds OFFSET.
                if(player!=null && slide_type==LEFT_RIGHT) {
                    if ( (Math.abs(moveDistanceX) > Math.abs(upY - startY)) && (Math.abs(moveDistanceX)>OFFSET)) {
                        // Half the screen width spans the whole duration. The cast truncates the
                        // distance before multiplying: with screenWidth 1920 and totalTime 600000,
                        // a 96.7 px swipe gives 96*600000/960 = 60000 ms forward. The result is
                        // clamped to 0..totalTime.
                        long currentLength = player.getCurrentPosition() + (long) moveDistanceX * totalTime / (screenWidth / 2);
                        if (currentLength < 0) {
                            currentLength = 0;
                        }
                        if (currentLength > totalTime) {
                            currentLength = totalTime;
                        }

                        Log.e("", "currentLength:" + currentLength);
                        if(!is_lock && currentLength>=0 && currentLength<=totalTime){
                            player.seekTo(currentLength);
                            if (isFullscreen) {
                                time_bg_full.setVisibility(View.INVISIBLE);
                            } else {
                                time_bg.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
                if (isFullscreen) {
                    time_bg_full.setVisibility(View.GONE);
                } else {
                    time_bg.setVisibility(View.GONE);
                }
                down = true;
                slide_type = NONE_TYPE;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Log.d("DEBUG",
                        "getX=" + x + "getY=" + y + "\ngetRawX=" + (int) event.getRawX() + "getRawY=" + (int) event.getRawY() + "\n");
                // With a matching customIsbn, brightness works on a 0..100 scale read from and
                // written to the TV backlight.
                if("".equals(customIsbn)) {
                    maxBriggness = 100;
                }

                Log.e("","move_x:"+x+" move_y:"+y);
                if (down) {

                    if(is_lock) {
                        player_control_ui_full.setVisibility(View.INVISIBLE);
                    }else {
                        player_control_ui_full.setVisibility(View.VISIBLE);
                    }
                    handler.removeMessages(MSG_CLOSE_FULLSCREEN_UI);
                    handler.sendEmptyMessageDelayed(MSG_CLOSE_FULLSCREEN_UI, 5000);
                    startX = event.getX();
                    startY = event.getY();
                    // Start values are captured once per gesture so deltas are applied to the
                    // original volume, brightness and position, not added up move by move.
                    currentVolume =  audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    if("".equals(customIsbn)) {
                        try {
                            currentBrightness = TvPictureManager.getInstance().getBacklight();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        // A negative window brightness means the system default and is treated as
                        // 0.8, giving 204 on the 255 scale.
                        currentBrightness =(int)((lp.screenBrightness< 0 ? 0.8f : lp.screenBrightness)*maxBriggness);
                    }
                    Log.e("","currentBrightness:"+currentBrightness+" maxBriggness:"+maxBriggness+" lp.screenBrightness:"+lp.screenBrightness);
                    Logger.getLogger().e("startX: "+startX+",screenWidth="+ screenWidth);
                    try {
                        if (player != null) currentPostion = player.getCurrentPosition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(!isFullscreen){
                    float x1 = urlView.getLeft();
                    float x2 = urlView.getRight();
                    float y1 = urlView.getTop();
                    float y2 = urlView.getBottom();
                    // In windowed mode only gestures that began inside the placeholder's bounds
                    // are handled; others go straight to super.
                    if (!(x1 <= startX && startX <= x2 && y1 <= startY && startY <= y2)) {
                        return super.onTouchEvent(event);
                    }
                }
                Log.e("", "startX:" + startX + " startY:" + startY);
                down = false;
                double movY = event.getY();
                double downY = startY - movY;
                Log.e("", "moveY:" + movY + " startY:" + startY + " distanceY:" + downY);
                double nowX = event.getX();
                double movX = startX - nowX;
                //判断是左右滑动还是上下滑动
                if (slide_type == NONE_TYPE) {
                    if (Math.abs(movX) > Math.abs(downY)) {
                        //左右滑动
                        this.slide_type = LEFT_RIGHT;
                    } else if (Math.abs(movX) < Math.abs(downY)) {
                        //上下滑动
                        this.slide_type = UP_DOWN;
                    }
                }
                // Upward movement gives a positive downY and raises the value. With touchRange
                // 1080 and maxVolume 15, 216 px up gives floor(3.0) = +3 steps, clamped to
                // 0..maxVolume; for brightness on the 255 scale the same swipe gives +51.
                if (isFullscreen && !is_lock && slide_type==UP_DOWN && (downY>OFFSET || downY<-OFFSET)) {
                    if (startX > screenWidth / 2) {
                        //音量调节的区域是右侧总宽度的一半
                        int delta = (int) Math.floor(downY / touchRange * maxVolume);//向下取整
                        updateVoice(Math.min(maxVolume, Math.max(0, currentVolume + delta)));
                    } else {

                        //亮度调节的区域是左侧总宽度的一半
                        int delta = (int) Math.floor(downY / touchRange * maxBriggness);//向下取整
                        Log.e("", "distanceY:" + downY + " touchRange:" + touchRange + " delta:" + delta);
                        Log.e("", "currentBrightness:" + currentBrightness + " delta:" + delta);
                        if("".equals(customIsbn)) {
                            try {
                                Log.e("", "" + TvPictureManager.getInstance().getBacklight()+" delta:"+delta+" set light:"+(Math.min(maxBriggness, Math.max(0, currentBrightness + delta))));
                                TvPictureManager.getInstance().setBacklight((Math.min(maxBriggness, Math.max(0, currentBrightness + delta))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            setBrightness((Math.min(maxBriggness, Math.max(0, currentBrightness + delta))));
                        }
                    }
                } else if (!is_lock && slide_type == LEFT_RIGHT && (movX>OFFSET || movX<-OFFSET)) {
                    if ( (Math.abs(nowX - startX) > Math.abs(startY - movY)) && (Math.abs(nowX - startX)>10)) {
                        // Preview target: the position captured at gesture start plus the same
                        // half-screen scaling used on ACTION_UP, clamped to the duration.
                        long fast_length = unitLength * (int) (nowX - startX);
                        long currentLength = currentPostion + (long) (nowX - startX) * totalTime / (screenWidth / 2);
                        if (currentLength < 0) {
                            currentLength = 0;
                        }
                        if (currentLength > totalTime) {
                            currentLength = totalTime;
                        }
                        if (player != null) {
                            Log.e("", "fastLength:" + fast_length + " currentLength:" + currentLength + " getCurrentPosition():" + player.getCurrentPosition() + " getDuration():" + player.getDuration());
                        }
                        if (!is_lock) {
                            if (isFullscreen) {
                                rl_full_screen.setVisibility(View.VISIBLE);
                                time_bg_full.setVisibility(View.VISIBLE);
                                // Adding 0.5 before the int cast rounds to the nearest second:
                                // 61600 ms shows as 62 s.
                                tv_player_time_full.setText(getHour((int) (currentLength / 1000f + 0.5f)) + "/" + getHour((int) (totalTime / 1000f + 0.5f)));
                                if (totalTime != 0)
                                    progressbar_time_full.setProgress((int) (currentLength * 100 / totalTime));
                            } else {
                                time_bg.setVisibility(View.VISIBLE);
                                tv_player_time.setText(getHour((int) (currentLength / 1000f + 0.5f)) + "/" + getHour((int) (totalTime / 1000f + 0.5f)));
                                if (totalTime != 0)
                                    progressbar_time.setProgress((int) (currentLength * 100 / totalTime));
                            }
                        }
                        // The time overlay hides 3 s after the last preview update.
                        handler.removeMessages(MSG_CLOSE_FULLSCREEN_UI);
                        handler.sendEmptyMessageDelayed(MSG_CLOSE_FULLSCREEN_UI, 3000);
                    }

                }
                break;
            }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Changes playback speed only; the pitch argument is left at the PlaybackParameters default.
     */
    void setSpeed(float playRate){
        if(player != null) {
            PlaybackParameters playbackParameters =  new PlaybackParameters(playRate);
            player.setPlaybackParameters(playbackParameters);
        }

    }

    /**
     * Handles all clicks by view id; ids that share one action are grouped.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.bt_check:
            case R.id.bt_check2:
            case R.id.btn_checknet:
            case R.id.check_net:
                // Opens Wi-Fi settings and falls back to the general settings screen when the
                // first cannot be started.
                try {
                    intent = new Intent("android.settings.WIFI_SETTINGS");
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    intent = new Intent("android.settings.SETTINGS");
                    mContext.startActivity(intent);
                }
                break;
            case R.id.reload:
            case R.id.btn_refresh:
            case R.id.bt_reload2:
            case R.id.bt_reload:
                initDatas();
                break;
            // Builds a four-part StartArgs with fixed first three parts and the button's tag as
            // title, then reloads the remote list and marks only the clicked button as selected.
            case R.id.btn_gs_1:
            case R.id.btn_gs_2:
            case R.id.btn_gs_3:
                 String StartArgs2 = "绘本动画|少儿|最美古诗|" + view.getTag().toString();
                StartArgs = StartArgs2;
                if (TextUtils.isEmpty(StartArgs)) StartArgs = "";
                Log.d("", " StartArgs: " + StartArgs);
                if (!TextUtils.isEmpty(StartArgs) && StartArgs.contains("|")) {
                    String[] strings = StartArgs.split("\\|");
                    is_zm_video = true;
                    if (strings.length == 4) {
                        resourceName = strings[0];
                        moduleName = strings[1];
                        unitName = strings[2];
                        titleName = strings[3];
                        getVideoList(resourceName,moduleName,unitName,titleName);
                        findViewById(R.id.btn_gs_1).setSelected(false);
                        findViewById(R.id.btn_gs_2).setSelected(false);
                        findViewById(R.id.btn_gs_3).setSelected(false);
                        view.setSelected(true);
                    }
                }
                break;
            case R.id.enter_full_screen:
            case R.id.rl_enter_full_screen:
                enter_fullscreen();
                break;
            case R.id.exit_full_screen:
            case R.id.ib_back_full:
            case R.id.rl_back_full:
            case R.id.rl_exit_full_screen:
                if(isFullscreen){
                    isFullscreen = false;
                    exit_fullscreen();
                }
                break;
            // Exits fullscreen without checking isFullscreen; exit_fullscreen clears the flag
            // itself.
            case R.id.exo_fullscreen_exit:
                exit_fullscreen();
                break;
            case R.id.ib_back:
            case R.id.ib_back_no_net:
            case R.id.rl_back:
            case R.id.rl_back_no_net:

                if(isFullscreen){
                    isFullscreen = false;
                    exit_fullscreen();

                }else {
                    finish();
                }
                break;
            case R.id.iv_pause:
            case R.id.rl_iv_pause:
                player.setPlayWhenReady(false);
                break;

            case R.id.iv_play:
            case R.id.rl_iv_play:
                player.setPlayWhenReady(true);
                break;
            // post_position keeps the old index so onPause saves its resume position before the
            // player switches; the row is checked after play_next_video starts the request.
            case R.id.iv_pre_full:
            case R.id.rl_iv_pre_full:
                if (current_position > 0) {
                    post_position = current_position;
                    current_position--;
                    play_next_video();
                    mAdaper.setItemChecked(current_position, true);
                    mAdaper.notifyDataSetChanged();
                }
                break;
            case R.id.rl_iv_next_full:
            case R.id.iv_next_full:
                if (current_position < mAdaper.getDataSet().size() - 1) {
                    post_position = current_position;
                    current_position++;
                    play_next_video();
                    mAdaper.setItemChecked(current_position, true);
                    mAdaper.notifyDataSetChanged();
                }
                break;
            case R.id.rl_unitlist_full:
                rl_unitlist_full.setVisibility(View.GONE);
                fl_pre_next.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_arrow_right:
                findViewById(R.id.rl_unitlist_full).setVisibility(View.GONE);
                break;
            case R.id.rl_lock:
                set_lock();
                break;
            case R.id.rl_unitlist_btn_full:
                rl_unitlist_full.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(MSG_CLOSE_FULLSCREEN_UI, 5000);
                fl_pre_next.setVisibility(View.GONE);
                break;
            // The tag must be a numeric string such as "1.25"; parseFloat throws
            // NumberFormatException otherwise. The 1x button resets the label and colours, other
            // buttons show their own label as the current speed. The panel returns to the controls
            // after 3 s.
            case R.id.speed_05:
            case R.id.speed_075:
            case R.id.speed_1:
            case R.id.speed_125:
            case R.id.speed_15:
            case R.id.speed_2:
                setSpeed(Float.parseFloat((String) view.getTag()));
                ll_speed.setVisibility(View.GONE);
                if(view.getId()== R.id.speed_1){
                    tv_speed_switch.setText(getString(R.string.speed_times));
                    tv_speed_switch_full.setText(getString(R.string.speed_times));
                    show_msg_toast("");
                    set_speed_color("");
                }else{
                    String str = ((TextView) view).getText().toString();
                    tv_speed_switch.setText(str);
                    tv_speed_switch_full.setText(str);
                    show_msg_toast(String.format("已开启%s倍速度播放",str.replace("","")));
                    set_speed_color(str);
                }
                player_control_ui_full.setVisibility(View.VISIBLE);
                handler.removeMessages(MSG_CLOSE_SPEED_UI);
                handler.sendEmptyMessageDelayed(MSG_CLOSE_SPEED_UI, 3000);
                break;
            case R.id.speed_05_full:
            case R.id.speed_075_full:
            case R.id.speed_1_full:
            case R.id.speed_125_full:
            case R.id.speed_15_full:
            case R.id.speed_2_full:
                setSpeed(Float.parseFloat((String) view.getTag()));
                ll_speed_full.setVisibility(View.GONE);
                if(view.getId()== R.id.speed_1_full){
                    tv_speed_switch.setText(getString(R.string.speed_times));
                    tv_speed_switch_full.setText(getString(R.string.speed_times));
                    show_msg_toast("");
                    set_speed_color("");
                    }else{
                    String str = ((TextView) view).getText().toString();
                    tv_speed_switch.setText(str);
                    tv_speed_switch_full.setText(str);
                    show_msg_toast(String.format("已开启%s倍速度播放",str.replace("","")));
                    set_speed_color(str);
                }
                handler.removeMessages(MSG_CLOSE_SPEED_UI);
                handler.sendEmptyMessageDelayed(MSG_CLOSE_SPEED_UI, 3000);
                break;
            // Swaps the controls for the speed panel; MSG_CLOSE_SPEED_UI swaps back after 3 s.
            case R.id.rl_speed_switch:
            case R.id.tv_speed_switch:
                ll_speed.setVisibility(View.VISIBLE);
                player_control_ui.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(MSG_CLOSE_SPEED_UI, 3000);
                break;
            case R.id.rl_speed_switch_full:
            case R.id.tv_speed_switch_full:
                ll_speed_full.setVisibility(View.VISIBLE);
                player_control_ui_full.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(MSG_CLOSE_SPEED_UI, 3000);
                break;
            // Summary tabs: exactly one of the two scroll panels is visible.
            case R.id.rb_summary_item_0:
                findViewById(R.id.nsl_0).setVisibility(View.VISIBLE);
                findViewById(R.id.nsl_1).setVisibility(View.GONE);
                break;
            case R.id.rb_summary_item_1:
                findViewById(R.id.nsl_0).setVisibility(View.GONE);
                findViewById(R.id.nsl_1).setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Back leaves fullscreen first; only a second press in windowed mode finishes.
     */
    @Override
    public void onBackPressed() {
        if(isFullscreen){
            isFullscreen = false;
            exit_fullscreen();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Toggles the lock. Locking hides the top bar, control bar and fullscreen controls and makes
     * the overlay's touch listener consume all touches; unlocking shows them again.
     */
    void set_lock(){
        if(is_lock == true) {
            is_lock = false;
            video_lock_icon.setBackgroundResource(R.drawable.video_unlock);
            ll_top.setVisibility(View.VISIBLE);
            ll_control_bar.setVisibility(View.VISIBLE);
            player_control_ui_full.setVisibility(View.VISIBLE);
            show_msg_toast("");
        }else{
            is_lock = true;
            video_lock_icon.setBackgroundResource(R.drawable.video_lock);
            ll_top.setVisibility(View.GONE);
            ll_control_bar.setVisibility(View.GONE);
            player_control_ui_full.setVisibility(View.GONE);
            show_msg_toast("");
        }
    }

    /**
     * Stretches the real player to MATCH_PARENT (-1) at 0,0 with resize mode 0 (fit) and raises
     * the control bar. It then swaps screenWidth and screenHeight, so gestures scale to the
     * landscape sides, for example 1080x1920 becoming width 1920.
     */
    void enter_fullscreen(){
        FrameLayout.LayoutParams lp_ll_conotrol_bar = (FrameLayout.LayoutParams) ll_control_bar.getLayoutParams();
        lp_ll_conotrol_bar.bottomMargin = (int) getResources().getDimension(R.dimen.x128);
        ll_control_bar.setLayoutParams(lp_ll_conotrol_bar);
        fl_pre_next.setVisibility(View.VISIBLE);


        findViewById(R.id.ll_play_pause).setVisibility(View.GONE);
        findViewById(R.id.rl_speed_switch).setVisibility(View.GONE);
        findViewById(R.id.rl_enter_full_screen).setVisibility(View.GONE);
        realPlayerView.setX(0);
        realPlayerView.setY(0);
        realPlayerView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        realPlayerView.setResizeMode(0);

        tv_normal_ui.setVisibility(View.GONE);
        isFullscreen = true;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        int i = screenWidth;
        screenWidth = screenHeight;
        screenHeight = i;
        rl_full_screen.setVisibility(View.VISIBLE);
        Log.d("","land screenWidth = "+screenWidth+"screenHeight = "+screenHeight);
        setFullScreenLoading();
    }

    /**
     * Undoes enter_fullscreen: the player goes back to the bounds saved in onCreate, the controls
     * return, the lock is cleared and the real screen metrics are reloaded.
     */
    void exit_fullscreen(){
        FrameLayout.LayoutParams lp_ll_conotrol_bar = (FrameLayout.LayoutParams) ll_control_bar.getLayoutParams();
        lp_ll_conotrol_bar.bottomMargin = (int) getResources().getDimension(R.dimen.x28);
        ll_control_bar.setLayoutParams(lp_ll_conotrol_bar);

        fl_pre_next.setVisibility(View.GONE);
        findViewById(R.id.ll_play_pause).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_speed_switch).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_enter_full_screen).setVisibility(View.VISIBLE);

        removeSpeed();
        realPlayerView.setX(tv_x);
        realPlayerView.setY(tv_y);
        realPlayerView.setLayoutParams(new RelativeLayout.LayoutParams((int)tv_width, (int)tv_height));
        realPlayerView.setResizeMode(0);
        ll_top.setVisibility(View.VISIBLE);
        ll_control_bar.setVisibility(View.VISIBLE);
        player_control_ui_full.setVisibility(View.VISIBLE);
        tv_normal_ui.setVisibility(View.VISIBLE);
        rl_full_screen.setVisibility(View.GONE);
        isFullscreen = false;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        Log.d("","port screenWidth = "+screenWidth+"screenHeight = "+screenHeight);
        is_lock = false;
        video_lock_icon.setBackgroundResource(R.drawable.video_unlock);
        rl_full_screen.setVisibility(View.INVISIBLE);
        setFullScreenLoading();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        restoreTranslucentBarsDelayed();
        super.onResume();
        new WIFI_Listener(this);
        Log.d(TAG,"onResume");
        mRecyclerView.requestFocus();
        isFirstChangeFull = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        restoreTranslucentBarsDelayed();
    }

    public void exit(View view) {
        finish();
    }

    /**
     * Immersive sticky mode: status and navigation bars are hidden and return only briefly on a
     * swipe.
     */
    @SuppressLint("NewApi")
    private void restoreTransparentBars() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    /**
     * Applies immersive mode now and again 500 ms later, after transient system UI from focus
     * changes or keys has settled.
     */
    public void restoreTranslucentBarsDelayed() {
        restoreTransparentBars();
        mRestoreImmersiveModeHandler.postDelayed(restoreImmersiveModeRunnable, 500L);
    }

    /**
     * Back and volume keys can bring the system bars back, so they are hidden again; the key is
     * still passed on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK || keyCode == android.view.KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == android.view.KeyEvent.KEYCODE_VOLUME_UP) {
            //重新隐藏系统栏
            restoreTranslucentBarsDelayed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two-step fetch: the topic URL returns data.url, which is decrypted and fetched as a menu
     * array of filename/filesize objects. Each path replaces the MENU_JSON segment of the topic
     * URL. Failures in either step are logged and leave the list as it was.
     */
    void search_topic() {
        String finalUrl = topic_filePath;
        Log.e("", "search_topic url = " + finalUrl);
        OkHttpUtils.get()
                .addHeader("token", DemoApplication.getInstance().mToken)
                .tag(this)
                .url(finalUrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("", "response = " + response);
                        List<HashMap<String, String>> fileList = new ArrayList<>();
                        try {
                            org.json.JSONObject object = null;
                            try {
                                object = new org.json.JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String dataUrl = object.optJSONObject("data").optString("url");
                            if (!TextUtils.isEmpty(dataUrl)) {
                                try {
                                    String menuUrl = CommonUtil.decryptUrl(dataUrl);
                                    OkHttpUtils.get()
                                            .addHeader("token", DemoApplication.getInstance().mToken)
                                            .tag(this)
                                            .url(menuUrl)
                                            .build()
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    Logger.getLogger().e("1 getOnlineDownUrl onError=" + e);
                                                }

                                                @Override
                                                public void onResponse(String menuResponse, int menuId) {
                                                    try {
                                                        JSONArray ops = new JSONArray(menuResponse);
                                                        int total = ops.length();
                                                        Log.e("", "" + ops.length() + ",total=" + total);
                                                        for (int i = 0; i < ops.length(); i++) {
                                                            org.json.JSONObject op1 = ops.getJSONObject(i);
                                                            String itemId = op1.optString("");
                                                            String name = op1.optString("filename");
                                                            String size = op1.optString("filesize");
                                                            String path = finalUrl.replace(Constant.MENU_JSON, name);
                                                            HashMap<String, String> map = new HashMap<>();
                                                            map.put("", itemId);
                                                            map.put("typeStr", "");
                                                            map.put("fileName", name);
                                                            map.put("fileSize", size);
                                                            map.put("filePath", path);
                                                            fileList.add(map);
                                                        }
                                                    } catch (Exception e) {}
                                                    mAdaper.updateData(fileList);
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

                    @Override
                    public void onError(Call call, Exception e, int id) {}
                });
    }

    /**
     * Splits seconds into hours, minutes and seconds, 3725 becoming 1, 2 and 5; the hour-less
     * format is used when hours are 0.
     */
    public static String getHour(int seconds) {
        int hour = seconds / 3600;
        int rest = seconds % 3600;
        int minute = rest / 60;
        int second = rest % 60;
        if (hour == 0) {
            return String.format("", minute, second);
        }
        return String.format("", hour, minute, second);
    }

    /**
     * FLAG_SHOW_UI shows the system volume panel during the swipe.
     */
    private void updateVoice(int volume) {
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Maps a value on the 0..maxBriggness scale to a window brightness, 51 of 255 giving 0.2. The
     * result is clamped to 0.01..1, so a swipe to 0 never turns the screen fully dark.
     */
    public void setBrightness(float brightness){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness/maxBriggness;
        if (lp.screenBrightness> 1){
            lp.screenBrightness = 1;
        }else if(lp.screenBrightness< 0.01){
            lp.screenBrightness = (float) 0.01;
        }
        Logger.getLogger().e("screenBrightness: "+lp.screenBrightness);
        getWindow().setAttributes(lp);
    }

    /**
     * Resolves the item at current_position and starts playback of it. A downloaded file is sent
     * as a path at once; with no network the no-network state is shown. Sync and special items are
     * handed to ImageVideoUtil. Direct-URL sources send filePath itself, and all other items treat
     * filePath as an API call that returns the real URL. An index at or past the end does nothing.
     */
    void play_next_video(){
        if(current_position < mAdaper.getDataSet().size()) {
            HashMap<String, String> map = (HashMap<String, String>) mAdaper.getDataSet().get(current_position);
            String filename = map.get("fileName");

            String type = map.get("typeStr");
            String subjectStr = map.get("subjectStr");
            String filePath = map.get("filePath");
            // A local url shadows the field; the field is only set later in onNewIntent from the
            // "path" extra.
            String url = ((HashMap<String, String>) mAdaper.getDataSet().get(current_position)).get("filePath");
            ((TextView) findViewById(R.id.tv_filename)).setText(removeExtStr(filename));
            ((TextView) findViewById(R.id.tv_filename_full)).setText(removeExtStr(filename));
            Log.d("", "current_position: " + current_position);
            // Expected download location; special data keeps its downloads in a folder named after
            // subPath, with the file name appended.
            String fileUrl = DiskUtils.getDownloadPath(DemoApplication.getInstance(), type, filename, subjectStr);
            if(isSpecalData && !TextUtils.isEmpty(subPath)){
                fileUrl = DiskUtils.getDownloadPath(DemoApplication.getInstance(), type, subPath);
                fileUrl = fileUrl + "/" + filename;
            }
            FileDownloadLog.v(this, "path=" + fileUrl);
            boolean isExists = new File(fileUrl).exists();
            if (isExists) {
                Intent intent = new Intent(mContext, getClass());
                // Encrypted files are passed as an encoded URL rather than a raw path.
                if (ImageVideoUtil.isEncryptedFile(fileUrl)) {
                    intent.putExtra("path", ImageVideoUtil.getEncodeUrl(fileUrl));
                } else
                    intent.putExtra("path", fileUrl);
                intent.putExtra("position", current_position);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            if(!WIFI_Listener.network(mContext)){
                setState(STATE_NO_NET);
                setMainUI();
            } else {
                //如果为同步视频页进入的直接跳转同步页
                if(isSyncVideo) {
                    ImageVideoUtil.gotoSyncVideo(mContext,map,current_position);
                    return;
                }
                //如果为专题视频页进入的直接跳转，不需要进行网络请求
                if(isSpecalData) {
                    try {
                        ImageVideoUtil.gotToCurrentVideo(mContext, (HashMap<String, String>) mAdaper.getDataSet().get(current_position),subPath,current_position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // For these sources filePath is already the media URL and is sent as the path
                // without a request.
                if(is_zm_video|| !TextUtils.isEmpty(videoList)|| !TextUtils.isEmpty(jdfBookIsbn)&&!TextUtils.isEmpty(jdfVideoName)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = ImageVideoUtil.getIntentByContext(mContext);
                            if (ImageVideoUtil.isEncryptedUrl(url)) {
                                intent.putExtra("path", ImageVideoUtil.getEncodeUrl(url));
                            } else
                                intent.putExtra("path", url);
                            intent.putExtra("position", current_position);

                            try {
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    return;
                }
                Log.e("", "3 filePath: " + url);
                OkHttpUtils
                        .get()
                        .url(url)
                        .addHeader("token", DemoApplication.getInstance().mToken)
                        .build()
                        .connTimeOut(15000)
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Logger.getLogger().e("2 getOnlineDownUrl onError="+e);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Logger.getLogger().e("getOnlineDownUrl response="+response);


                                try {
                                    org.json.JSONObject object = new org.json.JSONObject(response);
                                    int code = object.getInt("code");
                                    // 401 means the token expired: a new login is started and this
                                    // item is not played.
                                    if(code == 401){
                                        //重新获取token
                                        DemoApplication.getInstance().login();
                                        return;
                                    }
                                    // The API reply holds the media URL in data.url, which is
                                    // decrypted; if decryption throws, the raw value is used.
                                    String urlb64 = object.getJSONObject("data").getString("url");
                                    try {
                                        urlb64 = CommonUtil.decryptUrl(urlb64);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    Log.e("", "3 url: " + urlb64);
                                    String finalUrl = urlb64;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (TextUtils.isEmpty(finalUrl)) {
                                                DemoApplication.getInstance().login();
                                            }else {
                                                Intent intent = ImageVideoUtil.getIntentByContext(mContext);
                                                Log.i("","fUrl: " + finalUrl);
                                                if (ImageVideoUtil.isEncryptedUrl(finalUrl)) {
                                                    intent.putExtra("path", ImageVideoUtil.getEncodeUrl(finalUrl));
                                                } else
                                                    intent.putExtra("path", finalUrl);
                                                intent.putExtra("position", current_position);
                                                Log.d("",""+current_position);

                                                try {
                                                    mContext.startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }).start();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Two-stage menu load. With countReq 0 the reply's data.url is decrypted and, when it names
     * the menu file or no position is given, fetched again with countReq 1. With countReq 1 the
     * reply is the file array, and each entry becomes a playlist map whose URL is DOMAIN3_OFFICIAL
     * plus subPath plus the filename. An empty array leaves the list unchanged.
     */
    void getOnlineVideoItem(String url, int countReq, int position) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Log.e(TAG, "getOnlineCate: url:" + this.url);
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("token", DemoApplication.getInstance().mToken)
                .build()
                .connTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "getOnlineCate onError =" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "getOnlineCate onResponse =" + response);
                        if (countReq == 0) {
                            org.json.JSONObject fileUrl;
                            try {
                                fileUrl = (org.json.JSONObject) new org.json.JSONObject(response).get("data");
                                String filePath = fileUrl.getString("url");
                                // Only non-http values are decrypted and followed; an http value
                                // ends the chain.
                                if (!TextUtils.isEmpty(filePath) && !filePath.startsWith("http")) {
                                    String fullUrlPath = CommonUtil.decryptUrl(filePath);
                                    if ((fullUrlPath.contains(Constant.MENU_JSON) || position == -1) ) {
                                        // The decoded string is only logged; the still-encoded URL
                                        // is what gets requested.
                                        String str = URLDecoder.decode(fullUrlPath, "UTF-8");
                                        Log.d(TAG, "getOnlineCate SECOND_REQUEST url=" + fullUrlPath);
                                        Log.d(TAG, "getOnlineCate SECOND_REQUEST str=" + str);
                                        getOnlineVideoItem(fullUrlPath, 1, -1);
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (countReq == 1) {
                            try {
                                JSONArray fileArrays = new JSONArray(response);
                                List<HashMap<String, String>> fileList = new ArrayList<>();
                                for (int i = 0; i < fileArrays.length(); i++) {
                                    org.json.JSONObject obj = fileArrays.getJSONObject(i);
                                    String name = obj.getString("filename");
                                    boolean isFile = obj.getBoolean("isfile");
                                    String etag = obj.getString("etag");
                                    int size = obj.optInt("filesize");
                                    SpecialDir cateItem = new SpecialDir();
                                    cateItem.setFilename(name);
                                    cateItem.setIsfile(isFile);
                                    cateItem.setEtag(etag);
                                    cateItem.setFilesize(size);
                                    String videoUrl = MainActivity.DOMAIN3_OFFICIAL + subPath + "/" + name;
                                    cateItem.setVideoUrl(videoUrl);
                                    cateItemList.add(cateItem);

                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("", String.valueOf(i));
                                    map.put("typeStr", "");
                                    map.put("fileName", name);
                                    map.put("fileSize", String.valueOf(size));
                                    map.put("filePath", videoUrl);
                                    fileList.add(map);
                                }
                                if (fileList.size() > 0) {
                                    mAdaper.updateData(fileList);
                                    mAdaper.setItemChecked(current_position, true);
                                    mAdaper.setSubPath(subPath);
                                    Log.d("", " current_position 5: " + current_position);
                                    mAdaper.notifyDataSetChanged();
                                    play_next_video();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Starts signature verification. The callback reports both outcomes through hasVerify: on
     * success it stores customIsbn, series and the online flag and loads the data; on failure a
     * dialog is shown whose action finishes the activity and ends the process.
     */
    private void initPlatformSignature() {
        mPlatformSignature = new PlatSignatureWrapper(this);
        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
            @Override
            public void onError(boolean hasVerify) {
                if(hasVerify){
                    customIsbn = mPlatformSignature.getCustomIsbn();
                    seris = mPlatformSignature.getSeries();
                    isOnline = mPlatformSignature.getCertification().contains("online");
                    Log.e("", "customIsbn = " + customIsbn + " seris = " + seris + " isOnline = " + mPlatformSignature.getCertification().contains("online"));
                    initDatas();
                }else{
                    //提示框
                    PlatSignatureWrapper.showDialog(QualityVideoPlayerActivity.this, "", "", "", new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            System.exit(0);
                        }
                    });
                }
            }
        });
    }

    /**
     * Resolves both paths canonically, following ".." and links, and compares with the base plus a
     * separator, so a sibling folder such as "files2" does not count as inside. An IOException
     * counts as outside.
     */
    private boolean isInFilesDir(String path) {
        try {
            String base = mContext.getFilesDir().getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Strips three fixed substrings from a display name; used for both title labels.
     */
    public static String removeExtStr(String fileName){
        return fileName.replace("", "").replace("", "").replace("", "");
    }

    /**
     * True only when an active network exists and reports connected.
     */
    private boolean network() {

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (networkInfo == null) {

            return false;

        } else {

            if (!networkInfo.isConnected()) {

                return false;

            } else {

                return true;

            }

        }

    }

    public void setState(int state){
        this.state = state;
    }

    /**
     * Hides all four panels and shows the one for state. Without network in windowed mode the list
     * stays visible under a playback error panel. In that case playback pauses.
     */
    public void setMainUI() {

        rl_hasdata.setVisibility(View.GONE);
        rl_nonet.setVisibility(View.GONE);
        rl_nodata.setVisibility(View.GONE);
        rl_nonet_playing.setVisibility(View.GONE);

        switch(state) {

            case STATE_HAS_DATA:
                rl_hasdata.setVisibility(View.VISIBLE);
                break;

            case STATE_NO_NET:
                if(isFullscreen) {
                    rl_nonet.setVisibility(View.VISIBLE);
                }else{
                    setShowLoading(false);
                    rl_hasdata.setVisibility(View.VISIBLE);
                    rl_nonet_playing.setVisibility(View.VISIBLE);
                }
                if(player!=null) player.setPlayWhenReady(false);
                break;

            case STATE_NO_DATA:
                rl_nodata.setVisibility(View.VISIBLE);
                break;
        }
    }

    void getSpecialData(String topic_filePath){
        String cmsUrl = Constant.PLATFORM_URL_HEADER;
        String getSpecialDataUrl = cmsUrl+ Constant.GET_SPECIAL_CONTENT_DATA+topic_filePath+"/"+Constant.MENU_JSON;

        Log.d("","getSpecialData url="+getSpecialDataUrl);
        final String fileName = getSpecialDataUrl.replace("/","")+".json";
        String jsonfile = CacheUtil.readJsonfile(mContext, fileName);
        if(!WIFI_Listener.network(mContext) && !TextUtils.isEmpty(jsonfile)) {
            try {
                handlegetSpecialData(topic_filePath, jsonfile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            OkHttpUtils.get()
                    .url(getSpecialDataUrl)
                    .addHeader("token",DemoApplication.getInstance().mToken)
                    .addParams("needUrl",true+"")
                    .build()
                    .connTimeOut(15000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            String align = "";
                            Log.e(align, "getSpecialData onError e:" + e);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            String align = "";
                            Log.e(align, "getSpecialData response:" + response);
                            try {
                                org.json.JSONObject object = new org.json.JSONObject(response);
                                String msg = object.optString("msg");
                                // The content array may sit under data.content or be the data
                                // array itself.
                                if ("".equals(msg)) {
                                    JSONArray content;
                                    try{
                                        org.json.JSONObject data = object.getJSONObject("data");
                                        content = data.getJSONArray("content");
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        content = object.getJSONArray("data");
                                    }

                                    try {
                                        org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                                        String msg1 = jsonObject.optString("msg");
                                        if ("".equals(msg1)) {
                                            handlegetSpecialData(topic_filePath, content.toString());
                                            CacheUtil.saveJsonfile(mContext, fileName, content.toString());
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Builds the playlist from a special-data array; each map gets the decrypted url as videoUrl
     * plus name, size and duration, but no filePath. Entries failing all three name-ending checks
     * are skipped, so list indices can differ from array indices.
     */
    void handlegetSpecialData(String topic_filePath, String content) throws Exception {
        JSONArray content2 = new JSONArray(content);
        List<HashMap<String, String>> selectItemList = new ArrayList<>();
        for(int i=0;i<content2.length();i++){
            org.json.JSONObject object = content2.getJSONObject(i);
            HashMap<String, String> map = new HashMap<>();
            map.put("", String.valueOf(i));
            map.put("typeStr", "");
            String filename = object.optString("filename");
            map.put("fileName", filename);
            String videoUrl = null;
            try {
                videoUrl = CommonUtil.decryptUrl(object.optString("url"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            map.put("videoUrl", videoUrl);
            int duration = 0;
            try {
               duration  = object.optInt("duration");
            }catch (Exception e){
                e.printStackTrace();
            }
            map.put("duration", String.valueOf(duration));
            String filesize = object.optString("filesize");
            map.put("fileSize", filesize);
            if (!filename.endsWith("") && !filename.endsWith("") && !filename.endsWith(""))
                continue;
            selectItemList.add(map);
        }
        mAdaper.updateData(selectItemList);
        mAdaper.setItemChecked(current_position, true);
        mAdaper.setSubPath(subPath);
        Log.d("", " current_position 5: " + current_position);
        mAdaper.notifyDataSetChanged();
        play_next_video();
    }

    /**
     * Same cache-or-fetch pattern as getSpecialData for the ISBN's video list, keyed by the
     * request URL.
     */
    private void getJwarVideoData(String isbn, String page,String videoName){
        String cmsUrl = Constant.PLATFORM_URL_HEADER;
        String url = cmsUrl+ "/api/jwar/video/list?isOnline=true&isbn="+isbn;

        Log.d("","getJwarVideoData page="+page+" jdfVideoName="+videoName+" url="+url);
        final String fileName = url.replace("/","")+".json";
        String jsonfile = CacheUtil.readJsonfile(mContext, fileName);
        if(!WIFI_Listener.network(mContext) && !TextUtils.isEmpty(jsonfile)) {
            try {
                handleGetJwarVideoData(isbn,page, videoName,jsonfile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            OkHttpUtils.get()
                    .url(url)
                    .addHeader("token",DemoApplication.getInstance().mToken)
                    .build()
                    .connTimeOut(15000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            String align = "";
                            Log.e(align, "getJwarVideoData onError e:" + e);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            String align = "";
                            Log.e(align, "getJwarVideoData response:" + response);
                            try {
                                org.json.JSONObject object = new org.json.JSONObject(response);
                                String msg = object.optString("msg");
                                if ("".equals(msg)) {
                                    JSONArray content;
                                    try{
                                        org.json.JSONObject data = object.getJSONObject("data");
                                        content = data.getJSONArray("content");
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        content = object.getJSONArray("data");
                                    }

                                    try {
                                        org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                                        String msg1 = jsonObject.optString("msg");
                                        if ("".equals(msg1)) {
                                            handleGetJwarVideoData(isbn,page, videoName,content.toString());
                                            CacheUtil.saveJsonfile(mContext, fileName, content.toString());
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Collapses runs of consecutive entries sharing a fileName into their first entry and finds
     * the row whose name equals videoName. For fileNames A, A, B with names x, y, z and videoName
     * "z", the match at i=2 sees one collected row and sets position 1. A match found while the
     * position is still 0 wins, and the position stays 0 without a match.
     */
    private void handleGetJwarVideoData(String isbn,String page,String videoName, String content) throws Exception {
        JSONArray videoList = new JSONArray(content);
        current_position = 0;
        List<HashMap<String, String>> selectItemList = new ArrayList<>();
        String videoFileName = "";
        for(int i=0;i<videoList.length();i++){
            org.json.JSONObject object = videoList.getJSONObject(i);
            HashMap<String, String> map = new HashMap<>();
            object.optString("pageNum");
            String fileName = object.optString("fileName");
            String name = object.optString("name");
            if(current_position == 0 && videoName != null && videoName.equals(name)){
                current_position = selectItemList.size();
            }
            if(!videoFileName.equals(fileName)) {
                videoFileName = fileName;
                map.put("", object.optString(""));
                map.put("typeStr", "");
                map.put("fileName", name);
                String dataUrl = null;
                try {
                    dataUrl = CommonUtil.decryptUrl(object.optString("dataUrl"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("", " videoName:" + videoFileName + " VideoUrl:" + dataUrl);
                map.put("videoUrl", dataUrl);
                map.put("filePath", dataUrl);
                int duration = 0;
                try {
                    duration = object.optInt("duration");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                map.put("duration", String.valueOf(duration));
                String filesize = object.optString("fileSize");
                map.put("fileSize", filesize);
                selectItemList.add(map);
            }
        }
        // The book keyword is the first fileName's prefix before its title, "BookTitle01" with
        // title "Title" giving "Book"; when the title is not found no details are fetched.
        if(videoList.length()>0) {
            org.json.JSONObject firstObject = videoList.optJSONObject(0);
            String keyword = firstObject.optString("title");
            String fileName = firstObject.optString("fileName");
            int limit = fileName.indexOf(keyword);
            if (limit >= 0) {
                String substring = fileName.substring(0,limit);
                Log.d(""," keyword:"+substring);
                getBookDetail(substring);
            }
        }
        mAdaper.setBookIsbn(isbn);
        mAdaper.setPage(page);
        mAdaper.setJdfVideoName(videoName);
        mAdaper.updateData(selectItemList);
        mAdaper.setItemChecked(current_position, true);
        mAdaper.setSubPath(subPath);
        Log.d("", " current_position 5: " + current_position);
        mAdaper.notifyDataSetChanged();
        play_next_video();
    }

    /**
     * Same cache-or-fetch pattern for the book details matching keyword; the list is read from
     * data.list or the data array.
     */
    private void getBookDetail(String keyword){
        String cmsUrl = Constant.PLATFORM_URL_HEADER;
        String url = cmsUrl+ "/api/jxwdownload/filebook2?a=16&needReturnStr=true&keyword="+keyword;

        Log.d("","getBookDetail url="+url);
        final String fileName = url.replace("/","")+".json";
        String jsonfile = CacheUtil.readJsonfile(mContext, fileName);
        if(!WIFI_Listener.network(mContext) && !TextUtils.isEmpty(jsonfile)) {
            try {
                handleGetBookDetail(keyword,jsonfile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            OkHttpUtils.get()
                    .url(url)
                    .addHeader("token",DemoApplication.getInstance().mToken)
                    .build()
                    .connTimeOut(15000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            String align = "";
                            Log.e(align, "getBookDetail onError e:" + e);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            String align = "";
                            Log.e(align, "getBookDetail response:" + response);
                            try {
                                org.json.JSONObject object = new org.json.JSONObject(response);
                                String msg = object.optString("msg");
                                if ("".equals(msg)) {
                                    JSONArray content;
                                    try{
                                        org.json.JSONObject data = object.getJSONObject("data");
                                        content = data.getJSONArray("list");
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        content = object.getJSONArray("data");
                                    }

                                    try {
                                        org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                                        String msg1 = jsonObject.optString("msg");
                                        if ("".equals(msg1)) {
                                            handleGetBookDetail(keyword, content.toString());
                                            CacheUtil.saveJsonfile(mContext, fileName, content.toString());
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Fills the summary tab from the first book: name, intro, and the lesson count taken from the
     * current playlist size. Teacher arrays are parsed as in initDatas, except every photo URL is
     * decrypted here.
     */
    void handleGetBookDetail(String keyword, String bookInfos) throws Exception {
        JSONArray bookInfoList = new JSONArray(bookInfos);
        List<HashMap<String, String>> selectItemList = new ArrayList<>();
        org.json.JSONObject firstObject = bookInfoList.optJSONObject(0);
        String name = firstObject.optString("name");
        String intro = firstObject.optString("intro");
        int size = mAdaper.getDataSet().size();
        ((TextView)findViewById(R.id.tv_lesson_count)).setText(""+size+Constant.LESSON_COUNT);
        ((TextView)findViewById(R.id.tv_title_0)).setText(name.replace("",""));
        ((TextView)findViewById(R.id.tv_summary_0)).setText(intro);
        String teacherName = firstObject.optString("teacherName");
        String teacherIntro = firstObject.optString("teacherIntro");
        String teacherTag = firstObject.optString("teacherTag");
        String teacherPhotoUrl = firstObject.optString("teacherPhotoUrl");
        LinearLayout ll_summary_1 = (LinearLayout) findViewById(R.id.ll_summary_1);
        ll_summary_1.removeAllViews();
        if(!TextUtils.isEmpty(teacherName) && !TextUtils.isEmpty(teacherIntro)) {
            findViewById(R.id.rb_summary_item_1).setVisibility(View.VISIBLE);
            try {
                JSONArray name_s = new JSONArray(teacherName);
                JSONArray intro_s = new JSONArray(teacherIntro);
                JSONArray tags_s = new JSONArray(teacherTag);
                JSONArray urls_s = new JSONArray(teacherPhotoUrl);
                for (int i = 0; i < name_s.length(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.teacher_style, null);
                    ((TextView) view.findViewById(R.id.tv_teacher_name)).setText(name_s.optString(i));
                    ((TextView) view.findViewById(R.id.tv_teacher_tag)).setText(tags_s.optString(i));
                    ((TextView) view.findViewById(R.id.tv_teacher_intro)).setText(intro_s.optString(i));
                    ImageView iv_teacher = (ImageView) view.findViewById(R.id.iv_teacher);
                    try {
                        String url = CommonUtil.decryptUrl(urls_s.optString(i));
                        String filePath = mContext.getFilesDir().getAbsolutePath() + "/" + name_s.optString(i) + tags_s.optString(i) + ".png";
                        boolean inFilesDir = isInFilesDir(filePath);
                        if(inFilesDir && new File(filePath).exists()){
                            Glide.with(mContext).load(new File(filePath)).into(iv_teacher);
                        }else {
                            Glide.with(mContext).load(url).into(iv_teacher);
                            if (inFilesDir) {
                                CacheUtil.saveImamge(mContext,url,filePath);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ll_summary_1.addView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            findViewById(R.id.rb_summary_item_1).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the playlist from the videoList JSON array of name/url/duration objects and appends
     * one extra entry when content is set. An index past the list, or on that extra entry, falls
     * back to 0: with 3 videos plus content, index 3 or 5 both become 0.
     */
    void search_video(){
        List<HashMap<String, String>> selectItemList = new ArrayList<>();
        try {
            JSONArray videoArray = new JSONArray(videoList);
            for (int i = 0; i < videoArray.length(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("", String.valueOf(i));
                map.put("typeStr", mContext.getString(R.string.zhuantishiping));
                map.put("fileName", videoArray.optJSONObject(i).optString("name"));
                map.put("filePath", videoArray.optJSONObject(i).optString("url"));
                map.put("duration", videoArray.optJSONObject(i).optString("duration"));
                selectItemList.add(map);
            }
            if(!TextUtils.isEmpty(content)) {
                Log.d("", "content:" + content);
                HashMap<String, String> map = new HashMap<>();
                map.put("typeStr", mContext.getString(R.string.zhuantishiping));
                map.put("fileName", "");
                selectItemList.add(map);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(current_position >= selectItemList.size()){
            current_position = 0;
        }else if(current_position >= selectItemList.size()-1 && !TextUtils.isEmpty(content)){
            current_position = 0;
        }
        mAdaper.updateData(selectItemList);
        mAdaper.setItemChecked(current_position, true);
        mAdaper.notifyDataSetChanged();
        if(selectItemList.size()>0)play_next_video();
    }

    void showAudioBg() {
        rl_audio.setVisibility(View.VISIBLE);
    }

    void hideAudioBg() {
        rl_audio.setVisibility(View.GONE);
    }

    /**
     * The first call loads the cover into the rotating view and builds a linear repeating
     * animation; later calls restart that same animation. Without a localImagePath nothing
     * rotates.
     */
    void startAudioRotate() {
        if (localImagePath != null) {
            if (operatingAnim == null) {
                Glide.with(mContext).load(localImagePath).into(iv_rotate);
                operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotaterepeat);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                iv_rotate.startAnimation(operatingAnim);
            } else {
                iv_rotate.startAnimation(operatingAnim);
            }
        }
    }

    void stopAudioRotate() {
        iv_rotate.clearAnimation();
    }

    /**
     * Returns true only when both storage permissions are granted. Otherwise it starts a request
     * on Android 6.0+ and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    private boolean requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_CODE);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are checked only when every requested permission has one; the first denial shows
        // the settings dialog and a toast.
        if (requestCode == PERMISSIONS_CODE && grantResults.length == PERMISSIONS.length) {
            for (int result : grantResults) {
                Log.e("", "result=" + result);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    showDialog();
                    Toast.makeText(this, "", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
    }

    /**
     * A dialog that cannot be dismissed by tapping outside; only its buttons close it, and the
     * positive one opens the app settings.
     */
    private void showDialog() {
        new AlertDialog.Builder(mContext)
                .setMessage("下载视频需要读写存储空间权限，是否去设置？")
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goToAppSetting();
                    }
                })
                .setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, RESUIL_PERMISSIONS_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides both speed switches when the certification contains "_disSpeed" or the custom ISBN
     * matches. && binds tighter than ||, so the ISBN test alone is enough.
     */
    private void removeSpeed() {
        if (!TextUtils.isEmpty(mPlatformSignature.getCertification())
                && mPlatformSignature.getCertification().contains("_disSpeed")
                || "".equals(mPlatformSignature.getCustomIsbn())) {
            findViewById(R.id.rl_speed_switch).setVisibility(View.GONE);
            findViewById(R.id.rl_speed_switch_full).setVisibility(View.GONE);
        }
    }

    /**
     * The fullscreen spinner shows only while fullscreen, buffering and not playing; otherwise the
     * fullscreen play button shows whenever playback is paused.
     */
    private void setFullScreenLoading() {
        Log.e("", "curent_playbackState=" + curent_playbackState);
        if (isFullscreen && curent_playbackState == Player.STATE_BUFFERING && !mAdaper.isPlaying()) {
            rl_loadding_full.setVisibility(View.VISIBLE);
            iv_play_full.setVisibility(View.GONE);
        } else {
            rl_loadding_full.setVisibility(View.GONE);
            iv_play_full.setVisibility(mAdaper.isPlaying() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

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

    /**
     * Linear layout manager for the normal playlist that absorbs layout errors and steers D-pad
     * focus.
     */
    public static class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {
        public RecyclerViewNoBugLinearLayoutManager(Context context) {
            super(context);
        }

        public RecyclerViewNoBugLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public RecyclerViewNoBugLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * An IndexOutOfBoundsException from the base layout pass is logged and swallowed, and that
         * pass stays incomplete.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        /**
         * For D-pad up and down it computes the target row. A target outside the list returns the
         * focused view, so focus stays at the edge. A target below the last visible row is
         * scrolled into view first. With 10 rows, DOWN from row 9 gives 10 and focus stays. Other
         * directions leave the row unchanged and fall through to super.
         */
        @Override
        public View onInterceptFocusSearch(View focused, int direction) {
            int count = getItemCount();
            int fromPos = getPosition(focused);
            int lastVisibleItemPos = findLastVisibleItemPosition();
            if (direction == View.FOCUS_UP) {
                fromPos--;
            } else if (direction == View.FOCUS_DOWN) {
                fromPos++;
            }
            Log.i("", "onInterceptFocusSearch , fromPos = " + fromPos + " , count = " + count + " , lastVisibleItemPos = " + lastVisibleItemPos);
            if (fromPos >= 0 && fromPos < count) {
                // Scroll the next item into view before the focus moves to it
                if (fromPos > lastVisibleItemPos) {
                    scrollToPosition(fromPos);
                }
                return super.onInterceptFocusSearch(focused, direction);
            }
            return focused;
        }
    }
}
