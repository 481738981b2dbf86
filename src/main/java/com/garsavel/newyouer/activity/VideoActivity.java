/*
 * Plays one video or audio item full screen with ExoPlayer, taking either a local file path or an
 * http/https URL from the "path" intent extra. onCreate builds the player and seeks it to a saved
 * position, and onResume prepares the source through playVideo. The playback position is stored in
 * SharedPreferences under the last path segment of the URL: it is saved in onPause, read in
 * initializePlayer and removed when playback ends, and the activity then relaunches itself for the
 * next entry in DownloaderManager's downloaded list. Player errors and connectivity changes retry
 * by starting a media service and preparing the source again. Drags on the screen change volume,
 * window brightness or the playback position, while the system bars are kept hidden in sticky
 * immersive mode.
 */
package com.garsavel.newyouer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.newyouer.video.DownloaderManager;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.util.ToastUtil;

import java.io.File;
import java.net.URLDecoder;

/**
 * Player.EventListener lets ExoPlayer state changes drive the loading spinner, the saved-position
 * cleanup and the advance to the next file. The audio focus listener is what requestAudioFocus in
 * onCreate takes.
 */
public class VideoActivity extends Activity implements Player.EventListener, AudioManager.OnAudioFocusChangeListener {

    private PlayerView urlView;
    SimpleExoPlayer player;
    String url;
    /**
     * Drag origin in view pixels, recorded on the first ACTION_MOVE after a down rather than on
     * ACTION_DOWN, and read by both the move and the up handling.
     */
    private double startX, startY;
    View showPlayerLoading;
    ImageView iv_rotate;
    Animation operatingAnim;
    TextView video_title;
    RelativeLayout ib_back;
    RelativeLayout rl_audio;
    /**
     * Widths in pixels: half of screenWidth is the horizontal drag that maps to the whole
     * duration, and its midpoint splits volume drags from brightness drags.
     */
    private int screenWidth;
    private int currentVolume;
    private int maxVolume;
    /**
     * Brightness on the 0..255 scale, captured at the start of each drag so that every move
     * applies its delta to the same base.
     */
    private int currentBrightness;
    private int screenHeight;
    String localImagePath;
    RelativeLayout rl_video_menu_in_player;

    /**
     * Minimum drag in pixels, 20, before a vertical drag changes volume or brightness or a
     * horizontal drag shows a seek preview.
     */
    static final int OFFSET = 20;
    /**
     * Integer brightness scale; setBrightness divides by 255 to get the window's 0..1 value.
     */
    static final int maxBriggness = 255;

    /**
     * Index of the current item in DownloaderManager's downloaded list; it defaults to 0 and is
     * incremented when playback ends, to pick the next file.
     */
    private int current_position = 0;

    /**
     * Shorter screen side in pixels; a vertical drag of this length changes the volume by the
     * whole of maxVolume, or the brightness by 255.
     */
    private double touchRange;
    /**
     * totalTime is the media duration in milliseconds. It is captured on the first STATE_READY,
     * reset to 0 in onNewIntent, and used to scale and clamp seeks.
     */
    private long unitLength, totalTime;
    RelativeLayout time_bg;
    TextView tv_player_time;
    ProgressBar progressbar_time;
    String fileTitle;

    SharedPreferences sp;

