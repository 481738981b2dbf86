/*
 * Shows a list of downloadable books, where each row is either downloaded (opens the file in
 * another app when tapped) or a download button that starts, pauses, resumes or re-requests a
 * download task. When a row is bound, the file's presence on disk sets its first state, and a
 * DownLoadImage task then looks up any existing download task off the UI thread and hooks the
 * row's callback to it. Two pieces of shared state link download events back to rows:
 * mViewHolderArray maps a task id to the holder last tied to it, and each row's progress bar tag
 * holds the task id that row is now showing. Every callback looks up the holder by id and changes
 * it only when the tag still equals that id, because RecyclerView may have recycled the holder for
 * another book. New downloads first fetch a signed URL from the platform server, add and start a
 * local task, and then tell the server the download has begun.
 */
package com.garsavel.newyouer.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.activity.JDFMainActivity;
import com.garsavel.newyouer.video.Constant;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.DownloaderManager;
import com.garsavel.newyouer.video.FileDownloaderCallback;
import com.garsavel.newyouer.video.FileDownloaderModel;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.util.DiskUtils;
import com.garsavel.newyouer.video.util.Logger;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class JDFBookAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> list;
    /**
     * Task id to the holder that should show that task's progress; filled by onStart, by pause and
     * new-task clicks, and by DownLoadImage results, and cleared in onFinish.
     */
    private SparseArray<MyViewHolder> mViewHolderArray;
    private int selectItem = 0;
    ICallback mCallback;
    /**
     * The constructor casts the context to this type, so any other Context throws
     * ClassCastException; the study-app branches use it to finish the screen after handing off.
     */
    private JDFMainActivity mainActivity;
    /**
     * Compared with each row's computed download path to choose the selected or normal cover
     * border; with the empty default no real path matches.
     */
    private String currentBook = "";

    /**
     * Only stores the value; rows change border on their next bind, so callers must refresh the
     * list themselves.
     */
    public void setCurrentBook(String currentBook) {
        this.currentBook = currentBook;
    }

    public int getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    public JDFBookAdapter(Context context) {
        mContext = context;
        mainActivity = (JDFMainActivity) context;
        mViewHolderArray = new SparseArray<>();
        // Bound to the main looper so notifyDataSetChanged runs on the UI thread, whatever thread
        // sends the message.
        handler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Both message codes trigger the same full rebind, which re-reads file
                    // existence for every row.
                    case MSG_REFRESH:
                        notifyDataSetChanged();
                        break;
                    case MSG_DOWNLOADED:
                        notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    private Handler handler;
    static final int MSG_REFRESH = 1;
    static final int MSG_DOWNLOADED = 2;

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // passed only so layout params are resolved.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.jdf_item_book, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
        final int index = myViewHolder.getAdapterPosition();
        // Each data item must be a HashMap<String, String>; any other type throws
        // ClassCastException here. The adapter position is read from the holder rather than the
        // passed index.
        final HashMap<String, String> map = (HashMap<String, String>) getDataSet().get(index);
        myViewHolder.bind(map);
    }

    public void setmCallback(ICallback mCallback) {
        this.mCallback = mCallback;
    }

    public interface ICallback {
        public void click(int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView file_title, tet;
        ImageView pic;
        ProgressBar progressDown;
        ImageView iv_downloaded;
        /**
         * Most recent DownLoadImage started for this holder; onPostExecute compares against it to
         * drop results from lookups made before a rebind.
         */
        DownLoadImage lookup;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            file_title = itemView.findViewById(R.id.file_title);
            pic = itemView.findViewById(R.id.pic);
            iv_downloaded = itemView.findViewById(R.id.iv_downloaded);
            progressDown = itemView.findViewById(R.id.progressDown);
            tet = itemView.findViewById(R.id.tet);
        }

        /**
         * Reads the row's fields from the map; fileName must be non-null or the contains call
         * throws, while the other keys may be missing and are passed on as null.
         */
        public void bind(HashMap<String, String> map) {
            final String ida2a2 = map.get("ida2a2");
            final String fileName = map.get("fileName");
            final String category = map.get("typeStr");
            final String subject = map.get("subjectStr");
            final String url = map.get("imageUrl");
            final String fileType = map.get("fileType");
            final String publishStr = map.get("publishStr");
            final String grade = map.get("gradeAnStr");
            final String bookId = map.get("bookId");
            String fileSize = map.get("fileSize");

            String coverStr = fileName;

            // Cuts the title at the first "_ISBN", so "Algebra_ISBN9781234" shows as "Algebra";
            // names without it are shown unchanged.
            if (fileName.contains("_ISBN")) {
                coverStr = fileName.substring(0, coverStr.indexOf("_ISBN"));
            }
            file_title.setText(coverStr);
            // The same category, file name and subject give the same path here, in the click
            // handler and in DownLoadImage, so all three agree on whether the book is on disk.
            String filePath = DiskUtils.getDownloadPath(DemoApplication.getInstance(), category, fileName, subject);
            //先判断一下文件是否存在
            if (new File(filePath).exists()) {
                iv_downloaded.setVisibility(View.VISIBLE);
                tet.setText("已下载");
                tet.setVisibility(View.GONE);
                progressDown.setVisibility(View.GONE);
            } else {
                iv_downloaded.setVisibility(View.GONE);
                // The status label shows the shortened size of the not-yet-downloaded file inside
                // the download text.
                String size = DiskUtils.fileSizeShort(mContext, fileSize);
                tet.setText("下载(" + size + ")");
                tet.setVisibility(View.VISIBLE);
                // The bar starts full; the DownLoadImage result below replaces it with the task's
                // real progress, or with 0 when there is no task.
                progressDown.setProgress(100);
                progressDown.setVisibility(View.VISIBLE);
            }
            ImageVideoUtil.showOnlineRoundImage(mContext, url, pic);

            // Highlights the cover only when this row's download path equals the path set by
            // setCurrentBook.
            if (filePath == null || !filePath.equals(currentBook)) {
                pic.setBackgroundResource(R.drawable.jdf_bg_book_border_normal);
            } else {
                pic.setBackgroundResource(R.drawable.jdf_bg_book_border_selected);
            }

            // A fresh lookup runs on every bind; its constructor resets the bar tag to 0 and
            // records itself in lookup, so callbacks and results for the book previously shown in
            // this holder stop matching.
            DownLoadImage downLoadImage = new DownLoadImage(tet, this, callback);
            downLoadImage.execute(category, fileName, subject);
            //点击事件
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), category, fileName, subject);
                    FileDownloadLog.v(this, "path=" + path);
                    File file = new File(path);
                    if (file.exists()) {
                        // The category is matched against string resources; a category that
                        // matches none of the branches does nothing beyond the return below.
                        if (mContext.getString(R.string.mingshiketang).equals(category)) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.garsavel.mskt.video", "com.garsavel.mskt.filelist.activity.VideoActivity"));
                            Log.i("zzj", "filePath: " + path);
                            // Encrypted files are handed to the video app in encoded form, plain
                            // files by their raw path.
                            if (ImageVideoUtil.isEncryptedFile(path)) {
                                intent.putExtra("path", ImageVideoUtil.getEncodeUrl(path));
                            } else {
                                intent.putExtra("path", path);
                            }
                            try {
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (mContext.getString(R.string.ansystem).equals(category)) {
                            // This category acts only when the subject is empty; a failed launch
                            // is swallowed, but the broadcast with the path is still sent.
                            if (TextUtils.isEmpty(subject)) {
                                Intent intent = new Intent();
                                intent.setClassName("com.garsavel.launcher", "com.garsavel.launcher.ThemeActivity");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    mContext.startActivity(intent);
                                } catch (Exception e) {
                                }
                                Intent intent3 = new Intent("com.zzj.ansystem.downed");
                                intent3.putExtra("path", path);
                                mContext.sendBroadcast(intent3);
                            }
                        } else if (mContext.getString(R.string.tongbu_diandu).equals(category)) {
                            //点读调用
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.garsavel.online_study", "com.garsavel.online_study.activity.BookStudyActivity"));
                            // The opened app receives the part of the path that starts at the
                            // fixed study folder segment, with an "f:" prefix in StartArgs.
                            String openPath = path.substring(path.indexOf("/同步学习"));
                            Log.e("zzj", "open path =" + openPath);
                            intent.putExtra("StartArgs", "f:" + openPath);
                            intent.putExtra("type", "课本点读");
                            try {
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Tries the same activity class in the launcher package.
                                intent.setComponent(new ComponentName("com.garsavel.launcher", "com.garsavel.online_study.activity.BookStudyActivity"));
                                try {
                                    mContext.startActivity(intent);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        } else if (mContext.getString(R.string.tongbu_fudao).equals(category)) {
                            try {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.garsavel.online_study", "com.garsavel.jdf_t.activity.IndexActivity"));
                                // If the path lacks the study folder segment, substring throws and
                                // the catch below swallows it, so nothing is launched and the
                                // screen stays open.
                                String openPath = path.substring(path.indexOf("/同步学习"));
                                Log.e("zzj", "open path =" + openPath);
                                intent.putExtra("StartArgs", "f:" + openPath);
                                intent.putExtra("subject", subject);
                                mContext.startActivity(intent);
                                // Reached only when startActivity did not throw, so this screen is
                                // closed only after a successful hand-off.
                                mainActivity.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (mContext.getString(R.string.tongbu_xuexi).equals(category)) {
                            try {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.garsavel.online_study", "com.garsavel.jdf_t.activity.IndexActivity"));
                                String openPath = path.substring(path.indexOf("/同步学习"));
                                Log.e("zzj", "open path =" + openPath);
                                intent.putExtra("StartArgs", "f:" + openPath);
                                mContext.startActivity(intent);
                                mainActivity.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (mContext.getString(R.string.monikaoc).equals(category)) {
                            //模拟考场包调起模考考场
                            try {

                                Intent intent = new Intent();
                                // The exam app receives the full file path and the untrimmed file
                                // name.
                                intent.putExtra("examPath", path);
                                intent.putExtra("bookName", fileName);
                                intent.putExtra("enterFrom", "StartExamActivity");
                                intent.setClassName("com.garsavel.examsystem",
                                        "com.garsavel.examsystem.ExamFileList");
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Returning here means an existing file never reaches the download logic
                        // below.
                        return;
                    }
                    //查看这个任务的当前状态
                    FileDownloaderModel localModel = null;

                    // Finds the first task whose file name matches; an exception from one entry,
                    // such as a null file name, is logged and the scan goes on.
                    List<FileDownloaderModel> list = DownloaderManager.getInstance().getAllTask();
                    for (int i = 0; i < list.size(); i++) {
                        try {
                            if (list.get(i).getFileName().equals(fileName)) {
                                localModel = list.get(i);
                                break;
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    }

                    if (localModel != null) {
                        // A running or queued task is paused by this click; the holder is
                        // registered and tagged first so the onStop event updates this row.
                        if ((DownloaderManager.getInstance().isDownloading(localModel.getId())
                                || DownloaderManager.getInstance().isWaiting(localModel.getId()))
                        ) {
                            if (MyViewHolder.this != null) {
                                MyViewHolder.this.progressDown.setTag(localModel.getId());
                                Log.d("dz", "3 setTag :" + localModel.getId());
                            }
                            mViewHolderArray.put(localModel.getId(), MyViewHolder.this);
                            DownloaderManager.getInstance().pauseTask(localModel.getId());
                            return;
                        }
                    }
                    // Reached when no task exists or the task is neither downloading nor waiting,
                    // so a found task is resumed rather than paused.
                    FileDownloaderModel fmm = null;
                    List<FileDownloaderModel> allTask = DownloaderManager.getInstance().getAllTask();
                    for (int i = 0; i < allTask.size(); i++) {
                        if (allTask.get(i).getFileName().equals(fileName)) {
                            fmm = allTask.get(i);
                            break;
                        }
                    }
                    if (fmm != null) {
                        if (MyViewHolder.this != null) {
                            MyViewHolder.this.progressDown.setTag(fmm.getId());
                            Log.d("dz", "4 setTag :" + fmm.getId());
                        }
                        String origUrl = fmm.getUrl();
                        try {
                            // The stored URL carries a "t" query value in seconds; when it is more
                            // than 3 * 3600 = 10800 s older than now (t = 1000 at now = 11801
                            // gives 10801), the task and its file are deleted and a fresh URL is
                            // requested.
                            if (origUrl.contains("t=")) {
                                String strTime = Uri.parse(origUrl).getQueryParameter("t");
                                long time = Long.parseLong(strTime);
                                if ((System.currentTimeMillis() / 1000 - time) > 3 * 3600) {
                                    Log.i("dz", "time out strTime:" + strTime);
                                    DownloaderManager.getInstance().deleteTask(fmm.getId(), true);
                                    startDownUrl(MyViewHolder.this, DemoApplication.getInstance().mToken, ida2a2, category, subject,
                                            path, fileName, grade, callback);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DownloaderManager.getInstance().startTask(fmm.getId(), callback);
                    } else {//如果任务为空，新加任务

                        // No task for this file name yet, so a download URL is requested from the
                        // server and a new task is created in its response.
                        startDownUrl(MyViewHolder.this, DemoApplication.getInstance().mToken, ida2a2, category, subject,
                                path, fileName, grade, callback);
                    }
                }
            };
            pic.setOnClickListener(onClickListener);
            progressDown.setOnClickListener(onClickListener);
        }

        /**
         * One callback per holder, but events are routed by task id through mViewHolderArray, so a
         * row shows a task's events only while its bar tag still equals that task id.
         */
        FileDownloaderCallback callback = new FileDownloaderCallback() {

            //1.开始下载
            @Override
            public void onStart(int downloadId, long soFarBytes, long totalBytes, int progress) {
                super.onStart(downloadId, soFarBytes, totalBytes, progress);
                // Registers this holder for the task so the progress, stop, wait and finish events
                // that follow can find it.
                mViewHolderArray.put(downloadId, MyViewHolder.this);
                MyViewHolder.this.progressDown.setTag(downloadId);
                Log.d("dz", "2 setTag :" + downloadId);
            }

            //2.下载进度
            @Override
            public void onProgress(int downloadId, long soFarBytes, long totalBytes, long speed, int progress) {
                super.onProgress(downloadId, soFarBytes, totalBytes, speed, progress);
                MyViewHolder viewHolder = mViewHolderArray.get(downloadId);
                // Events for a task with no registered holder are ignored; the task keeps running.
                if (viewHolder == null) {
                    return;
                }
                // The tag always holds an int after bind, because the DownLoadImage constructor
                // sets it to 0.
                int id = (int) viewHolder.progressDown.getTag();
                Log.d("dz", "id:" + id + " downloadId:" + downloadId + " progress:" + progress);
                if (id == downloadId) {
                    viewHolder.tet.setText("下载中..." + progress + "%");
                    viewHolder.progressDown.setProgress(progress);
                    Log.e("cccProgresssetProgress", "" + progress);
                }
            }

            //3.暂停
            @Override
            public void onStop(int downloadId, long soFarBytes, long totalBytes, int progress) {
                super.onStop(downloadId, soFarBytes, totalBytes, progress);
                FileDownloadLog.v(this, "onStop=" + progress);
                MyViewHolder viewHolder = mViewHolderArray.get(downloadId);
                if (viewHolder == null) {
                    return;
                }
                int id = (int) viewHolder.progressDown.getTag();
                if (id == downloadId) {
                    viewHolder.tet.setText("已暂停..." + progress + "%");
                }
            }

            //4.等待中
            @Override
            public void onWait(int downloadId) {
                super.onWait(downloadId);
                MyViewHolder viewHolder = mViewHolderArray.get(downloadId);
                if (viewHolder == null) {
                    return;
                }
                int id = (int) viewHolder.progressDown.getTag();
                if (id == downloadId) {
                    // A queued task shows an empty bar and the queued label until onStart or
                    // onProgress.
                    viewHolder.progressDown.setProgress(0);
                    viewHolder.tet.setText("队列中");
                }
            }

            //5.下载成功
            @Override
            public void onFinish(int downloadId, String path) {
                super.onFinish(downloadId, path);
                MyViewHolder viewHolder = mViewHolderArray.get(downloadId);
                // With no holder on screen the finish is still broadcast, so other listeners learn
                // of the download.
                if (viewHolder == null) {
                    mViewHolderArray.remove(downloadId);
                    Log.d("dz", "sendBroadcast FILE_DOWNLOAD_FINISHED");
                    mContext.sendBroadcast(new Intent("FILE_DOWNLOAD_FINISHED"));
                    return;
                }
                int id = (int) viewHolder.progressDown.getTag();
                if (id == downloadId) {
                    viewHolder.progressDown.setProgress(100);
                    viewHolder.tet.setText("已下载");
                    viewHolder.progressDown.setVisibility(View.GONE);
                    viewHolder.tet.setVisibility(View.GONE);
                    viewHolder.iv_downloaded.setVisibility(View.VISIBLE);

                    // Rebinds the whole list so every row re-checks the file on disk and picks up
                    // the downloaded state.
                    handler.sendEmptyMessage(MSG_DOWNLOADED);
                }
                // The finished task's mapping is removed, so later events with the same id find no
                // holder.
                mViewHolderArray.remove(downloadId);
                Log.d("dz", "sendBroadcast FILE_DOWNLOAD_FINISHED");
                mContext.sendBroadcast(new Intent("FILE_DOWNLOAD_FINISHED"));
            }
        };

        /**
         * Requests a signed download URL for the resource id; a 401 code starts login, an empty
         * URL triggers a token check, and otherwise a task is built, registered for this holder,
         * started and then reported to the server. Network errors are only logged, so the row
         * stays as it was.
         */
        public void startDownUrl(final MyViewHolder holder, String token, String resId, String category, String subject, String path
                , String fileName, String grade, FileDownloaderCallback callback) {
            Logger.getLogger().e("resId=" + resId);
            String url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/url?resSource=filelist2";
            // For this one category literal the request goes without the resSource parameter.
            if ("模拟考场".equals(category)) {
                url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/url";
            }
            OkHttpUtils.get()
                    .url(url)
                    .addHeader("token", token)
                    .addParams("resId", resId)
                    .build()
                    .connTimeOut(15000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.getLogger().e("startDownUrl onError=" + e);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Logger.getLogger().e("startDownUrl response=" + response);
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getInt("code") == 401) {//未授权
                                    DemoApplication.getInstance().login();
                                    return;
                                }
                                JSONObject data = object.getJSONObject("data");
                                String url = data.getString("url");
                                String downloadId = data.getString("downloadId");
                                if (TextUtils.isEmpty(url)) {
                                    DemoApplication.getInstance().checkToekn(token);
                                } else {
                                    //2.加入到任务队列，开始下载
                                    FileDownloaderModel model = new FileDownloaderModel();
                                    model.setCategory(category);
                                    model.setPath(path);
                                    model.setFileName(fileName);
                                    // The server's downloadId is kept on the task together with a
                                    // fixed order id of "0".
                                    model.putExtField("downloadId", downloadId);
                                    model.putExtField("orderid", "0");
                                    model.setUrl(url);
                                    model.setSubject(subject);
                                    model.setGrade(grade);
                                    model.setBeginTime(System.currentTimeMillis());
                                    // addTask returns the stored model with its assigned id, which
                                    // becomes the map key and bar tag before the task starts, so
                                    // the first events already find this holder.
                                    FileDownloaderModel newModel = DownloaderManager.getInstance().addTask(model);
                                    mViewHolderArray.put(newModel.getId(), holder);
                                    if (holder.progressDown != null) {
                                        holder.progressDown.setTag(newModel.getId());
                                        Log.d("dz", "5 setTag :" + newModel.getId());
                                    }
                                    DownloaderManager.getInstance().startTask(newModel.getId(), callback);
                                    //3.通知下载服务器,可以下载
                                    startDown(token, downloadId);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

        }

        /**
         * Notifies the server that a download began; the response is checked only for a 401 code,
         * which starts login, and parse errors are ignored.
         */
        public void startDown(String token, String downloadId) {
            String url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/start";
            OkHttpUtils.get()
                    .url(url)
                    .addHeader("token", token)
                    .addParams("downloadId", downloadId)
                    .build()
                    .connTimeOut(15000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.getLogger().e("startDown onError=" + e);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Logger.getLogger().e("startDown response=" + response);
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getInt("code") == 401) {//未授权
                                    DemoApplication.getInstance().login();
                                    return;
                                }

                            } catch (Exception e) {

                            }

                        }
                    });
        }
    }

    /**
     * Background lookup of a book's download state: the result is a task id when a task exists
     * (its callback is attached as well), -1 when the file exists without a task, and 0 when there
     * is neither.
     */
    class DownLoadImage extends AsyncTask<String, Integer, Integer> {
        View down;
        MyViewHolder holder;
        FileDownloaderCallback callback;

        /**
         * Runs on the UI thread during bind, before execute, so the lookup and tag reset take
         * effect before any result or callback can arrive.
         */
        public DownLoadImage(View bar, MyViewHolder myViewHolder, FileDownloaderCallback callback) {
            holder = myViewHolder;
            holder.lookup = this;
            holder.progressDown.setTag(0);
            down = bar;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Parameters arrive in the order category, file name, subject, as passed to execute in
            // bind.
            String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), params[0], params[1], params[2]);
            FileDownloadLog.v(this, "path=" + path);
            File file = new File(path);

            //查找该文件对应的下载任务
            FileDownloaderModel localModel = null;
            List<FileDownloaderModel> list = DownloaderManager.getInstance().getAllTask();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getFileName().equals(params[1])) {
                    localModel = list.get(i);
                    break;
                }
            }
            // An existing task takes precedence over the file on disk, so a row keeps showing task
            // progress while a task for that file name is stored.
            if (localModel != null) {
                //关联进度回调
                DownloaderManager.getInstance().addFileDownloadListener(localModel.getId(), callback);
                return localModel.getId();
            } else if (file.exists()) {
                return -1;//下载成功
            }
            return 0;//没有下载
        }

        @Override
        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);
            // Updates the holder this lookup was made for, unless it has been bound again since.
            if (holder.lookup != this) {
                return;
            }
            // -1 means downloaded: the label is hidden and the downloaded icon shown.
            if (i == -1) {//下载完成
                holder.tet.setVisibility(View.GONE);
                holder.iv_downloaded.setVisibility(View.VISIBLE);
            } else if (i == 0) {
                // 0 means no task: the bar set full in bind is emptied.
                holder.progressDown.setProgress(0);
            } else {
                Log.d("dz", "1 setTag :" + i);
                // A task id: the holder is tagged and registered, and the bar shows current
                // progress; a running task keeps bind's label until the next onProgress, while a
                // stopped one shows the queued or paused text.
                holder.progressDown.setTag(i);
                mViewHolderArray.put(i, holder);
                holder.progressDown.setProgress(DownloaderManager.getInstance().getProgress(i));
                int id = (int) holder.progressDown.getTag();
                Log.d("dz", "id:" + id + " progress:" + DownloaderManager.getInstance().getProgress(i));
                if (!DownloaderManager.getInstance().isDownloading(i)) {
                    if (DownloaderManager.getInstance().isWaiting(i)) {
                        holder.tet.setText("队列中");
                    } else {
                        int progress = DownloaderManager.getInstance().getProgress(i);
                        Log.e("gz_pro", "current progress:" + progress);
                        holder.tet.setText("已暂停..." + progress + "%");
                    }
                }
            }
        }
    }
}
