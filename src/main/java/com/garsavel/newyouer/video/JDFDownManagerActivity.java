/*
 * Shows two lists of download tasks, one for downloads in progress and one for finished downloads,
 * and lets the user switch between them, delete all entries of the visible list, and pick the
 * storage volume that downloads are written to. The zyj1 tabs and the btnDownloading/btnFinished
 * buttons toggle which ListView is visible. They also set the selected flags, and
 * btnDownloading.isSelected() is the shared state that decides which adapter is refreshed, cleared
 * or checked for emptiness. Delete-all shows a waiting overlay, runs the delete a second later,
 * then posts message 100 so the handler hides the overlay and refreshes the lists. A broadcast
 * receiver refreshes the visible list when a download finishes and closes the screen on Home or
 * recent-apps.
 */
package com.garsavel.newyouer.video;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavel.newyouer.activity.BaseActivity;
import com.garsavel.newyouer.video.adapter.JDFDownloadAdapter;
import com.garsavel.newyouer.video.adapter.JDFDownloadedAdapter;
import com.garsavel.newyouer.video.util.DiskUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class JDFDownManagerActivity extends BaseActivity {
    /**
     * Only one of these two lists is visible at a time; the other is set to GONE whenever the
     * selection changes.
     */
    ListView mDownloadList, mDownloadedList;
    JDFDownloadAdapter adapter = null;
    JDFDownloadedAdapter downloadedAdapter = null;
    private TextView loadding, loaded;
    private RelativeLayout zyj1;
    /**
     * 上一个选中View
     */
    private View lastSelectedText, lastSelectedView;
    Button delete_all;
    /**
     * Main-looper handler that receives message 100 after a delete-all completes; it is assigned
     * late in onCreate, but it is only used from a click callback, which cannot run before
     * onCreate returns.
     */
    private Handler handler;
    Context mContext;
    /**
     * Read from the launching intent; when category is non-empty and customISBN contains "gmyd",
     * these three values filter both adapters and the delete-all calls.
     */
    String category, grade, subject;//添加课程类型
    Handler mHandler;
    private Button btnDownloading;
    private Button btnFinished, btnDisk;
    private View line1, line2;

    /**
     * Takes a View only so it can act as a click handler; it just closes this screen.
     */
    public void moveBack(View v) {
        finish();
    }
    /**
     * Made visible whenever the adapter of the currently shown list has zero items, and hidden
     * otherwise.
     */
    private LinearLayout ll_nodata;//课件本地缓存没有数据

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DemoApplication.getInstance().isSZJY = false;
        // Both refresh calls on the manager happen before the adapters are constructed below, so
        // the adapters are built after the manager's lists are refreshed.
        DownloaderManager.getInstance().refreshTasks();

        mContext = this;
        setContentView(R.layout.jdf_download);

        Intent intent = getIntent();
        category = intent.getStringExtra("category");
        grade = intent.getStringExtra("grade");
        subject = intent.getStringExtra("subject");

        zyj1 = (RelativeLayout) findViewById(R.id.zyj1);
        loadding = (TextView) findViewById(R.id.loadding);
        loaded = (TextView) findViewById(R.id.loadded);
        btnDownloading = (Button) findViewById(R.id.btnDownloading);
        btnFinished = (Button) findViewById(R.id.btnFinished);
        btnDisk = (Button) findViewById(R.id.disk);
        if ("jdf".equals("defaultConfig")){
            btnDisk.setVisibility(View.GONE);
        }
        delete_all = (Button) findViewById(R.id.delete_all);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);

        DownloaderManager.getInstance().refreshDownloadedFile();
        // Chooses the filtered adapters only when all three checks pass: for example category
        // "math" with customISBN "a-gmyd" is filtered, while a null category or a customISBN
        // without "gmyd" is unfiltered. The same condition is repeated in the delete-all runnable,
        // so the two must stay in step.
        if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(DemoApplication.customISBN) && DemoApplication.customISBN.contains("gmyd")){
            adapter = new JDFDownloadAdapter(JDFDownManagerActivity.this, category, grade, subject);
            downloadedAdapter = new JDFDownloadedAdapter(JDFDownManagerActivity.this, category, grade, subject);
        } else {
            adapter = new JDFDownloadAdapter(JDFDownManagerActivity.this);
            downloadedAdapter = new JDFDownloadedAdapter(JDFDownManagerActivity.this);
        }

        // Item clicks inside either adapter call back into refreshData, so the empty-state view
        // follows removals made from within a row.
        adapter.setOnClickListener(new JDFDownloadAdapter.OnClickListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });
        downloadedAdapter.setOnClickListener(new JDFDownloadedAdapter.OnClickListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });

        mDownloadList = (ListView) findViewById(R.id.download_list);
        mDownloadedList = (ListView) findViewById(R.id.downloaded_list);
        mDownloadList.setFocusable(true);
        mDownloadList.setAdapter(adapter);
        mDownloadedList.setAdapter(downloadedAdapter);
        mHandler = new Handler();
        // The screen opens on the in-progress list, which matches the selected flags set on the
        // buttons further down.
        mDownloadList.setVisibility(View.VISIBLE);
        mDownloadedList.setVisibility(View.GONE);

        // Must run after zyj1, loadding, loaded and line1 are found, because it reads them to set
        // the initial tab highlight and attach the tab click handlers.
        setListener();
        // The "path" key in these preferences holds the chosen storage root; the same value is
        // also written to DiskUtils.rootPath when a radio button is tapped.
        final SharedPreferences sharedPreferences = this.getSharedPreferences("sd_down", Context.MODE_PRIVATE);
        btnDisk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Volume paths come from reflection and can be null; radio_0 stands for the first
                // entry and radio_1 for the second.
                final String[] s = getTfStorageDirectory(JDFDownManagerActivity.this);

                final AlertDialog chooseDialog = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
                View logoutDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_disk_choice, null);
                chooseDialog.setView(logoutDialog);
                chooseDialog.setCancelable(true);
                chooseDialog.setCanceledOnTouchOutside(true);
                final RadioButton radio_0 = (RadioButton) logoutDialog.findViewById(R.id.radio_0);
                final RadioButton radio_1 = (RadioButton) logoutDialog.findViewById(R.id.radio_1);
                // Each radio button gets its own drawable instance, with square bounds of the x38
                // dimension, because setCompoundDrawables draws nothing without bounds.
                Drawable drawable = getResources().getDrawable(R.drawable.radio_button_selector);
                drawable.setBounds(0, 0, (int) mContext.getResources().getDimension(R.dimen.x38), (int) mContext.getResources().getDimension(R.dimen.x38));
                radio_0.setCompoundDrawables(drawable, null, null, null);
                Drawable drawable2 = getResources().getDrawable(R.drawable.radio_button_selector);
                drawable2.setBounds(0, 0, (int) mContext.getResources().getDimension(R.dimen.x38), (int) mContext.getResources().getDimension(R.dimen.x38));
                radio_1.setCompoundDrawables(drawable2, null, null, null);

                radio_0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guards against a null or empty path array, in which case the tap only
                        // closes the dialog without saving anything.
                        if (s != null && s.length > 0) {
                            sharedPreferences.edit().putString("path", s[0]).apply();
                            DiskUtils.rootPath = s[0];
                        }
                        chooseDialog.cancel();
                    }
                });


                radio_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The array here is the one captured from the outer click, so it saves
                        // s[1] after any prefix rewrite done below.
                        sharedPreferences.edit().putString("path", s[1]).apply();
                        DiskUtils.rootPath = s[1];
                        chooseDialog.cancel();
                    }
                });

                // When nothing has been saved yet, this falls back to the primary external storage
                // path; the value is used only to decide which radio button starts checked.
                String path = sharedPreferences.getString("path", Environment.getExternalStorageDirectory().getAbsolutePath());

                // With zero or one volume, only the first choice is offered.
                if (s == null || s.length <= 1) {
                    radio_1.setVisibility(View.GONE);
                } else {
                    Log.i("zzj", "gettf1 =" + s[1]);
                    File file = new File(s[1]);
                    // If the second volume is not writable, its prefix is swapped between
                    // "/mnt/media_rw/" and "/storage/" and tested again; for example
                    // "/storage/XXXX" becomes "/mnt/media_rw/XXXX".
                    if (!file.canWrite()) {
                        if (s[1].contains("media_rw")) {
                            s[1] = s[1].replace("/mnt/media_rw/", "/storage/");
                        } else {
                            s[1] = s[1].replace("/storage/", "/mnt/media_rw/");
                        }
                    }
                    Log.i("zzj", "gettf2 =" + s[1]);
                    if (new File(s[1]).canWrite()) {
                        // The saved path must match the possibly rewritten s[1] exactly for
                        // radio_1 to start checked; any other saved value checks radio_0 instead.
                        boolean equals = path.equals(s[1]);
                        radio_1.setVisibility(View.VISIBLE);
                        if (equals){
                            radio_1.setChecked(true);
                        } else {
                            radio_0.setChecked(true);
                        }
                    } else {
                        radio_1.setVisibility(View.GONE);
                    }
                }
                // The width and gravity are applied after show() on the dialog's window, giving a
                // width of the y760 dimension centred on screen.
                chooseDialog.show();

                Window dialogWindow = chooseDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = (int) mContext.getResources().getDimension(R.dimen.y760);
                dialogWindow.setAttributes(lp);
                dialogWindow.setGravity(Gravity.CENTER);
            }
        });
        // At this point btnFinished has not been selected, so delete_all ends up invisible when
        // there are no tasks and otherwise keeps its layout visibility.
        if(adapter.getCount() == 0)
            delete_all.setVisibility(View.INVISIBLE);
        else if(btnFinished.isSelected()){
            delete_all.setVisibility(View.VISIBLE);
        }

        // Switching to the in-progress list always hides delete_all, whatever the count; only the
        // finished button makes it visible again.
        btnDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDownloadList.setVisibility(View.VISIBLE);
                mDownloadedList.setVisibility(View.GONE);
                btnDownloading.setSelected(true);
                btnFinished.setSelected(false);
                delete_all.setVisibility(View.INVISIBLE);
                ll_nodata.setVisibility(adapter.getCount() == 0 ? View.VISIBLE:View.GONE);
            }
        });
        btnFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDownloadList.setVisibility(View.GONE);
                mDownloadedList.setVisibility(View.VISIBLE);
                btnDownloading.setSelected(false);
                btnFinished.setSelected(true);
                // The finished-list count drives both the delete-all button and the empty-state
                // view: zero hides the button and shows the view.
                int cnt = downloadedAdapter.getCount();
                if(cnt == 0)
                    delete_all.setVisibility(View.INVISIBLE);
                else if(btnFinished.isSelected())
                    delete_all.setVisibility(View.VISIBLE);
                ll_nodata.setVisibility(cnt == 0 ? View.VISIBLE:View.GONE);
            }
        });

        // This sets the initial selection that refreshData, the handler and the receiver all read
        // to decide which adapter to act on.
        btnDownloading.setSelected(true);
        btnFinished.setSelected(false);

        // Looks up the same view that is held in delete_all.
        findViewById(R.id.delete_all).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog dlg = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
                        View logoutDialog = LayoutInflater.from(mContext).inflate(R.layout.login_msg, null);
                        TextView dialogMsg = (TextView) logoutDialog.findViewById(R.id.dialog_Msg);
                        dialogMsg.setText("确认删除全部文件吗？");
                        Button surebutton = (Button) logoutDialog.findViewById(R.id.msg_sure);
                        surebutton.setText("全部删除");
                        Button loginbutton = (Button) logoutDialog.findViewById(R.id.msg_cancel);
                        surebutton.requestFocus();

                        loginbutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dlg.cancel();
                            }
                        });


                        surebutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dlg.cancel();
                                // The waiting overlay stays up until the handler receives message
                                // 100. The delete is posted with a 1000 ms delay on
                                // btnDownloading's message queue, so it runs on the UI thread.
                                findViewById(R.id.waiting).setVisibility(View.VISIBLE);
                                btnDownloading.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(DemoApplication.customISBN) && DemoApplication.customISBN.contains("gmyd")){
                                                    // The list to clear is decided by btnDownloading's
                                                    // selected state. The zyj1 tabs keep that state in
                                                    // step with the visible list.
                                                    if (btnDownloading.isSelected()) {
                                                        DownloaderManager.getInstance().deleteAllTask(category, grade, subject);
                                                    } else {
                                                        DownloaderManager.getInstance().deleteAllDDTask(category, grade, subject);
                                                    }
                                                }else {
                                                    if (btnDownloading.isSelected()) {
                                                        DownloaderManager.getInstance().deleteAllTask();
                                                    } else {
                                                        DownloaderManager.getInstance().deleteAllDDTask();
                                                    }
                                                }
                                                delete_all.setVisibility(View.INVISIBLE);
                                                // Hands the refresh back to the main-looper handler,
                                                // which hides the overlay and notifies the adapter
                                                // of the list still selected.
                                                handler.sendEmptyMessage(100);
                                            }
                                        }
                                        , 1000);

                            }
                        });
                        dlg.setView(logoutDialog);
                        dlg.show();

                        Window dialogWindow = dlg.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        lp.width = (int) mContext.getResources().getDimension(R.dimen.y760);
                        dialogWindow.setAttributes(lp);
                        dialogWindow.setGravity(Gravity.CENTER);
                    }
                });
        // Only message 100 is handled here; it notifies the adapter picked by btnDownloading's
        // state and then updates the empty-state view through refreshData.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    findViewById(R.id.waiting).setVisibility(View.GONE);
                    if (btnDownloading.isSelected()) {
                        adapter.notifyDataSetChanged();
                    } else {
                        downloadedAdapter.notifyDataSetChanged();
                    }
                    refreshData();
                }
            }
        };
        // Assigned after the click listeners that use it, which is fine because they only read it
        // when tapped, after onCreate has finished.
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        ll_nodata.setVisibility(adapter.getCount() == 0 ? View.VISIBLE:View.GONE);

        //注册广播
        IntentFilter intentFilter = new IntentFilter("VIDEO_DOWNLOAD_FINISH");
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Asks the manager to refresh its tasks each time the screen leaves the foreground.
        DownloaderManager.getInstance().refreshTasks();
    }

    /**
     * 设置监听事件
     */
    protected void setListener() {
        // Applies the initial highlight on the first pass only, then attaches a handler to each
        // tab. Tab 0 shows the in-progress list; any other index shows the finished list. The
        // handlers do not touch delete_all or ll_nodata.
        for (int i = 0; i < zyj1.getChildCount(); i++) {
            if (i == 0) {//初始界面加上被选择效果
                setSelectIcon(loadding, line1);
                loadding.setAlpha(1);
                loaded.setAlpha(0.4f);
            }
            final int position = i;
            zyj1.getChildAt(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The previous tab's text is unselected and its underline hidden before the
                    // tapped tab is highlighted, so exactly one tab looks active.
                    if (lastSelectedText != null) {
                        lastSelectedText.setSelected(false);
                    }
                    if (lastSelectedView != null) {
                        lastSelectedView.setVisibility(View.GONE);
                    }
                    // Each zyj1 child is expected to be a RelativeLayout with its text at index 0
                    // and its underline at index 1.
                    RelativeLayout relativeLayout = (RelativeLayout) view;
                    View wordTxt = relativeLayout.getChildAt(0);
                    View lineView = relativeLayout.getChildAt(1);

                    setSelectIcon(wordTxt, lineView);

                    if(position==0){
                        mDownloadList.setVisibility(View.VISIBLE);
                        mDownloadedList.setVisibility(View.GONE);
                        btnDownloading.setSelected(true);
                        btnFinished.setSelected(false);
                        loadding.setAlpha(1);
                        loaded.setAlpha(0.4f);
                    }else{
                        mDownloadList.setVisibility(View.GONE);
                        mDownloadedList.setVisibility(View.VISIBLE);
                        btnDownloading.setSelected(false);
                        btnFinished.setSelected(true);
                        loaded.setAlpha(1);
                        loadding.setAlpha(0.4f);
                    }
                }
            });
        }
    }


    /**
     * Remembers the highlighted text and underline so that the next tab tap can undo them.
     */
    private void setSelectIcon(View wordTxt, View lineView) {
        wordTxt.setSelected(true);
        lineView.setVisibility(View.VISIBLE);
        lastSelectedText = wordTxt;
        lastSelectedView = lineView;
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also clears the manager's global download callback, so the manager does not keep calling
        // into this screen after it is destroyed.
        unregisterReceiver(receiver);
        DownloaderManager.getInstance().setGlobalDownloadCallback(null);
    }

    /**
     * Picks the adapter of the visible list from btnDownloading's selected flag and shows the
     * empty-state view only when that adapter has no items.
     */
    void refreshData() {
        if (btnDownloading.isSelected()) {
            ll_nodata.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        } else {
            ll_nodata.setVisibility(downloadedAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Calls StorageManager's getVolumePaths by reflection with no arguments and returns its array.
     * It returns null when the method cannot be found or the call fails with one of the four
     * caught exceptions.
     */
    private String[] getTfStorageDirectory(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        Class storageManagerClass = storageManager.getClass();
        String[] values = null;
        try
        {
            Method getVolumePaths = storageManagerClass.getMethod("getVolumePaths", new Class[0]);
            values = (String[]) getVolumePaths.invoke(storageManager, new Object[0]);
            for (int i=0; i<values.length; i++) {
                Log.i("zzj", "getTfStorageDirectory( "+i+")="+values[i]);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return values;
    }



    /**
     * Values of the "reason" extra carried by the close-system-dialogs broadcast, compared in the
     * receiver below.
     */
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    // 声明一个广播接收者
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the adapter of the visible list is notified; the other list is not refreshed by
            // this broadcast.
            if("VIDEO_DOWNLOAD_FINISH".equals(action)) {
                if (btnDownloading.isSelected())
                    adapter.notifyDataSetChanged();
                else
                    downloadedAdapter.notifyDataSetChanged();
            } else if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)){
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // A Home press or the recent-apps key closes this screen; a missing reason or any
                // other reason is ignored.
                if(reason!=null){
                    if(reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)){
                        // 短按Home键
                        Log.e("dz","home key down....");
                        finish();
                    }else if(reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)){
                        // 长按Home键 或者 activity切换键
                        Log.e("dz","home long key down...");
                        finish();
                    }
                }
            }
        }
    };
}
