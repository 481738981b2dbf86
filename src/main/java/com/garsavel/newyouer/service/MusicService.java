/*
 * Plays a list of Music items through MediaPlayer in the background and shows a custom ongoing
 * notification whose buttons send broadcasts back to this service's own receiver. Clients bind
 * through MusicBinder, hand over the list, a title and a Handler, and that Handler gets
 * MSG_UPDATE_UI whenever a track starts or resumes. onStartCommand reads a "position" extra and
 * either keeps the static previous player, when the position matches the saved one, or loads that
 * track. The played time of each file is saved through PlayerTimeDBController on pause, skip and
 * completion, and read back to seek when the file starts again. Audio focus is requested before
 * playback starts and abandoned on pause, stop and destroy.
 */
package com.garsavel.newyouer.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garsavel.newyouer.db.PlayerTimeDBController;
import com.garsavel.newyouer.entity.Music;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.YouerMusicActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MusicService extends Service {


    /**
     * Used both to create the channel on API 26+ and for the NotificationCompat builder, so the
     * two must stay equal.
     */
    private static final String CHANNEL_ID = "1";
    private static final String CHANNEL_NAME = "音乐播放";
    /**
     * One id is shared by initNotification, updateNotification and the cancel in onDestroy, so
     * each notify replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 208;
    /**
     * BTN_STATE is the extra key that carries one of the *_STATE codes below; ACTION is the action
     * filtered in onCreate and set on every button intent.
     */
    public static String BTN_STATE = "btn_state";  //广播数据封装
    public static String ACTION = "action";
    /**
     * SEEK_STATE, STOP_STATE and PLAY_CURRENT_STATE are handled by the receiver but have no
     * notification button, so they arrive only from other senders of the ACTION broadcast.
     */
    public static final int PLAY_STATE = 0; //播放|暂停标识
    public static final int NEXT_MUSIC_STATE = 1; //下一首
    public static final int PRE_MUSIC_STATE = 2; //上一首
    public static final int PLAY_CURRENT_STATE = 3; //播放指定歌曲，通常用于列表
    public static final int SEEK_STATE = 4;//拖动进度
    public static final int STOP_STATE = 5;//暂停播放
    public static final int CLOSE_STATE = 6;//关闭Notification播放器

    private MediaPlayer mMediaPlayer;
    /**
     * Static, so the last player outlives a service instance within the process; onStartCommand
     * reuses it instead of restarting when the requested position equals savePosition.
     */
    static MediaPlayer mPreMediaPlayer;
    private int mPosition;
    private ArrayList<Music> mMusicList;
    private Context mContext;
    private String titleName;
    private Handler handler;
    public static final int MSG_UPDATE_UI = 1;
    /**
     * Set by play(), stop() and transient focus loss; it is a flag kept by the service, not a
     * query of the player, which isIsPlaying() performs instead.
     */
    public static boolean isPlaying = true;
    /**
     * Index of the track last loaded into mPreMediaPlayer, written only by playMusic.
     */
    static int savePosition=0;
    private Notification notification;
    /**
     * This is the same RemoteViews object attached to notification, so updateNotification can
     * change it and re-notify without rebuilding the notification.
     */
    private RemoteViews remoteViews;
    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mListener;
    private AudioFocusRequest mFocusRequest;
    private AudioAttributes mAttribute;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };

    public int getmPosition() {
        return mPosition;
    }

    /**
     * Must be called before playback is requested, since playMusic returns at once while the list
     * is null; the list is kept by reference.
     */
    public void setmMusicList(ArrayList<Music> musicList) {
        this.mMusicList = musicList;
    }

    public ArrayList<Music> getmMusicList() {
        return mMusicList;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getTitleName() {
        return titleName;
    }

    /**
     * This Handler receives MSG_UPDATE_UI from playMusic, play() and onStartCommand, and is the
     * target of the delayed posts in play() and stop().
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        // Registered here and unregistered in onDestroy, so the notification buttons only reach a
        // live service.
        registerReceiver(receiver, intentFilter);//注册通知栏控制广播
        Log.e("dz", "MusicService onCreate");
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);//注销广播
        abandonAudioFocus();
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
    }

    /**
     * 初始化音频焦点监听
     */
    void init(){
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        ;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        ;
                        break;
                }
            }
        };
        // The listener assigned here is the one used by both focus request paths below.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // play() toggles, so a focus gain pauses the player if it is already
                        // playing and starts it otherwise.
                        play();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        if(mMediaPlayer!=null)
                            mMediaPlayer.pause();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        // A transient loss also toggles: a playing player is paused and a paused
                        // one is started.
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                            isPlaying=false;
                            if (handler != null) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }, 1000);
                            }
                        }else{
                            mMediaPlayer.start();
                            isPlaying=true;
                        }
                        break;
                }
            }
        };
        // The attributes are only built on API 21+, and they are only read by the API 26+ request,
        // which always meets that condition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //目前主要是机顶盒、智能电视、平板、手机等设备的声音管理者
            //此处设置音频的内容类型，和音频的用途
            mAttribute = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
        }
        // The request is built once and kept in a field so abandonAudioFocusRequest receives the
        // same object that requestAudioFocus passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //focusGain：你需要申请音频焦点的类型；
            //当我们需要申请音频焦点时需要使用AudioManager的requestAudioFocus()；
            //当我们要放弃音频焦点的时候需要使用abandonAudioFocus()
            //若为 AudioFocus_Gain 时，一般在播放音频前使用，当你播放音频结束后需要使用focusGain的AudioFocus_Loss去abandonAudioFocus()；
            //不能同时request两个AudioFocus_Gain，两者之间是相对的，
            //特别是在播放音频中，因为其他的程序可能也会去request AudioFocus_Gain；
            mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setWillPauseWhenDucked(true)
                    .setAcceptsDelayedFocusGain(true) // 不支持延迟获取焦点，选择false
                    .setOnAudioFocusChangeListener(mListener, mHandler)
                    .setAudioAttributes(mAttribute)
                    .build();
        }
    }

    /**
     * 请求焦点
     */
    private void requestAudioFocus() {
        // Both branches ask for AUDIOFOCUS_GAIN_TRANSIENT; the pre-26 branch uses the listener
        // directly with the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mAudioManager.requestAudioFocus(mFocusRequest);
        } else {
            mAudioManager.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * 放弃焦点
     */
    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mAudioManager.abandonAudioFocusRequest(mFocusRequest);
        } else {
            mAudioManager.abandonAudioFocus(mListener);
        }
    }


    /**
     * Set only when a bound client calls MusicBinder.getService(), so getInstance() returns null
     * until that has happened.
     */
    private static MusicService sInstance;

    public static MusicService getInstance() {
        return sInstance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new Binder is created for each bind, and each one returns this same service instance.
        return new MusicBinder();
    }

    public class MusicBinder extends Binder {
        public MusicService getService() {
            sInstance = MusicService.this;
            return MusicService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent throws here, and the catch leaves mPosition at its previous value.
        try {
            if (intent.getExtras() != null)
                mPosition = intent.getExtras().getInt("position", 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The notification is rebuilt on every start command, taking titleName and the list as set
        // before this call.
        initNotification();
        // Example: with a player already loaded at savePosition 3, a start with position 3 keeps
        // it playing untouched and sends no UI message; position 4 calls playMusic(4) and then
        // sends MSG_UPDATE_UI once more on top of the one playMusic sends.
        if(mPreMediaPlayer!=null&&mPosition==savePosition)
        {
            mMediaPlayer=mPreMediaPlayer;
            mPosition=savePosition;
        }else{
            playMusic(mPosition);
            if (handler != null) {
                handler.sendEmptyMessage(MSG_UPDATE_UI);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * 设置系统通知上的播放器
     */
    private void initNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
        //点击notification进入音乐界面
        Intent intent = new Intent(this, YouerMusicActivity.class);
        // Tapping the notification body opens YouerMusicActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        //创建自定义的View
        remoteViews = new RemoteViews(getPackageName(), R.layout.music_notification);
        remoteViews.setTextViewText(R.id.tv_titlename, titleName);

        try {
            // A null list or an out-of-range mPosition is caught here, leaving the file name text
            // unset.
            remoteViews.setTextViewText(R.id.tv_filename, mMusicList.get(mPosition).getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each icon and its surrounding layout send the same state, and both the play and the
        // pause controls send PLAY_STATE, which play() treats as a toggle.
        remoteViews.setOnClickPendingIntent(R.id.iv_pre_music, getPendingIntent(this, PRE_MUSIC_STATE));
        remoteViews.setOnClickPendingIntent(R.id.iv_play, getPendingIntent(this, PLAY_STATE));
        remoteViews.setOnClickPendingIntent(R.id.iv_pause, getPendingIntent(this, PLAY_STATE));
        remoteViews.setOnClickPendingIntent(R.id.iv_next_music, getPendingIntent(this, NEXT_MUSIC_STATE));
        remoteViews.setOnClickPendingIntent(R.id.iv_close, getPendingIntent(this, CLOSE_STATE));

        remoteViews.setOnClickPendingIntent(R.id.rl_pre_music, getPendingIntent(this, PRE_MUSIC_STATE));
        remoteViews.setOnClickPendingIntent(R.id.rl_play, getPendingIntent(this, PLAY_STATE));
        remoteViews.setOnClickPendingIntent(R.id.rl_pause, getPendingIntent(this, PLAY_STATE));
        remoteViews.setOnClickPendingIntent(R.id.rl_next_music, getPendingIntent(this, NEXT_MUSIC_STATE));

        // Channels exist only on API 26+, so on older releases the builder does not use
        // CHANNEL_ID.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        //设置小图标
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContent(remoteViews)
                .setOngoing(true) // 设置不可取消
                .setContentIntent(pendingIntent);

        //获取通知
        notification = builder.build();
        //展示通知
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification);
    }

    //创建PendingIntent
    private PendingIntent getPendingIntent(Context context, int state) {
        // Each button gets its own request code (1 to 4), because intents that differ only in
        // extras compare equal, and with one code FLAG_UPDATE_CURRENT would overwrite the earlier
        // BTN_STATE with the last one. Any other state returns null.
        Intent intent = new Intent();
        //必须要设置Action
        intent.setAction(ACTION);

        Bundle bundle = new Bundle();
        bundle.putInt(BTN_STATE, state);
        intent.putExtras(bundle);

        PendingIntent pendingIntent = null;
        switch (state) {
            case PRE_MUSIC_STATE:
                pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case PLAY_STATE:
                pendingIntent = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case NEXT_MUSIC_STATE:
                pendingIntent = PendingIntent.getBroadcast(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case CLOSE_STATE:
                pendingIntent = PendingIntent.getBroadcast(context, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
        }
        return pendingIntent;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION.equals(intent.getAction())) {
                Log.e("dz", "MusicService receiver Action:" + intent.getAction());
                //根据动作传入不同的状态
                int btnState = intent.getIntExtra(BTN_STATE, -1);
                switch (btnState) {
                    case PLAY_STATE:
                        //播放 暂停切换
                        play();
                        break;
                    case PRE_MUSIC_STATE:
                        // Previous and next both go through next(), which saves the current played
                        // time before changing tracks.
                        next(-1);
                        break;
                    case NEXT_MUSIC_STATE:
                        next(1);
                        break;
                    case SEEK_STATE:
                        int seekPosition = intent.getIntExtra("seekPosition", 0);
                        //跳转到指定进度
                        seekTo(seekPosition);
                        break;
                    case STOP_STATE:
                        //暂停播放
                        stop();
                        break;
                    case CLOSE_STATE:
                        // CLOSE_STATE does nothing else here; only the notification refresh after
                        // the switch runs.
                        break;
                    case PLAY_CURRENT_STATE:
                        //传入了播放序列号
                        mPosition = intent.getIntExtra("position", -1);
                        playMusic(mPosition);
                        break;
                    default:
                        Toast.makeText(context, "系统出错，请稍后重试！", Toast.LENGTH_SHORT).show();
                        break;
                }
                //更新Notification
                updateNotification();
            }
        }
    };

    /**
     * 更新Notification进度信息
     */
    public void updateNotification() {
        // Any exception, such as remoteViews still null before initNotification has run, is
        // caught, and then the notification is not reissued.
        try {
            // While the player is playing, rl_play is shown and rl_pause hidden; when paused, the
            // reverse.
            if (isIsPlaying())
                remoteViews.setViewVisibility(R.id.rl_play, View.VISIBLE);
            else
                remoteViews.setViewVisibility(R.id.rl_play, View.GONE);

            if (isIsPlaying())
                remoteViews.setViewVisibility(R.id.rl_pause, View.GONE);
            else
                remoteViews.setViewVisibility(R.id.rl_pause, View.VISIBLE);

            remoteViews.setTextViewText(R.id.tv_filename, mMusicList.get(mPosition).getName());
            remoteViews.setTextViewText(R.id.tv_cur_time, YouerMusicActivity.formatTime(getCurrent()));
            remoteViews.setTextViewText(R.id.tv_total_time, YouerMusicActivity.formatTime(getDuration()));
            remoteViews.setTextViewText(R.id.tv_titlename, titleName);
            // Both values are in milliseconds, e.g. a duration of 180000 and a current position of
            // 45000 draw the bar at a quarter.
            remoteViews.setProgressBar(R.id.progressbar, getDuration(), getCurrent(), false);

            //展示通知
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 正式开始音乐播放方法
     */
    public void playMusic(int position) {
        // Does nothing when no list is set or the index is outside it (an album with no stories).
        if (mMusicList == null || position < 0 || position >= mMusicList.size())
            return;
        // The new player is created first, then the old static one is stopped and released, and
        // the static field is pointed at the new one.
        mMediaPlayer = new MediaPlayer();
        if(mPreMediaPlayer!=null){
            mPreMediaPlayer.stop();
            mPreMediaPlayer.release();
        }
        mPreMediaPlayer=mMediaPlayer;
        savePosition=position;

        try {
            // prepare() is synchronous, so the calling thread waits while the URL is opened; an
            // IOException is caught, and the completion listener below is still attached.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mMusicList.get(position).getUrl());
            mMediaPlayer.prepare();
            requestAudioFocus();
            mMediaPlayer.start();
            HashMap<String, String> map = new HashMap<>();
            map.put("fileName", getName());
            map.put("typeStr", "音乐");
            // The saved time is looked up by file name and the music type string, the same keys
            // refreshMusicPlayedTime writes.
            String played_time = new PlayerTimeDBController(mContext).queryPlayedTime(map);
            try {
                int played_time_int = Integer.parseInt(played_time);
                // Example: a saved "90000" with a 180000 ms track seeks to 1:30; a value equal to
                // the duration, as saved on completion, fails the check, so the track starts from
                // 0. A null or non-numeric value throws, is caught, and playback starts from 0.
                if (played_time_int < getDuration())
                    mMediaPlayer.seekTo(played_time_int);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (handler != null) {
            // Removing pending messages before sending keeps at most one refresh queued.
            handler.removeMessages(MSG_UPDATE_UI);
            handler.sendEmptyMessage(MSG_UPDATE_UI);
        }

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Saving the full duration makes the next start of this file begin at 0 because of
                // the check above.
                refreshMusicPlayedTime(getName(), String.valueOf(getDuration()));
                mPosition += 1;
                // Wraps to the start: with 5 tracks, finishing index 4 gives (5 + 5) % 5 = 0.
                mPosition = (mPosition + mMusicList.size()) % mMusicList.size();
                playMusic(mPosition);
                Toast.makeText(getApplicationContext(), "自动为您切换下一首：" + mMusicList.get(mPosition).getName(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Toggles playback. Pausing saves the current position and abandons focus; resuming requests
     * focus before start and sends a fresh MSG_UPDATE_UI.
     */
    public void play() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                Log.d("dz","music stop ");
                mMediaPlayer.pause();
                abandonAudioFocus();
                refreshMusicPlayedTime(getName(), String.valueOf(mMediaPlayer.getCurrentPosition()));
                isPlaying = false;
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 1000);
                }
            } else {
                Log.d("dz","music play ");
                requestAudioFocus();
                mMediaPlayer.start();
                isPlaying = true;
                if (handler != null) {
                    handler.removeMessages(MSG_UPDATE_UI);
                    handler.sendEmptyMessage(MSG_UPDATE_UI);
                }

            }
        }
    }

    /**
     * Acts only while the player is playing, and saves the position before pausing. One second
     * later it removes pending MSG_UPDATE_UI messages from the client handler.
     */
    public void stop() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            refreshMusicPlayedTime(getName(), String.valueOf(mMediaPlayer.getCurrentPosition()));
            mMediaPlayer.pause();
            abandonAudioFocus();
            isPlaying = false;
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeMessages(MSG_UPDATE_UI);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Asks the player itself, and returns false when there is no player or the call throws.
     */
    public boolean isIsPlaying() {
        try {
            if (mMediaPlayer != null)
                return mMediaPlayer.isPlaying();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Same query as isIsPlaying, but it defaults to true when there is no player or the call
     * throws.
     */
    public boolean needSendBroadcast() {
        try {
            if (mMediaPlayer != null)
                return mMediaPlayer.isPlaying();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * The played time is saved under the current track's name before the index moves. Adding the
     * size before the modulo keeps -1 non-negative: at index 0 of 5, (-1 + 5) % 5 = 4. A null
     * player or an empty list throws, is caught, and the track stays as it was.
     */
    public void next(int offset) {
        try {
            refreshMusicPlayedTime(getName(), String.valueOf(mMediaPlayer.getCurrentPosition()));
            mPosition += offset;
            mPosition = (mPosition + mMusicList.size()) % mMusicList.size();
            playMusic(mPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the list is null or mPosition is outside it.
     */
    public String getName() {
        try {
            if (mMusicList != null) {
                return mMusicList.get(mPosition).getName();
            }
        }catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }


    /**
     * Has no catch, so an out-of-range mPosition throws to the caller; returns the time stored on
     * the Music item, not the player's duration.
     */
    public int getTime() {
        if (mMusicList != null)
            return mMusicList.get(mPosition).getTime();
        return 0;
    }

    /**
     * Milliseconds from the player, or 0 when there is no player or the call throws.
     */
    public int getCurrent() {
        try {
            if (mMediaPlayer != null) {
                Log.d("dz","getCurrentPosition:"+mMediaPlayer.getCurrentPosition()+" getDuration:"+mMediaPlayer.getDuration());
                return mMediaPlayer.getCurrentPosition();
            }
        }catch (Exception ex) {
                ex.printStackTrace();
            }
            return 0;
        }

        /**
         * Milliseconds, or 0 as a fallback, in which case updateNotification draws a progress bar
         * with a maximum of 0.
         */
        public int getDuration(){
            try {
                if(mMediaPlayer != null){
                    return mMediaPlayer.getDuration();
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
            return 0;
        }

        /**
         * Offset is an absolute position in milliseconds, as sent in "seekPosition" with
         * SEEK_STATE.
         */
        public void seekTo ( int offset){
            try {
                if(mMediaPlayer != null){
                    mMediaPlayer.seekTo(offset);
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        /**
         * Writes under the same fileName and typeStr keys that playMusic reads; fileName can be
         * null when getName() fails.
         */
        void refreshMusicPlayedTime (String fileName, String playedTime){
            HashMap<String, String> map = new HashMap<>();
            map.put("fileName", fileName);
            map.put("played_time", playedTime);
            map.put("typeStr", "音乐");
            new PlayerTimeDBController(mContext).refreshPlayedTime(map);
        }
    }
