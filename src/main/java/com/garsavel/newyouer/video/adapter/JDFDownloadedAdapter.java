/*
 * Backs a list of finished downloads. Each row reads a FileDownloaderModel from the
 * DownloaderManager singleton, either from the full list or filtered by category, grade and
 * subject when a category is set and DemoApplication.customISBN contains "gmyd". getView splits
 * the cleaned file name into two title lines and shows the file size, which is re-read on a
 * background HandlerThread and posted back through the main-thread handler. It also wires an open
 * button whose target activity depends on the model's category. The delete button loads the row's
 * model into one shared AlertDialogMesDelFile and posts mRunnable to show it; confirming deletes
 * through DownloaderManager, refreshes the adapter and calls the optional OnClickListener.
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
import android.widget.TextView;

import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.DownloaderManager;
import com.garsavel.newyouer.video.FileDownloaderModel;
import com.garsavel.newyouer.video.JDFDownManagerActivity;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.util.DiskUtils;
import com.garsavel.newyouer.video.util.SubjectUtil;

import java.io.File;

public class JDFDownloadedAdapter extends BaseAdapter {

    /**
     * Filter values passed to DownloaderManager. They are used only when category is non-empty and
     * the customISBN test holds. With the one-argument constructor they stay null, so that adapter
     * lists every download.
     */
    private String category;
    private String grade;
    private String subject;

    /**
     * Each adapter instance starts its own background looper thread. mHander posts file-size reads
     * to that thread and mainHandler posts results back to the UI thread. The delete dialog is
     * built once here and reused for every row.
     */
    public JDFDownloadedAdapter(JDFDownManagerActivity context) {
        this.context = context;
        HandlerThread md5Thread = new HandlerThread("downded");
        md5Thread.start();
        mHander = new Handler(md5Thread.getLooper());
        mainHandler = new Handler(this.context.getMainLooper());
        mDialog = new AlertDialogMesDelFile(context, true, context.getResources().getString(R.string.msg_file));
    }

    /**
     * Same setup as the other constructor, but it also stores the filter values that enable the
     * filtered lookups.
     */
    public JDFDownloadedAdapter(JDFDownManagerActivity context, String category, String grade, String subject) {
        this.context = context;
        this.category = category;
        this.grade = grade;
        this.subject = subject;
        HandlerThread md5Thread = new HandlerThread("downded");
        md5Thread.start();
        mHander = new Handler(md5Thread.getLooper());
        mainHandler = new Handler(this.context.getMainLooper());
        mDialog = new AlertDialogMesDelFile(context, true, context.getResources().getString(R.string.msg_file));
    }

    /**
     * 下载完成的数量
     */
    @Override
    public int getCount() {

        // Falls back to the unfiltered count when category is empty, customISBN is empty, or
        // customISBN lacks gmyd. getItem, getItemId and getView repeat this exact test, so any
        // change must be mirrored there or positions will index a list of a different size.
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(DemoApplication.customISBN) || !DemoApplication.customISBN.contains("gmyd")) {
            return DownloaderManager.getInstance().getDownloadCounts();
        }
        return DownloaderManager.getInstance().getDownloadCounts(category, grade, subject);
    }

    @Override
    public Object getItem(int arg0) {
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(DemoApplication.customISBN) || !DemoApplication.customISBN.contains("gmyd")) {
            return DownloaderManager.getInstance().getFileDownloadedModelByPostion(arg0);
        }
        return DownloaderManager.getInstance().getFileDownloadedModelByPostion(arg0, category, grade, subject);
    }

    @Override
    public long getItemId(int arg0) {
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(DemoApplication.customISBN) || !DemoApplication.customISBN.contains("gmyd")) {
            // The id comes from the model found at that position, not from the position itself.
            return DownloaderManager.getInstance().getFileDownloadedModelByPostion(arg0).getId();
        }
        return DownloaderManager.getInstance().getFileDownloadedModelByPostion(arg0, category, grade, subject).getId();
    }

    /**
     * holder is a field rather than a local, so it refers to the holder of the row bound most
     * recently. The listeners below therefore capture model and sizeView instead of reading holder
     * later.
     */
    ViewHolder holder;
    private Handler mHander;
    private Handler mainHandler;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row only when there is no recycled view. A recycled row reuses the holder
        // stored in its tag, so the findViewById lookups run once per row view.
        if (null == convertView) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.jdf_downloaded_list, null);

            holder.childTitle = (TextView) convertView.findViewById(R.id.fileNameDownloading);
            holder.childTitle2 = (TextView) convertView.findViewById(R.id.fileNameDownloading2);
            holder.fileSize = (TextView) convertView.findViewById(R.id.fileSizeDownloading);
            holder.deleteButton = (Button) convertView.findViewById(R.id.delDownloading);
            holder.pauseButton = (Button) convertView.findViewById(R.id.stopDownloading);
            holder.filetype = (Button) convertView.findViewById(R.id.file_type);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FileDownloaderModel model;
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(DemoApplication.customISBN) || !DemoApplication.customISBN.contains("gmyd")) {
            model = DownloaderManager.getInstance().getFileDownloadedModelByPostion(position);
        } else {
            model = DownloaderManager.getInstance().getFileDownloadedModelByPostion(position, category, grade, subject);
        }


        // Cuts everything from _ISBN onward, then removes the known extension substrings wherever
        // they occur. For example, Lesson.MSKT.mp4 becomes Lesson, and Book_ISBN1.vks becomes
        // Book.
        String filename = model.getFileName();

        if (filename.contains("_ISBN")) {
            filename = filename.substring(0, model.getFileName().indexOf("_ISBN"));
        }
        if (filename.contains(".vks")) {
            filename = filename.replace(".vks", "");
        }
        if (filename.contains(".MSKT")) {
            filename = filename.replace(".MSKT", "");
        }
        if (filename.contains(".JXW")) {
            filename = filename.replace(".JXW", "");
        }
        if (filename.contains(".mp4")) {
            filename = filename.replace(".mp4", "");
        }
        if (filename.contains(".mp3")) {
            filename = filename.replace(".mp3", "");
        }

        // Sets a default single-line title, which the branches below overwrite when a split marker
        // is found.
        holder.childTitle.setText(ImageVideoUtil.getSimpleFileName(filename));

        // Splits the title at the first marker that matches, checked in this order, and keeps the
        // marker on the first line. For the two-character markers the cut is at index plus 3: a
        // marker at index 4 cuts at 7, so one character after the marker stays on line one.
        // Math.min keeps that cut within the name. The five-character bracketed marker cuts right
        // after its closing bracket.
        if (filename.contains("册")) {

            holder.childTitle.setText(filename.substring(0, model.getFileName().indexOf("册") + 1));
            holder.childTitle2.setText(filename.substring(filename.indexOf("册") + 1));
            holder.childTitle2.setVisibility(View.VISIBLE);
        } else if (filename.contains("选修")) {
            holder.childTitle.setText(filename.substring(0, Math.min(model.getFileName().indexOf("选修") + 3, filename.length())));
            holder.childTitle2.setText(filename.substring(Math.min(filename.indexOf("选修") + 3, filename.length())));
            holder.childTitle2.setVisibility(View.VISIBLE);
        } else if (filename.contains("必修")) {
            holder.childTitle.setText(filename.substring(0, Math.min(model.getFileName().indexOf("必修") + 3, filename.length())));
            holder.childTitle2.setText(filename.substring(Math.min(filename.indexOf("必修") + 3, filename.length())));
            holder.childTitle2.setVisibility(View.VISIBLE);
        } else if (filename.contains("(试用本)")) {
            holder.childTitle.setText(filename.substring(0, model.getFileName().indexOf("(试用本)") + 5));
            holder.childTitle2.setText(filename.substring(filename.indexOf("(试用本)") + 5));
            holder.childTitle2.setVisibility(View.VISIBLE);
        } else {
            holder.childTitle2.setVisibility(View.GONE);
        }

        // Hides the second line when the split leaves nothing after the marker, for example when
        // the name ends exactly at the marker.
        if (TextUtils.isEmpty(holder.childTitle2.getText().toString())) {
            holder.childTitle2.setVisibility(View.GONE);
        }
        holder.filetype.setText(model.getCategory());

        // Colours the category button with the shared helper from JDFDownloadAdapter.
        JDFDownloadAdapter.setButtonBackgroudColor(context, holder.filetype, R.color.color_button_bg_tbfd);

        // The first size text is the on-disk length scaled by 1.5, or unscaled for names ending in
        // zip. For example, a 2 MB non-zip file first shows as 3 MB.
        float fact = 1.5f;
        if (model.getFileName().endsWith("zip")) {
            fact = 1f;
        }
        long filenameSize = new File(model.getPath()).length();
        String filnesizeStr = DiskUtils.forFromatSize(filenameSize * fact);

        holder.fileSize.setText(filnesizeStr);

        final TextView sizeView = holder.fileSize;
        // The background task reads the length again and posts the unscaled size to the main
        // thread, replacing the text set above. It writes to the TextView captured for this bind,
        // even if that view has since been recycled for another row.
        mHander.post(new Runnable() {
            @Override
            public void run() {
                long filenameSize = new File(model.getPath()).length();

                final String size = DiskUtils.forFromatSize(filenameSize);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sizeView.setText(size + "");
                    }
                });
            }
        });


        // Category names are compared against resource strings, and the branch order matters. The
        // video branch also catches any name containing .MSKT or .mp4 when no earlier category
        // matched.
        if (model.getCategory().equals(context.getString(R.string.ansystem))) {
            if (!TextUtils.isEmpty(model.getSubject())) {
                // For this category the open button is shown only when the model has no subject.
                holder.pauseButton.setVisibility(View.INVISIBLE);
            } else {
                holder.pauseButton.setVisibility(View.VISIBLE);
            }
            holder.pauseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Brings an external launcher activity forward in a new task and ignores any
                    // launch failure. It then broadcasts the file path so that a receiver can open
                    // the file.
                    Intent intent = new Intent();
                    intent.setClassName("com.garsavel.launcher", "com.garsavel.launcher.ThemeActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        
                    }

                    Intent intent2 = new Intent("com.zzj.ansystem.downed");
                    intent2.putExtra("path", model.getPath());
                    context.sendBroadcast(intent2);
                }
            });

        } else if (model.getCategory().equals(context.getString(R.string.tongbu_diandu))) {


            holder.pauseButton.setVisibility(View.VISIBLE);

            holder.pauseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.garsavel.online_study", "com.garsavel.online_study.activity.BookStudyActivity"));
                    // Expects the path to contain the /同步学习 segment. The part from that segment
                    // onward is sent with an f: prefix as StartArgs.
                    String s = model.getPath().substring(model.getPath().indexOf("/同步学习"));
                    Log.e("zzj", "open path =" + s);
                    intent.putExtra("StartArgs", "f:" + s);
                    intent.putExtra("type", "课本点读");
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        // If the online_study package has no such activity, the same activity is
                        // tried inside the launcher package.
                        intent.setComponent(new ComponentName("com.garsavel.launcher", "com.garsavel.online_study.activity.BookStudyActivity"));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            e2.printStackTrace();
                        }
                    }
                }

            });

        } else if (model.getCategory().equals(context.getString(R.string.tongbu_fudao))) {


            holder.pauseButton.setVisibility(View.VISIBLE);

            holder.pauseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.garsavel.online_study", "com.garsavel.jdf_t.activity.IndexActivity"));
                    String s = model.getPath().substring(model.getPath().indexOf("/同步学习"));
                    Log.e("zzj", "open path =" + s);
                    intent.putExtra("StartArgs", "f:" + s);
                    // Derives the subject from the same path fragment and defaults it to an empty
                    // string. On a successful launch the manager activity finishes, so this screen
                    // closes.
                    String subjectName = SubjectUtil.findSubjectByPath(s);
                    intent.putExtra("subject", TextUtils.isEmpty(subjectName) ? "" : subjectName);
                    intent.putExtra("grade", model.getGrade());
                    try {
                        context.startActivity(intent);
                        context.finish();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();

                    }
                }

            });

        } else if (model.getCategory().equals(context.getString(R.string.mingshiketang))
                || model.getFileName().contains(".MSKT")
                || model.getFileName().contains(".mp4")
                ) {

            holder.pauseButton.setVisibility(View.VISIBLE);

            holder.pauseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.garsavel.mskt.video", "com.garsavel.mskt.filelist.activity.VideoActivity"));
                    Log.i("zzj", "filePath: " + model.getPath());
                    // Encrypted files are passed as the URL built by ImageVideoUtil.getEncodeUrl,
                    // and other files as the raw path.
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

        } else if (context.getString(R.string.monikaoc).equals(model.getCategory())) {

            holder.pauseButton.setVisibility(View.VISIBLE);

            holder.pauseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Passes the exam file path and its raw file name, plus an entry marker,
                        // to the exam list activity. Any launch failure is only logged.
                        Intent intent = new Intent();
                        intent.putExtra("examPath",model.getPath());
                        intent.putExtra("bookName",model.getFileName());
                        intent.putExtra("enterFrom","StartExamActivity");
                        intent.setClassName("com.garsavel.examsystem", "com.garsavel.examsystem.ExamFileList");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // Rows of any other category hide the button and drop its listener, so a recycled view
            // keeps no handler from a previous row.
            holder.pauseButton.setVisibility(View.INVISIBLE);
            holder.pauseButton.setOnClickListener(null);
        }

        // All rows share one dialog, so setTask replaces whatever row was chosen before. The
        // message is set on the field, which onCreate reads on the first show. It is also set
        // directly on the view, because later shows do not run onCreate again.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (null != model) {
                    String filename = model.getFileName();
                    if (filename.contains("_ISBN")) {
                        filename = filename.substring(0, model.getFileName().indexOf("_ISBN"));
                    }
                    mDialog.setMsg("确定删除该文件吗？");
                    TextView dialogMsg = (TextView) mDialog
                            .findViewById(R.id.dialog_Msg);
                    if (null != dialogMsg) {
                        dialogMsg.setText("确定删除该文件吗？");
                    }
                }
                mDialog.setTask(model);
                // Showing is posted to the main looper rather than done inline in the click
                // handler.
                mainHandler.post(mRunnable);
            }
        });

        // Makes the row itself clickable, with no action on tap.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }

    /**
     * Clears the dialog window background to transparent before each show.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            mDialog.show();

        }
    };

    private class ViewHolder {
        Button pauseButton;
        Button deleteButton = null;
        TextView childTitle = null;
        TextView childTitle2 = null;
        TextView fileSize = null;
        Button filetype = null;

    }

    /**
     * 上下文
     */
    private JDFDownManagerActivity context;


    /**
     * Registers a callback that runs after each confirmed delete, whether it came from the sure
     * button or from the Enter key.
     */
    public void setOnClickListener(OnClickListener mOnClickListener) {
        this.OnClickListener = mOnClickListener;
    }

    public OnClickListener OnClickListener;

    public interface OnClickListener {
        public void onClick();
    }

    private AlertDialogMesDelFile mDialog = null;

    /**
     * Delete-confirmation dialog that holds the model to delete. flag records a cancel that came
     * through the cancel listener; show resets it, and the buttons call cancel only while it is
     * still false.
     */
    class AlertDialogMesDelFile extends Dialog implements View.OnClickListener {

        private String msg = null;
        private TextView msgView = null;
        private Button mSure = null;
        private Button mCancel = null;
        private FileDownloaderModel task = null;
        private boolean flag = false;

        public AlertDialogMesDelFile(Context context, boolean cancelable,
                                     String msg) {
            // Uses the transparent theme. Whether a touch outside cancels the dialog follows the
            // cancelable argument.
            super(context, R.style.Theme_Transparent);
            this.msg = msg;
            this.setCanceledOnTouchOutside(cancelable);
            this.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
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

        /**
         * Runs only on the first show, so later setMsg calls reach the view only through the
         * direct setText in the delete handler.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setContentView(R.layout.login_msg);
            msgView = (TextView) this.findViewById(R.id.dialog_Msg);
            msgView.setText(msg);
            mSure = (Button) this.findViewById(R.id.msg_sure);
            mCancel = (Button) this.findViewById(R.id.msg_cancel);
            mCancel.setOnClickListener(this);
            mSure.setOnClickListener(this);
        }

        public FileDownloaderModel getTask() {
            return task;
        }

        public void setTask(FileDownloaderModel task) {
            this.task = task;
        }

        @Override
        public void onClick(View v) {
            // Sure deletes by the task's id and path and refreshes the enclosing adapter. It then
            // notifies the listener and closes the dialog. A null task skips the delete but still
            // refreshes.
            switch (v.getId()) {
                case R.id.msg_cancel:
                    if (!flag) {
                        cancel();
                    }
                    break;
                case R.id.msg_sure:
                    if (null != task) {
                        DownloaderManager.getInstance().deleteDownLoaded(task.getId(), task.getPath());
                    }
                    notifyDataSetChanged();
                    if (null != OnClickListener) {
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
            // Enter confirms the same way as the sure button, but it calls cancel without checking
            // flag and consumes the key. Other keys go to the default handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (null != task) {
                    DownloaderManager.getInstance().deleteDownLoaded(task.getId(), task.getPath());
                }
                notifyDataSetChanged();
                if (null != OnClickListener) {
                    OnClickListener.onClick();
                }
                cancel();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

}
