/*
 * Shows the downloadable files for the folder passed in the "category" extra and keeps the list
 * current when the activity is relaunched with a new one. onCreate reads device values from system
 * settings, starts platform signature verification, asks for storage permission and registers a
 * connectivity receiver, then calls search(). search() fetches the list from the file-list service
 * and falls back to searchOSS() on a network error; searchOSS() can retry search() once. Each
 * accepted entry becomes a string map handed to the VideoAdapter, which is also registered for
 * download progress while the activity is resumed.
 */
package com.garsavel.filelist.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.gcssloop.widget.PagerGridLayoutManager;
import com.jht.engine.platsign.PlatSignatureWrapper;
import com.garsavel.newyouer.activity.BaseActivity;
import com.garsavel.newyouer.video.R;
import com.garsavel.youer.flash.DiskUtils;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.youer.flash.VideoAdapter;
import com.garsavel.youer.flash.WIFI_Listener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wlf.filedownloader.FileDownloader;

public class MainActivity extends BaseActivity implements PagerGridLayoutManager.PageListener {

    private RecyclerView mRecyclerView;
    private VideoAdapter adapter;
    /**
     * Static, so these values are shared across instances and outlive any one activity; seris and
     * customIsbn are first read from system settings and then replaced by the verification result.
     */
    public static String apkIsbn = null;
    public static String seris = null;
    public static String ip = null;
    public static String mac = null;
    public static String customIsbn = null;
    private TextView fileNameView;

    private int mRows = 1;
    private int mColumns = 4;
    private int mTotal = 0;
    private int mCurrent = 0;
    private String path;
    /**
     * Set once searchOSS() fails and triggers a second search(), so the search/searchOSS pair
     * cannot loop forever; cleared for each new intent.
     */
    private boolean mRetried;
    /**
     * Bit mask of the permissions asked for; only bit 0 (write storage) is used, so it is 0 when
     * nothing was requested and 1 otherwise.
     */
    private int mRequestCode;
    private PagerGridLayoutManager mLayoutManager;
    private PlatSignatureWrapper mPlatformSignature = null;

    /**
     * Caches the Wi-Fi MAC address in the static field on the first call that finds connection
     * info; while no info is available it stays null and later calls try again.
     */
    public static String getMac(Context context) {
        if (mac == null) {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager == null ? null : manager.getConnectionInfo();
            if (info != null) {
                mac = info.getMacAddress();
            }
        }
        return mac;
    }

    /**
     * 返回
     */
    public void moveBack(View v) {
        // Moves the whole task to the background instead of finishing, so the list and any running
        // downloads stay alive.
        moveTaskToBack(false);// 回到桌面
    }

    public void downManger(View v) {
    }

    public void exit(View v) {
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_download);

        // Any of these can be null when the setting has never been written.
        apkIsbn = Settings.System.getString(getContentResolver(), "apkIsbn");
        seris = Settings.System.getString(getContentResolver(), "seris");
        customIsbn = Settings.System.getString(getContentResolver(), "customIsbn");

        // Verification runs asynchronously; on failure its dialog finishes this activity, possibly
        // after the search below has already started.
        initPlatformSignature();

