/*
 * Shows a track list and playback controls for the music service and keeps them in step with it.
 * Playback commands leave as broadcasts with action MusicService.ACTION. Progress comes back
 * through a receiver listening for YouerMusicActivity.ACTION_UPDATE_DETAIL, which refreshes the
 * labels, the seek bar and the list. The play state lives in the static MusicService.isPlaying,
 * which the click handlers flip and then read back to draw the button. Tapping a story fetches its
 * track list over HTTP, hands it to the MusicService instance and then sends a play command; the
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.garsavel.newyouer.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jht.engine.platsign.PlatSignatureWrapper;
import com.garsavel.newyouer.adapter.MusicAdapter;
import com.garsavel.newyouer.entity.Music;
import com.garsavel.newyouer.entity.SpecialDir;
import com.garsavel.newyouer.service.MusicService;
import com.garsavel.newyouer.video.Constant;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.WIFI_Listener;
import com.garsavel.newyouer.video.YouerMusicActivity;
import com.garsavel.newyouer.video.YouerVideoPlayerActivity;
import com.garsavel.newyouer.video.util.CommonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouerMusicDetailActivity extends BaseActivity {

    private static final String TAG = "dz";

    private ArrayList<Music> list_music;
    private Context mContext;
    private List<SpecialDir> cateItemList = new ArrayList<>();
    private boolean lastrecord = false;
    private String tag;
    private TextView title;
    private String array;
    private String mainUnit;
    private String cate;
    private Button btn_pre;
    private Button btn_play_pause;
    private Button btn_next;
    private TextView tv_cur_time;
    private TextView tv_total_time;
    private SeekBar seekbar_music;
    /**
     * Set while the user drags the seek bar, so the receiver leaves the progress alone and status
     * broadcasts don't pull the thumb back mid-drag.
     */
    private boolean isSeekBarChanging = false;
    private RecyclerView recycler_view_music;
    private MusicAdapter adapter;
    private TextView tv_filename;
    private TextView tv_titlename;
    private ImageView iv_titlename;
    String iconUrl;
    String subPath;
    String url;

    /**
     * apk ISBN 号
     */
    public static String apkIsbn;
    /**
     * custom ISBN
     */
    public static String customIsbn;
    /**
     * icon path
     */
    public static String iconPath;
    /**
     * title name
     */
    public static String strTitle;
    /**
     * series name
     */
    public static String seris;
    // 最近一次滚动到的播放项
    private int currentPosition = -1;
    public int jsq;
    public int bianliang;
    public int count;
    private RelativeLayout rl_loading;
    public static boolean isOnline = false;
    private static final int FIRST_REQUEST = 0;
    private static final int SECOND_REQUEST = 1;
    private MusicService musicService;

    /**
     * onCreate fills this from MusicService.getInstance(), and getMusicList uses it when a
     * response arrives.
     */
    public void setMusicService(MusicService musicService) {
        this.musicService = musicService;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_music_detail);
        restoreTransparentBars();
        initPlatformSignature();
        // Views must exist before the receiver is registered on the next line, since onReceive
        // writes to them directly.
        initViews();
        initBroadcastReceiver();
        // The service that the music screen bound; story picks hand their list to it.
        setMusicService(MusicService.getInstance());

    }

    public static String NOTIFICATION_ACTION = "notification_action";
    public static String NOTIFICATION_BTN_STATE = "notification_btn_state";

    // 播放
    public static final int NOTIFICATION_PLAY = 0;
    // 下一曲
    public static final int NOTIFICATION_NEXT_MUSIC = 1;
    // 上一曲
    public static final int NOTIFICATION_PRE_MUSIC = 2;

    /**
     * Registers for both the notification and the detail-update actions, though onReceive acts
     * only on the detail-update one.
     */
    private void initBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NOTIFICATION_ACTION);
        intentFilter.addAction(YouerMusicActivity.ACTION_UPDATE_DETAIL);
        registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 只处理mediaplayer发过来的更新详情
            if (!intent.getAction().equals(NOTIFICATION_ACTION)
                    && intent.getAction().equals(YouerMusicActivity.ACTION_UPDATE_DETAIL)) {
                // Times arrive in milliseconds; missing extras fall back to 0 and false.
                String fileName = intent.getStringExtra("fileName");
                int curTime = intent.getIntExtra("cur_time", 0);
                int totalTime = intent.getIntExtra("total_time", 0);
                boolean isPlaying = intent.getBooleanExtra("isPlaying", false);
                Log.d(TAG, "fileName:" + fileName + " isPlaying:" + isPlaying);
                tv_filename.setText(fileName);
                tv_cur_time.setText(formatTime(curTime));
                tv_total_time.setText(formatTime(totalTime));
                btn_play_pause.setBackgroundResource(isPlaying ? R.drawable.zm_pause_selector : R.drawable.zm_play_selector);
                // The max is the track length in ms, so the progress and the later seek position
                // use the same unit.
                seekbar_music.setMax(totalTime);
                if (!isSeekBarChanging) {
                    seekbar_music.setProgress(curTime);
                }
                if (adapter != null) {
                    // position defaults to 0 when the extra is absent, so the first item is
                    // checked in that case.
                    int position = intent.getIntExtra("position", 0);
                    adapter.setItemChecked(position, true);
                    // set duration
                    adapter.setDuration(position, totalTime, curTime);
                    // Scrolls only when the playing item lies outside the range recorded at the
                    // last scroll-state change and was not the last one scrolled to. Example: with
                    // 0–5 visible, position 8 and currentPosition -1, it scrolls and sets
                    // currentPosition to 8, and later broadcasts for 8 skip the scroll. Both
                    // bounds start at 0, so before any scroll every position above 0 counts as off
                    // screen.
                    if ((position < firstItemPosition || position > lastItemPosition) && position != currentPosition) {
                        currentPosition = position;
                        recycler_view_music.scrollToPosition(position);
                    }
                    adapter.notifyDataSetChanged();
                }

            }
        }

    };
    private PlatSignatureWrapper mPlatformSignature = null;

    private void initPlatformSignature() {
        // Started here and released in onDestroy; the empty callback ignores verification errors.
        mPlatformSignature = new PlatSignatureWrapper(this);
        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
            @Override
            public void onError(boolean b) {

            }
        });
    }

    public void onResume() {
        super.onResume();
        // Checked on every resume, so the no-network dialog appears again each time the screen
        // returns while offline.
        if (!network()) {
            //无网时弹出提示框
            new WIFI_Listener(this).showYouerNoNetworkDialog();
        }
        // Reapplied on each resume so the bars are hidden again after returning from another
        // screen.
        restoreTransparentBars();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        if (mPlatformSignature != null) {
            mPlatformSignature.release();
        }
    }

    /**
     * 判断网络是否可用
     */
    private boolean network() {
        // 网络连接管理器
        ConnectivityManager manager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取活动的网络信息，也就是连接的网络
        NetworkInfo activeInfo = manager.getActiveNetworkInfo();
        // 获取具体某一类型的网络信息，TYPE_MOBILE：表示手机网络
        NetworkInfo networkInfo = manager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // getActiveNetworkInfo 当前正在连接的网络，如果没有连接的网络则为null
        if (activeInfo == null) {
            // Having no active network counts as offline; otherwise the result is the connected
            // state of the active network.
            return false;
        } else {
            // 判断是否有网络
            if (!activeInfo.isConnected()) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 根据播放状态更新播放和暂停按钮
     */
    private void updateNotificationBtnPlayOrPause() {
        // Reads the shared static flag; unlike updateBtnPlayOrPause, it leaves the adapter
        // untouched.
        if (MusicService.isPlaying) {
            btn_play_pause.setBackgroundResource(R.drawable.zm_pause_selector);
        } else {
            btn_play_pause.setBackgroundResource(R.drawable.zm_play_selector);
        }
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.title);
        btn_pre = (Button) findViewById(R.id.btn_pre);
        btn_play_pause = (Button) findViewById(R.id.btn_play_pause);
        btn_next = (Button) findViewById(R.id.btn_next);
        tv_cur_time = (TextView) findViewById(R.id.tv_cur_time);
        tv_total_time = (TextView) findViewById(R.id.tv_total_time);

        recycler_view_music = (RecyclerView) findViewById(R.id.recycler_view_music);
        // The scroll listener records visible positions only if this manager is a
        // LinearLayoutManager.
        YouerVideoPlayerActivity.RecyclerViewNoBugLinearLayoutManager manager = new YouerVideoPlayerActivity.RecyclerViewNoBugLinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_view_music.setLayoutManager(manager);
        recycler_view_music.addOnScrollListener(scrollListener);
        adapter = new MusicAdapter(this);
        recycler_view_music.setAdapter(adapter);
        iv_titlename = (ImageView) findViewById(R.id.iv_titlename);
        tv_filename = (TextView) findViewById(R.id.tv_filename);
        tv_titlename = (TextView) findViewById(R.id.tv_titlename);
        seekbar_music = (SeekBar) findViewById(R.id.seekbar_music);
        seekbar_music.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeekBarChanging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //用MusicService 控制seekbar
                seekMusic(seekBar.getProgress());
                // Cleared only after the seek is sent, so the next status broadcast may move the
                // thumb again.
                isSeekBarChanging = false;
            }
        });
        // Runs last because it fills the adapter and title views created above.
        initData();
    }

    private void initData() {
        try {
            // The cast expects the sender to have put an ArrayList<Music>; any failure is caught
            // below and skips the rest, so the title stays unset.
            list_music = (ArrayList<Music>) getIntent().getSerializableExtra("list");
            if (list_music != null) {
                adapter.updateData(list_music);
            }
            String titleName = getIntent().getStringExtra("titleName");
            title.setText(titleName);
            // Maps the title text to a header image through YouerMusicActivity.getTitleImgId.
            iv_titlename.setBackgroundResource(YouerMusicActivity.getTitleImgId(titleName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void exit(View v) {
        // When lastrecord is set, this opens MainActivity with mainUnit as StartArgs before
        // closing; otherwise it only closes this screen.
        if (lastrecord) {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("StartArgs", mainUnit);
            Log.i("exit1111", "exit");
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @SuppressLint("NewApi")
    private void restoreTransparentBars() {
        View decorView = getWindow().getDecorView();
        // The layout flags let content draw behind the bars and the hide flags remove them; sticky
        // immersion lets a swipe show the bars briefly before they hide again.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Every branch ends in updateBtnPlayOrPause, so after any tap, the back tap included, the
     * button and adapter show MusicService.isPlaying.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_pre:
                preMusic();
                // The flag is cleared after asking for the previous track, so the button shows
                // play until a status broadcast reports otherwise.
                MusicService.isPlaying = false;
                break;
            case R.id.btn_play_pause:
                // The flag is flipped locally before the command goes out, so the icon changes at
                // once without waiting for the service.
                if (MusicService.isPlaying) {
                    MusicService.isPlaying = false;
                    btn_play_pause.setBackgroundResource(R.drawable.zm_play_selector);
                } else {
                    MusicService.isPlaying = true;
                    btn_play_pause.setBackgroundResource(R.drawable.zm_pause_selector);
                }
                playMusic();
                break;
            case R.id.btn_next:
                nextMusic();
                MusicService.isPlaying = false;
                break;

        }
        updateBtnPlayOrPause();
    }


    private void updateBtnPlayOrPause() {
        Log.d(TAG, "MusicService.isPlaying" + MusicService.isPlaying);
        if (MusicService.isPlaying) {
            btn_play_pause.setBackgroundResource(R.drawable.zm_pause_selector);
        } else {
            btn_play_pause.setBackgroundResource(R.drawable.zm_play_selector);
        }
        // Keeps the adapter's play state in step with the button.
        adapter.setPlaying(MusicService.isPlaying);
    }

    String titltName;

    public void onClickStory(View v) {
        // The tapped view's tag gives the title name; a view without a tag makes toString throw a
        // NullPointerException.
        titltName = v.getTag().toString();
        getMusicList("绘本动画", "少儿", "有声经典", titltName);
    }


    /**
     * 获取音频列表
     */
    void getMusicList(final String resourceName, final String moduleName, final String unitName, final String titleName) {
        // limit=500 asks for up to 500 entries in one request, and the four names are appended as
        // given.
        String url = Constant.PLATFORM_URL_HEADER + "/api/jxwyouer/video/list?a=1&limit=500" +
                "&resourceName=" + resourceName +
                "&moduleName=" + moduleName +
                "&unitName=" + unitName +
                "&titleName=" + titleName;

        Log.d(TAG, "getVideoList url=" + url);
        // Sends the app token as a header and waits at most 15 s to connect; failures are only
        // logged.
        OkHttpUtils.get().url(url)
                .addHeader("token", DemoApplication.getInstance().mToken)
                .build()
                .connTimeOut(15000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "GET_VIDEO onError e:" + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "GET_VIDEO response:" + response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            String msg = jsonObject.optString("msg");
                            // Only a reply whose msg equals the success text is used; any other
                            // reply leaves the service's list unchanged.
                            if ("执行成功".equals(msg)) {
                                ArrayList<Music> list = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    Music music = new Music();
                                    // An entry is kept only when its decrypted URL is non-empty
                                    // and not the text "null", and its name is empty or lacks
                                    // ".bat". For example, "intro.bat" is dropped even with a
                                    // valid URL.
                                    String url = CommonUtil.decryptUrl(object.optString("videoUrl"));
                                    if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
                                        String videoName = object.optString("videoName");
                                        if (TextUtils.isEmpty(videoName) || !videoName.contains(".bat")) {
                                            music.setName(videoName);
                                            music.setUrl(url);
                                            list.add(music);
                                        }
                                    }
                                }
                                Log.e(TAG, "getMusicList list:" + list.toString());
                                // musicService is the service the music screen bound (set in
                                // onCreate). The title and list are handed over before the play
                                // command so the service acts on the new list.
                                musicService.setTitleName(titleName);
                                musicService.setmMusicList(list);
                                playMusic();
                            }
                        } catch (Exception e) {
                            // A JSON error anywhere drops the whole list, because the service only
                            // receives it after the loop finishes.
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 格式化时间
     *
     * @param time 单位 毫秒
     * @return 00:00
     */
    private String formatTime(int time) {
        // Example: 125000 ms gives 125 s, then 2 min and 5 s, shown as 02:05. Minutes don't wrap
        // into hours, so 3725000 ms shows 62:05.
        int second = time / 1000;
        int min = second / 60;
        second = second % 60;
        return String.format("%02d:%02d", min, second);
    }

    /**
     * The same PLAY_STATE command is sent whether the button has just switched to play or to
     * pause.
     */
    public void playMusic() {
        Intent intent = new Intent();
        // Commands go out as broadcasts with action MusicService.ACTION.
        intent.setAction(MusicService.ACTION);
        Bundle bundle = new Bundle();
        // 0: 播放/暂停
        bundle.putInt(MusicService.BTN_STATE, MusicService.PLAY_STATE);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * position is the seek bar's progress, in milliseconds, because the bar's max is the track
     * length.
     */
    public void seekMusic(int position) {
        Intent intent = new Intent();
        intent.setAction(MusicService.ACTION);
        Bundle bundle = new Bundle();
        // 4: 跳转进度
        bundle.putInt(MusicService.BTN_STATE, MusicService.SEEK_STATE);
        bundle.putInt("seekPosition", position);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    public void nextMusic() {
        Intent intent = new Intent();
        intent.setAction(MusicService.ACTION);
        Bundle bundle = new Bundle();
        // 1: 下一曲
        bundle.putInt(MusicService.BTN_STATE, MusicService.NEXT_MUSIC_STATE);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    public void preMusic() {
        Intent intent = new Intent();
        intent.setAction(MusicService.ACTION);
        Bundle bundle = new Bundle();
        // 2: 上一曲
        bundle.putInt(MusicService.BTN_STATE, MusicService.PRE_MUSIC_STATE);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * The visible range written by the scroll listener and read by the receiver to decide whether
     * to scroll.
     */
    int firstItemPosition = 0;
    int lastItemPosition = 0;
    int current_position = 0;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //滑动过程中回调多个
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Positions are refreshed only on scroll-state changes, not on each onScrolled call;
            // with no items they come back as -1 (NO_POSITION).
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = (LinearLayoutManager) manager;
                firstItemPosition = linearManager.findFirstVisibleItemPosition();
                lastItemPosition = linearManager.findLastVisibleItemPosition();
            }
        }
    };


}
