/*
 * Drives a music playback screen on top of a background MusicService and shows its state. On
 * create it either attaches to a service that is already running or starts and binds one. Once
 * connected, if the service holds no tracks, it fetches a story album from the web API. The
 * parsed, filtered and numerically sorted list is handed to the service, and playback commands go
 * out as broadcasts. The service is given this screen's handler: each MSG_UPDATE_UI redraws the
 * labels, seek bar and play button, rebroadcasts the state for the detail screen and queues itself
 * again after one second, until onDestroy clears the queue. Notification buttons reach the service
 * through a receiver that is registered in onCreate and unregistered in onDestroy.
 */
package com.garsavel.newyouer.video;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jht.engine.platsign.PlatSignatureWrapper;
import com.garsavel.newyouer.activity.BaseActivity;
import com.garsavel.newyouer.activity.MainActivity;
import com.garsavel.newyouer.activity.YouerMusicDetailActivity;
import com.garsavel.newyouer.entity.Music;
import com.garsavel.newyouer.service.MusicService;
import com.garsavel.newyouer.video.util.CommonUtil;
import com.garsavel.newyouer.video.view.UIImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouerMusicActivity extends BaseActivity {

    private TextView tv_filename, tv_cur_time, tv_total_time, tv_titlename;
    private Button btn_pre, btn_play_pause, btn_next;
    private SeekBar seekbar_music;
    private ImageView iv_title;
    /**
     * isSeekBarChanging is true while the user drags the seek bar. is_first stays true until the
     * first successful list load, or until the screen attaches to an already running service;
     * while it is true, a loaded list does not open the detail screen.
     */
    private boolean isSeekBarChanging, lastrecord = false, is_first = true, isBound;
    private static final String TAG = "dz";
    private Context mContext;
    private String array;
    public static boolean isOnline;
    private MusicService musicService;
    public static final int MSG_UPDATE_UI = 0x001;
    public static final int NOTIFICATION_PLAY = 0;
    public static final int NOTIFICATION_PAUSE = 1;
    public static final int NOTIFICATION_NEXT_MUSIC = 2;
    public static final int NOTIFICATION_PRE_MUSIC = 3;
    /**
     * The refresh loop runs on the main thread, so views can be touched here; the service gets
     * this handler through setHandler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_UI) {
                Log.d(TAG, "handler MSG_UPDATE_UI");
                try {
                    tv_filename.setText(musicService.getName());
                    tv_titlename.setText(musicService.getTitleName());
                    tv_cur_time.setText(formatTime(musicService.getCurrent()));
                    tv_total_time.setText(formatTime(musicService.getDuration()));
                    btn_play_pause.setBackgroundResource(musicService.isIsPlaying() ? R.drawable.zm_pause_selector : R.drawable.zm_play_selector);
                    seekbar_music.setMax(musicService.getDuration());
                    // While the user is dragging, the thumb is not moved, so the one-second tick
                    // cannot pull it out from under the finger.
                    if (!isSeekBarChanging) {
                        seekbar_music.setProgress(musicService.getCurrent());
                    }
                    // Replaces the empty listener from initViews on every tick. Releasing the
                    // thumb seeks the service to the chosen progress, which is in the same
                    // milliseconds as the max set from getDuration.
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
                            isSeekBarChanging = false;
                            musicService.seekTo(seekBar.getProgress());
                        }
                    });
                    //发送广播通知其他Activity更新信息
                    Intent updateIntent = new Intent(ACTION_UPDATE_DETAIL);
                    updateIntent.putExtra("fileName", musicService.getName());
                    updateIntent.putExtra("cur_time", musicService.getCurrent());
                    updateIntent.putExtra("total_time", musicService.getDuration());
                    updateIntent.putExtra("isPlaying", musicService.isIsPlaying());
                    updateIntent.putExtra("position", musicService.getmPosition());
                    sendBroadcast(updateIntent);

                    // The next tick is queued only when the whole block succeeds; an exception
                    // before this line ends the loop until something sends MSG_UPDATE_UI again.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_UI, 1000);

                    musicService.updateNotification();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };
    private String cate;
    public static String NOTIFICATION_ACTION = "notification_action";
    public static String NOTIFICATION_BTN_STATE = "notification_btn_state";
    public int count;
    private String mainUnit;

    public static String strTitle;
    public static String seris;
    public static String iconPath;
    public static String customIsbn;
    private static final int FIRST_REQUEST = 0;
    private static final int SECOND_REQUEST = 1;
    public int jsq;
    String subPath;
    String url;
    String iconUrl;
    public static String apkIsbn;
    public int bianliang;

    //加载画面
    private RelativeLayout rl_loading;
    private TextView title;
    /**
     * Turns notification button broadcasts into service calls. A missing NOTIFICATION_BTN_STATE
     * extra reads as -1, which shows the error toast. After any case, the button and the
     * notification are redrawn.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(NOTIFICATION_ACTION)) {
                switch (intent.getIntExtra(NOTIFICATION_BTN_STATE, -1)) {
                    case NOTIFICATION_PLAY:
                        musicService.play();
                        break;
                    case NOTIFICATION_PAUSE:
                        musicService.play();
                        break;
                    case NOTIFICATION_NEXT_MUSIC:
                        musicService.next(1);
                        break;
                    case NOTIFICATION_PRE_MUSIC:
                        musicService.next(-1);
                        break;
                    default:
                        Toast.makeText(context, "系统出错，请稍后重试！", Toast.LENGTH_SHORT).show();
                        break;
                }
                updateNotificationBtnPlayOrPause();
                musicService.updateNotification();
            }
        }
    };

    private PlatSignatureWrapper mPlatformSignature = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews has to run before any MSG_UPDATE_UI is sent, because the handler writes to
        // these views.
        super.onCreate(savedInstanceState);
        this.mContext = this;
        setContentView(R.layout.activity_music);
        restoreTransparentBars();

        initPlatformSignature();

        initViews();
        //判断是否已经启动了MusicService
        if (isServiceRunning("com.garsavel.newyouer.service.MusicService")) {
            try {
                musicService = musicService.getInstance();
                musicService.setHandler(handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Pending updates are dropped before one is sent, so only one chain of delayed
            // messages is queued on this handler.
            handler.removeMessages(YouerMusicActivity.MSG_UPDATE_UI);
            handler.sendEmptyMessage(YouerMusicActivity.MSG_UPDATE_UI);
            // The service already holds the list an earlier screen loaded.
            is_first = false;
        } else {
            initService();
        }
        // Registered on both paths, so the notification controls work whether the screen attached
        // or bound.
        initBroadcastReceiver();
    }

    private void initBroadcastReceiver() {
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(NOTIFICATION_ACTION);
        registerReceiver(receiver, filter);
    }

    //启动服务方法
    private void initService() {
        // startService runs before bindService so the service stays started after this screen
        // unbinds. isBound keeps the result, so onDestroy unbinds only after a bind that
        // succeeded.
        Intent intentBindService = new Intent(this, MusicService.class);
        Bundle bundle = getIntent().getExtras();
        startService(intentBindService);
        isBound = bindService(intentBindService, conn, Context.BIND_AUTO_CREATE);


    }

    /**
     * On connect the service gets this handler. An empty or null list triggers a load of the
     * default album with isSetFirst true, so its first track plays. In that case the refresh is
     * not started here, because the load finishes asynchronously and the list is still empty at
     * the second check.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = ((MusicService.MusicBinder) service).getService();
            musicService.setHandler(handler);
            if (musicService.getmMusicList() == null || (musicService.getmMusicList() != null && musicService.getmMusicList().size() == 0)) {
                titleName = "绘本故事第一季";
                getMusicList("绘本动画", "少儿", "有声经典", titleName, true);
            }
            if (musicService.getmMusicList() != null && musicService.getmMusicList().size() > 0) {
                handler.sendEmptyMessage(MSG_UPDATE_UI);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * 判断MusicService是否在后台运行
     *
     * @param className Service的name
     */
    private boolean isServiceRunning(String className) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceInfos = manager.getRunningServices(Integer.MAX_VALUE);
        if (serviceInfos == null || serviceInfos.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : serviceInfos) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    ArrayList<Music> listMusic = new ArrayList<>();

    /**
     * Starts the platform signature check; its onError body is empty, and onDestroy releases the
     * wrapper.
     */
    private void initPlatformSignature() {
        mPlatformSignature = new PlatSignatureWrapper(this);
        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
            @Override
            public void onError(boolean b) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        WIFI_Listener wifi_listener = null;

        if (!network()) {
            wifi_listener = new WIFI_Listener(this);
            wifi_listener.showYouerNoNetworkDialog();
        }

        restoreTransparentBars();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        if (isBound) {
            unbindService(conn);
        }
        // The playing service outlives this screen: it stops driving this screen's refresh loop.
        handler.removeCallbacksAndMessages(null);
        if (musicService != null && musicService.getHandler() == handler) {
            musicService.setHandler(null);
        }
        if (mPlatformSignature != null) {
            mPlatformSignature.release();
        }
    }

    /**
     * Returns true only when an active network exists and is connected, whatever its type; the
     * mobile lookup does not affect the result.
     */
    private boolean network() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetworkInfo = connMgr.getActiveNetworkInfo();
        NetworkInfo mobileNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifiNetworkInfo == null) {
            return false;
        } else if (!wifiNetworkInfo.isConnected()) {
            return false;
        }

        return true;
    }

    /**
     * Used after notification actions; draws the pause icon while playing and the play icon
     * otherwise.
     */
    private void updateNotificationBtnPlayOrPause() {
        if (musicService.isPlaying) {
            btn_play_pause.setBackgroundResource(R.drawable.zm_pause_selector);
        } else {
            btn_play_pause.setBackgroundResource(R.drawable.zm_play_selector);
        }
    }

    private void initViews() {
        btn_pre = (Button) findViewById(R.id.btn_pre);
        btn_play_pause = (Button) findViewById(R.id.btn_play_pause);
        btn_next = (Button) findViewById(R.id.btn_next);
        tv_cur_time = (TextView) findViewById(R.id.tv_cur_time);
        tv_total_time = (TextView) findViewById(R.id.tv_total_time);
        iv_title = (ImageView) findViewById(R.id.iv_title);
        tv_filename = (TextView) findViewById(R.id.tv_filename);
        tv_titlename = (TextView) findViewById(R.id.tv_titlename);

        seekbar_music = (SeekBar) findViewById(R.id.seekbar_music);
        seekbar_music.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        initData();
        // Logs the image view's size one second later, once layout has measured it; it has no
        // other effect.
        final UIImageView hbgs_1 = (UIImageView) findViewById(R.id.hbgs_1);
        hbgs_1.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "width:" + hbgs_1.getWidth() + " height:" + hbgs_1.getHeight());
            }
        }, 1000);
    }

    /**
     * With lastrecord set, goes back to MainActivity with mainUnit as StartArgs before finishing;
     * otherwise it only finishes.
     */
    public void exit(View view) {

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
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    /**
     * Each button sends its broadcast, then sets the shared isPlaying flag here, and the icon is
     * drawn from that flag. Play/pause flips it, while previous and next set it to false, so they
     * show the play icon until the next refresh tick reads the service state again.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pre:
                preMusic();
                musicService.isPlaying = false;
                break;
            case R.id.btn_play_pause:
                playMusic();
                musicService.isPlaying = !musicService.isPlaying;
                break;
            case R.id.btn_next:
                nextMusic();
                musicService.isPlaying = false;
                break;

            case R.id.back:
                finish();
                break;
            default:
                break;
        }
        updateBtnPlayOrPause();
    }

    public static String ACTION_UPDATE_DETAIL = "ACTION_UPDATE_DETAIL";

    /**
     * The album title comes from the tapped view's tag and is compared with the service's current
     * title (or the local one when no service is attached). Only a different album autoplays its
     * first track. Tapping the album already loaded refetches it and opens the detail screen
     * without restarting playback.
     */
    public void onClickStory(View view) {
        final String oldTitleName = musicService != null ? musicService.getTitleName() : titleName;
        titleName = view.getTag().toString();
        tv_titlename.setText(titleName);
        boolean isChanged = !titleName.equals(oldTitleName);
        getMusicList("绘本动画", "少儿", "有声经典", titleName, isChanged);

    }

    private void updateBtnPlayOrPause() {
        if (MusicService.isPlaying) {
            btn_play_pause.setBackgroundResource(R.drawable.zm_pause_selector);
        } else {
            btn_play_pause.setBackgroundResource(R.drawable.zm_play_selector);
        }
    }

    /**
     * Switching on a null title throws NullPointerException; any unknown title falls back to the
     * first-season image.
     */
    public static int getTitleImgId(String titleName) {
        switch (titleName) {
            case "绘本故事第一季":
                return R.drawable.img_hbgs_1;
            case "绘本故事第二季":
                return R.drawable.img_hbgs_2;
            case "绘本故事第三季":
                return R.drawable.img_hbgs_3;
            case "神话寓言故事第一季":
                return R.drawable.img_shyygs_1;
            case "神话寓言故事第二季":
                return R.drawable.img_shyygs_2;
            default:
                return R.drawable.img_hbgs_1;
        }
    }

    String titleName;

    /**
     * Fetches up to 500 entries for one album with a GET, sending the app token as the "token"
     * header and a 15 s connect timeout; the query values are concatenated into the URL as given.
     * A failed request is only logged, and the current list and screen stay as they are.
     */
    void getMusicList(String resource_name, String module_name, String unit_name, final String title_name, final boolean isSetFirst) {
        String url = Constant.PLATFORM_URL_HEADER + "/api/jxwyouer/video/list?a=1&limit=500&resourceName=" + resource_name
                + "&moduleName=" + module_name + "&unitName=" + unit_name + "&titleName=" + title_name;
        Log.d(TAG, "getVideoList url=" + url);

        OkHttpUtils.get().url(url).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "GET_VIDEO onError e:" + e);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e(TAG, "GET_VIDEO response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.optString("msg");
                    // Anything other than the exact success message leaves the list, the service
                    // and the screen untouched.
                    if ("执行成功".equals(msg)) {

                        // The list is cleared first, so tracks from the previous album do not mix
                        // into the new one.
                        listMusic.clear();
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Music music = new Music();
                            String videoUrlAfterReverse = object.optString("videoUrl");
                            // The URL field is decoded by CommonUtil.decryptUrl. Entries whose
                            // result is empty or the text "null" are skipped, and so are names
                            // containing ".bat".
                            String videoUrl = CommonUtil.decryptUrl(videoUrlAfterReverse);
                            if (!TextUtils.isEmpty(videoUrl) && !"null".equals(videoUrl)) {
                                String videoName = object.optString("videoName");
                                if (!TextUtils.isEmpty(videoName) && videoName.contains(".bat")) {
                                    continue;
                                }
                                music.setName(videoName);
                                music.setUrl(videoUrl);

                                int time;
                                try {
                                    // The duration comes in seconds and is stored in milliseconds,
                                    // to match getDuration and formatTime: 95 becomes 95000, and a
                                    // missing field reads as 0.
                                    time = object.optInt("duration") * 1000;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    time = 0;
                                }
                                music.setTime(time);

                                listMusic.add(music);
                            }
                        }

                        // Orders tracks by the number before the first dot in the name, so "2.x"
                        // comes before "10.x" because 2 - 10 < 0. A name with no dot, or with a
                        // non-numeric prefix, throws inside the try, and that pair falls back to
                        // plain string order.
                        Collections.sort(listMusic, new Comparator<Music>() {
                            @Override
                            public int compare(Music m1, Music m2) {
                                try {
                                    int index1 = m1.getName().indexOf(".");
                                    int index2 = m2.getName().indexOf(".");
                                    String n1 = m1.getName().substring(0, index1);
                                    String n2 = m2.getName().substring(0, index2);
                                    int d1 = Integer.parseInt(n1);
                                    int d2 = Integer.parseInt(n2);
                                    return d1 - d2;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return m1.getName().compareTo(m2.getName());
                                }
                            }
                        });
                        Log.e(TAG, "getMusicList list:" + listMusic.toString());
                        // The title and the list are set before playMusicPosition(0), so position
                        // 0 refers to the new album.
                        musicService.setTitleName(title_name);
                        musicService.setmMusicList(listMusic);
                        if (isSetFirst) {
                            playMusicPosition(0);
                        }
                        iv_title.setBackgroundResource(getTitleImgId(title_name));

                        // The first successful load stays on this screen; later loads open the
                        // detail screen with the list and the title.
                        if (!is_first) {
                            Intent intent = new Intent(mContext, YouerMusicDetailActivity.class);
                            intent.putExtra("list", listMusic);
                            intent.putExtra("titleName", title_name);
                            mContext.startActivity(intent);
                        }
                        is_first = false;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Converts milliseconds to "mm:ss", dropping any remainder: 125999 gives 125 s, which is 2 min
     * 5 s, or "02:05". Minutes are not capped, so 3600000 gives "60:00".
     */
    public static String formatTime(int time) {
        int second = time / 1000;
        int minute = second / 60;
        second = second - minute * 60;
        return String.format("%02d:%02d", minute, second);
    }

    //播放指定位置的曲目
    public void playMusicPosition(int position) {
        Intent intentButton = new Intent();
        intentButton.setAction(MusicService.ACTION);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt(MusicService.BTN_STATE, MusicService.PLAY_CURRENT_STATE);
        intentButton.putExtras(bundle);
        sendBroadcast(intentButton);
    }


    //播放和暂停
    public void playMusic() {
        Intent intentButton = new Intent();
        intentButton.setAction(MusicService.ACTION);
        Bundle bundle = new Bundle();
        bundle.putInt(MusicService.BTN_STATE, MusicService.PLAY_STATE);
        intentButton.putExtras(bundle);
        sendBroadcast(intentButton);
    }

    //nextmusic操作
    public void nextMusic() {
        Intent intentButton = new Intent();
        intentButton.setAction(MusicService.ACTION);
        Bundle bundle = new Bundle();
        bundle.putInt(MusicService.BTN_STATE, MusicService.NEXT_MUSIC_STATE);
        intentButton.putExtras(bundle);
        sendBroadcast(intentButton);
    }

    //premusic操作
    public void preMusic() {
        Intent intentButton = new Intent();
        intentButton.setAction(MusicService.ACTION);
        Bundle bundle = new Bundle();
        bundle.putInt(MusicService.BTN_STATE, MusicService.PRE_MUSIC_STATE);
        intentButton.putExtras(bundle);
        sendBroadcast(intentButton);
    }

    private void initData() {
    }

}