        mRequestCode = 0;// 存储权限申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> request = new ArrayList<>();
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                // Example: storage not yet granted gives 0 | (1 << 0) = 1, which is also the
                // request code checked in onRequestPermissionsResult.
                mRequestCode = mRequestCode | (1 << 0);
                request.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (mRequestCode > 0) {
                // The request is asynchronous; onCreate does not wait, so the search below runs
                // before the user answers.
                requestPermissions(request.toArray(new String[request.size()]), mRequestCode);
            }
        }

        fileNameView = (TextView) findViewById(R.id.filename);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new VideoAdapter(this);
        mRecyclerView.setAdapter(adapter);

        getMac(this);

        /**
         * 注册网络变化广播接收器
         */

        IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered only in onDestroy, so the receiver lives for the
        // activity's whole lifetime.
        this.registerReceiver(networkReceiver, mFilter);
        Intent intent = getIntent();
        if (intent != null) {
            path = intent.getStringExtra("category");
        }
        Log.e("zzj", "category =" + path);
        // Without a folder there is nothing to query, so the activity closes at once.
        if (TextUtils.isEmpty(path)) {
            finish();
        } else {
            search();
        }
    }

    @Override
    public void onPageSelect(int pageIndex) {
        // With the vertical LinearLayoutManager set in onCreate the pager callbacks are not driven
        // by the list; this only records the index.
        mCurrent = pageIndex;
        Log.e("TAG", "onPageSelect = " + pageIndex);
    }

    @Override
    public void onPageSizeChanged(int pageSize) {
        Log.e("zzj", "onPageSizeChanged = " + pageSize);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is ever requested, so exactly one granted result is required; a
        // denial or an empty result (cancelled dialog) finishes the activity.
        if (requestCode == mRequestCode) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            path = intent.getStringExtra("category");
        }
        Log.e("zzj", "onNewIntent category =" + path);
        // A new folder gets a fresh retry allowance before its search starts.
        mRetried = false;
        if (TextUtils.isEmpty(path)) {
            finish();
        } else {
            search();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the no-network case acts, by showing the Wi-Fi prompt each time the activity
        // becomes visible.
        if (network()) {
        } else {
            showAlertdialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onStop, so the adapter gets download status updates only between resume and
        // stop.
        FileDownloader.registerDownloadStatusListener(adapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FileDownloader.unregisterDownloadStatusListener(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
        releasePlatformSignature();
    }

    /**
     * Checks only the active network; it returns true for any connected type, mobile included, and
     * false when there is no active network.
     */
    private boolean network() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetInfo = manager.getActiveNetworkInfo();
        NetworkInfo mobileNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifiNetInfo == null) {
            return false;
        } else if (wifiNetInfo.isConnected()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Only logs the connection type; on loss of connectivity it clears the static ip so a stale
     * address is not reused.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                Logger.getLogger().d("CONNECTIVITY_ACTION");
                // 获取活动网络连接信息
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    if (mNetworkInfo.isConnected()) {
                        if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            Logger.getLogger().d("当前WiFi连接可用 ");

                        } else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            Logger.getLogger().d("当前移动网络连接可用 ");

                        }

                    } else {
                        Logger.getLogger().d("当前没有网络连接，请确保你已经打开网络 ");
                        ip = null;
                    }
                } else {
                    Logger.getLogger().d("当前没有网络连接，请确保你已经打开网络 ");
                    ip = null;
                }
            }
        }
    };

    private void showAlertdialog() {
        WIFI_Listener mWIFI_Listener = new WIFI_Listener(this);
        mWIFI_Listener.showAlertDialog();
    }

    //--------------------------------平台签名------------------------------------

    /**
     * 初始化平台签名
     */
    private void initPlatformSignature() {
        mPlatformSignature = new PlatSignatureWrapper(this);
        // The callback is named onError, but isVerifySuccess decides the outcome: success copies
        // customIsbn and seris from the verifier, failure shows a dialog whose confirm button
        // finishes this activity.
        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
            @Override
            public void onError(boolean isVerifySuccess) {
                if (isVerifySuccess) {
                    customIsbn = mPlatformSignature.getCustomIsbn();
                    seris = mPlatformSignature.getSeries();
                } else {
                    PlatSignatureWrapper.showDialog(MainActivity.this,
                            "提示",
                            "系统未注册授权，请注册正版软件",
                            "确定",
                            new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.this.finish();
                                }
                            }
                    );
                }
            }
        });
    }

    private void releasePlatformSignature() {
        // Guards against a second call and against verification never having been started.
        if (mPlatformSignature == null) {
            return;
        }
        mPlatformSignature.release();
        mPlatformSignature = null;
    }

    private void search() {
        // The folder is percent-encoded so spaces, slashes or '&' in it cannot break the query
        // string.
        String url = "http://api.filelist.example/oss/youer/filelist?version=2&path=" + Uri.encode(path);
        // Drops any request still pending for this activity so a late callback from an earlier
        // folder cannot overwrite the new list.
        OkHttpUtils.getInstance().cancelTag(this);
        Log.e("zzj", "search = " + url);
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure falls back to the same query with source=oss; a response that
                // fails to parse does not.
                searchOSS();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("zzj", "response = " + response);
                try {
                    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                    JSONObject object = new JSONObject(response);
                    JSONObject dataObject = object.getJSONObject("data");
                    JSONArray jsonArray = dataObject.getJSONArray("list");
                    // Here urlPrex sits inside "data" and a missing one becomes an empty string,
                    // so ossUrl would then be just the relative path.
                    String urlPrex = dataObject.optString("urlPrex");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String fileName = jsonObject.optString("fileName");
                        long fileSize = jsonObject.optLong("fileSize");
                        String path = jsonObject.optString("path");
                        String fileType = jsonObject.optString("fileType");
                        // Entries whose path would resolve outside the download directory, such as
                        // "/../x", are dropped instead of being shown or saved.
                        if (!isInsideDir(DiskUtils.getDownloadDir(), path)) {
                            continue;
                        }
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("fileName", fileName);
                        // The server path is appended to the download directory as-is, the same
                        // joining that isInsideDir checked.
                        map.put("path", DiskUtils.getDownloadDir() + path);
                        // fileSize arrives as a number of bytes and is turned into a display
                        // string here; searchOSS passes the server's string through unchanged.
                        map.put("fileSize", DiskUtils.forFromatSize(fileSize));
                        map.put("ossUrl", urlPrex + path);
                        map.put("fileType", fileType);
                        list.add(map);
                    }
                    // The whole list is replaced; parse errors skip this, so on a malformed
                    // response the previous list stays on screen.
                    adapter.updateData(list);
                    Logger.getLogger().d("list = " + adapter.getDataSet().size());
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Logger.getLogger().d("JSONException = " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    private void searchOSS() {
        // Same query as search() with source=oss added, so the server answers from its other
        // source.
        String oss = "http://api.filelist.example/oss/youer/filelist?version=2&path=" + Uri.encode(path) + "&source=oss";
        OkHttpUtils.getInstance().cancelTag(this);
        Log.e("zzj", "searchOSS = " + oss);
        OkHttpUtils.get().tag(this).url(oss).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The toast appears on every failure; a single retry of search() follows only if
                // nothing is listed yet and no retry has happened for this intent.
                MainActivity.this.showDialog();
                if (adapter.getDataSet().size() == 0 && !mRetried) {
                    mRetried = true;
                    search();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("zzj", "response = " + response);
                try {
                    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                    JSONObject object = new JSONObject(response);
                    JSONObject jsonObject1 = object.getJSONObject("data");
                    JSONArray jsonArray = jsonObject1.getJSONArray("list");
                    // Unlike search(), urlPrex is read from the top-level object and is required;
                    // its absence throws and leaves the list unchanged.
                    String urlPrex = object.getString("urlPrex");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String fileName = jsonObject.getString("fileName");
                        // fileName, fileSize and path are required here; one entry missing any of
                        // them throws and discards the whole response.
                        String fileSize = jsonObject.getString("fileSize");
                        String path = jsonObject.getString("path");
                        String fileType = jsonObject.optString("fileType");
                        if (!isInsideDir(DiskUtils.getDownloadDir(), path)) {
                            continue;
                        }
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("fileName", fileName);
                        map.put("fileSize", fileSize);
                        map.put("ossUrl", urlPrex + path);
                        map.put("path", DiskUtils.getDownloadDir() + path);
                        map.put("fileType", fileType);
                        list.add(map);
                    }
                    adapter.updateData(list);
                    Logger.getLogger().d("list = " + adapter.getDataSet().size());
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Logger.getLogger().d("JSONException = " + e.getMessage());
                    e.printStackTrace();
                }

            }
        });
    }

    private void showDialog() {
        Toast.makeText(this, getString(R.string.alert_file), Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves both paths canonically, removing ".." and symbolic links, then requires the target
     * to equal the base or start with base plus a separator. Example: dir "/sdcard/dl" with child
     * "/a/b.mp4" gives "/sdcard/dl/a/b.mp4", accepted; child "/../x" gives "/sdcard/x", rejected.
     * child is appended without a separator, so "a.mp4" gives "/sdcard/dla.mp4", which fails the
     * prefix test. Any IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(String dir, String child) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir + child).getCanonicalPath();
            // The trailing separator stops a sibling such as "/sdcard/dl2" from passing as inside
            // "/sdcard/dl".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("dz", "onBackPressed");

    }
}
