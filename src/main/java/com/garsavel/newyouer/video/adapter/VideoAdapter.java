/*
 * Binds a list of video entries, each a string map, to RecyclerView rows; shows for each row
 * whether its file is on disk or has a download task; and starts playback or downloading when a
 * row is tapped. onBindViewHolder finds the row's local path through DiskUtils and any
 * DownloaderManager task with the same file name. It registers the row's FileDownloaderCallback
 * and records position-to-task-id and task-id-to-holder entries in two SparseArrays, so that
 * download events can find the row to repaint. Tapping a title plays a local file through
 * VideoDownload or asks getOnlineDownUrl for a stream URL. Tapping the download area pauses,
 * resumes or creates a task; new tasks go through startDownUrl, which gets the real URL from the
 * platform API before adding the task. Which branch runs depends on the static VideoDownload
 * fields isTiku, isTopic, videoList and type, and static helpers rewrite encrypted files or URLs
 * into requests to a local decrypting server.
 */
package com.garsavel.newyouer.video.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavel.newyouer.activity.MainActivity;
import com.garsavel.newyouer.adapter.BaseAdapter;
import com.garsavel.newyouer.video.Constant;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.DownloaderManager;
import com.garsavel.newyouer.video.FileDownloaderCallback;
import com.garsavel.newyouer.video.FileDownloaderModel;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.VideoDownload;
import com.garsavel.newyouer.video.util.CommonUtil;
import com.garsavel.newyouer.video.util.DiskUtils;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.newyouer.video.view.DownloadButton;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdapter extends BaseAdapter<HashMap<String,String>> {
    /**
     * Key used twice: to read the server's download id from the response's "data" object, and to
     * store that id as an extra field on the new task model, before the same value is sent back
     * through startDown.
     */
    static final String DOWNLOADID="downloadId";

    /**
     * Host hooks for network trouble. Every request's onError calls noNetworkAlert and ignores its
     * result; only the row click handler uses the boolean, to decide whether a paused task may be
     * restarted.
     */
    public interface iVideoCallback{
        boolean noNetworkAlert();

        void noNetworkToast();
    }


    private Context mContext;
    private iVideoCallback mIVideoCallback;

    /**
     * Maps a DownloaderManager task id to the holder currently showing that task. The callbacks
     * resolve their row through this map rather than through the holder they belong to; entries
     * are replaced whenever a row takes over an id and removed in onFinish.
     */
    private SparseArray<MyViewHolder> mViewHolderArray;
    /**
     * Every holder bound so far, keyed by adapter position. Entries are overwritten on rebind but
     * never removed, so a stored holder may now display another position; downloadAll guards
     * against that with getAdapterPosition.
     */
    private SparseArray<RecyclerView.ViewHolder> mViewHolderArrayAll;
    /**
     * Selection store created lazily by setItemChecked, which clears it first, so at most one
     * position is marked at any time.
     */
    private SparseBooleanArray mSelectedPositions;
    private boolean mIsSelectable;
    /**
     * Adapter position to task id, filled whenever a task is found or created for a row. Positions
     * come from getPostition or from the bind position, so two items with the same file name share
     * the first item's slot.
     */
    private SparseArray<Integer> mDownloadIdArray;
    private String is_qpxt = "0";

    public void setIs_qpxt(String is_qpxt) {
        this.is_qpxt = is_qpxt;
    }

    /**
     * The context is later cast to VideoDownload inside the click handlers, so a click throws
     * ClassCastException when any other Context was passed. The three sparse arrays start empty,
     * and the selection array stays null until the first setItemChecked call.
     */
    public VideoAdapter(Context context)  {
        mContext = context;
        mViewHolderArray = new SparseArray<>();
        mViewHolderArrayAll = new SparseArray<>();
        mDownloadIdArray = new SparseArray<>();
    }

    public void setCallback(iVideoCallback callback) {
        mIVideoCallback = callback;
    }

    /**
     * All rows use the same layout, so viewType is only logged.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FileDownloadLog.v(this, "onCreateViewHolder=" + viewType);
        View view = LayoutInflater.from(mContext).inflate(R.layout.video_file_yingshiting, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Repaints a row in passes: text and listeners through bind, highlight from the selection,
     * status from the file on disk, then status again from any matching download task. Later
     * passes overwrite earlier ones, and the visibility changes below only hide views, because a
     * recycled holder keeps whatever the previous bind left.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        FileDownloadLog.v(this, "onBindViewHolder=" + position);
        // Keys read from the item: fileName, typeStr, subjectStr and ida2a2. A missing key yields
        // null; bind calls replace on fileName, so an item without fileName throws there.
        final HashMap<String,String> item = (HashMap<String,String>)getDataSet().get(position);
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.bind(item,position);
        final String fileName =item.get("fileName");
        final String category =item.get("typeStr");
        final String subject=item.get("subjectStr");
        String ida2a2 = item.get("ida2a2");
        final TextView file_title = ((TextView)holder.itemView.findViewById(R.id.file_title));
        if(!VideoDownload.isTiku){
            file_title.setSelected(true);
        }
        // Both branches set the play_flag visibility and the title color, because a recycled
        // holder would otherwise keep the highlight of the row it showed before.
        if(isItemChecked(position)){
            holder.itemView.findViewById(R.id.play_flag).setVisibility(View.VISIBLE);
            file_title.setTextColor(mContext.getResources().getColor(R.color.color_theme_main));
        }else{
            holder.itemView.findViewById(R.id.play_flag).setVisibility(View.GONE);
            file_title.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        // The path comes from category, fileName and subject, the same three values the click
        // handlers pass to DiskUtils, so the status shown here and the file opened on click agree.
        // If the lookup throws, the status views keep the values from the holder's previous row.
        try {
            final String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), category, fileName, subject);
            FileDownloadLog.v(this, "path=" + path);
            // A file on disk gives the downloaded icon and "已下载"; otherwise the plain download
            // icon and "下载". The task loop below may still replace either.
            if (new File(path).exists()) {
                ((MyViewHolder) holder).iv_status.setBackgroundResource(R.drawable.video_downloaded);
                ((MyViewHolder) holder).tv_status.setText("已下载");
            } else {
                ((MyViewHolder) holder).iv_status.setBackgroundResource(R.drawable.video_download);
                ((MyViewHolder) holder).tv_status.setText("下载");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // For this build identifier the download area is hidden; the later check for two other
        // identifiers does the same after the task status is set.
        if("tmjlzdxt".equals(DemoApplication.customISBN)){
            myViewHolder.ll_download.setVisibility(View.GONE);
        }
        if("qxsp".equals("defaultConfig")&&"1".equals(is_qpxt)){
            myViewHolder.ll_download.setVisibility(View.GONE);
        }

        // Stored so that downloadAll can reuse the visible holder for this position, which makes
        // the row show progress.
        mViewHolderArrayAll.put(position,holder);

        // The title click makes this position the only checked one. It plays the local file when
        // it exists; otherwise it asks getOnlineDownUrl for a stream. The handler ends with
        // notifyDataSetChanged, so every row rebinds and the highlight moves to this row.
        file_title.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                if("qxsp".equals("defaultConfig") && mShowLoadingCallback != null){
                    mShowLoadingCallback.showLoading(true);
                }
                ((VideoDownload)mContext).removeRunnable();
                Log.e("dz","itemView onClick category:"+category+" fileName:"+fileName+" subject:"+subject+" fileName:"+fileName);
                setItemChecked(position, true);
                // Recomputed at click time instead of reusing the bind-time path, so a file that
                // finished downloading after the bind is found and played locally.
                String filePath = DiskUtils.getDownloadPath(DemoApplication.getInstance(), category, fileName, subject);
                FileDownloadLog.v(this, "path=" + filePath);
                if(! TextUtils.isEmpty(filePath)){
                    if (new File(filePath).exists()) {
                        if(TextUtils.isEmpty(filePath)){
                            DemoApplication.getInstance().login();
                            return;
                        }
                        Intent intent = new Intent();
                        // The player is started by explicit component, so it runs in the
                        // com.garsavel.newyouer.video package.
                        intent.setComponent(new ComponentName("com.garsavel.newyouer.video","com.garsavel.newyouer.video.VideoDownload"));
                        Log.i("zzj","path: "+ filePath);


                        //判断是否为加密文件。如果为加密文件则需要进行编码转换
                        boolean isEncripted = isEncryptedFile(filePath);
                        // isEncryptedFile reads the file's first bytes on the calling thread. An
                        // encrypted file is passed as a local decrypting-server URL built by
                        // getEncodeUrl, which returns null if encoding fails, so the player then
                        // gets a null path.
                        if(isEncripted){
                            intent.putExtra("path",VideoAdapter.getEncodeUrl(filePath));
                        }else{//非加密文件则直接打开
                            intent.putExtra("path",filePath);
                        }
                        // The bind position goes to the player along with the path, so the player
                        // knows which list entry is playing.
                        intent.putExtra("position",position);

                        // A failed launch is only printed; the handler still reaches
                        // notifyDataSetChanged, so the highlight moves even when nothing plays.
                        try {
                            mContext.startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        // The resource id is read from the map that bind stored as the title's
                        // tag, which is the same item this row was bound to.
                        getOnlineDownUrl(DemoApplication.getInstance().mToken,
                                ((HashMap<String,String>)file_title.getTag()).get("ida2a2"),position);
                    }
                }else{
                    getOnlineDownUrl(DemoApplication.getInstance().mToken,
                            ((HashMap<String,String>)file_title.getTag()).get("ida2a2"),position);
                }
                // Rebinds all rows so the previous highlight is cleared and only the position just
                // set checked shows play_flag.
                notifyDataSetChanged();
            }
        });
        // Tasks are matched to items by file name only, and the first task with an equal name
        // wins, so two items with the same file name share one task and one status.
        List<FileDownloaderModel> tasks = DownloaderManager.getInstance().getAllTask();
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getFileName().equals(fileName)) {
                final FileDownloaderModel model = tasks.get(i);
                // Records both directions for the matched task: position to id for the adapter,
                // and id to holder for the callbacks. It then registers this holder's callback
                // with the manager, so progress events for the id reach this row.
                mDownloadIdArray.put(position,model.getId());
                mViewHolderArray.put(model.getId(), myViewHolder);
                Log.e("dz","mViewHolderArray model.getId():" + model.getId() + " holder:" + holder);
                DownloaderManager.getInstance().addFileDownloadListener(model.getId(), myViewHolder.callback);
                Log.e("dz","add model.getId(): " + model.getId() );
                ((MyViewHolder) holder).iv_status.setBackgroundResource(R.drawable.video_download);
                ((MyViewHolder) holder).tv_status.setText("下载");
                // A waiting task shows the wait icon and "等待下载"; a running task shows the
                // downloading icon and "下载中". Any other state of a known task ends in the
                // downloaded icon and text, replacing what the file check set.
                if (DownloaderManager.getInstance().isWaiting(model.getId())) {
                    ((MyViewHolder) holder).iv_status.setBackgroundResource(R.drawable.video_wait);
                    ((MyViewHolder) holder).tv_status.setText("等待下载");
                } else if (DownloaderManager.getInstance().isDownloading(model.getId())) {
                    ((MyViewHolder) holder).iv_status.setBackgroundResource(R.drawable.video_downloading);
                    ((MyViewHolder) holder).tv_status.setText("下载中");
                } else {
                    ((MyViewHolder) holder).iv_status.setBackgroundResource(R.drawable.video_downloaded);
                    ((MyViewHolder) holder).tv_status.setText("已下载");
                }
                // Stops at the first task with a matching name, the same rule the other lookups in
                // this class use.
                break;
            }

        }
        if("znkhrsptv5".equals(DemoApplication.customISBN)||"zntblrptv5".equals(DemoApplication.customISBN)){
            myViewHolder.ll_download.setVisibility(View.GONE);
        }

    }
    /**
     * Clears every stored position before storing the new one, so the selection is single. Calling
     * with false leaves no position checked, because the other entries are already gone.
     */
    public void setItemChecked(int position, boolean isChecked){
        if(mSelectedPositions==null){
            mSelectedPositions=new SparseBooleanArray();
        }

        mSelectedPositions.clear();
        mSelectedPositions.put(position,isChecked);
    }

    /**
     * Returns false before the first setItemChecked call. SparseBooleanArray.get also returns
     * false for any position that was never stored.
     */
    private boolean isItemChecked(int position){
        if(mSelectedPositions!=null)
            return mSelectedPositions.get(position);

        return false;
    }

    /**
     * Starts a download for every item whose file is not on disk yet. The size is read once before
     * the loop. A holder that still shows position i downloads through its own download method, so
     * its row shows progress; every other item goes straight to startDownUrl with a null callback,
     * so no row is repainted for it.
     */
    public void downloadAll() {
        int size = getDataSet().size();
        for (int i = 0; i < size; i++) {
            synchronized (this) {
                HashMap<String,String> map = (HashMap<String,String>) getDataSet().get(i);
                String ida2a2 = map.get("ida2a2");
                String fileName = map.get("fileName");
                String category = map.get("typeStr");
                String subject = map.get("subjectStr");
                String ossUrl = map.get("ossUrl");
                String grade = map.get("gradeAnStr");
                // Same path rule as onBindViewHolder; items whose file already exists at this path
                // are skipped.
                String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), category, fileName, subject);
                FileDownloadLog.v(this, "path=" + path);
                if (!new File(path).exists()) {
                    MyViewHolder holder = (MyViewHolder) mViewHolderArrayAll.get(i);
                    // A stored holder may have been recycled for another item. Comparing its
                    // adapter position with i keeps one item's download from being shown in
                    // another row.
                    if (holder != null && holder.getAdapterPosition() == i) {
                        holder.download((HashMap<String,String>) getDataSet().get(i));
                    } else {
                        // The holder-less overload neither touches mViewHolderArray nor sets a
                        // button tag, so until some row binds to this task no view follows its
                        // progress.
                        startDownUrl(DemoApplication.getInstance().mToken, ida2a2, category, subject, path, fileName, grade, null);
                    }
                }
            }
        }
    }

    /**
     * Works out a row's download state on a background thread and applies it on the UI thread.
     * doInBackground returns -1 when the file exists and no task matches, 0 when there is neither
     * a task nor a file, and otherwise the matching task's id.
     */
    class DownLoadImage extends AsyncTask<String, Integer, Integer> {
        MyViewHolder myViewHolder;

        FileDownloaderCallback callback;

        public DownLoadImage(MyViewHolder myViewHolder, FileDownloaderCallback callback) {
            this.myViewHolder = myViewHolder;
            // Resets the button tag to 0 at once. The callbacks update a button only when its tag
            // equals the event's download id, so a recycled row stops reacting to its old task
            // until onPostExecute sets the new id.
            myViewHolder.downloadButton.setTag(0);
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // params are category, file name and subject, in the order bind and download pass
            // them, and form the same path used elsewhere in the class.
            String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), params[0], params[1], params[2]);
            FileDownloadLog.v(this, "path=" + path);
            File saveFile = new File(path);
            FileDownloaderModel model = null;
            List<FileDownloaderModel> tasks = DownloaderManager.getInstance().getAllTask();
            for (int i = 0; i < tasks.size(); i++) {
                // The task lookup comes before the file check, so a file that still has a task
                // reports the task id rather than -1.
                if (tasks.get(i).getFileName().equals(params[1])) {
                    model = tasks.get(i);
                    break;
                }
            }
            if (model != null) {
                // A found task gets this row's callback here, on the background thread, before its
                // id is returned.
                DownloaderManager.getInstance().addFileDownloadListener(model.getId(), callback);
                return model.getId();
            } else {
                if (saveFile.exists()) {
                    return -1;
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Log.e("zzzzs.intValue()", integer.intValue() + "");
            // -1 means the file is on disk with no task; only the button text changes, to "播放",
            // and the status views keep what onBindViewHolder set.
            if (integer.intValue() == -1) {
                myViewHolder.downloadButton.setText("播放");
            } else if (integer.intValue() == 0) {
                // MainActivity.isOnline affects only the button label; the status icon and text
                // reset to plain "download" either way.
                if (MainActivity.isOnline)
                    myViewHolder.downloadButton.setText(R.string.download);

                myViewHolder.iv_status.setBackgroundResource(R.drawable.video_download);
                myViewHolder.tv_status.setText("下载");
            } else {
                // Tagging the button with the id lets the callbacks accept events for it, and the
                // map entry lets them find this holder.
                myViewHolder.downloadButton.setTag(integer);
                mViewHolderArray.put(integer, myViewHolder);
                if (DownloaderManager.getInstance().isDownloading(integer)) {
                    myViewHolder.downloadButton.setText(DownloaderManager.getInstance().getProgress(integer) + "%");
                    myViewHolder.iv_status.setBackgroundResource(R.drawable.video_downloading);
                    myViewHolder.tv_status.setText(DownloaderManager.getInstance().getProgress(integer) + "%");
                } else if (DownloaderManager.getInstance().isWaiting(integer)) {
                    myViewHolder.downloadButton.setText("等待");
                    myViewHolder.iv_status.setBackgroundResource(R.drawable.video_wait);
                    myViewHolder.tv_status.setText("等待下载");
                } else {
                    // A task that is neither running nor waiting, for example a paused one, is
                    // shown with "继续" and the resume icon.
                    myViewHolder.downloadButton.setText("继续");
                    myViewHolder.iv_status.setBackgroundResource(R.drawable.icon_sp_download);
                    myViewHolder.tv_status.setText("继续");
                }

            }
        }
    }

    /**
     * Holds one row's views and its own callback. The callback looks the holder up in
     * mViewHolderArray by download id instead of using its own fields, so an event from any
     * registration reaches whichever holder the id is mapped to now.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mFileTitle;
        TextView mFileType;
        DownloadButton downloadButton;
        DownloadButton onlineButton;
        LinearLayout ll_download;
        ImageView iv_status;
        TextView tv_status;



        public MyViewHolder(View itemView) {
            super(itemView);
            downloadButton = (DownloadButton) itemView.findViewById(R.id.download);
            onlineButton = (DownloadButton) itemView.findViewById(R.id.online);
            mFileTitle = (TextView) itemView.findViewById(R.id.file_title);
            mFileType = (TextView) itemView.findViewById(R.id.file_type);
            ll_download=itemView.findViewById(R.id.ll_download);

            iv_status = itemView.findViewById(R.id.iv_status);
            tv_status = itemView.findViewById(R.id.tv_status);
        }
        /**
         * Sets the title, starts a DownLoadImage refresh of the row's state and wires the click
         * listeners. The position argument is captured for the online button, so that button
         * always refers to the position of this bind.
         */
        public void bind(HashMap<String,String> map,final int position) {
            final String ida2a2 = map.get("ida2a2");
            final String fileName = map.get("fileName");
            final String category = map.get("typeStr");
            final String subject =map.get("subjectStr");
            final String filePath=map.get("filePath");

            final String ossUrl =map.get("ossUrl");
            final String grade =map.get("gradeAnStr");

            // Default title is the file name without ".mp4"; the branches below may overwrite it.
            mFileTitle.setText(fileName.replace(".mp4",""));
            // The whole item map is stored as the title's tag; the title click handler reads
            // ida2a2 back from it.
            mFileTitle.setTag(map);
            FileDownloadLog.v(this, "fileName=" + fileName);
            // With a non-empty VideoDownload.videoList the title is the full file name, extension
            // included, and none of the path parsing below runs.
            if (!TextUtils.isEmpty(VideoDownload.videoList)) {
                mFileTitle.setText(fileName);
            } else {
                // Question-bank mode strips ".MSKT" and "_DCDJT" from the title and hides the
                // download area.
                if (VideoDownload.isTiku) {
                    mFileTitle.setText(fileName.replace(".MSKT","").replace("_DCDJT",""));
                    ll_download.setVisibility(View.GONE);
                }else{
                    if (!TextUtils.isEmpty(filePath)) {
                        try {
                            // Decoded three times to undo layers of percent-encoding. URLDecoder
                            // also turns '+' into a space, and it throws on a malformed '%'
                            // sequence; that exception is caught below and the default title
                            // stays.
                            String strURLDecode = URLDecoder.decode(filePath,"utf-8");
                            strURLDecode = URLDecoder.decode(strURLDecode,"utf-8");
                            Log.d("dz", " strURLDecode=" + strURLDecode);

                            strURLDecode = URLDecoder.decode(strURLDecode,"utf-8");
                            String videoPath = "";
                            // Title from the path's last two segments. Example:
                            // "x/Book1/Book1上册Lesson2_ISBN9.mp4" gives v "Book1" and name
                            // "Book1上册Lesson2_ISBN9.mp4"; cutting at "_ISBN" leaves
                            // "Book1上册Lesson2", removing v leaves "上册Lesson2", and cutting after
                            // "上册" leaves "Lesson2". A path such as "a/" splits into a single
                            // element, so index length - 2 throws and the catch keeps the default
                            // title.
                            if(strURLDecode.contains("/")){
                                String spaths[] = strURLDecode.split("/");
                                String v = spaths[spaths.length - 2];
                                Log.d("dz", " bookName=" + v);
                                Log.d("dz", " fileName=" + fileName);
                                videoPath = spaths[spaths.length - 1];
                                Log.d("dz", "1 name=" + videoPath);
                                if (videoPath.contains("_ISBN")) {
                                    videoPath = videoPath.substring(0, videoPath.indexOf("_ISBN"));
                                }

                                // Removes every occurrence of the folder name, not just the
                                // leading one.
                                if (videoPath.contains(v)) {
                                    videoPath = videoPath.replace(v, "");
                                }

                                // Only the text after the first "上册" (or, failing that, "下册") is
                                // kept; when both are absent the name is left as it is.
                                if (videoPath.contains("上册")) {
                                    videoPath = videoPath.substring(videoPath.indexOf("上册") + "上册".length());
                                } else if (videoPath.contains("下册")) {
                                    videoPath = videoPath.substring(videoPath.indexOf("下册") + "下册".length());
                                }

                                Log.d("dz", "2 name=" + videoPath);
                                // Extensions are stripped last, because the "_ISBN" cut above has
                                // usually removed them already.
                                videoPath = videoPath.replace(".mp4", "").replace(".MSKT", "");
                                mFileTitle.setText(videoPath);
                            }else{
                                mFileTitle.setText(fileName);
                            }
                            FileDownloadLog.v(this, "fileName=" + fileName);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        mFileTitle.setText(fileName);
                    }
                }

            }
            // The state refresh is skipped for the same two build identifiers for which
            // onBindViewHolder hides the download area.
            if(!"znkhrsptv5".equals(DemoApplication.customISBN)&&!"zntblrptv5".equals(DemoApplication.customISBN))
                new DownLoadImage(this, callback).execute(category, fileName, subject,ossUrl);

            // Shared by the download area and the download button. A file on disk gets an action
            // chosen by category; without a file, the click pauses a running or waiting task,
            // resumes a stopped one, or creates a new one.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((VideoDownload)mContext).removeRunnable();
                    final String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), category, fileName, subject);
                    FileDownloadLog.v(this, "path=" + path);
                    if (new File(path).exists()) {
                        // For the two categories named by these string resources a click on a
                        // downloaded file does nothing here. The ansystem category sends a
                        // broadcast, and the tongbu_xuexi category opens an external study
                        // activity.
                        if (mContext.getString(R.string.mingshiketang).equals(category) || mContext.getString(R.string.zhuantishiping).equals(category)) {

                        } else if (mContext.getString(R.string.ansystem).equals(category)) {
                            mContext.sendBroadcast(new Intent("com.zzj.ansystem.downed"));
                        } else if (mContext.getString(R.string.tongbu_xuexi).equals(category)) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.garsavel.online_study",
                                    "com.garsavel.online_study.activity.BookStudyActivity"));

                            // The argument is the part of the path from "/同步学习" on. When the path
                            // lacks that folder, indexOf returns -1 and substring(-1) throws
                            // StringIndexOutOfBoundsException.
                            int pos = path.indexOf("/同步学习");
                            String filePath = path.substring(pos);
                            Log.e("zzj", "open path =" + filePath);
                            // The study activity receives the path with an "f:" prefix in the
                            // StartArgs extra.
                            intent.putExtra("StartArgs", "f:" + filePath);
                            try {
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                intent.setComponent(new ComponentName("com.garsavel.launcher",
                                        "com.garsavel.online_study.activity.BookStudyActivity"));
                                mContext.startActivity(intent);
                            }
                        }
                    } else {
                        // Same first-match-by-name lookup as in onBindViewHolder.
                        FileDownloaderModel model = null;
                        List<FileDownloaderModel> tasks = DownloaderManager.getInstance().getAllTask();
                        for (int i = 0; i < tasks.size(); i++) {
                            if (tasks.get(i).getFileName().equals(fileName)) {
                                model = tasks.get(i);
                                break;
                            }
                        }
                        // A running or queued task is paused, then the manager's next task is
                        // started so the queue keeps moving. The holder is remapped first, so the
                        // pause event repaints this row.
                        if (model != null && (
                                DownloaderManager.getInstance().isDownloading(model.getId())
                                        || DownloaderManager.getInstance().isWaiting(model.getId()))) {
                            mViewHolderArray.put(model.getId(), MyViewHolder.this);
                            DownloaderManager.getInstance().pauseTask(model.getId());
                            model = DownloaderManager.getInstance().nextTask();
                            if (model != null) {
                                DownloaderManager.getInstance().startTask(model.getId());
                            }
                        } else {
                            // A known but stopped task is resumed: the holder and the button tag
                            // are mapped to its id, and the position of the first item with this
                            // file name is recorded. The task restarts only if
                            // mIVideoCallback.noNetworkAlert returns true; setCallback must have
                            // been called before, or this line throws.
                            if (model != null) {
                                mViewHolderArray.put(model.getId(), MyViewHolder.this);
                                if (downloadButton != null) {
                                    downloadButton.setTag(model.getId());
                                }

                                for(int i=0;i<getDataSet().size();i++){
                                    if(((HashMap<String,String>)getDataSet().get(i)).get("fileName").equals(fileName)){
                                        mDownloadIdArray.put(i,model.getId());
                                        break;
                                    }
                                }

                                //开始下载前判断网络
                                if(mIVideoCallback.noNetworkAlert())
                                    DownloaderManager.getInstance().startTask(model.getId(), callback);
                            } else {
                                // No task exists yet, so the row shows waiting at once while
                                // startDownUrl asks the server for the URL; ida2a2 is passed as
                                // the resource id.
                                iv_status.setBackgroundResource(R.drawable.video_wait);
                                tv_status.setText("等待下载");
                                startDownUrl(MyViewHolder.this,DemoApplication.getInstance().mToken, ida2a2, category, subject, path, fileName, grade,callback);
                            }
                        }
                    }
                }
            };
            ll_download.setOnClickListener(onClickListener);
            downloadButton.setOnClickListener(onClickListener);
            // Asks for a stream URL with this bind's resource id and position; getOnlineDownUrl
            // picks the source by the VideoDownload flags.
            onlineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position this row was bound at.
                    getOnlineDownUrl(DemoApplication.getInstance().mToken, ida2a2,position);
                }
            });
        }

        /**
         * Download path used by downloadAll for a visible row. It repeats the no-local-file part
         * of the click handler, but an existing task is always started, never paused, and no
         * network check is made.
         */
        public void download(HashMap<String,String> map) {
            final String ida2a2 = map.get("ida2a2");
            final String fileName = map.get("fileName");
            final String category = map.get("typeStr");
            final String subject =map.get("subjectStr");

            final String ossUrl =map.get("ossUrl");
            final String grade =map.get("gradeAnStr");

            // Refreshes the row label on a background thread; it runs alongside the steps below
            // and may show the old state until the task starts.
            new DownLoadImage(this, callback).execute(category, fileName, subject,ossUrl);

            final String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), category, fileName, subject);
            FileDownloadLog.v(this, "path=" + path);
            // An existing file needs no download, so nothing happens.
            if (new File(path).exists()) {

            } else {
                List<FileDownloaderModel> tasks = DownloaderManager.getInstance().getAllTask();
                FileDownloaderModel model = null;
                for (int i = 0; i < tasks.size(); i++) {
                    if (tasks.get(i).getFileName().equals(fileName)) {
                        model = tasks.get(i);
                        break;
                    }
                }
                if (model != null) {
                    // Holder and button tag are mapped before startTask, so the first events for
                    // the id repaint this row.
                    mViewHolderArray.put(model.getId(), this);
                    if (downloadButton != null) {
                        downloadButton.setTag(model.getId());
                    }
                    DownloaderManager.getInstance().startTask(model.getId(), callback);
                } else {
                    startDownUrl(this,DemoApplication.getInstance().mToken, ida2a2, category, subject, path, fileName,grade,callback);
                }
            }
        }

        /**
         * Each handler finds the holder mapped to the event's id and repaints it only if the
         * button tag still equals that id, which drops events for a task the recycled row no
         * longer shows. A null or non-Integer tag throws inside the try and is only printed.
         */
        private FileDownloaderCallback callback = new FileDownloaderCallback() {

            @Override
            public void onStart(int downloadId, long soFarBytes, long totalBytes, int progress) {
                super.onStart(downloadId, soFarBytes, totalBytes, progress);
                FileDownloadLog.v(this, "  onStart=" + downloadId);
                // Claims the id for this holder and tags its button, so the later progress events
                // pass the tag check.
                mViewHolderArray.put(downloadId, MyViewHolder.this);
                if (downloadButton != null) {
                    downloadButton.setTag(downloadId);
                }
            }

            @Override
            public void onProgress(int downloadId, long soFarBytes, long totalBytes, long speed, int progress) {
                super.onProgress(downloadId, soFarBytes, totalBytes, speed, progress);
                // Shows progress on both the button and the status text; for example progress 37
                // shows "37%" with the downloading icon.
                MyViewHolder holder = mViewHolderArray.get(downloadId);
                FileDownloadLog.v(this, downloadId + "  onProgress=" + progress);
                if (holder != null && holder.downloadButton != null) {
                    final DownloadButton downloadButton = holder.downloadButton;
                    try {
                        if (((Integer) downloadButton.getTag()).intValue() == downloadId) {
                            downloadButton.setText(progress + "%");
                            holder.iv_status.setBackgroundResource(R.drawable.video_downloading);
                            holder.tv_status.setText(progress + "%");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStop(int downloadId, long soFarBytes, long totalBytes, int progress) {
                // A stop shows the resume string on the button and "继续" with the resume icon, the
                // same labels DownLoadImage uses for a stopped task.
                super.onStop(downloadId, soFarBytes, totalBytes, progress);
                FileDownloadLog.v(this, "onStop=" + progress);
                MyViewHolder holder = mViewHolderArray.get(downloadId);
                if (holder != null && holder.downloadButton != null) {
                    final DownloadButton downloadButton = holder.downloadButton;
                    try {
                        if (((Integer) downloadButton.getTag()).intValue() == downloadId) {
                            downloadButton.setText(R.string.goon);
                            holder.iv_status.setBackgroundResource(R.drawable.icon_sp_download);
                            holder.tv_status.setText("继续");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onWait(int downloadId) {
                // Queued: wait string on the button, the wait icon and "等待下载".
                super.onWait(downloadId);
                MyViewHolder holder = mViewHolderArray.get(downloadId);
                if (holder != null && holder.downloadButton != null) {
                    final DownloadButton downloadButton = holder.downloadButton;
                    try {
                        if (((Integer) downloadButton.getTag()).intValue() == downloadId) {
                            downloadButton.setText(R.string.waitting);
                            holder.iv_status.setBackgroundResource(R.drawable.video_wait);
                            holder.tv_status.setText("等待下载");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish(int downloadId, String filePath) {
                super.onFinish(downloadId, filePath);
                MyViewHolder holder = mViewHolderArray.get(downloadId);
                if (holder != null && holder.downloadButton != null) {
                    final DownloadButton downloadButton = holder.downloadButton;
                    try {
                        if (((Integer) downloadButton.getTag()).intValue() == downloadId) {
                            downloadButton.setText("播放");
                            holder.onlineButton.setVisibility(View.GONE);
                            holder.iv_status.setBackgroundResource(R.drawable.video_downloaded);
                            holder.tv_status.setText("已下载");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // The mapping is dropped even when the tag check failed, so later events for this
                // id find no holder.
                mViewHolderArray.remove(downloadId);
            }

        };
    }

    /**
     * Chooses the stream source from VideoDownload's static fields: question-bank or videoList
     * mode uses the item's filePath directly; one type value calls the lesson-video API; topic
     * mode calls a rewritten topic URL; otherwise the platform download API is called with resId.
     * Every branch that finds a URL launches VideoDownload with "path" and "position", and an
     * empty URL calls login.
     */
    void getOnlineDownUrl(String token, final String resId,int postion) {
        Logger.getLogger().e("getOnlineDownUrl resId=" + resId);
        if(VideoDownload.isTiku || !TextUtils.isEmpty(VideoDownload.videoList)){//题库网络播放
            // Runs on a new thread because isEncryptedUrl opens a network connection to read the
            // stream's first bytes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String url = (String)((HashMap<String,String>)dataSet.get(postion)).get("filePath");
                    if (TextUtils.isEmpty(url)) {
                        DemoApplication.getInstance().login();
                    } else {
                        Intent intent = new Intent(mContext, VideoDownload.class);
                        Log.i("zzj", "adapter fUrl: " + url);
                        //判断网络链接是否为加密链接
                        boolean isEncripted = isEncryptedUrl(url);
                        // An encrypted stream is wrapped by getEncodeUrl into a local
                        // decrypting-server URL; a plain one is passed as it is.
                        if(isEncripted){
                            intent.putExtra("path", VideoAdapter.getEncodeUrl(url));
                        }else{//非加密链接，直接播放
                            intent.putExtra("path", url);
                        }
                        intent.putExtra("position",postion);
                        try {
                            mContext.startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }

        else if("新东方专区".equals(VideoDownload.type)){
            // The item's ida2a2 is used as the lesson id, and the request uses the application's
            // token rather than the token argument.
            String lessonId = (String) ((HashMap<String,String>)getDataSet().get(postion)).get("ida2a2");
            String url = Constant.PLATFORM_URL_HEADER
                        + "/api/course/getLessonVideo?fileFormat=MP4&resolution=R_720P&lessonId=" + lessonId ;
            OkHttpUtils.get().url(url)
                    .addHeader("token", DemoApplication.getInstance().mToken)
                    .build()
                    .connTimeOut(15*1000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.getLogger().d("getOnlineDownUrl onError=" + e);
                            Log.d("dz2", "onSeekProcessed6");
                            // Any request failure only calls the host's alert; no player is
                            // launched.
                            mIVideoCallback.noNetworkAlert();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Logger.getLogger().d("getOnlineDownUrl response=" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                // 401 means the session is no longer valid: login is called and
                                // nothing is played.
                                if (code == 401) {
                                    DemoApplication.getInstance().login();
                                    return;
                                }
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                String urlData = jsonData.getString("videoUrl");
                                // When decryptUrl throws, the value from the server is used as it
                                // is.
                                try {
                                    urlData = CommonUtil.decryptUrl(urlData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                final String fUrl = urlData;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (TextUtils.isEmpty(fUrl)) {
                                            DemoApplication.getInstance().login();
                                        } else {
                                            Intent intent = new Intent(mContext, VideoDownload.class);
                                            Log.i("zzj", "_play_next_video_no down fUrl: " + fUrl);

                                            //MSKT链接若为加密链接，则需要对链接进行编码转换，以特定格式访问
                                            if (fUrl.contains("MSKT") && isEncryptedUrl(fUrl)) {
                                                // Only URLs containing "MSKT" are probed for
                                                // encryption here; any other URL is passed straight
                                                // to the player.
                                                intent.putExtra("path", VideoAdapter.getEncodeUrl(fUrl));
                                            }else{
                                                    intent.putExtra("path", fUrl);
                                            }
                                            intent.putExtra("position",postion);
                                            try {
                                                mContext.startActivity(intent);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }).start();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

            });
        }else if (VideoDownload.isTopic) {
            // The item's filePath becomes a JSON request URL: ".MSKT" becomes ".mp4" and "mp4u/"
            // is inserted after "filePath=". For example "...?filePath=a/b.MSKT" becomes
            // "...?filePath=mp4u/a/b.mp4".
            String topic_filePath = (String)dataSet.get(postion).get("filePath");
            topic_filePath = topic_filePath.replace(".MSKT", ".mp4");
            topic_filePath = topic_filePath.replace("filePath=", "filePath=mp4u/");
            String url = topic_filePath;
            OkHttpUtils.get().url(url)
                    .addHeader("token", token)
                    .build()
                    .connTimeOut(15*1000)
                    .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Logger.getLogger().e("getOnlineDownUrl onError=" + e);
                    mIVideoCallback.noNetworkAlert();
                }

                @Override
                public void onResponse(String response, int id) {
                    Logger.getLogger().e("getOnlineDownUrl response=" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        if (code == 401) {
                            DemoApplication.getInstance().login();
                            return;
                        }
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        // The topic response carries the stream under "url", unlike the lesson
                        // branch, which reads "videoUrl".
                        String urlData = jsonData.getString("url");
                        try {
                            urlData = CommonUtil.decryptUrl(urlData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final String fUrl = urlData;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(fUrl)) {
                                        DemoApplication.getInstance().login();
                                } else {
                                    Intent intent = new Intent(mContext, VideoDownload.class);
                                    Log.i("zzj", "adapter fUrl: " + fUrl);

                                    //判断网络链接是否为加密链接 ，若为加密链接，则需要对链接进行编码转换，以特定格式访问
                                    boolean isEncripted = isEncryptedUrl(fUrl);
                                    if(isEncripted) {
                                        intent.putExtra("path", VideoAdapter.getEncodeUrl(fUrl));
                                    }else{//非加密链接，以原格式访问
                                        intent.putExtra("path", fUrl);
                                    }

                                    intent.putExtra("position",postion);
                                    try {
                                        mContext.startActivity(intent);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else {
            // The platform download API gets resId and useFor=AndroidOnline as query parameters;
            // its "url" is used without decryptUrl.
            String url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/url?resSource=filelist2";
            OkHttpUtils.get().url(url)
                    .addHeader("token", token)
                    .addParams("resId", resId)
                    .addParams("useFor", "AndroidOnline")
                    .build()
                    .connTimeOut(15*1000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.getLogger().e("getOnlineDownUrl onError=" + e);
                            mIVideoCallback.noNetworkAlert();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Logger.getLogger().e("getOnlineDownUrl response=" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                if (code == 401) {
                                    DemoApplication.getInstance().login();
                                    return;
                                }
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                final String url = jsonData.getString("url");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty URL in a successful response calls login
                                        // instead of starting the player.
                                        if (TextUtils.isEmpty(url)) {

                                            DemoApplication.getInstance().login();
                                        } else {
                                            Intent intent = new Intent(mContext, VideoDownload.class);
                                            Log.i("zzj", "adapter2 fUrl: " + url);
                                            //判断网络链接是否为加密链接 ，若为加密链接，则需要对链接进行编码转换，以特定格式访问
                                            boolean isEncripted = isEncryptedUrl(url);
                                            if(isEncripted) {
                                                intent.putExtra("path", VideoAdapter.getEncodeUrl(url));
                                            }else{//非加密链接，以原格式访问
                                                intent.putExtra("path", url);
                                            }

                                            intent.putExtra("position",postion);
                                            try {
                                                mContext.startActivity(intent);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }).start();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }



    /**
     * Holder-less variant used by downloadAll. In topic mode the URL comes from
     * VideoDownload.topic_filePath with "menu.json" replaced by the file name; otherwise the
     * platform API returns "url" and "downloadId". The task is added and started with the given
     * callback, which may be null, so no row is repainted.
     */
    public void startDownUrl(String token, String resId, final String category, final String subject, final String path, final String fileName,final String grade,FileDownloaderCallback callback) {
        if (VideoDownload.isTopic) {
            String urlData = VideoDownload.topic_filePath;
            // String.replace swaps every occurrence, so "dir/menu.json" with file name "a.mp4"
            // becomes "dir/a.mp4".
            urlData=urlData.replace("menu.json",fileName);

            String url = urlData;
            Logger.getLogger().e("isTopic1 url="+url+",token="+token);
            OkHttpUtils.get().url(url)
                    .addHeader("token", token)
                    .build()
                    .connTimeOut(15*1000)
                    .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Logger.getLogger().e("startDownUrl onError=" + e);
                    mIVideoCallback.noNetworkAlert();
                }

                @Override
                public void onResponse(String response, int id) {
                    Logger.getLogger().e("startDownUrl response=" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        if (code == 401) {
                            DemoApplication.getInstance().login();
                            return;
                        }
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        String urlData =jsonData.getString("url");

                        try {
                            urlData = CommonUtil.decryptUrl(urlData);
                            Logger.getLogger().e("decryptUrl(url) url=" + urlData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        final String url = urlData;
                        if (TextUtils.isEmpty(url)) {

                            DemoApplication.getInstance().login();

                        } else {
                            FileDownloaderModel model = new FileDownloaderModel();
                            // Topic tasks always get the zhuantishiping category from the string
                            // resources, not the item's own category.
                            model.setCategory(mContext.getString(R.string.zhuantishiping));
                            model.setPath(path);
                            model.setFileName(fileName);
                            String countTag = "100" + model.getId();
                            model.setUrl(url);
                            model.setSubject(subject);
                            model.setGrade(grade);
                            // The model returned by addTask is the one whose id goes to startTask
                            // and to the arrays.
                            model = DownloaderManager.getInstance().addTask(model);
                            DownloaderManager.getInstance().startTask(model.getId(), callback);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Logger.getLogger().e("resId=" + resId+",token="+token);
            String url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/url?resSource=filelist2";
            OkHttpUtils.get().url(url)
                    .addHeader("token", token)
                    .addParams("resId", resId)
                    .build()
                    .connTimeOut(15*1000)
                    .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Logger.getLogger().e("startDownUrl onError=" + e);
                    mIVideoCallback.noNetworkAlert();
                }

                @Override
                public void onResponse(String response, int id) {
                    Logger.getLogger().e("startDownUrl response=" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        if (code == 401) {
                            DemoApplication.getInstance().login();
                            return;
                        }
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        final String url = jsonData.getString("url");
                        // A response without downloadId makes getString throw JSONException, which
                        // is caught, so no task is added.
                        final String downId = jsonData.getString(DOWNLOADID);
                        if (TextUtils.isEmpty(url)) {
                            DemoApplication.getInstance().login();
                        } else {
                            FileDownloaderModel model = new FileDownloaderModel();
                            model.setCategory(category);
                            model.setPath(path);
                            model.setFileName(fileName);
                            model.putExtField(DOWNLOADID, downId);
                            model.setUrl(url);
                            model.setSubject(subject);
                            model.setGrade(grade);
                            model = DownloaderManager.getInstance().addTask(model);
                            DownloaderManager.getInstance().startTask(model.getId(), callback);

                            // getPostition returns -1 when no item has this file name; only then
                            // is the position map left unchanged.
                            int pos = getPostition(fileName);
                            if (pos != -1)
                                mDownloadIdArray.put(pos,model.getId());
                            // After the local task has started, startDown sends the server's
                            // download id back to the platform.
                            startDown(token, downId);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Holder-aware variant used by row clicks and by MyViewHolder.download. It mirrors
     * getOnlineDownUrl's branches, but adds a task instead of playing, and it maps the holder and
     * tags its button with the new id so the callbacks repaint that row. Only the lesson branch
     * switches to the main thread before touching the holder.
     */
    public void startDownUrl(final MyViewHolder holder, String token, String resId, final String category, final String subject, final String path, final String fileName,final String grade, FileDownloaderCallback callback) {
        String url = "";
        if (VideoDownload.isTiku || !TextUtils.isEmpty(VideoDownload.videoList)) {//题库网络播放
            // In question-bank or videoList mode resId must be a number: it is parsed as an index
            // into the data set, and a non-numeric value throws NumberFormatException.
            String filePath = (String) ((HashMap<String,String>)getDataSet().get(Integer.parseInt(resId))).get("filePath");
            // This branch builds the task from the item's own filePath without any network
            // request, then returns.
            FileDownloaderModel model = new FileDownloaderModel();
            model.setCategory(mContext.getString(R.string.zhuantishiping));
            model.setPath(path);
            model.setFileName(fileName);
            String countTag = "100" + model.getId();
            model.setUrl(filePath);
            model.setSubject(subject);
            model.setGrade(grade);
            model = DownloaderManager.getInstance().addTask(model);
            mViewHolderArray.put(model.getId(), holder);
            if (holder.downloadButton != null) {
                holder.downloadButton.setTag(model.getId());
            }
            int pos = getPostition(fileName);
            if (pos != -1)
                mDownloadIdArray.put(pos,model.getId());
            DownloaderManager.getInstance().startTask(model.getId(), callback);
            return;
        } else if("新东方专区".equals(VideoDownload.type)){
            // resId is used as the lesson id, the same request getOnlineDownUrl makes for this
            // type.
            url = Constant.PLATFORM_URL_HEADER
                    + "/api/course/getLessonVideo?fileFormat=MP4&resolution=R_720P&lessonId=" + resId ;
            OkHttpUtils.get().url(url)
                    .addHeader("token", DemoApplication.getInstance().mToken)
                    .build()
                    .connTimeOut(15*1000)
                    .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Logger.getLogger().d("getOnlineDownUrl onError=" + e);
                    Log.d("dz2", "onSeekProcessed6");
                    mIVideoCallback.noNetworkAlert();
                }

                @Override
                public void onResponse(String response, int id) {
                    Logger.getLogger().d("getOnlineDownUrl response=" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        if (code == 401) {
                            DemoApplication.getInstance().login();
                            return;
                        }
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        String urlData = jsonData.getString("videoUrl");
                        try {
                            urlData = CommonUtil.decryptUrl(urlData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final String fUrl = urlData;
                        // The task is added and started in a runnable posted to the main thread,
                        // not on the response callback.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(fUrl)) {
                                    DemoApplication.getInstance().login();
                                } else {
                                    Log.i("zzj", "_play_next_video_no down fUrl: " + fUrl);
                                    final String url = fUrl;
                                    FileDownloaderModel model = new FileDownloaderModel();
                                    model.setCategory(mContext.getString(R.string.zhuantishiping));
                                    model.setPath(path);
                                    model.setFileName(fileName);
                                    String countTag = "100" + model.getId();
                                    model.setUrl(url);
                                    model.setSubject(subject);
                                    model.setGrade(grade);
                                    model = DownloaderManager.getInstance().addTask(model);
                                    mViewHolderArray.put(model.getId(), holder);
                                    if (holder.downloadButton != null) {
                                        holder.downloadButton.setTag(model.getId());
                                    }
                                    int pos = getPostition(fileName);
                                    if (pos != -1)
                                        mDownloadIdArray.put(pos,model.getId());
                                    DownloaderManager.getInstance().startTask(model.getId(), callback);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        } else if (VideoDownload.isTopic) {
            String urlData = VideoDownload.topic_filePath;
            urlData=urlData.replace("menu.json",fileName);
            // The topic URL is derived as in the holder-less overload: "menu.json" in
            // topic_filePath is replaced by the file name.
            url = urlData;
            Logger.getLogger().e("isTopic2 url="+url+",token="+token);
            OkHttpUtils.get().url(url)
                    .addHeader("token", token)
                    .build()
                    .connTimeOut(15*1000)
                    .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Logger.getLogger().e("startDownUrl onError=" + e);
                    mIVideoCallback.noNetworkAlert();
                }

                @Override
                public void onResponse(String response, int id) {
                    Logger.getLogger().e("startDownUrl response=" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        if (code == 401) {
                            DemoApplication.getInstance().login();
                            return;
                        }
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        String urlData =jsonData.getString("url");

                        try {
                            urlData = CommonUtil.decryptUrl(urlData);//解密
                            Logger.getLogger().e("decryptUrl(url) url=" + urlData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        final String url = urlData;
                        if (TextUtils.isEmpty(url)) {

                            DemoApplication.getInstance().login();

                        } else {
                            FileDownloaderModel model = new FileDownloaderModel();
                            model.setCategory(mContext.getString(R.string.zhuantishiping));
                            model.setPath(path);
                            model.setFileName(fileName);
                            String countTag = "100" + model.getId();
                            model.setUrl(url);
                            model.setSubject(subject);
                            model.setGrade(grade);
                            model = DownloaderManager.getInstance().addTask(model);
                            // The holder is mapped and its button tagged before the task starts,
                            // so onStart and onProgress pass the tag check.
                            mViewHolderArray.put(model.getId(), holder);
                            if (holder.downloadButton != null) {
                                holder.downloadButton.setTag(model.getId());
                            }
                            DownloaderManager.getInstance().startTask(model.getId(), callback);
                            int pos = getPostition(fileName);
                            if (pos != -1)
                                mDownloadIdArray.put(pos,model.getId());
                            DownloaderManager.getInstance().startTask(model.getId(), callback);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        // Reached only when none of the three mode branches above returned.
        Logger.getLogger().e("resId=" + resId);
        // The same platform endpoint as getOnlineDownUrl, but without useFor; the response must
        // carry both "url" and the download id.
        url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/url?resSource=filelist2";
        OkHttpUtils.get().url(url)
                .addHeader("token", token)
                .addParams("resId", resId)
                .build()
                .connTimeOut(15*1000)
                .execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.getLogger().e("startDownUrl onError=" + e);
                mIVideoCallback.noNetworkAlert();
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.getLogger().e("startDownUrl response=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 401) {
                        DemoApplication.getInstance().login();
                        return;
                    }
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    final String url = jsonData.getString("url");
                    final String downId = jsonData.getString(DOWNLOADID);
                    if (TextUtils.isEmpty(url)) {
                        DemoApplication.getInstance().login();
                    } else {
                        FileDownloaderModel model = new FileDownloaderModel();
                        model.setCategory(category);
                        model.setPath(path);
                        model.setFileName(fileName);
                        model.putExtField(DOWNLOADID, downId);
                        model.setUrl(url);
                        model.setSubject(subject);
                        model.setGrade(grade);
                        model = DownloaderManager.getInstance().addTask(model);
                        // Holder mapping and button tag come before startTask, for the same reason
                        // as in the branches above.
                        mViewHolderArray.put(model.getId(), holder);
                        if (holder.downloadButton != null) {
                            holder.downloadButton.setTag(model.getId());
                        }
                        DownloaderManager.getInstance().startTask(model.getId(), callback);

                        int pos = getPostition(fileName);
                        if (pos != -1)
                            mDownloadIdArray.put(pos,model.getId());

                        // After the task starts, the server's download id is sent back through
                        // startDown.
                        startDown(token, downId);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Reports a started download to the platform with the server-side download id. Only a 401
     * reply has an effect (login); any other reply and any parse error are ignored.
     */
    public void startDown(String token, String downloadId) {
        String url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/start";

        OkHttpUtils.get().url(url)
                .addHeader("token", token)
                .addParams("downloadId", downloadId)
                .build()
                .connTimeOut(15*1000)
                .execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.getLogger().e("startDown onError=" + e);
                mIVideoCallback.noNetworkAlert();
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.getLogger().e("startDown response=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 401) {
                        DemoApplication.getInstance().login();
                        return;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public static String getEncodeUrl(String fUrl) {
        if (fUrl==null) {
            return null;
        }
        final String ENCODE_SCHEMA_FILE="file";
        final String ENCODE_SCHEMA_HTTP="http";
        final String DECODE_HEAD = "http://127.0.0.1:";
        final String ENCODE_ACTION = "/EncMedia/playvideo?schema=";
        final String ENCODE_URL = "&url=";

        String url = fUrl;
        // strUpper holds the lower-cased copy, so the prefix test ignores case while the original
        // casing of url is kept.
        String strUpper = url.toLowerCase(Locale.CHINA);
        String schema=ENCODE_SCHEMA_FILE;
        if (strUpper.startsWith("http://")) {
            url = url.substring("http://".length());
            schema=ENCODE_SCHEMA_HTTP;
        } else if (strUpper.startsWith("file://")) {
            url = url.substring("file://".length());
        }
        // With exactly one '?' the query is decoded and then encoded again together with its '?',
        // and the whole url is encoded once more. So "h/v.mp4?a=1" becomes "h/v.mp4%3Fa%3D1" and
        // then "h%2Fv.mp4%253Fa%253D1". With no '?' or several, the url is encoded once as a
        // whole.
        String[] urls = url.split("\\?");
        String result = "";
        try {
            if (urls.length==2) {//如果url链接中带有参数，则对参数进行解码和重组编码

                Log.i("zzj", "urls[1]():" + urls[1]);
                String canshu = "?"+urls[1];
                canshu = URLDecoder.decode(canshu, "utf-8");
                Log.i("zzj", "2 urls[1]():" + canshu);
                canshu = URLEncoder.encode(canshu, "utf-8");

                url = urls[0] + canshu;
                Log.i("zzj","adapter  furl3():  "+url);
                result = DECODE_HEAD+ Constant.SELF_DECRYPT_PORT
                        	+ ENCODE_ACTION+ schema
                        	+ ENCODE_URL+URLEncoder.encode(url, "utf-8");
            }else{
                result = DECODE_HEAD+ Constant.SELF_DECRYPT_PORT
                            + ENCODE_ACTION+ schema+ENCODE_URL+URLEncoder.encode(url, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An encoding failure returns null, which callers put into the intent as the path.
            return null;
        }
        return result;
    }

    /**
     * 判断网络链接是否为加密版本的url
     */
    public static boolean isEncryptedUrl(String netUrl){
        boolean isEncrypted=false;
        if(TextUtils.isEmpty(netUrl)){
            Log.i("zzj","isEncryptedFile(): filePath is empty");
            return isEncrypted;
        }

        BufferedInputStream inputStream = null;
        try {
            // Opens the URL and reads up to VANHON.length() bytes from the start of the body, so
            // the stream is fetched only as far as the header.
            URL url = new URL(netUrl);
            URLConnection connection = url.openConnection();
            connection.setDoInput(true);
            inputStream = new BufferedInputStream(connection.getInputStream());

            // The available count is only logged; unlike isEncryptedFile, this check does not
            // depend on it.
            int t = inputStream.available();
            Log.e("zzj","len="+t);
            byte[] ptr = new byte[VideoAdapter.VANHON.length()];
            inputStream.read(ptr);
            String strRead = new String(ptr, "UTF-8");
            Log.e("zzj","strRead="+strRead);
            // The header bytes, decoded as UTF-8, must equal VANHON or the literal "JXWVID" for
            // the URL to count as encrypted.
            if(strRead.equals(VideoAdapter.VANHON)||strRead.equals("JXWVID"))
                isEncrypted = true;

            // Setting the stream to null after closing it keeps the finally block from closing it
            // a second time.
            inputStream.close();
            inputStream = null;
        } catch (FileNotFoundException e) {
            // Any I/O failure leaves the result false, so an unreachable URL is treated as plain
            // and passed to the player unchanged.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isEncrypted;
    }


    /**
     * Header marker compared with the first bytes of a file or stream; its length also sets the
     * size of the buffer read in both checks.
     */
    static final String VANHON = "VANHON";
    /**
     * 判断视频文件是否为加密版本
     */
    public static boolean isEncryptedFile(String filepath){
        // Returns false for an empty path or a missing file; otherwise the decision rests on the
        // file's header.
        boolean isEncrypted=false;
        if(TextUtils.isEmpty(filepath)){
            Log.i("zzj","isEncryptedFile(): filePath is empty");
            return isEncrypted;
        }

        try {
            File file = new File(filepath);
            if(!file.exists()) {
                Log.i("zzj","isEncryptedFile(): !file.exists()");
                return isEncrypted;
            }

            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));

            // The header is read only when more bytes are available than the marker's length, so a
            // file exactly six bytes long counts as not encrypted.
            if(inputStream.available()>VANHON.length()){
                byte[] ptr = new byte[VANHON.length()];
                inputStream.read(ptr);
                String strRead = new String(ptr, "UTF-8");
                Log.e("zzj","strRead="+strRead);
                // Same two markers as isEncryptedUrl: VANHON or the literal "JXWVID".
                if(strRead.equals(VANHON)||strRead.equals("JXWVID"))
                    isEncrypted = true;
            }

            inputStream.close();
            inputStream = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isEncrypted;
    }

    /**
     * Linear scan for the first item whose fileName equals the argument; returns -1 when none
     * matches. An item without a fileName key makes get return null, and the equals call then
     * throws NullPointerException.
     */
    int getPostition(String fileName)
    {
        int position=-1;
        for(int i=0;i<getDataSet().size();i++){
            if(((HashMap<String,String>)getDataSet().get(i)).get("fileName").equals(fileName)){
                position=i;
                break;
            }
        }
        return position;
    }

    /**
     * Host hook for a loading indicator. The callback may stay null, so the title click checks it
     * before calling.
     */
    public interface IShowLoading {
        void showLoading(boolean show);
    }
    private IShowLoading mShowLoadingCallback;
    public void setmShowLoadingCallback(IShowLoading mShowLoadingCallback){
        this.mShowLoadingCallback = mShowLoadingCallback;
    }
}
