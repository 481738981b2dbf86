/*
 * Shows a list of downloadable files as cards and runs their downloads through the FileDownloader
 * library. Each row comes from a string map in the base adapter's data set. Binding fills in the
 * title, size and cover image, starts a DownLoadImage task that sets the ring's starting progress,
 * and attaches one click handler to both the download area and the ring. Progress reaches the
 * rings through the download status callbacks this adapter implements, which look up a ring by
 * download id in mViewHolderArray. Because rows are recycled, each ring's tag holds the id it
 * currently shows, and a callback updates a ring only while that tag still equals its id.
 */
package com.garsavel.youer.flash;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavel.newyouer.adapter.BaseAdapter;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.newyouer.view.RingProgressBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

public class MyAdapter extends BaseAdapter implements OnFileDownloadStatusListener {
    /**
     * Prefix placed before the size string on every row.
     */
    private String size_name = "大小：";
    private Context mContext;
    /**
     * Card width in pixels, a fifth of the screen width: a 1080-pixel screen gives 216. Covers are
     * sized width by width*10/7, so 216 by 308 after integer division.
     */
    int width;

    public MyAdapter(Context context) {
        mContext = context;
        // Computed once here, so later changes to the screen width are not picked up by existing
        // holders.
        width = mContext.getResources().getDisplayMetrics().widthPixels / 5;
        // Created in the constructor, before any row binds, because both bind and the download
        // callbacks read it.
        mViewHolderArray = new SparseArray<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.file, viewGroup, false);
        return new MyViewHolder(view);
    }

    /**
     * Each data item must be a HashMap<String,String> with the keys fileName, path, fileSize,
     * ossUrl and imageUrl, or the cast fails.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((MyViewHolder) viewHolder).bind((HashMap<String, String>) getDataSet().get(i));
    }

    /**
     * Maps a download id to the ring last registered for it. Entries are added when a row's task
     * finds a download record or when a click starts a download, and removed on completion or on a
     * download-file error. A recycled ring can still be stored under an old id, which is why the
     * callbacks also compare the ring's tag.
     */
    private SparseArray<RingProgressBar> mViewHolderArray;

    class MyViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView mFileTitle;
        TextView mFileSize;
        ImageView pic;
        View down;
        RingProgressBar progressBar;
        /**
         * The last progress task started for this holder, kept so that a rebind can cancel it.
         */
        DownLoadImage loadTask;

        public MyViewHolder(View v) {
            super(v);
            view = v;
            down = (View) view.findViewById(R.id.down);
            pic = (ImageView) view.findViewById(R.id.pic);
            mFileTitle = (TextView) view.findViewById(R.id.file_title);
            mFileSize = (TextView) view.findViewById(R.id.file_size);
            progressBar = (RingProgressBar) view.findViewById(R.id.progress);
            // The download area is fixed to the card width, and the cover is that width with a
            // 10:7 height-to-width ratio.
            down.setLayoutParams(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT));
            pic.setLayoutParams(new RelativeLayout.LayoutParams(width, width * 10 / 7));
        }

        public void bind(final HashMap<String, String> hashMap) {
            String newfileName =  hashMap.get("fileName");
            final String filepath =  hashMap.get("path");
            String filesize =  hashMap.get("fileSize");
            final String fUrl =  hashMap.get("ossUrl");
            String imageUrl =  hashMap.get("imageUrl");
            mFileTitle.setText(newfileName);
            mFileSize.setText(size_name + filesize);

            // Turns on Picasso's debug indicators globally, on every bind.
            Picasso.get().setIndicatorsEnabled(true);
            // Loads the cover at the card size. The memory policy neither reads from nor writes to
            // Picasso's memory cache, so every bind fetches the image again; the placeholder shows
            // until it arrives, and errors are only printed.
            Picasso.get()
                    .load(imageUrl)
                    .resize(width, width * 10 / 7)
                    .placeholder(R.drawable.pic)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(pic, new Callback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                        }
                    });


            // Computes the starting progress off the UI thread. The constructor resets the bar's
            // tag to 0 first, so callbacks for a previous row's download stop matching this bar.
            // An earlier task of this holder is cancelled so it cannot re-tag the bar.
            if (loadTask != null) {
                // Passing false does not interrupt the task, but AsyncTask skips onPostExecute for
                // a cancelled task, so the old task cannot register or tag the ring.
                loadTask.cancel(false);
            }
            loadTask = new DownLoadImage(down, progressBar);
            // The arguments are read by position: the local path first, then the remote URL that
            // serves as the download key.
            loadTask.execute(filepath, fUrl);


            // A final copy so the nested listeners can use the name.
            final String newfileName2 = newfileName;
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.getLogger().v("path=" + filepath);
                    // The record is looked up by remote URL on each click, so it reflects
                    // downloads started after the row was bound.
                    final DownloadFileInfo downloadFileInfo = FileDownloader.getDownloadFile(fUrl);
                    final boolean isExist = new File(filepath).exists();
                    // A file counts as present if it exists at the row's path or at the path the
                    // downloader recorded. The download prompt appears only when both are missing;
                    // otherwise the open prompt is shown.
                    if (!isExist && (downloadFileInfo == null || !new File(downloadFileInfo.getFilePath()).exists())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(mContext.getString(R.string.down_msg));
                        builder.setTitle("提示");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.e("zzj", "fUrl=" + fUrl);
                                // Detection decides between starting a new download and restarting
                                // one the downloader already knows. A detection failure is only
                                // logged, so the user sees no message.
                                FileDownloader.detect(fUrl, new OnDetectBigUrlFileListener() {
                                    @Override
                                    public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
                                        // The save directory is the path with the file name
                                        // removed. For example, "/sdcard/a/b.swf" minus "b.swf"
                                        // gives "/sdcard/a/". Only the trailing name is removed.
                                        String saveDir2 = filepath.endsWith(newfileName2)
                                                ? filepath.substring(0, filepath.length() - newfileName2.length())
                                                : filepath.replace(newfileName2, "");
                                        Logger.getLogger().e("onDetectNewDownloadFile saveDir=" + saveDir2 + ",fileName=" + fileName);
                                        // Uses the row's own name and the derived directory
                                        // instead of the fileName and saveDir that the detector
                                        // proposes.
                                        FileDownloader.createAndStart(url, saveDir2, newfileName2);
                                        DownloadFileInfo fileInfo = FileDownloader.getDownloadFile(url);
                                        // register the progress bar so the download callbacks can update it
                                        mViewHolderArray.put(fileInfo.getId(), progressBar);
                                        // Tagging right after registration lets the status
                                        // callbacks accept updates for this ring at once.
                                        progressBar.setTag(fileInfo.getId());
                                    }

                                    @Override
                                    public void onDetectUrlFileExist(String url) {
                                        Logger.getLogger().e("onDetectUrlFileExist url=" + url);
                                        // Restarts the known download by URL and ties its id to
                                        // this row's ring, the same way as for a new download.
                                        FileDownloader.start(url);
                                        DownloadFileInfo fileInfo = FileDownloader.getDownloadFile(url);
                                        mViewHolderArray.put(fileInfo.getId(), progressBar);
                                        progressBar.setTag(fileInfo.getId());

                                    }

                                    @Override
                                    public void onDetectUrlFileFailed(String s, DetectBigUrlFileFailReason detectBigUrlFileFailReason) {
                                        Logger.getLogger().e("onDetectUrlFileFailed failReason=" + detectBigUrlFileFailReason.getMessage());

                                    }
                                });
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.create().show();
                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("此文件已下载");
                        builder.setTitle("提示");
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If the file at the row's own path existed at click time, that
                                // path is used. Otherwise downloadFileInfo is non-null here, since
                                // this dialog is reached with isExist false only when a record
                                // with an existing file was found.
                                if (isExist) {
                                    // Files ending in .swf go to the external Flash player. Any
                                    // other file opens the video activity through an explicit
                                    // component, with its path in the "path" extra; a failed
                                    // launch is only printed.
                                    if (filepath.endsWith(".swf")) {
                                        startFlashPlayer(filepath);
                                    } else {
                                        Intent intent = new Intent();
                                        ComponentName comp = new ComponentName("com.garsavel.newyouer.video", "com.garsavel.filelist.activity.VideoActivity");
                                        intent.setComponent(comp);
                                        Log.i("zzj", "filePath: " + filepath);
                                        intent.putExtra("path", filepath);     // filePath为文件的路径
                                        try {
                                            mContext.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    String filePath = downloadFileInfo.getFilePath();
                                    // The same routing as above, applied to the path the
                                    // downloader recorded.
                                    if (filePath.endsWith(".swf")) {
                                        startFlashPlayer(filePath);
                                    } else {
                                        Intent intent = new Intent();
                                        ComponentName comp = new ComponentName("com.garsavel.newyouer.video", "com.garsavel.filelist.activity.VideoActivity");
                                        intent.setComponent(comp);
                                        Log.i("zzj", "filePath: " + filePath);
                                        intent.putExtra("path", filePath);     // filePath为文件的路径
                                        try {
                                            mContext.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                        builder.create().show();

                    }
                }
            };
            down.setOnClickListener(onClickListener);
            progressBar.setOnClickListener(onClickListener);
        }
    }

    /**
     * Reads the starting progress for one row off the main thread and applies it in onPostExecute.
     * It returns a percentage when a download record exists, -1 when there is no record but the
     * file is at the local path, and 0 when there is neither.
     */
    class DownLoadImage extends AsyncTask<String, Integer, Integer> {
        RingProgressBar progressBar;
        View down;
        /**
         * Set in the background only when a record exists; onPostExecute registers the ring under
         * this id.
         */
        Integer downloadId;

        public DownLoadImage(View down, RingProgressBar progressBar) {
            this.progressBar = progressBar;
            this.progressBar.setTag(0);
            this.down = down;
        }

        @Override
        protected Integer doInBackground(String... str) {
            String decodeURL = str[0];
            Logger.getLogger().v("path=" + decodeURL);
            File file = new File(decodeURL);
            DownloadFileInfo downloadFileInfo = FileDownloader.getDownloadFile(str[1]);
            if (downloadFileInfo != null) {
                downloadId = downloadFileInfo.getId();
                // The percentage comes from long integer arithmetic: 512 of 2048 bytes gives
                // 51200/2048 = 25.
                return (int) (downloadFileInfo.getDownloadedSizeLong() * 100 / downloadFileInfo.getFileSizeLong());
            } else if (file.exists()) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {

            super.onPostExecute(integer);

            // Without a record, the ring keeps the tag 0 set in the constructor.
            if (downloadId != null) {
                mViewHolderArray.put(downloadId, progressBar);
                progressBar.setTag(downloadId);
            }

            // -1 marks a file already on disk with no record and is shown as full. Any other value
            // is used directly as the percentage.
            if (integer == -1) {
                progressBar.setProgress(100);
            } else if (integer == 0) {
                progressBar.setProgress(0);
            } else {
                progressBar.setProgress(integer);
            }
        }
    }

    /**
     * The waiting, preparing and prepared states leave the rings unchanged.
     */
    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
    }


    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
        Logger.getLogger().v("onFileDownloadStatusDownloading " + downloadSpeed);
        // A ring is updated only if one is registered under this id and its tag still equals that
        // id. A recycled ring that now shows another row carries a different tag and is skipped.
        RingProgressBar progressBar = mViewHolderArray.get(downloadFileInfo.getId());
        if (progressBar != null) {
            // The tag is cast to int, so it must hold an Integer, and this class sets only Integer
            // tags on the ring.
            if ((int) progressBar.getTag() == downloadFileInfo.getId()) {
                progressBar.setProgress((int) (downloadFileInfo.getDownloadedSizeLong() * 100 / downloadFileInfo.getFileSizeLong()));
            }
        }

    }

    /**
     * Pausing leaves the ring at its last value.
     */
    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
        Logger.getLogger().v("onFileDownloadStatusCompleted");

        RingProgressBar progressBar = mViewHolderArray.get(downloadFileInfo.getId());
        if (progressBar != null) {
            if ((int) progressBar.getTag() == downloadFileInfo.getId()) {
                progressBar.setProgress(100);
            }
        }

        // Removing the entry after completion means later callbacks for this id find no ring, and
        // the ring keeps showing 100.
        mViewHolderArray.remove(downloadFileInfo.getId());
    }

    @Override
    public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
        String failType = failReason.getType();
        String failUrl = failReason.getUrl();

        // Only a download-file error triggers an action: the download for the URL is deleted, with
        // true passed, and its ring mapping is dropped. Every other failure type falls through to
        // logging alone.
        if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
            // the url is illegal, like as : "It's a url"
        } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
            // storage space is full

        } else if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
            // network denied

        } else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
            // network timeout

        } else if (FileDownloadStatusFailReason.TYPE_URL_FILE_CHANGED.equals(failType)) {
            // file changed for the url
        } else if (FileDownloadStatusFailReason.TYPE_DOWNLOAD_FILE_ERROR.equals(failType)) {
            FileDownloader.delete(url, true, null);
            mViewHolderArray.remove(downloadFileInfo.getId());
        }
        failReason.getCause();
        String failMsg = failReason.getMessage();
        Logger.getLogger().e("onFileDownloadStatusFailed failType:" + failType + ",failUrl=" + failUrl + ",failMsg=" + failMsg);
    }

    private void startFlashPlayer(String filePath) {
        String swf_path = "file://" + filePath;
        Log.e("zzj", "path=" + filePath + ",swf_path=" + swf_path);
        String path = Environment.getExternalStorageDirectory().toString() + "/aa";
        File file = new File(path);
        try {
            byte[] bytes = swf_path.getBytes("utf-8");
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(bytes);
                } finally {
                    // Closing in finally releases the stream even when the write throws.
                    fos.close();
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
            final Intent intent = new Intent();
            intent.setClassName("air.com.zhihuiyoujiao.flashplayer", "air.com.zhihuiyoujiao.flashplayer.AppEntry");
            // NEW_TASK is needed to start an activity from a non-activity context. With
            // CLEAR_TASK, any existing task of the player is cleared first, and
            // EXCLUDE_FROM_RECENTS keeps the player out of the recent apps list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            // Shown when the player activity cannot be started, for example when it is not
            // installed.
            Toast.makeText(mContext, "没有找到专用播放器", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

}
