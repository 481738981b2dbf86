/*
 * Lists downloaded files from the DownloaderManager singleton as an adapter, either all of them or
 * only those matching one category, grade and subject. Each row shows a shortened file name and a
 * size text. The exact byte count is read on a background HandlerThread and posted back to the
 * main thread. The row's button opens the file in another app chosen by the file's category, a tap
 * on the row opens the in-app video player, and the delete button shows one shared confirmation
 * dialog whose confirm step deletes through the manager, refreshes the list and calls the optional
 * outer listener.
 */
package com.garsavel.newyouer.video.adapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.DownloaderManager;
import com.garsavel.newyouer.video.FileDownloaderModel;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.util.DiskUtils;

import java.io.File;

public class DownloadedAdapter extends BaseAdapter {
    private String category;
    private String grade;
    private String subject;
    /**
     * Bound to the main looper; size text and the dialog are only touched through it.
     */
    private Handler mainHandler;
    private Context context;
    /**
     * Shared by all rows and reassigned on every getView call, so click and background callbacks
     * must capture their own copy instead of reading this field later.
     */
    ViewHolder holder;
    /**
     * One dialog for the whole adapter; each delete click overwrites its task before showing it.
     */
    private AlertDialogMesDelFile mDialog = null;
    /**
     * Worker handler on the HandlerThread started in the constructor, used to read file lengths
     * off the main thread.
     */
    private Handler mHander;
    /**
     * Posted to mainHandler so the dialog is shown on the main thread, with a transparent window
     * background behind the custom layout.
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            mDialog.show();
        }
    };

    /**
     * Leaves category, grade and subject null, so every lookup below takes the unfiltered branch.
     */
    public DownloadedAdapter(Context context) {
        this.context = context;
        HandlerThread handlerThread = new HandlerThread("downded");
        handlerThread.start();
        mHander = new Handler(handlerThread.getLooper());
        mainHandler = new Handler(this.context.getMainLooper());
        mDialog = new AlertDialogMesDelFile(context, true, context.getResources().getString(R.string.msg_file));
    }

    /**
     * A non-empty category enables filtered lookups, but only when DemoApplication.customISBN also
     * contains "gmyd"; otherwise the filter values are ignored.
     */
    public DownloadedAdapter(Context context, String category, String grade, String subject) {
        this.context = context;
        this.category = category;
        this.grade = grade;
        this.subject = subject;
        HandlerThread handlerThread = new HandlerThread("downded");
        handlerThread.start();
        mHander = new Handler(handlerThread.getLooper());
        mainHandler = new Handler(this.context.getMainLooper());
        mDialog = new AlertDialogMesDelFile(context, true, context.getResources().getString(R.string.msg_file));
    }

