/*
 * Binds a RecyclerView list of downloadable video and flash files to per-row download and open
 * buttons, and redraws rows from the FileDownloader status callbacks this adapter implements. Each
 * bind starts a DownLoadImage task. The task checks the download record and the local file off the
 * main thread, then sets the buttons and registers the holder in mViewHolderArray under the record
 * id. Button clicks drive FileDownloader (detect, createAndStart, start, pause, delete), and the
 * open button's current text works as the row's state. Callbacks update a holder only while its
 * tag still equals the callback's record id, because recycled holders are rebound to other rows.
 */
package com.garsavel.youer.flash;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavel.newyouer.adapter.BaseAdapter;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.newyouer.video.view.DownloadButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

/**
 * Serves as both the list adapter and the download status listener. Rows come from BaseAdapter's
 * data set, and callbacks reach a row through mViewHolderArray rather than through its position.
 */
public class VideoAdapter extends BaseAdapter implements OnFileDownloadStatusListener {

    private Context mContext;
    /**
     * Maps a download record id to the holder last registered for it. Entries are added by the
     * detect callbacks in bind and by DownLoadImage.onPostExecute, and removed on completion or a
     * download-file error. A later put for the same id replaces the earlier holder.
     */
    private SparseArray<MyViewHolder> mViewHolderArray;

