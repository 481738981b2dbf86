/*
 * Shows two lists of video download tasks, in progress and finished, and lets the user switch
 * between them, delete every task in the shown list, and pick a storage root. onCreate builds both
 * adapters and wires every listener. The adapters are filtered by category, grade and subject only
 * when a category was passed in and DemoApplication.customISBN contains "gmyd". The selected state
 * of btnDownloading is the shared flag that decides which list delete-all, refreshData, the
 * message handler and the broadcast receiver act on. A receiver registered in onCreate and
 * unregistered in onDestroy refreshes the visible list when a download finishes, and closes the
 * screen on the home or recent-apps keys.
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
import com.garsavel.newyouer.video.adapter.DownloadAdapter;
import com.garsavel.newyouer.video.adapter.DownloadedAdapter;
import com.garsavel.newyouer.video.util.DiskUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DownManagerActivity extends BaseActivity {

    private Button btnDownloading;
    private Button btnFinished;
    Handler mHandler;
    String category;
    String grade;
    String subject;
    Context mContext;
    /**
     * The tab label and underline that are highlighted now, recorded by setSelectIcon so that the
     * next tab click can clear them first.
     */
    private View lastSelectedText;
    private View lastSelectedView;
    Button delete_all;
    private TextView loadding;
    private TextView loaded;
    private View line1;
    private View line2;

    ListView mDownloadList;
    ListView mDownloadedList;
    DownloadAdapter adapter = null;
    DownloadedAdapter downloadedAdapter = null;
    private Button btnDisk;
    private RelativeLayout zyj1;
    private LinearLayout ll_nodata;
    /**
     * Main-looper handler created near the end of onCreate; it handles message 100, which the
     * delete-all runnable sends when deletion is done.
     */
    private Handler handler;

    /**
     * Has the public View-parameter signature Android needs for a handler named in a layout
     * onClick attribute.
     */
    public void moveBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        DemoApplication.getInstance().isSZJY = true;
        DownloaderManager.getInstance().refreshTasks();
        mContext = this;
        setContentView(R.layout.download);
        Intent startIntent = getIntent();
        category = startIntent.getStringExtra("category");
        grade = startIntent.getStringExtra("grade");
        subject = startIntent.getStringExtra("subject");

        zyj1 = (RelativeLayout) findViewById(R.id.zyj1);
        loadding = findViewById(R.id.loadding);
        loaded = findViewById(R.id.loadded);
        btnDownloading = ((Button) findViewById(R.id.btnDownloading));
        btnFinished = ((Button) findViewById(R.id.btnFinished));
        btnDisk = findViewById(R.id.disk);
        if ("jdf".equals("defaultConfig")) {
            btnDisk.setVisibility(View.GONE);
        }
        delete_all = (Button) findViewById(R.id.delete_all);

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        // The downloaded-file state is refreshed before the adapters below are constructed.
        DownloaderManager.getInstance().refreshDownloadedFile();
        // The same condition chooses the filtered delete calls in the delete-all runnable, so the
        // two checks have to stay in step.
        if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(DemoApplication.customISBN)
                && DemoApplication.customISBN.contains("gmyd")) {
            adapter = new DownloadAdapter(this, category, grade, subject);
            downloadedAdapter = new DownloadedAdapter(this, category, grade, subject);
        } else {
            adapter = new DownloadAdapter(this);
            downloadedAdapter = new DownloadedAdapter(this);
        }
        // Both adapters report item actions back here, so the empty-state view keeps following the
        // visible list's count.
        adapter.setOnClickListener(new DownloadAdapter.OnClickListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });
        downloadedAdapter.setOnClickListener(new DownloadedAdapter.OnClickListener() {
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
        // The screen opens on the in-progress list; the btnDownloading selection set later in
        // onCreate and tab 0's highlight in setListener match this.
        mDownloadList.setVisibility(View.VISIBLE);
        mDownloadedList.setVisibility(View.GONE);
        setListener();
        // The chosen storage root is kept under the key "path" and written to DiskUtils.rootPath
        // when a radio button is clicked.
        final SharedPreferences sharedPreferences = getSharedPreferences("sd_down", MODE_PRIVATE);
        btnDisk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // paths is null when the reflective lookup fails, and radio 1 then falls back to
                // the primary external storage directory.
                final String[] paths = getTfStorageDirectory(DownManagerActivity.this);
                final AlertDialog chooseDialog = new AlertDialog.Builder(mContext,
                        R.style.Theme_Transparent).create();
                View view1 = LayoutInflater.from(mContext).inflate(R.layout.dialog_disk_choice, null);
                chooseDialog.setView(view1);
                chooseDialog.setCancelable(true);
                chooseDialog.setCanceledOnTouchOutside(true);
                RadioButton radioButton_1 = (RadioButton) view1.findViewById(R.id.radio_0);
                RadioButton radioButton_2 = (RadioButton) view1.findViewById(R.id.radio_1);
                Drawable operation1 = DownManagerActivity.this.getResources().getDrawable(R.drawable.radio_button_selector);
                operation1.setBounds(0, 0, (int) mContext.getResources().getDimension(R.dimen.x38), (int) mContext.getResources().getDimension(R.dimen.x38));
                radioButton_1.setCompoundDrawables(operation1, null, null, null);
                Drawable operation2 = DownManagerActivity.this.getResources().getDrawable(R.drawable.radio_button_selector);
                operation2.setBounds(0, 0, (int) mContext.getResources().getDimension(R.dimen.x38), (int) mContext.getResources().getDimension(R.dimen.x38));
                radioButton_2.setCompoundDrawables(operation2, null, null, null);
                radioButton_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For example, with paths ["/storage/emulated/0", "/storage/ABCD"] radio 1
                        // saves "/storage/emulated/0".
                        String root = paths != null ? paths[0] : Environment.getExternalStorageDirectory().getAbsolutePath();
                        sharedPreferences.edit().putString("path", root).apply();
                        DiskUtils.rootPath = root;
                        chooseDialog.cancel();
                    }
                });
                radioButton_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Radio 2 is only visible after the checks below, which need a non-null
                        // array with at least two entries and a writable second path.
                        sharedPreferences.edit().putString("path", paths[1]).apply();
                        DiskUtils.rootPath = paths[1];
                        chooseDialog.cancel();
                    }
                });
                // The saved root, or primary external storage if none is saved yet, is compared
                // with the second volume to decide which radio starts checked.
                String path = sharedPreferences.getString("path", Environment.getExternalStorageDirectory().getAbsolutePath());
                if (paths != null && paths.length > 1) {

                    Log.i("zzj", "gettf1 =" + paths[1]);
                    // If the second volume can't be written, the other mount prefix is tried, e.g.
                    // "/mnt/media_rw/ABCD" becomes "/storage/ABCD" and the reverse. The result is
                    // written back into paths so radio 2's click saves the rewritten path.
                    if (!new File(paths[1]).canWrite()) {
                        if (paths[1].contains("media_rw"))
                            paths[1] = paths[1].replace("/mnt/media_rw/", "/storage/");
                        else
                            paths[1] = paths[1].replace("/storage/", "/mnt/media_rw/");
                    }
                    Log.i("zzj", "gettf2 =" + paths[1]);
                    // Radio 1 is checked whenever the saved root differs from the second volume,
                    // even if it matches neither entry.
                    if (new File(paths[1]).canWrite()) {
                        boolean equals = path.equals(paths[1]);
                        radioButton_2.setVisibility(View.VISIBLE);
                        if (equals) {
                            radioButton_2.setChecked(true);
                        } else
                            radioButton_1.setChecked(true);
                    } else
                        radioButton_2.setVisibility(View.GONE);
                } else
                    radioButton_2.setVisibility(View.GONE);
                // The width is set through the window after show().
                chooseDialog.show();
                Window window = chooseDialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.y760);
                window.setAttributes(layoutParams);
                window.setGravity(Gravity.CENTER);
            }
        });
        // The initial delete_all state depends on the in-progress count; btnFinished is only given
        // its selection later in onCreate.
        if (adapter.getCount() == 0)
            delete_all.setVisibility(View.INVISIBLE);
        else if (btnFinished.isSelected()) {
            delete_all.setVisibility(View.VISIBLE);
        }

        btnDownloading.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDownloadList.setVisibility(View.VISIBLE);
                mDownloadedList.setVisibility(View.GONE);
                btnDownloading.setSelected(true);
                btnFinished.setSelected(false);

                // On the in-progress tab delete_all is hidden whatever the count.
                delete_all.setVisibility(View.INVISIBLE);

                // ll_nodata is assigned further down in onCreate, but this runs only on a click,
                // after onCreate has returned.
                ll_nodata.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        btnFinished.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDownloadList.setVisibility(View.GONE);
                mDownloadedList.setVisibility(View.VISIBLE);
                btnDownloading.setSelected(false);
                btnFinished.setSelected(true);
                // On the finished tab delete_all appears only when that list has items.
                int count = downloadedAdapter.getCount();
                if (count == 0)
                    delete_all.setVisibility(View.INVISIBLE);
                else if (btnFinished.isSelected())
                    delete_all.setVisibility(View.VISIBLE);

                ll_nodata.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
            }
        });
        btnDownloading.setSelected(true);
        btnFinished.setSelected(false);
        // Asks for confirmation, then deletes every task of whichever list is selected.
        findViewById(R.id.delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog dlg = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
                View view1 = LayoutInflater.from(mContext).inflate(R.layout.login_msg, null);
                ((TextView) view1.findViewById(R.id.dialog_Msg)).setText("确认删除全部文件吗？");
                Button sure = ((Button) view1.findViewById(R.id.msg_sure));
                sure.setText("全部删除");
                Button cancel = ((Button) view1.findViewById(R.id.msg_cancel));
                sure.requestFocus();
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.cancel();
                    }
                });
                sure.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dlg.cancel();

                        // The waiting view is shown and the deletion runs 1000 ms later on the
                        // main thread, via the button's postDelayed.
                        findViewById(R.id.waiting).setVisibility(View.VISIBLE);
                        btnDownloading.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(DemoApplication.customISBN)
                                        && DemoApplication.customISBN.contains("gmyd")) {
                                    // The list to delete is read from btnDownloading's selection
                                    // when the runnable runs, not when sure was clicked.
                                    if (btnDownloading.isSelected())
                                        DownloaderManager.getInstance().deleteAllTask(category, grade, subject);
                                    else//删除全部完成任务
                                        DownloaderManager.getInstance().deleteAllDDTask(category, grade, subject);
                                } else {
                                    if (btnDownloading.isSelected())
                                        DownloaderManager.getInstance().deleteAllTask();
                                    else//删除全部完成任务
                                        DownloaderManager.getInstance().deleteAllDDTask();
                                }
                                delete_all.setVisibility(View.INVISIBLE);
                                // handler is assigned later in onCreate, but this runnable can
                                // only run after a click, by which time it is set.
                                handler.sendEmptyMessage(100);
                            }
                        }, 1000);
                    }
                });
                dlg.setView(view1);
                dlg.show();
                Window window = dlg.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.y760);
                window.setAttributes(layoutParams);
                window.setGravity(Gravity.CENTER);
            }
        });
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Hides the waiting view, refreshes only the adapter of the visible list, then
                // updates the empty-state view.
                if (msg.what == 100) {
                    findViewById(R.id.waiting).setVisibility(View.GONE);
                    if (btnDownloading.isSelected())
                        adapter.notifyDataSetChanged();
                    else
                        downloadedAdapter.notifyDataSetChanged();

                    refreshData();
                }
            }
        };
        // The listeners above use this view only once they are triggered, so a lookup placed after
        // them is enough.
        ll_nodata = findViewById(R.id.ll_nodata);
        ll_nodata.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

        // One receiver serves both download-finished broadcasts and system-dialog closes; it is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("VIDEO_DOWNLOAD_FINISH");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Task state is refreshed again whenever the screen leaves the foreground, as it is at the
        // start of onCreate.
        DownloaderManager.getInstance().refreshTasks();
    }

    /**
     * Each child of zyj1 is a RelativeLayout with the label at child 0 and the underline at child
     * 1. Child 0 shows the in-progress list and every other child the finished list. These clicks
     * switch lists and set btnDownloading/btnFinished selection to match.
     */
    protected void setListener() {
        // Tab 0 gets its highlight and full alpha once, before any click; every child then gets a
        // click listener.
        for (int i = 0; i < zyj1.getChildCount(); i++) {
            if (i == 0) {
                setSelectIcon(loadding, line1);
                loadding.setAlpha(1f);
                loaded.setAlpha(0.4f);
            }
            final int position = i;
            zyj1.getChildAt(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The previous highlight is cleared first, so only one tab label is selected
                    // and only one underline visible at a time.
                    if (lastSelectedText != null)
                        lastSelectedText.setSelected(false);
                    if (lastSelectedView != null)
                        lastSelectedView.setVisibility(View.GONE);
                    // The cast relies on each child of zyj1 being a RelativeLayout.
                    RelativeLayout parent = (RelativeLayout) v;
                    View text = parent.getChildAt(0);
                    View line = parent.getChildAt(1);
                    setSelectIcon(text, line);
                    if (position == 0) {
                        btnDownloading.setSelected(true);
                        btnFinished.setSelected(false);
                        mDownloadList.setVisibility(View.VISIBLE);
                        mDownloadedList.setVisibility(View.GONE);
                        loadding.setAlpha(1f);
                        loaded.setAlpha(0.4f);
                    } else {
                        btnDownloading.setSelected(false);
                        btnFinished.setSelected(true);
                        mDownloadList.setVisibility(View.GONE);
                        mDownloadedList.setVisibility(View.VISIBLE);
                        loaded.setAlpha(1f);
                        loadding.setAlpha(0.4f);
                    }
                }
            });
        }
    }

    /**
     * Marks the label selected, shows the underline, and records both so the next tab click can
     * undo them.
     */
    private void setSelectIcon(View text, View line) {
        text.setSelected(true);
        line.setVisibility(View.VISIBLE);
        lastSelectedText = text;
        lastSelectedView = line;
    }

    @Override
    public Resources getResources() {

        return super.getResources();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; the global download callback is also
        // cleared here.
        unregisterReceiver(receiver);
        DownloaderManager.getInstance().setGlobalDownloadCallback(null);
    }

    // getVolumePaths is not public API, so it is called through reflection
    private String[] getTfStorageDirectory(Context context) {
        // Returns null when getVolumePaths is missing or its call throws one of the four caught
        // exceptions; callers read null as having no second volume.
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        Class<?> storageVolumnClazz = storageManager.getClass();
        String[] path = null;
        try {
            Method getVolumePaths = storageVolumnClazz.getMethod("getVolumePaths");
            path = (String[]) getVolumePaths.invoke(storageManager);
            for (int i = 0; i < path.length; i++) {
                Log.i("zzj", "getTfStorageDirectory( " + i + ")=" + path[i]);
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
        return path;
    }

    /**
     * Key of the extra that ACTION_CLOSE_SYSTEM_DIALOGS broadcasts carry to tell why the dialogs
     * closed.
     */
    final String SYSTEM_DIALOG_REASON_KEY = "reason";

    final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the adapter of the list shown now is told to redraw.
            if ("VIDEO_DOWNLOAD_FINISH".equals(intent.getAction())) {
                if (btnDownloading.isSelected())
                    adapter.notifyDataSetChanged();
                else
                    downloadedAdapter.notifyDataSetChanged();
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Both the home and recent-apps reasons close the screen; any other reason, or
                // none, is ignored.
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        Log.e("dz", "home key down....");
                        finish();
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        Log.e("dz", "home long key down...");
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Shows the empty-state view when the list chosen by btnDownloading's selection has no items,
     * and hides it otherwise.
     */
    void refreshData() {
        if (btnDownloading.isSelected()) {
            ll_nodata.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        } else {
            ll_nodata.setVisibility(downloadedAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
