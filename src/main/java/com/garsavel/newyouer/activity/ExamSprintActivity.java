/*
 * Shows special-topic videos for a subject and level passed in the launching intent. It loads a
 * menu JSON from the platform server or a local cache and hands the chosen paths to
 * ImageVideoUtil, which renders them into the root layout. Loading only starts after the platform
 * signature check in initPlatformSignature succeeds; that check sets up the token and then calls
 * initDatas, which resolves a base path and fetches the menu. handleMenu picks one of two parsers,
 * and both fill titleList and call updateData, which the tab callback also uses. A receiver
 * registered in initView and removed in onDestroy reloads data when the network returns and
 * restarts verification after a registration broadcast.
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
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jht.engine.platsign.PlatSignatureWrapper;
import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.adapter.ExamSprintAdapter;
import com.garsavel.newyouer.video.Constant;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.DownManagerActivity;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.WIFI_Listener;
import com.garsavel.newyouer.video.util.ButtonClickUtils;
import com.garsavel.newyouer.video.util.CacheUtil;
import com.garsavel.newyouer.video.util.ToastUtil;
import com.garsavel.newyouer.video.util.TokenUpdate;
import com.garsavel.newyouer.video.util.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamSprintActivity extends BaseFragmentActivity {

    private TextView tv_title;
    private RecyclerView recyclerTitle;
    private LinearLayout ll_root;
    private RelativeLayout rl_data;
    private RelativeLayout rl_nonet;

    private String title;
    private Intent intentAll;
    private String subject;
    /**
     * Intent extra "index" (default 0); it selects the sub-path in getChinese, getEnglish and
     * getMath, and for "数学" a value of 3 switches to the old menu layout.
     */
    private int models;
    /**
     * Filled only by showNewData, in the same order as titleList, so a tab index addresses both
     * lists.
     */
    private List<String> pathList;
    /**
     * Tab labels; in the old layout each title is also the folder name appended to the base path.
     */
    private List<String> titleList;
    /**
     * Created on each initPlatformSignature call and released in onDestroy.
     */
    private PlatSignatureWrapper mPlatformSignature = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_sprint);
        initView();
    }

    private void initView() {
        intentAll = getIntent();
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        rl_data = (RelativeLayout) findViewById(R.id.rl_data);
        rl_nonet = (RelativeLayout) findViewById(R.id.rl_nonet);
        tv_title = (TextView) findViewById(R.id.tv_title);
        recyclerTitle = (RecyclerView) findViewById(R.id.recycler_title);
        // Horizontal strip of section tabs above the video area.
        recyclerTitle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        sprintAdapter = new ExamSprintAdapter();
        recyclerTitle.setAdapter(sprintAdapter);
        // A tap passes change=false, so the tab strip is left as is and only the content for that
        // index is reloaded.
        sprintAdapter.setCallback(new ExamSprintAdapter.ICallback() {
            @Override
            public void click(int index) {
                updateData(false, index);
            }
        });
        title = intentAll.getStringExtra("title");
        subject = intentAll.getStringExtra("subject");
        models = intentAll.getIntExtra("index", 0);
        tv_title.setText(title);
        // Data is not loaded here directly; it waits for the verification callback so the token is
        // known first.
        initPlatformSignature();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Constant.ACTION_REGISTER);
        // Must stay paired with unregisterReceiver in onDestroy.
        registerReceiver(networkReceiver, intentFilter);
    }

    private void initDatas() {
        // Returns without loading while the token is empty or still "123", the default
        // initPlatformSignature reads when no "tk" is stored; loading happens later from the
        // checkToekn callback or a connectivity broadcast.
        if (TextUtils.isEmpty(DemoApplication.getInstance().mToken) || "123".equals(DemoApplication.getInstance().mToken))
            return;
        // Also throttles the receiver and the reload button: when isBookFastClick returns false,
        // the call is dropped.
        if (!ButtonClickUtils.isBookFastClick())
            return;
        String path = getFilePath();
        // A subject or model with no mapped path yields null (or "" for math), so the user gets a
        // toast and the screen closes.
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showTextToas(this, "数据查询失败");
            finish();
            return;
        }
        getTitleData(path);
    }

    private void getTitleData(final String basePath) {
        // For example, the physics base path becomes PLATFORM_URL_HEADER +
        // GET_SPECIAL_CONTENT_DATA + "专区数据/学王视频/专题视频/物理/初中" + "/" + MENU_JSON.
        final String url = Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_CONTENT_DATA + basePath + "/" + Constant.MENU_JSON;
        // Slashes are removed to build a flat cache name, e.g. "a/b/c" gives "video_abc.json".
        final String cacheName = "video_" + basePath.replace("/", "") + ".json";
        String json = CacheUtil.readJsonfile(this, cacheName);
        // The cache is read only when offline with a non-empty cache; while online the menu is
        // always refetched and the cache overwritten on success.
        if (!WIFI_Listener.network(this) && !TextUtils.isEmpty(json)) {
            handleMenu(json);
            return;
        }
        OkHttpUtils.get().url(url).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("dz", "getFirstData onError e:" + e);
                // A failed request swaps in the no-network panel, from which bt_reload retries.
                showNoNetUI(true);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("dz", "getFirstData response:" + response);
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.optString("msg");
                    // Only a response whose msg equals this success text is cached and shown; any
                    // other msg leaves the screen unchanged.
                    if ("执行成功".equals(msg)) {
                        CacheUtil.saveJsonfile(ExamSprintActivity.this, cacheName, jsonObject.toString());
                        handleMenu(jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void handleMenu(String response) {
        Log.e("dz", "handleMenu:" + response);
        // Math models 0–2 use the menuconfig tree, whose entries carry their own paths; every
        // other subject, and math model 3, uses the old folder layout.
        if ("数学".equals(subject) && models != 3) {
            showNewData(response);
        } else
            showOldData(response);
    }

    private void showNewData(String response) {
        pathList = new ArrayList();
        titleList = new ArrayList();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray content = data.getJSONArray("content");
            for (int i = 0; i < content.length(); i++) {
                JSONObject object = content.getJSONObject(i);
                String path = object.optString("path");
                String filename = object.optString("filename");
                // Drops the last character, e.g. "x/y/" becomes "x/y", before storing it as the
                // video path for that tab.
                path = path.substring(0, path.length() - 1);
                pathList.add(path);
                titleList.add(filename);
            }
            // Rebuilds the tabs and opens the first entry.
            updateData(true, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showOldData(String response) {
        String basePath = getFilePath();
        titleList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray content = data.getJSONArray("content");
            JSONObject jsonObject1 = content.optJSONObject(0);
            // Only the first entry is checked: if its children are folders, every entry becomes a
            // tab; otherwise the base path itself is rendered with no tabs.
            if (jsonObject1.has("sonIsDir") && jsonObject1.optBoolean("sonIsDir")) {
                for (int i = 0; i < content.length(); i++) {
                    JSONObject object = content.getJSONObject(i);
                    String filename = object.optString("filename");
                    titleList.add(filename);
                }
                updateData(true, 0);
            } else
                ImageVideoUtil.getSpecialVideo(this, ll_root, basePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ExamSprintAdapter sprintAdapter;
    /**
     * With change=true the tab strip is rebuilt from titleList first; then the content for index
     * is rendered from pathList or from base path plus title.
     */
    private void updateData(boolean change, int index) {
        String basePath = getFilePath();
        if (change) {
            // The strip is shown only for two or more titles; a single section hides it.
            if (titleList.size() > 1) {
                recyclerTitle.setVisibility(View.VISIBLE);
                sprintAdapter.updateData(titleList);
            }
            else
                recyclerTitle.setVisibility(View.GONE);
        }
        // Same condition as handleMenu, so pathList is read only in the branch where showNewData
        // filled it.
        if ("数学".equals(subject) && models != 3) {
            ImageVideoUtil.getSpecialVideo(this, ll_root, pathList.get(index));
        } else {
            // For example, base "专区数据/学王视频/专题视频/语文/初中" with title T loads ".../初中/T".
            ImageVideoUtil.getSpecialVideo(this, ll_root, basePath + "/" + titleList.get(index));
        }
    }

    /**
     * Handles two broadcasts: network changes, which retry loading, and registration results,
     * which re-run verification.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Logger.getLogger().d("CONNECTIVITY_ACTION");
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null) {
                    if (activeNetInfo.isConnected()) {
                        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            Logger.getLogger().d("当前WiFi连接可用 ");
                        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            Logger.getLogger().d("当前移动网络连接可用 ");
                        }
                        // On any connected network the data panel returns and loading is retried,
                        // still subject to the token and throttle checks in initDatas.
                        showNoNetUI(false);
                        initDatas();
                    } else {
                        Logger.getLogger().d("当前没有网络连接，请确保你已经打开网络 ");
                    }
                } else {
                    Logger.getLogger().d("当前没有网络连接，请确保你已经打开网络 ");
                }
            } else if (Constant.ACTION_REGISTER.equals(intent.getAction())) {
                boolean isReg = intent.getBooleanExtra("isReg", false);
                boolean enable = intent.getBooleanExtra("enable", false);
                // Both extras must be true; after login the data panel is shown and, one second
                // later, verification restarts, which in turn reloads data.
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
                            }, 1000);
                        }
                    });
                }
            }
        }
    };

    private void initPlatformSignature() {
        mPlatformSignature = new PlatSignatureWrapper(ExamSprintActivity.this);
        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
            @Override
            public void onError(boolean isRegistered) {
                // Despite the callback name, a registered result continues the normal startup
                // path.
                if (isRegistered) {
                    String customIsbn = mPlatformSignature.getCustomIsbn();
                    String series = mPlatformSignature.getSeries();
                    //存到缓存里
                    getSharedPreferences("preference", MODE_PRIVATE).edit().putString("customISBN", customIsbn).apply();
                    // Both values go to the "preference" file under the keys "customISBN" and
                    // "Series".
                    getSharedPreferences("preference", MODE_PRIVATE).edit().putString("Series", series).apply();
                    // Compares the static DemoApplication.customISBN, not the value just saved
                    // above, and hides the download-manager entry for these two values.
                    if ("znkhrsptv5".equals(DemoApplication.customISBN)|| "zntblrptv5".equals(DemoApplication.customISBN)) {
                        findViewById(R.id.ll_downloadmanager).setVisibility(View.GONE);
                    }
                    DemoApplication.getInstance().mToken = getSharedPreferences("preference", MODE_PRIVATE).getString("tk", "123");

                    // On first run or with the default token, firstRun is cleared, the no-network
                    // panel reflects the current connection, and data loads only after checkToekn
                    // runs its callback.
                    if (getSharedPreferences("preference", MODE_PRIVATE).getBoolean("firstRun", true) ||
                            "123".equals(DemoApplication.getInstance().mToken)) {//第一次运行或者Token值为空
                        getSharedPreferences("preference", MODE_PRIVATE).edit().putBoolean("firstRun", false).apply();
                        showNoNetUI(!WIFI_Listener.network(ExamSprintActivity.this));
                        DemoApplication.getInstance().checkToekn(DemoApplication.getInstance().mToken, new Runnable() {
                            @Override
                            public void run() {
                                initDatas();
                            }
                        });
                    } else {
                        //开始初始化菜单
                        initDatas();
                    }
                    // Runs after either branch, once the token has been read.
                    TokenUpdate.update(ExamSprintActivity.this);
                } else {
                    // Without registration a dialog is shown, and confirming it closes the screen.
                    PlatSignatureWrapper.showDialog(ExamSprintActivity.this, "提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears the field after release, so later calls return early.
     */
    private void releasePlatformSignature() {
        if (mPlatformSignature == null) {
            return;
        }
        mPlatformSignature.release();
        mPlatformSignature = null;
    }

    public void moveBack(View view) {
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_check:
                try {
                    // If opening Wi-Fi settings throws, the general settings screen is opened
                    // instead.
                    Intent intentWifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intentWifi);
                } catch (Exception e) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
                break;
            case R.id.bt_reload:
                // Goes through the same token and throttle checks as any other load.
                initDatas();
                break;
        }
    }

    /**
     * Exactly one of the data panel and the no-network panel is visible after each call.
     */
    public void showNoNetUI(boolean bool) {
        if (bool) {
            rl_data.setVisibility(View.GONE);
            rl_nonet.setVisibility(View.VISIBLE);
        } else {
            rl_data.setVisibility(View.VISIBLE);
            rl_nonet.setVisibility(View.GONE);
        }
    }

    public void downManger(View view) {
        startActivity(new Intent(this, DownManagerActivity.class));
    }

    /**
     * Chinese, math and English depend on models; the other listed subjects map to one fixed path;
     * any other subject returns null.
     */
    private String getFilePath() {
        String basePath = null;
        switch (subject) {
            case "语文":
                basePath = getChinese();
                break;
            case "数学":
                basePath = getMath();
                break;
            case "英语":
                basePath = getEnglish();
                break;
            case "物理":
                basePath = "专区数据/学王视频/专题视频/物理/初中";
                break;
            case "生物":
                basePath = "专区数据/学王视频/专题视频/生物/初中";
                break;
            case "化学":
                basePath = "专区数据/学王视频/专题视频/化学/初中";
                break;
            case "地理":
                basePath = "专区数据/学王视频/专题视频/地理/初中";
                break;
        }
        return basePath;
    }

    /**
     * Models 0–1 map to one level and 2–3 to another; any other value returns null.
     */
    private String getEnglish() {
        String basePath = null;
        switch (models) {
            case 0:
                basePath = "专区数据/学王视频/专题视频/英语/初中/语法大全";
                break;
            case 1:
                basePath = "专区数据/学王视频/专题视频/英语/初中/写作大提升";
                break;
            case 2:
                basePath = "专区数据/学王视频/专题视频/英语/高中/语法大全";
                break;
            case 3:
                basePath = "专区数据/学王视频/专题视频/英语/高中/写作大提升";
                break;
        }
        return basePath;
    }

    private String getChinese() {
        String basePath = null;
        switch (models) {
            case 0:
                basePath = "专区数据/学王视频/专题视频/语文/小学/作文";
                break;
            case 1:
                basePath = "专区数据/学王视频/专题视频/语文/小学/考点";
                break;
            case 2:
                basePath = "专区数据/学王视频/专题视频/语文";
                break;
            case 3:
                basePath = "专区数据/学王视频/专题视频/语文/初中";
                break;
        }
        return basePath;
    }

    /**
     * Starts from "" rather than null, so an unmapped model returns an empty string; initDatas
     * rejects both with isEmpty.
     */
    private String getMath() {
        String basePath = "";
        switch (models) {
            case 0:
                basePath = "专区数据/menuconfig/学习平板/V5.5/精品课/专题视频/数学/初中/中考第一轮复习";
                break;
            case 1:
                basePath = "专区数据/menuconfig/学习平板/V5.5/精品课/专题视频/数学/初中/中考第二轮复习";
                break;
            case 2:
                basePath = "专区数据/menuconfig/学习平板/V5.5/精品课/专题视频/数学/初中/中考系统复习";
                break;
            case 3:
                basePath = "专区数据/学王视频/专题视频/数学/高中";
                break;
        }
        return basePath;
    }

    @Override
    protected void onDestroy() {
        // Releases the verifier and removes the receiver registered in initView.
        super.onDestroy();
        releasePlatformSignature();
        unregisterReceiver(networkReceiver);
    }
}