    Handler handler;
    boolean startNoNetwork = false;
    /**
     * Retries made after player errors. onPlayerError caps it at 2, and it returns to 0 on a new
     * intent or when connectivity comes back after a failure.
     */
    int errorTimes;
    Context mContext;
    private GestureDetector mGestureDetector;

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

    }

    /**
     * Hides the status and navigation bars with sticky immersive flags and lays content out under
     * them. The system clears these flags when the bars are revealed, so several listeners call
     * this again.
     */
    @SuppressLint("NewApi")
    private void restoreTransparentBars() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    /**
     * Main-thread handler and runnable that reapply the immersive flags 500 ms after
     * restoreTranslucentBarsDelayed.
     */
    private Handler mRestoreImmersiveModeHandler = new Handler();
    private Runnable restoreImmersiveModeRunnable = new Runnable() {
        @Override
        public void run() {
            restoreTransparentBars();
        }
    };

    /**
     * Watches connectivity broadcasts; only a connected active network can restart playback, and
     * only after a failure has been recorded.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

                ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Log.d("dz", "CONNECTIVITY_ACTION");
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null) {
                    if (activeNetInfo.isConnected()) {
                        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            Log.d("dz", "当前WiFi连接可用 ");
                        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            Log.d("dz", "当前移动网络连接可用 ");
                        }
                        Log.d("dz", "errorTimes:" + errorTimes);
                        // Retries once per reconnect: after a player error, or when startNoNetwork
                        // is set, it starts the media service and prepares again, then clears both
                        // flags so later broadcasts don't reprepare a working player.
                        if (errorTimes >= 1 || startNoNetwork) {
                            startMediaService();
                            playVideo();
                            errorTimes = 0;
                            startNoNetwork = false;
                        }
                    } else {
                        Log.d("dz", "当前没有网络连接，请确保你已经打开网络 ");
                    }
                } else {
                    Log.d("dz", "当前没有网络连接，请确保你已经打开网络 ");
                }
            }
        }
    };

    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        mContext = this;
        // Bound to the main looper so the view changes run on the UI thread. Message 1 hides the
        // back button and the title, and onResume shows them again; onDestroy removes any pending
        // messages.
        handler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {      //cancel_all
                    ib_back.setVisibility(View.INVISIBLE);
                    video_title.setVisibility(View.INVISIBLE);
                }
            }
        };
        final View decorView = window.getDecorView();
        // Reapplies the hidden-bar flags whenever the system UI visibility changes, for example
        // after a swipe shows the bars.
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        restoreTransparentBars();
                    }
                });
        decorView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                restoreTransparentBars();
            }
        });
        // On API 21 and up the translucent flags are cleared and the window draws its own bar
        // backgrounds with a transparent status bar. Both branches keep the screen on during
        // playback.
        if (Build.VERSION.SDK_INT >= 21) {

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.setStatusBarColor(Color.TRANSPARENT);

        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_video);
        findViewById(R.id.rl_speed_switch).setVisibility(View.INVISIBLE);
        errorTimes = 0;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // For a 1080x1920 screen touchRange is 1080, so volume and brightness drags scale the same
        // way in portrait and landscape.
        touchRange = Math.min(screenHeight, screenWidth);

        // maxVolume is the upper clamp for volume drags, and transient focus is requested on the
        // music stream that updateVoice changes.
        audioManager = (AudioManager) getSystemService(VideoActivity.AUDIO_SERVICE);
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        urlView = (PlayerView) findViewById(R.id.ijkPlayer);
        showPlayerLoading = findViewById(R.id.progressBar1);
        showPlayerLoading.setVisibility(View.VISIBLE);
        sp = getSharedPreferences("mstk", Context.MODE_PRIVATE);
        // The path may be a local file path or an http/https URL; playVideo picks the source type
        // from its prefix.
        url = getIntent().getStringExtra("path");
        current_position = getIntent().getIntExtra("current_position", 0);
        Log.e("zzj", " url=" + url);
        tv_player_time = (TextView) findViewById(R.id.tv_player_time);
        progressbar_time = (ProgressBar) findViewById(R.id.progressbar_time);
        time_bg = (RelativeLayout) findViewById(R.id.time_bg);
        video_title = (TextView) findViewById(R.id.title_in_player);
        rl_audio = (RelativeLayout) findViewById(R.id.rl_audio);
        iv_rotate = (ImageView) findViewById(R.id.iv_rotate);
        ib_back = (RelativeLayout) findViewById(R.id.rl_back_in_player);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // One player per activity instance, reused for new intents and released in onDestroy.
        player = ExoPlayerFactory.newSimpleInstance(
                new DefaultRenderersFactory(this), new DefaultTrackSelector(), new DefaultLoadControl());
        initializePlayer();


        mGestureDetector = new GestureDetector(this, new MyGestureListener());

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered for the activity's lifetime and unregistered in onDestroy.
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Reads the saved position under the substring from the last "/" (slash included):
     * "/a/b/clip.mp4" gives the key "/clip.mp4", so files with the same name in different folders
     * share a position. Any exception, such as a null url, leaves the seek at 0. The seek happens
     * before any source is prepared, and playVideo prepares with resetPosition false so this
     * position is kept.
     */
    private void initializePlayer() {
        long seekpos = 0;
        try {
            seekpos = sp.getLong(url.substring(url.lastIndexOf("/")), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.addListener(this);
        urlView.setPlayer(player);
        player.setPlayWhenReady(true);
        player.seekTo(seekpos);
    }

    /**
     * Used only for http/https URIs: a DefaultDataSourceFactory with a user agent from
     * Util.getUserAgent feeds an extractor-based progressive source.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this, Util.getUserAgent(this,
                        "com.google.android.exoplayer2"), bandwidthMeter);

        MediaSource videoSource =
                new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        return videoSource;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        url = intent.getStringExtra("path");
        errorTimes = 0;
        // the new media has its own duration
        totalTime = 0;
        initializePlayer();
    }

    /**
     * Saves the position only while it is before the end, so a finished item doesn't resume at its
     * end. stop() drops the prepared source, which is why onResume prepares again.
     */
    protected void onPause() {
        super.onPause();
        if (player.getCurrentPosition() < player.getDuration())
            sp.edit().putLong(url.substring(url.lastIndexOf("/")), player.getCurrentPosition()).apply();
        player.stop();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * The listener is removed before release so no player callbacks arrive afterwards; pending
     * handler messages and the receiver go with the activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        audioManager.abandonAudioFocus(this);
        player.removeListener(this);
        player.release();
        handler.removeCallbacksAndMessages(null);

        unregisterReceiver(networkReceiver);
    }

    /**
     * Focus changes are ignored, so playback isn't paused when another app takes audio focus.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Without a "fileName" extra the title is derived from the url: it is decoded three times to
     * undo nested percent-encoding, and the last path segment is cut at the first ".mp4", ".MSKT"
     * and "_ISBN". For example "dir%2FLesson%201_ISBN12.mp4" gives "dir/Lesson 1_ISBN12.mp4", then
     * "Lesson 1_ISBN12", then "Lesson 1". A decoding exception leaves fileTitle as it was.
     */
    @Override
    public void onResume() {
        super.onResume();
        restoreTranslucentBarsDelayed();
        fileTitle = getIntent().getStringExtra("fileName");
        if (TextUtils.isEmpty(fileTitle)) {
            try {
                String strArray = URLDecoder.decode(URLDecoder.decode(url, "utf-8"), "utf-8");
                Log.e("zzj", " strArray=" + strArray);
                fileTitle = URLDecoder.decode(strArray, "utf-8");
                String[] fileArray = fileTitle.split("/");
                fileTitle = fileArray[fileArray.length - 1];
                if (fileTitle.contains(".mp4")) {
                    fileTitle = fileTitle.substring(0, fileTitle.indexOf(".mp4"));
                }
                if (fileTitle.contains(".MSKT")) {
                    fileTitle = fileTitle.substring(0, fileTitle.indexOf(".MSKT"));
                }
                if (fileTitle.contains("_ISBN")) {
                    fileTitle = fileTitle.substring(0, fileTitle.indexOf("_ISBN"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("zzj", " fileTitle=" + fileTitle);
        video_title.setText(ImageVideoUtil.getSimpleFileName(fileTitle));
        VideoActivity.setTextMarquee(video_title);
        // Playback is prepared on every resume because onPause stopped the player.
        playVideo();
        // Shows the back button and title again in case handler message 1 hid them.
        ib_back.setVisibility(View.VISIBLE);
        video_title.setVisibility(View.VISIBLE);
    }

    // Called whenever the window's focus changes
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        restoreTranslucentBarsDelayed();
    }

    /**
     * Applies the flags at once and again 500 ms later.
     */
    public void restoreTranslucentBarsDelayed() {
        restoreTransparentBars();
        mRestoreImmersiveModeHandler.postDelayed(restoreImmersiveModeRunnable, 500);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        Logger.getLogger().e("onTimelineChanged reason=" + reason);
        Log.d("dz", "onTimelineChanged");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.d("dz", "onTracksChanged");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Logger.getLogger().e("onLoadingChanged isLoading=" + isLoading);
        Log.d("dz", "onTracksChanged");
    }

    /**
     * ENDED drops the saved position so the item next starts from 0, then advances. With
     * current_position 2 and 5 downloads, 2 < 4, so the item at index 3 is launched; at index 4 a
     * toast reports the end instead. Encrypted files are passed as the URL from getEncodeUrl.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        Logger.getLogger().e("onPlayerStateChanged playbackState=" + playbackState);

        if (playbackState == Player.STATE_ENDED) {
            sp.edit().remove(url.substring(url.lastIndexOf("/"))).apply();
            if (!TextUtils.isEmpty(url) && url.contains(".mp3"))
                stopAudioRotate();
            if (current_position < DownloaderManager.getInstance().getDownloadCounts() - 1) {
                current_position++;
                String filePath = DownloaderManager.getInstance().getFileDownloadedModelByPostion(current_position).getPath();
                Intent intent = new Intent();
                intent.setClassName("com.garsavel.newyouer.video", "com.garsavel.newyouer.activity.VideoActivity");
                if (ImageVideoUtil.isEncryptedFile(filePath))
                    intent.putExtra("path", ImageVideoUtil.getEncodeUrl(filePath));
                else
                    intent.putExtra("path", filePath);
                mContext.startActivity(intent);

            } else {
                showPlayerLoading.setVisibility(View.GONE);
                ToastUtil.showTextToas(mContext, "已经播放完最后一条视频了");
            }
        } else if (playbackState == Player.STATE_READY) {
            // Duration is read once per item, since totalTime is only refilled while it is 0.
            showPlayerLoading.setVisibility(View.GONE);
            //获取视频总长度
            if (totalTime == 0) {
                totalTime = player.getDuration();
                long unit = screenWidth;
                Log.e("dz1", "总时长是:" + totalTime + "--" + unit + "--" + unitLength);
            }
            // For mp3 URLs a cover path under the app's files directory is built from the URL part
            // between a fixed directory name and the last "/". If that name is absent, substring
            // throws and the catch skips starting or stopping the rotation for this event. The
            // cover spins only while playWhenReady is true.
            if (!TextUtils.isEmpty(url) && url.contains(".mp3")) {
                try {
                    int index = url.lastIndexOf("/");
                    localImagePath = url.substring(url.indexOf("专区数据"), index);
                    localImagePath = mContext.getFilesDir().getAbsolutePath() + "/" + ImageVideoUtil.getSimpleFileName(localImagePath) + ".png";
                    Log.d("dz", "localImagePath:" + localImagePath);
                    if (!playWhenReady)
                        stopAudioRotate();
                    else
                        startAudioRotate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (playbackState == Player.STATE_BUFFERING) {
            // The spinner shows during buffering and hides again on READY or at the end of the
            // list.
            showPlayerLoading.setVisibility(View.VISIBLE);
        }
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
        Log.d("dz", "onRepeatModeChanged");
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.d("dz", "onShuffleModeEnabledChanged");
    }

    /**
     * Retries up to twice: errorTimes goes 0 to 1 and 1 to 2, each time with a new prepare, and at
     * 2 further errors are only logged until a reconnect or a new intent resets the count.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d("dz", "onPlayerError");
        error.printStackTrace();
        Logger.getLogger().e("onPlayerError error=" + error + ",errorTimes=" + errorTimes);

        if (errorTimes < 2) {
            errorTimes++;
            startMediaService();
            playVideo();
        }
    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Starts a service in this app package by explicit class name before a retry; start failures
     * are swallowed so the re-prepare still runs.
     */
    private void startMediaService() {
        Intent i2 = new Intent();
        i2.setClassName("com.garsavel.newyouer.video", "com.garsavel.system.mediaserver.JhtMediaService");
        try {
            startService(i2);
        } catch (Exception e) {
        }
    }

    /**
     * Toggles the audio background for mp3 URLs. Only "http:" and "https:" prefixes go over the
     * network; anything else is opened as a local File. prepare(source, false, false) keeps the
     * current position and state, so the seek from initializePlayer takes effect.
     */
    private void playVideo() {

        if (!TextUtils.isEmpty(url) && url.contains(".mp3")) {
            showAudioBg();
        } else {
            hideAudioBg();
        }
        if (url.startsWith("http:") || url.startsWith("https:")) {
            MediaSource mediaSource = buildMediaSource(Uri.parse(url));
            player.prepare(mediaSource, false, false);
            player.setPlayWhenReady(true);
        } else {
            DefaultDataSourceFactory factory = new DefaultDataSourceFactory(mContext, "jxw_codec");
            ExtractorMediaSource extractorMediaSource = new ExtractorMediaSource.Factory(factory)
                    .createMediaSource(Uri.fromFile(new File(url)));
            player.prepare(extractorMediaSource, false, false);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * A null positive text hides the confirm button. Cancel closes the activity; confirm retries
     * the same way as onPlayerError.
     */
    private void alertDialog(String message, String text_positive, String text_negative) {
        final Dialog dlg = new Dialog(this, R.style.Theme_dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.login_msg, null);
        TextView text_msg = (TextView) view.findViewById(R.id.dialog_Msg);
        text_msg.setText(message);
        Button button_confirm = (Button) view.findViewById(R.id.msg_sure);
        Button button_cancel = (Button) view.findViewById(R.id.msg_cancel);
        if (text_positive == null)
            button_confirm.setVisibility(View.GONE);
        else
            button_confirm.setText(text_positive);

        button_cancel.setText(text_negative);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();
                finish();
            }
        });
        button_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();
                startMediaService();
                playVideo();
            }
        });
        dlg.setContentView(view);
        dlg.show();
    }

    /**
     * While down is true, the next ACTION_MOVE records the drag origin and the base volume and
     * brightness; ACTION_UP sets it back to true.
     */
    private boolean down = true, update = false;

    /**
     * ACTION_DOWN only logs. The first move fixes the origin and the direction, vertical moves
     * change volume or brightness as they go, horizontal moves only preview a target time, and
     * ACTION_UP commits that seek.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        Logger.getLogger().e("event: " + event.getAction());
        int event_x = 0;
        int event_y = 0;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event_x = (int) event.getX();
                event_y = (int) event.getY();
                Log.e("dz", "down_x:" + event_x + " down_y:" + event_y);
                Log.d("dz", "getRawX=" + (int) event.getRawX() + "getRawY=" + (int) event.getRawY() + "\n");
                break;
            case MotionEvent.ACTION_UP:

                event_x = (int) event.getX();
                event_y = (int) event.getY();
                Log.e("dz", "up_x:" + event_x + " up_y:" + event_y);
                // Here the distances are end point minus origin, so a drag to the right is
                // positive and seeks forward.
                double distanceX = event_x - startX;
                double distanceY = event_y - startY;
                if (slide_type == LEFT_RIGHT && Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > OFFSET) {

                    // Half the screen width equals the whole duration. With screenWidth 1080,
                    // totalTime 600000 ms and a 270 px drag to the right, 270*600000/540 = 300000
                    // ms is added to the current position.
                    long moveTime = player.getCurrentPosition() + (long) distanceX * totalTime / (screenWidth / 2);

                    // The target is clamped to [0, totalTime], so the following check always
                    // passes.
                    if (moveTime < 0) {
                        moveTime = 0;
                    }
                    if (moveTime > totalTime) {
                        moveTime = totalTime;
                    }
                    Log.e("dz", "currentLength:" + moveTime);
                    if (moveTime >= 0 && moveTime <= totalTime) {

                        player.seekTo(moveTime);
                        time_bg.setVisibility(View.INVISIBLE);
                    }
                }

                down = true;
                // Clearing the direction lets the next drag choose again.
                slide_type = NONE_TYPE;
                break;
            case MotionEvent.ACTION_MOVE:

                int X = (int) event.getX();
                int Y = (int) event.getY();
                Log.d("dz", "getX=" + X + "getY=" + Y + "\n"
                        + "getRawX=" + (int) event.getRawX() + "getRawY=" + (int) event.getRawY() + "\n");
                Log.e("dz", "move_x:" + X + " move_y:" + Y);
                if (down) {
                    startX = event.getX();
                    startY = event.getY();
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//返回当前值
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // A negative window brightness means the system default, treated as 0.8, which
                    // gives 204 on the 255 scale.
                    currentBrightness = (int) ((lp.screenBrightness < 0 ? 0.8f : lp.screenBrightness) * maxBriggness);

                    Log.e("dz", "currentBrightness:" + currentBrightness + " maxBriggness:" + maxBriggness +
                            " lp.screenBrightness:" + lp.screenBrightness);
                    Logger.getLogger().e("startX: " + startX+",screenWidth="+screenWidth);
                }
                Log.e("dz", "startX:" + startX + " startY:" + startY);

                down = false;
                // These distances are origin minus current point, the reverse of ACTION_UP:
                // dragging up makes distanceY positive and raises the level, and distanceX is only
                // used for the threshold and the direction lock.
                distanceY = startY - event.getY();
                distanceX = startX - event.getX();

                Log.e("dz", "moveX:" + event.getX() + "moveY:" + event.getY() +
                        "distanceX:" + distanceX + " distanceY:" + distanceY);

                // The direction is fixed by the first move where the two distances differ; on a
                // tie it stays NONE_TYPE and the next move decides.
                if (slide_type == NONE_TYPE) {
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        slide_type = LEFT_RIGHT;
                    } else if (Math.abs(distanceX) < Math.abs(distanceY)) {
                        slide_type = UP_DOWN;
                    }
                }

                if (slide_type == UP_DOWN && (distanceY > OFFSET || distanceY < -OFFSET)) {
                    // The right half controls volume. With touchRange 1080 and maxVolume 15, a 216
                    // px upward drag gives floor(0.2*15) = +3. floor rounds downward drags away
                    // from zero, so 100 px down gives floor(-1.39) = -2.
                    if (startX > (screenWidth / 2)) {
                        int delta = (int) Math.floor((distanceY / touchRange) * maxVolume);
                        int value = currentVolume + delta;
                        value = Math.min(maxVolume, Math.max(0, value));
                        updateVoice(value);
                    } else {
                        // The left half controls brightness. A 216 px upward drag with touchRange
                        // 1080 gives floor(0.2*255) = 51, so 204 becomes 255 after clamping.
                        int delta = (int) Math.floor((distanceY / touchRange) * maxBriggness);
                        Log.e("dz", "distanceY:" + distanceY + " touchRange:" + touchRange + " delta:" + delta);
                        int value = currentBrightness + delta;
                        Log.e("dz", "currentBrightness:" + currentBrightness + " delta:" + delta);
                        value = Math.min(maxBriggness, Math.max(0, value));
                        setBrightness(value);
                    }
                } else if (slide_type == LEFT_RIGHT && (distanceX > (double) OFFSET || distanceX < -(double) OFFSET)) {

                    // horizontal offset from the start point, positive when moving right
                    double offsetX = event.getX() - startX;
                    double offsetY = event.getY() - startY;

                    // A second, 10 px threshold on the true offset from the origin, beside the
                    // OFFSET check above.
                    if (Math.abs(offsetX) > Math.abs(offsetY) && Math.abs(offsetX) > 10) {

                        long fastLength = unitLength * (int) (offsetX);
                        long currentLength = player.getCurrentPosition();
                        // Same formula as in ACTION_UP, so the preview shows the position that
                        // release will seek to.
                        currentLength = currentLength + (long) offsetX * totalTime / (screenWidth / 2);

                        if (currentLength < 0) {
                            currentLength = 0;
                        }
                        if (currentLength > totalTime) {
                            currentLength = totalTime;
                        }
                        Log.e("dz", "fastLength:" + fastLength + " currentLength:" + currentLength +
                                " getCurrentPosition():" + player.getCurrentPosition() + " getDuration():" + player.getDuration());

                        time_bg.setVisibility(View.VISIBLE);
                        // Milliseconds are rounded to the nearest second before formatting, so
                        // 1499 ms shows as 00:01 and 1500 ms as 00:02.
                        tv_player_time.setText(getHour((int) (currentLength / 1000f + 0.5f)) + '/'
                                + getHour((int) (totalTime / 1000f + 0.5f)));
                        // Skipped while the duration is still 0, which avoids a division by zero.
                        if (totalTime != 0)
                            progressbar_time.setProgress((int) (currentLength * 100 / totalTime));
                    }
                }

                break;

        }
        return super.onTouchEvent(event);

    }

    static final int MILLI_SECOND = 1000;
    static final int DELAY_TIME = 5000;

    private AudioManager audioManager;

    void showAudioBg() {
        rl_audio.setVisibility(View.VISIBLE);

    }

    void hideAudioBg() {
        rl_audio.setVisibility(View.GONE);
    }

    /**
     * Does nothing without a cover path. The first call loads the cover with Glide and builds a
     * repeating rotation with a linear interpolator for constant speed; later calls restart that
     * animation.
     */
    void startAudioRotate() {
        if (localImagePath != null) {
            if (operatingAnim == null) {
                // 使用ImageView显示动画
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

    /**
     * Nulling the animation makes the next start load the cover and build the animation again.
     */
    void stopAudioRotate() {
        iv_rotate.clearAnimation();
        operatingAnim = null;
    }

    private void updateVoice(int value) {

        // FLAG_SHOW_UI shows the system volume panel while dragging.
        if (audioManager != null)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    value,
                    AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 设置当前界面亮度，
     */
    public void setBrightness(float brightness) {

        // Maps 0..255 to the window's 0..1 brightness with a floor of 0.01, so 0 gives 0.01 and
        // 128 gives about 0.502, and the screen never goes fully dark.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 设置当前window亮度
        lp.screenBrightness = brightness / 255f;
        if (lp.screenBrightness > 1) {
            lp.screenBrightness = 1;
        } else if (lp.screenBrightness < 0.01) {
            lp.screenBrightness = (float) 0.01;
        }
        Logger.getLogger().e("screenBrightness: " + lp.screenBrightness);
        getWindow().setAttributes(lp);
    }

    /**
     * Drag direction states; NONE_TYPE means the direction hasn't been decided yet.
     */
    final int NONE_TYPE = -1;
    final int LEFT_RIGHT = 0;
    final int UP_DOWN = 1;
    int slide_type = NONE_TYPE;

    /**
     * 改变音量计算
     *
     * @param percent
     */
    private void onVolumeSlide(float percent) {

        // Adds percent of maxVolume to the current volume: 0.2 with maxVolume 15 adds 3, clamped
        // to [0, maxVolume].
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//返回当前值

        int index = (int) (percent * maxVolume) + currentVolume;
        if (index > maxVolume)
            index = maxVolume;
        else if (index < 0)
            index = 0;
        // 变更声音
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 改变亮度
     *
     * @param percent
     */
    private void onBrightnessSlide(float percent) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // 返回当前window亮度，如果为-1，即使用默认亮度，brightness的范围为0-1
        float brightness = lp.screenBrightness;
        // A default (negative) or zero brightness starts from 0.5; values in (0, 0.01) are raised
        // to 0.01. The percent is then added and the sum clamped to [0.01, 1].
        if (brightness <= 0.00f) {
            brightness = 0.50f;
        } else if (brightness < 0.01f) {
            brightness = 0.01f;
        }
        // 设置当前window亮度
        lp = getWindow().getAttributes();
        lp.screenBrightness = brightness + percent;
        if (lp.screenBrightness > 1) {
            lp.screenBrightness = 1;
        } else if (lp.screenBrightness < 0.01) {
            lp.screenBrightness = (float) 0.01;
        }
        getWindow().setAttributes(lp);

    }

    /**
     * 格式化时间为 HH:mm:ss
     *
     * @param time
     * @return
     */
    public static String getHour(int time) {
        // Takes whole seconds: 3725 gives "01:02:05", and 125 gives "02:05" because the hour field
        // is dropped when it is 0.
        int hh = time / 3600;
        int mm = (time % 3600) / 60;
        int ss = (time % 3600) % 60;
        if (hh == 0) {
            return String.format("%02d:%02d", mm, ss);
        }
        return String.format("%02d:%02d:%02d", hh, mm, ss);
    }

    public static void setTextMarquee(TextView tv) {
        if (tv != null) {
            // A marquee scrolls only when the view is single-line and selected, so all of these
            // are set together.
            tv.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));//设置跑马灯
            tv.setSingleLine(true);
            tv.setSelected(true);
            tv.setFocusable(true);
            tv.setFocusableInTouchMode(true);
        }
    }

    /**
     * 检测网络的可用性。
     *
     * @param context 上下文。
     * @return 如果有网络，则返回true，没有网络则返回false。
     */
    private static boolean network(Context context) {
        // Returns true only when an active network exists and is connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        NetworkInfo m = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info == null)
            return false;
        if (!info.isConnected())
            return false;
        return true;
    }


}