    public VideoAdapter(Context context) {
        mContext = context;
        mViewHolderArray = new SparseArray<MyViewHolder>();
    }

    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
        Logger.getLogger().v("onFileDownloadStatusWaiting " + downloadFileInfo.getId());
        MyViewHolder holder = mViewHolderArray.get(downloadFileInfo.getId());
        if (holder != null) {
            // The holder may have been rebound to another row since it was registered, and
            // DownLoadImage resets tag to 0 on each bind, so this check keeps the callback from
            // drawing onto someone else's row.
            if (holder.tag == downloadFileInfo.getId()) {
                holder.openButton.setText(R.string.waitting);
                holder.downloadButton.setText(R.string.del);
                holder.openButton.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
        Logger.getLogger().v("onFileDownloadStatusPreparing " + downloadFileInfo.getId());
        MyViewHolder holder = mViewHolderArray.get(downloadFileInfo.getId());
        if (holder != null) {
            if (holder.tag == downloadFileInfo.getId()) {
                holder.openButton.setText(R.string.connection);
                holder.downloadButton.setText(R.string.del);
                holder.openButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
        Logger.getLogger().v("onFileDownloadStatusPrepared " + downloadFileInfo.getId());
        MyViewHolder holder = mViewHolderArray.get(downloadFileInfo.getId());
        if (holder != null) {
            if (holder.tag == downloadFileInfo.getId()) {
                // The pause label makes the next tap on the open button pause the download,
                // because the click handler chooses its action from this text.
                holder.openButton.setText(R.string.pause);
                holder.downloadButton.setText(R.string.del);
                holder.openButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed,
            long remainingTime) {
        Logger.getLogger().v("onFileDownloadStatusDownloading " + downloadSpeed);
        MyViewHolder holder = mViewHolderArray.get(downloadFileInfo.getId());
        if (holder != null) {
            if (holder.tag == downloadFileInfo.getId()) {
                // The multiplication is done in long before dividing, and integer division
                // truncates. For example, 3,500,000 of 10,000,000 bytes gives 350,000,000 /
                // 10,000,000 = 35, shown as "35%". Any label containing '%' is treated by the
                // click handler like the pause label.
                int percent = (int)((downloadFileInfo.getDownloadedSizeLong() * 100)/downloadFileInfo.getFileSizeLong());
                holder.openButton.setText(percent + "%");
            }
        }
    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
        Logger.getLogger().v("onFileDownloadStatusPaused " + downloadFileInfo.getId());

        MyViewHolder holder = mViewHolderArray.get(downloadFileInfo.getId());
        if (holder != null) {
            if (holder.tag == downloadFileInfo.getId()) {
                // The goon label makes the next tap on the open button call FileDownloader.start
                // for this url.
                holder.openButton.setText(R.string.goon);
                holder.downloadButton.setText(R.string.del);
                holder.openButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
        Logger.getLogger().v("onFileDownloadStatusCompleted");
        MyViewHolder holder = mViewHolderArray.get(downloadFileInfo.getId());
        if (holder != null) {
            if (holder.tag == downloadFileInfo.getId()) {
                holder.downloadButton.setText(R.string.del);
                holder.openButton.setVisibility(View.VISIBLE);
                // The open label makes a tap on the open button launch the file instead of pausing
                // or resuming it.
                holder.openButton.setText(R.string.open);
            }
        }
        // The broadcast uses the custom action "FILE_DOWNLOAD_FINISHED" with a file URI of the
        // saved path. It is sent even when no holder is registered for this id.
        mContext.sendBroadcast(new Intent("FILE_DOWNLOAD_FINISHED", android.net.Uri.fromFile(new File(downloadFileInfo.getFilePath()))));
        Log.d("dz", "send FILE_DOWNLOAD_FINISHED");
        // After removal, later callbacks for this id find no holder until a bind registers one
        // again.
        mViewHolderArray.remove(downloadFileInfo.getId());
    }

    @Override
    public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo,
            FileDownloadStatusFailReason failReason) {
        String failType = failReason.getType();
        String failUrl = failReason.getUrl();

        // Only this failure type deletes the record for the url (passing true and no listener) and
        // drops the holder mapping. Every other type is only logged, and the buttons keep their
        // last state.
        if (FileDownloadStatusFailReason.TYPE_DOWNLOAD_FILE_ERROR.equals(failType)) {
            FileDownloader.delete(url, true, null);
            mViewHolderArray.remove(downloadFileInfo.getId());
        }

        Throwable failCause = failReason.getCause();

        String failMsg = failReason.getMessage();

        Logger.getLogger().e("onFileDownloadStatusFailed failType:" + failType + ",failUrl=" + failUrl + ",failMsg="
                + failMsg);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        Logger.getLogger().v("onCreateViewHolder=" + viewType);
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.video_file, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        Logger.getLogger().v("onBindViewHolder=" + position);
        final MyViewHolder holder = (MyViewHolder)viewHolder;

        // Each data-set element must be a HashMap<String, String>; bind reads the keys fileName,
        // path, fileSize, ossUrl and imageUrl.
        final HashMap<String, String> map = (HashMap<String, String>)getDataSet().get(position);
        holder.bind(map);

        // Backgrounds alternate by position: rows 0, 2, 4 use list_item_bg_0 and rows 1, 3, 5 use
        // list_item_bg_1.
        if (position % 2 == 0) {
            holder.rl_item.setBackgroundColor(mContext.getResources().getColor(R.color.list_item_bg_0));
        } else {
            holder.rl_item.setBackgroundColor(mContext.getResources().getColor(R.color.list_item_bg_1));
        }

    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mFileTitle;
        TextView mFileSize;
        TextView mFileProgress;
        RelativeLayout rl_item;
        DownloadButton downloadButton;
        DownloadButton openButton;
        /**
         * Id of the download record this holder currently follows, or 0 after a rebind until
         * onPostExecute or a detect callback sets it. The status callbacks compare against it.
         */
        int tag;

        public MyViewHolder(View itemView) {
            super(itemView);
            rl_item = (RelativeLayout)itemView.findViewById(R.id.rl_item);
            downloadButton = (DownloadButton)itemView.findViewById(R.id.download);
            mFileTitle = (TextView)itemView.findViewById(R.id.file_title);
            mFileSize = (TextView)itemView.findViewById(R.id.file_size);
            mFileProgress = (TextView)itemView.findViewById(R.id.file_progress);

            openButton = (DownloadButton)itemView.findViewById(R.id.open);
        }

        /**
         * fileName must be present, since replace is called on it. path is used both as the local
         * file to check and to derive the save directory.
         */
        public void bind(HashMap<String, String> item) {
            final String newfileName = item.get("fileName");
            final String filepath = item.get("path");
            String fileSize = item.get("fileSize");
            final String ossUrl = item.get("ossUrl");
            final String imageUrl = item.get("imageUrl");

            // Every ".swf" occurrence is removed, so "lesson.swf" is shown as "lesson".
            mFileTitle.setText(newfileName.replace(".swf", ""));
            mFileSize.setText(fileSize);

            // A new task runs on every bind. Its constructor zeroes tag first, so callbacks for
            // the row previously shown by this holder stop updating it.
            new DownLoadImage(MyViewHolder.this, ossUrl).execute(filepath);

            // One listener serves both buttons and dispatches on the clicked view's id; it
            // captures this bind's url and paths.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.getLogger().v("path=" + filepath);
                    Logger.getLogger().v("fUrl=" + ossUrl);

                    int id = v.getId();

                    if (id == R.id.download) {
                        // The download button's text picks the action: the del label deletes the
                        // record, and anything else detects the url and starts a download.
                        if (downloadButton.getText().toString().equals(mContext.getString(R.string.del))) {
                            // Both delete outcomes reset the row to the not-downloaded look. This
                            // path leaves the holder's mViewHolderArray entry and tag unchanged.
                            FileDownloader.delete(ossUrl, true, new OnDeleteDownloadFileListener() {

                                @Override
                                public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileInfo) {
                                }

                                @Override
                                public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileInfo) {
                                    openButton.setVisibility(View.INVISIBLE);
                                    downloadButton.setText(R.string.download);
                                    mFileProgress.setText("");
                                }

                                @Override
                                public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo,
                                        DeleteDownloadFileFailReason failReason) {
                                    Logger.getLogger().e("onDeleteDownloadFileFailed =" + failReason.getMessage());
                                    openButton.setVisibility(View.INVISIBLE);
                                    downloadButton.setText(R.string.download);
                                    mFileProgress.setText("");
                                }
                            });
                        } else {
                            FileDownloader.detect(ossUrl, new OnDetectBigUrlFileListener() {

                                // The save directory from detection is replaced by the directory
                                // of the list path. For example, path "/sdcard/video/a.swf" with
                                // fileName "a.swf" gives "/sdcard/video/", and the file keeps the
                                // list's name.
                                @Override
                                public void onDetectNewDownloadFile(String url, String fileName, String saveDir,
                                        long fileSize) {
                                    // 这里直接放到自定义的文件夹的路径上了。
                                    saveDir = filepath.replace(newfileName, "");
                                    Logger.getLogger().e("onDetectNewDownloadFile saveDir=" + saveDir
                                            + ",fileName=" + fileName);
                                    // 下载路径和文件名都自己设置
                                    FileDownloader.createAndStart(url, saveDir, newfileName);
                                    // After the download starts, the holder is registered under
                                    // the new record's id and tag is set to it, so the status
                                    // callbacks pass their tag check for this row.
                                    openButton.setVisibility(View.VISIBLE);
                                    openButton.setText(R.string.pause);
                                    downloadButton.setText(R.string.del);
                                    DownloadFileInfo fi = FileDownloader.getDownloadFile(url);
                                    mViewHolderArray.put(fi.getId(), MyViewHolder.this);
                                    tag = fi.getId();
                                }

                                @Override
                                public void onDetectUrlFileExist(String url) {
                                    Logger.getLogger().e("onDetectUrlFileExist url=" + url);
                                    // A record already exists for the url, so it is resumed rather
                                    // than created. Registration follows the same steps as for a
                                    // new file.
                                    FileDownloader.start(url);
                                    openButton.setVisibility(View.VISIBLE);
                                    openButton.setText(R.string.pause);
                                    downloadButton.setText(R.string.del);
                                    DownloadFileInfo fi = FileDownloader.getDownloadFile(url);
                                    mViewHolderArray.put(fi.getId(), MyViewHolder.this);
                                    tag = fi.getId();
                                }

                                @Override
                                public void onDetectUrlFileFailed(String url,
                                        DetectBigUrlFileFailReason failReason) {
                                    // A detection failure is only logged, and the buttons stay as
                                    // they were.
                                    Logger.getLogger().e("onDetectUrlFileFailed failReason=" + failReason.getMessage());
                                }
                            });
                        }

                    } else if (id == R.id.open) {

                        // The record is fetched up front but used only when no file exists at the
                        // list path. Its own saved path is then opened instead.
                        DownloadFileInfo FileInfo = FileDownloader.getDownloadFile(ossUrl);
                        String string = openButton.getText().toString();
                        if (string.equals(mContext.getString(R.string.open))) {
                            if (new File(filepath).exists()) {
                                if (filepath.endsWith(".swf")) {
                                    startFlashPlayer(filepath);
                                } else {
                                    Intent mIntent = new Intent();
                                    // Non-swf files open in an explicitly named activity with the
                                    // path in the "path" extra. A launch failure is caught and
                                    // printed.
                                    mIntent.setComponent(new ComponentName("com.garsavel.newyouer.video",
                                            "com.garsavel.filelist.activity.VideoActivity"));
                                    Log.i("zzj", "filePath: " + filepath);
                                    mIntent.putExtra("path", filepath);
                                    try {
                                        mContext.startActivity(mIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (FileInfo != null) {
                                // 列表路径下没有文件，打开下载记录中的文件
                                String localFilePath = FileInfo.getFilePath();
                                if (localFilePath.endsWith(".swf")) {
                                    startFlashPlayer(localFilePath);
                                } else {
                                    Intent mIntent = new Intent();
                                    mIntent.setComponent(new ComponentName("com.garsavel.newyouer.video",
                                            "com.garsavel.filelist.activity.VideoActivity"));
                                    Log.i("zzj", "filePath: " + localFilePath);
                                    mIntent.putExtra("path", localFilePath);
                                    try {
                                        mContext.startActivity(mIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } else if (string.equals(mContext.getString(R.string.pause)) || string.contains("%")) {
                            // A percent label counts as downloading, so tapping it pauses just
                            // like the pause label. The text changes before the pause call, and
                            // the paused callback later sets the same label.
                            openButton.setText(R.string.goon); // 暂停
                            FileDownloader.pause(ossUrl);
                        } else if (string.equals(mContext.getString(R.string.goon))) {
                            openButton.setText(R.string.pause); // 继续下载
                            // Sets the pause label and restarts the download with
                            // FileDownloader.start; the status callbacks then redraw the row.
                            FileDownloader.start(ossUrl);
                        }

                    }
                }
            };
            // setOnClickListener replaces the previous listener, so a recycled holder's buttons
            // act on the newly bound row's url and paths.
            downloadButton.setOnClickListener(listener);

            openButton.setOnClickListener(listener);
        }
    }

    private void startFlashPlayer(String swf_path) {
        String path2 = "file://"+ swf_path;
        Log.e("zzj", "path="+swf_path+",swf_path="+path2);
        // 将当前路径存储起来
        String fileName = android.os.Environment.getExternalStorageDirectory().toString()+"/aa";
        File file = new File(fileName);
        try {
            // Any encoding or write failure returns before the launch, so the player is started
            // only after the path has been written.
            byte[] bytes = path2.getBytes("utf-8");// 将字符串转换为字节

            try {
                // Opening the stream replaces the file's earlier contents, and the finally block
                // closes it even if the write throws.
                FileOutputStream mFile = new FileOutputStream(file);
                try {
                    mFile.write(bytes);
                } finally {
                    mFile.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        try {
            Intent mIntent = new Intent();
            // The player is launched by explicit class name. NEW_TASK with CLEAR_TASK starts it in
            // a fresh task that is kept out of recents, and NEW_TASK is also needed when mContext
            // is not an Activity.
            mIntent.setClassName("air.com.zhihuiyoujiao.flashplayer", "air.com.zhihuiyoujiao.flashplayer.AppEntry");
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            mContext.startActivity(mIntent);
        } catch (Exception e) {
            // Any launch failure, such as the player not being installed, shows a short toast
            // instead of propagating.
            Toast.makeText(mContext, "没有找到专用播放器", Toast.LENGTH_SHORT).show();

            e.printStackTrace();

        }
    }

    /**
     * Works out a row's download state in the background. The result is -1 for a finished file on
     * disk, 0 for nothing to show, or a partial percent, and onPostExecute maps it to button
     * states.
     */
    class DownLoadImage extends AsyncTask<String, Integer, Integer> {

        MyViewHolder holder;
        String url;
        DownloadFileInfo downloadRecord;

        public DownLoadImage(MyViewHolder holder, String url) {
            this.holder = holder;
            this.holder.tag = 0;
            this.url = url;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // params[0] is the list path passed by bind.
            String filePath = params[0];
            File file = new File(filePath);
            DownloadFileInfo downloadFile = FileDownloader.getDownloadFile(url);
            // An existing record means the row must follow its status callbacks, so it is
            // kept for registration on the main thread.
            if (downloadFile != null) {
                // 如果正在有任务的执行
                downloadRecord = downloadFile;
                // For example, a record with 10,000,000 of 10,000,000 bytes gives 100. It returns
                // 0 if the file was removed, so the row offers a new download, and -1 otherwise. A
                // record at 0% also returns 0.
                int percent = (int)((downloadFile.getDownloadedSizeLong() * 100)/downloadFile.getFileSizeLong());
                if (percent >= 100) {
                    // 文件已经删除，则重新下载
                    if (!file.exists()) {
                        return 0;
                    }
                    return -1;
                }
                return percent;
            } else if (file.exists()) {
                // 文件已经下载完成
                return -1;
            }
            // No record and no file at the list path.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Logger.getLogger().e("onPostExecute " + result + "," + url);
            super.onPostExecute(result);
            // Registration runs on the main thread after the check. Callbacks that arrive earlier
            // see tag 0 and skip this holder.
            if (downloadRecord != null) {
                mViewHolderArray.put(downloadRecord.getId(), holder);
                holder.tag = downloadRecord.getId();
            }
            // -1 draws the finished state: the del label, plus the open label that launches the
            // file.
            if (result == -1) {
                holder.mFileProgress.setText("");
                holder.downloadButton.setText(R.string.del);
                holder.openButton.setVisibility(View.VISIBLE);
                holder.openButton.setText(R.string.open);
            } else if (result == 0) {
                holder.mFileProgress.setText("");
                holder.openButton.setVisibility(View.INVISIBLE);
                holder.downloadButton.setText(R.string.download);
            } else {
                // 4: 正在下载
                if (FileDownloader.getDownloadFile(url).getStatus() == 4) {
                    holder.openButton.setText(R.string.pause);
                } else {
                    holder.openButton.setText(R.string.goon);
                }

                holder.downloadButton.setText(R.string.del);
                // Shows the partial percent, for example result 42 gives "42%". The click handler
                // treats any '%' label as a pause request.
                holder.openButton.setText(result + "%");
                holder.openButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
