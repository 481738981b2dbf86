/*
 * Hosts a special-area video screen that ImageVideoUtil.getSpecialVideo fills from a path given in
 * the StartArgs extra. onCreate runs the platform signature check and registers a receiver for
 * connectivity changes and registration broadcasts. Content loads after verification succeeds,
 * when a new intent arrives, on the reload button or when a network connects. showNoNetUI shows
 * either the no-network panel or the data panel, and onDestroy unregisters the receiver and
 * releases the signature wrapper.
 */
package com.garsavel.newyouer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.jht.engine.platsign.PlatSignatureWrapper;
import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.adapter.MyFragmentPagerAdapter;
import com.garsavel.newyouer.video.Constant;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.DownManagerActivity;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.WIFI_Listener;
import com.garsavel.newyouer.video.util.TokenUpdate;
import com.garsavel.newyouer.video.util.Logger;

/**
 * 专区界面
 * 此界面的datas:
 * intent.getStringExtra("StartArgs")
 */
public class SpecialVideoActivity extends BaseFragmentActivity {
    private PlatSignatureWrapper mPlatformSignature = null;
    private Context mContext;
private  LinearLayout ll_root;
    private MyFragmentPagerAdapter mAdapter;
    private ImageButton ib_back;

    /**
     * Shown one at a time by showNoNetUI: rl_nonet while offline, rl_data otherwise.
     */
    private RelativeLayout rl_nonet, rl_data;
    private RadioGroup rg_tab_bar;
    private ViewPager vpager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_special_video);
        ll_root= (LinearLayout) findViewById(R.id.ll_root);
        rl_data = (RelativeLayout) findViewById(R.id.rl_data);
        rl_nonet = (RelativeLayout) findViewById(R.id.rl_nonet);
        initPlatformSignature();
        // Registered here and unregistered in onDestroy, so the receiver handles both connectivity
        // changes and the registration broadcast for the activity's whole lifetime.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Constant.ACTION_REGISTER);
        this.registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Called from onCreate and again from the registration broadcast, each time creating a new
     * wrapper. On success it saves customISBN and Series to the preference file and loads content;
     * on failure its dialog button only finishes the activity.
     */
    private void initPlatformSignature() {
        mPlatformSignature = new PlatSignatureWrapper(this);
        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
            @Override
            public void onError(boolean verified) {

                if (verified == true) {
                    String customIsbn = mPlatformSignature.getCustomIsbn();
                    String series = mPlatformSignature.getSeries();
                    SpecialVideoActivity.this.
                            getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putString("customISBN", customIsbn).apply();
                    SpecialVideoActivity.this.
                            getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putString("Series", series).apply();
                    //特殊渠道不显示下载管理入口
                    if ("znkhrsptv5".equals(DemoApplication.customISBN) || "zntblrptv5".equals(DemoApplication.customISBN)) {
                        findViewById(R.id.ll_downloadmanager).setVisibility(View.GONE);
                    }
                    // Set here so the network receiver can reload with it; until verification
                    // succeeds it stays null and initDatas returns at once.
                    intentAll = getIntent();
                    DemoApplication.getInstance().mToken = getSharedPreferences("preference", Context.MODE_PRIVATE).getString("tk", "123");
                    // A first run, or a token still at the "123" fallback, goes through checkToekn
                    // before loading and clears firstRun so later starts load directly; only this
                    // path updates the no-network panel first.
                    boolean firstRun = getSharedPreferences("preference", Context.MODE_PRIVATE).getBoolean("firstRun", true);
                    if (firstRun || "123".equals(DemoApplication.getInstance().mToken)) {
                        getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putBoolean("firstRun", false).apply();
                        showNoNetUI(!WIFI_Listener.network(mContext));
                        DemoApplication.getInstance().checkToekn(DemoApplication.getInstance().mToken,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        initDatas(intentAll);
                                    }
                                });
                    } else {
                        initDatas(intentAll);
                    }

                    // Runs after every successful verification, whichever loading path was taken.
                    TokenUpdate.update(mContext);
                } else {

                    PlatSignatureWrapper.showDialog(SpecialVideoActivity.this, "提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {
                        @Override
                        public void run() {
                            SpecialVideoActivity.this.finish();
                        }
                    });
                }

            }
        });
    }

    /**
     * Nulling the field after release makes any further call do nothing.
     */
    private void releasePlatformSignature() {
        if (mPlatformSignature == null) {
            return;
        }
        mPlatformSignature.release();
        mPlatformSignature = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent, and intentAll is updated for
        // the receiver's reload.
        setIntent(intent);
        intentAll = intent;
        initDatas(intentAll);
    }


    private Intent intentAll;

    /**
     * May run several times, from verification, a new intent, the reload button or a reconnect;
     * each call hands the whole path to getSpecialVideo with ll_root as the container.
     */
    void initDatas(Intent intent) {
        if(intent==null){
            return;
        }
        String args = intent.getStringExtra("StartArgs");
        // A missing or empty StartArgs falls back to a fixed default path, and one shorter path is
        // mapped to that same full path.
        if (TextUtils.isEmpty(args)) {
            args = "专区数据/英语广角/少儿英语/自然拼读";
        }
        if("专区数据/自然拼读".equals(args)){
            args = "专区数据/英语广角/少儿英语/自然拼读";
        }
        ImageVideoUtil.getSpecialVideo(mContext,ll_root,args);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlatformSignature();
        this.unregisterReceiver(networkReceiver);
    }

    public void moveBack(View view) {
        finish();
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_check://打开wifi列表
                try {
                    // If the Wi-Fi settings screen cannot be started, the general settings screen
                    // opens instead.
                    mContext.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                } catch (Exception e) {
                    mContext.startActivity(new Intent("android.settings.SETTINGS"));
                }
                break;
            case R.id.bt_reload:
                // getIntent() returns the newest intent, because onNewIntent calls
                // setIntent, so this reloads the newest arguments.
                initDatas(getIntent());
                break;

        }
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any connected network hides the no-network panel and reloads, whatever its type; the
            // type checks only pick the log message, and a missing or disconnected network changes
            // nothing on screen.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);

                //获取当前活动网络的信息
                Logger.getLogger().d("CONNECTIVITY_ACTION");
                NetworkInfo dataNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (dataNetworkInfo != null) {
                    if (dataNetworkInfo.isConnected()) {

                        if (dataNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            Logger.getLogger().d("当前WiFi连接可用 ");
                        } else if (dataNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            Logger.getLogger().d("当前移动网络连接可用 ");
                        }
                        showNoNetUI(false);
                        initDatas(intentAll);
                    } else {
                        Logger.getLogger().d("当前没有网络连接，请确保你已经打开网络 ");
                    }

                } else {
                    Logger.getLogger().d("当前没有网络连接，请确保你已经打开网络 ");
                }
            } else if (Constant.ACTION_REGISTER.equals(intent.getAction())) {
                final boolean isReg = intent.getBooleanExtra("isReg", false);
                final boolean enable = intent.getBooleanExtra("enable", false);
                // Acts only when both isReg and enable are true: after login completes the data
                // panel is shown and the signature check reruns one second later.
                if (isReg && enable) {

                    DemoApplication.getInstance().login(new Runnable() {
                        @Override
                        public void run() {
                            showNoNetUI(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    initPlatformSignature();
                                }
                            },1000);

                        }
                    });
                }


            }
        }
    };

    /**
     * true hides the data panel and shows the no-network panel; false does the reverse.
     */
    public void showNoNetUI(boolean show) {
        rl_data.setVisibility(show ? View.GONE : View.VISIBLE);
        rl_nonet.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Click handler that opens the download manager screen.
     */
    public void downManger(View view) {
        startActivity(new Intent(SpecialVideoActivity.this, DownManagerActivity.class));
    }
}