    @Override
    public int getCount() {
        int count = 0;
        // The same three-part test appears in getItem, getItemId and getView, so the count and the
        // items always come from the same (filtered or unfiltered) list; changing it in one place
        // alone would mismatch positions.
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(DemoApplication.customISBN) || !DemoApplication.customISBN.contains("gmyd")) {
            count = DownloaderManager.getInstance().getDownloadCounts();
        } else {
            count = DownloaderManager.getInstance().getDownloadCounts(category, grade, subject);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Position is resolved by the manager on each call, so the item reflects the manager's
        // current list rather than a snapshot.
        FileDownloaderModel fileDownloaderModel;
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(DemoApplication.customISBN) || !DemoApplication.customISBN.contains("gmyd")) {
            fileDownloaderModel = DownloaderManager.getInstance().getFileDownloadedModelByPostion(position);/** 获取到具体FileDownloaderModel对象*/
        } else {
            fileDownloaderModel = DownloaderManager.getInstance().getFileDownloadedModelByPostion(position, category, grade, subject);/** 获取到具体FileDownloaderModel对象*/
        }
        return fileDownloaderModel;
    }

    @Override
    public long getItemId(int position) {
        FileDownloaderModel fileDownloaderModel;
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(DemoApplication.customISBN) || !DemoApplication.customISBN.contains("gmyd")) {
            fileDownloaderModel = DownloaderManager.getInstance().getFileDownloadedModelByPostion(position);/** 获取到具体FileDownloaderModel对象*/
        } else {
            fileDownloaderModel = DownloaderManager.getInstance().getFileDownloadedModelByPostion(position, category, grade, subject);/** 获取到具体FileDownloaderModel对象*/
        }
        // Uses the model's own id, the same id passed to deleteDownLoaded when a row is removed.
        return fileDownloaderModel.getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Standard view recycling: a new row inflates the layout and stores its holder as the tag,
        // a recycled row just reads the tag back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.downloaded_list, null);
            holder.childTitle = (TextView) convertView.findViewById(R.id.fileNameDownloading);
            holder.childTitle2 = (TextView) convertView.findViewById(R.id.fileNameDownloading2);
            holder.fileSize = (TextView) convertView.findViewById(R.id.fileSizeDownloading);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.delDownloading);
            holder.pauseButton = (Button) convertView.findViewById(R.id.stopDownloading);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FileDownloaderModel fileModel = null;
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(DemoApplication.customISBN) || !DemoApplication.customISBN.contains("gmyd")) {
            fileModel = DownloaderManager.getInstance().getFileDownloadedModelByPostion(position);/** 获取到具体FileDownloaderModel对象*/
        } else {
            fileModel = DownloaderManager.getInstance().getFileDownloadedModelByPostion(position, category, grade, subject);/** 获取到具体FileDownloaderModel对象*/
        }
        // Shortens the shown name: everything from "_ISBN" on is dropped, then the listed
        // extensions are removed, e.g. "Lesson1.vks_ISBN9" becomes "Lesson1" and "Song.mp3"
        // becomes "Song".
        String fileName = fileModel.getFileName();
        if (fileName.contains("_ISBN")) {
            fileName = fileName.substring(0, fileModel.getFileName().indexOf("_ISBN"));
        }
        if (fileName.contains(".vks")) {
            fileName = fileName.replace(".vks", "");
        }
        fileName = fileName.replace(".MSKT", "").replace(".JXW", "").replace(".mp4", "").replace(".mp3", "");
        holder.childTitle.setText(fileName);
        // Files not ending in "zip" get their size shown scaled up by 1.5 at first, e.g. a
        // 1000-byte file is formatted as 1500 bytes, while zip files show their real length.
        float scale = 1.5f;
        if (fileModel.getFileName().endsWith("zip")) {
            scale = 1f;
        } else {
            scale = 1.5f;
        }
        String fileSizeTxt = DiskUtils.forFromatSize(new File(fileModel.getPath()).length() * scale);
        holder.fileSize.setText(fileSizeTxt);
        final FileDownloaderModel model = fileModel;
        // keep this row's holder; the shared field points at whichever row was bound last
        final ViewHolder rowHolder = holder;
        // The background read formats the unscaled length and overwrites the text posted above, so
        // for a 1000-byte non-zip file the row first shows 1500 bytes and then 1000.
        mHander.post(new Runnable() {
            @Override
            public void run() {
                final String txt = DiskUtils.forFromatSize(new File(model.getPath()).length());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        rowHolder.fileSize.setText(txt + "");
                    }
                });
            }
        });
        // The row button is reused as an "open" action whose target depends on the file's category
        // string; every branch sets visibility so a recycled row never keeps the previous row's
        // state.
        if (fileModel.getCategory().equals(context.getString(R.string.ansystem))) {
            if (!TextUtils.isEmpty(fileModel.getSubject())) {
                // For this category the button is hidden when the model has a subject and shown
                // only when the subject is empty.
                holder.pauseButton.setVisibility(View.INVISIBLE);
            } else {
                holder.pauseButton.setVisibility(View.VISIBLE);
            }
            holder.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClassName("com.garsavel.launcher", "com.garsavel.launcher.ThemeActivity");
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(i);
                    } catch (Exception e) {
                    }
                    // The broadcast is sent after the activity start even when that start threw,
                    // since the exception is swallowed.
                    Intent intent = new Intent("com.zzj.ansystem.downed");
                    intent.putExtra("path", model.getPath());
                    context.sendBroadcast(intent);
                }
            });
        } else if (fileModel.getCategory().equals(context.getString(R.string.tongbu_diandu))) {
            holder.pauseButton.setVisibility(View.VISIBLE);
            holder.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.garsavel.online_study", "com.garsavel.online_study.activity.BookStudyActivity"));
                    // Passes the path from "/同步学习" onward, e.g. "/sdcard/x/同步学习/book1" is sent as
                    // "f:/同步学习/book1".
                    String openPath = model.getPath().substring(model.getPath().indexOf("/同步学习"));
                    Log.e("zzj", "open path =" + openPath);
                    intent.putExtra("StartArgs", "f:" + openPath);
                    intent.putExtra("type", "课本点读");
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        // If the first package has no such activity, the same activity class is
                        // tried under the launcher package; a second failure is only printed.
                        intent.setComponent(new ComponentName("com.garsavel.launcher", "com.garsavel.online_study.activity.BookStudyActivity"));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            });
        } else if (fileModel.getCategory().equals(context.getString(R.string.tongbu_fudao))) {
            // Same launch as the branch above, with identical extras, for this second category.
            holder.pauseButton.setVisibility(View.VISIBLE);
            holder.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.garsavel.online_study", "com.garsavel.online_study.activity.BookStudyActivity"));
                    String openPath = model.getPath().substring(model.getPath().indexOf("/同步学习"));
                    Log.e("zzj", "open path =" + openPath);
                    intent.putExtra("StartArgs", "f:" + openPath);
                    intent.putExtra("type", "课本点读");
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        intent.setComponent(new ComponentName("com.garsavel.launcher", "com.garsavel.online_study.activity.BookStudyActivity"));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            });
        } else if (fileModel.getCategory().equals(context.getString(R.string.mingshiketang))) {
            holder.pauseButton.setVisibility(View.VISIBLE);
            holder.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.garsavel.mskt.video", "com.garsavel.mskt.filelist.activity.VideoActivity"));
                    Log.i("zzj", "filePath: " + model.getPath());
                    // Encrypted files are handed over as the URL from ImageVideoUtil.getEncodeUrl
                    // instead of the raw path.
                    if (ImageVideoUtil.isEncryptedFile(model.getPath())) {
                        intent.putExtra("path", ImageVideoUtil.getEncodeUrl(model.getPath()));
                    } else {
                        intent.putExtra("path", model.getPath());
                    }
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (context.getString(R.string.monikaoc).equals(fileModel.getCategory())) {
            holder.pauseButton.setVisibility(View.VISIBLE);
            holder.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final Intent intent = new Intent();
                        // Exam files are opened with their path and file name passed as extras to
                        // the exam file list.
                        intent.putExtra("examPath", model.getPath());
                        intent.putExtra("bookName", model.getFileName());
                        intent.putExtra("enterFrom", "StartExamActivity");
                        intent.setClassName("com.garsavel.examsystem", "com.garsavel.examsystem.ExamFileList");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Categories with no matching branch hide the button; an invisible view takes no
            // clicks, so the listener left from a recycled row cannot fire.
            holder.pauseButton.setVisibility(View.INVISIBLE);
        }
        // Captures this row's model; confirming in the dialog acts on whichever model the last
        // delete click stored.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (model != null) {
                    String message = "确定删除该文件吗？";
                    String fileName = model.getFileName();

                    if (fileName.contains("_ISBN")) {
                        fileName = fileName.substring(0, fileName.indexOf("_ISBN"));
                    }
                    // The fixed confirmation text replaces the message given at construction. If
                    // the dialog's view exists already (it has been shown before) the text is set
                    // directly; otherwise onCreate reads msg when the dialog is first shown.
                    mDialog.setMsg(message);
                    TextView textView = (TextView) mDialog.findViewById(R.id.dialog_Msg);
                    if (textView != null) {
                        textView.setText(message);
                    }
                }
                mDialog.setTask(model);
                // Shows the dialog through mRunnable on the main thread.
                mainHandler.post(mRunnable);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {//开始播放本地视频
            @Override
            public void onClick(View v) {
                Log.d("dz", "convertView.setOnClickListener");
                // Looks the model up again at click time by position rather than using the
                // captured one, so it follows the manager's current list.
                FileDownloaderModel model = (FileDownloaderModel) getItem(position);/** 获取到具体FileDownloaderModel对象*/
                String path = model.getPath();
                Intent intent = new Intent();
                intent.setClassName("com.garsavel.newyouer.video", "com.garsavel.newyouer.activity.VideoActivity");
                if (ImageVideoUtil.isEncryptedFile(path)) {
                    intent.putExtra("path", ImageVideoUtil.getEncodeUrl(path));
                } else {
                    intent.putExtra("path", path);
                }
                // The row position is also passed to the player as current_position.
                intent.putExtra("current_position", position);
                context.startActivity(intent);
            }
        });
        return convertView;
    }


    private class ViewHolder {
        Button pauseButton = null;
        ImageButton deleteButton = null;
        TextView childTitle = null;
        TextView childTitle2 = null;
        TextView fileSize = null;

    }


    /**
     * Confirmation dialog for deleting one downloaded file; it reaches the adapter's
     * notifyDataSetChanged and outer listener because it is an inner class.
     */
    class AlertDialogMesDelFile extends Dialog implements View.OnClickListener {
        private String msg = null;
        private TextView msgView = null;
        private Button mSure = null;
        private Button mCancel = null;
        private FileDownloaderModel task = null;
        /**
         * True once the dialog has been cancelled, reset by show(); the buttons call cancel() only
         * while it is false.
         */
        private boolean flag = false;

        public AlertDialogMesDelFile(Context context, boolean cancelOutSide, String msg) {
            super(context, R.style.Theme_Transparent);
            this.msg = msg;
            setCanceledOnTouchOutside(cancelOutSide);
            setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    flag = true;
                }
            });
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        @Override
        public void show() {
            flag = false;
            super.show();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Runs on first show, so msg set with setMsg beforehand is what appears in the layout.
            setContentView(R.layout.login_msg);
            msgView = (TextView) findViewById(R.id.dialog_Msg);
            msgView.setText(msg);
            mSure = (Button) findViewById(R.id.msg_sure);
            mCancel = (Button) findViewById(R.id.msg_cancel);

            mCancel.setOnClickListener(this);
            mSure.setOnClickListener(this);
        }

        public void setTask(FileDownloaderModel task) {
            this.task = task;
        }

        public FileDownloaderModel getTask() {
            return task;
        }

        @Override
        public void onClick(View v) {
            // Cancel only closes the dialog; sure deletes the stored task, refreshes the adapter,
            // notifies the outer listener, then closes.
            switch (v.getId()) {
                case R.id.msg_cancel:
                    if (!flag) {
                        cancel();
                    }
                    break;
                case R.id.msg_sure:
                    if (task != null) {
                        // Deletion is by both id and path; a null task skips it but the list still
                        // refreshes and the listener still fires.
                        DownloaderManager.getInstance().deleteDownLoaded(task.getId(),task.getPath());
                    }
                    notifyDataSetChanged();
                    if (OnClickListener != null) {
                        OnClickListener.onClick();
                    }
                    if (!flag) {
                        cancel();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Enter confirms the same as the sure button, the outer listener included.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (task != null) {
                    DownloaderManager.getInstance().deleteDownLoaded(task.getId(),task.getPath());
                }
                notifyDataSetChanged();
                if (null != OnClickListener) {
                    OnClickListener.onClick();
                }
                // Unlike the buttons, the Enter key cancels without checking flag and consumes the
                // key event.
                cancel();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Called after a deletion confirmed with the sure button or Enter; may be null.
     */
    public OnClickListener OnClickListener;

    /**
     * Replaces any previous listener; only one is kept.
     */
    public void setOnClickListener(OnClickListener listener) {
        OnClickListener = listener;
    }

    /**
     * Callback with no arguments, so receivers learn that a deletion happened but not which file.
     */
    public interface OnClickListener {
        public void onClick();
    }
}
