/*
 * Binds video items, each a HashMap of string fields such as fileName, typeStr, subjectStr and
 * ida2a2, into RecyclerView rows. Each row shows a title, a thumbnail, a duration, a single
 * checked and playing highlight, and a download control. Tapping a row makes it the only checked
 * position and sends playback to one of several places: a local file, a sync or special-data
 * handler, a direct player launch, or a token-authorised URL lookup. The download control starts,
 * resumes or pauses a DownloaderManager task. Each holder's FileDownloaderCallback finds the row
 * for a task through mViewHolderArray and updates it only while that row's rl_download tag still
 * equals the task id. DownLoadImage re-syncs a recycled row's download state off the main thread.
 */
package com.garsavel.newyouer.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.activity.YouerListActivity;
import com.garsavel.newyouer.video.Constant;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.DownloaderManager;
import com.garsavel.newyouer.video.FileDownloaderCallback;
import com.garsavel.newyouer.video.FileDownloaderModel;
import com.garsavel.newyouer.video.QualityVideoPlayerActivity;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.WIFI_Listener;
import com.garsavel.newyouer.video.YouerMusicActivity;
import com.garsavel.newyouer.video.util.CacheUtil;
import com.garsavel.newyouer.video.util.CommonUtil;
import com.garsavel.newyouer.video.util.DiskUtils;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.newyouer.video.view.UIImageView1;
import com.garsavel.newyouer.view.MoreDialog;
import com.garsavel.newyouer.view.VoisePlayingIcon;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 视频库播放列表适配器
 */
public class QualityVideoAdapter extends BaseAdapter<HashMap<String, String>> {

    /**
     * Key under which the server's download id is read from the URL response and stored as an
     * extra field on the download model; startDown sends the same id back to the platform.
     */
    static final String DOWNLOADID = "downloadId";
    /**
     * Item used by downloadSpecialVideo, which must not run before setMap has supplied it. Its
     * fileName builds the request, and the resolved filePath is written back into this map.
     */
    private HashMap<String, String> map;
    /**
     * Maps a download task id to the holder last shown for that task. It is written on bind, on
     * download clicks and on task start, read by the progress callbacks, and cleared for an id
     * when that download finishes.
     */
    private SparseArray<MyViewHolder> mViewHolderArray;
    /**
     * Maps an adapter position to the holder bound at it; it is filled on every bind.
     */
    private SparseArray<RecyclerView.ViewHolder> mViewHolderArrayAll;
    /**
     * Maps an adapter position to the id of the download task whose file name matches that row.
     */
    private SparseArray<Integer> mDownloadIdArray;

    private Context mContext;
    /**
     * Collect icon view held for callers through getCollectImageView and setCollectImageView;
     * nothing else in this class reads or draws into it.
     */
    UIImageView1 collectImageView;
    private String localImagePath;
    /**
     * String list consulted only by getSelectedItem. It is separate from dataSet, which is what
     * drives the rows.
     */
    private List<String> mList = new ArrayList<>();

    /*是否全屏模式*/
    private boolean isfullscreen = false;
    /**
     * Recorded by the owner. A checked row that is playing ignores further taps and animates its
     * playing icon.
     */
    private boolean isPlaying;
    //是否显示下载图标
    private boolean showDownload = true;
    private String bookName;
    private String bookIsbn;
    private String page;
    private String jdfVideoName;
    /**
     * Folder segment used in place of the subject when isSpecalData is on: the local path becomes
     * the download path for type and subPath, plus '/', plus fileName. With its slashes stripped,
     * it also names the cached thumbnail file.
     */
    private String subPath;

    public void setBookIsbn(String bookIsbn) {
        this.bookIsbn = bookIsbn;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setJdfVideoName(String jdfVideoName) {
        this.jdfVideoName = jdfVideoName;
    }

    /**
     * Time in milliseconds of the last row tap that got past the 更多内容 and already-playing checks;
     * it stays 0 until the first such tap.
     */
    public long getClickTime() {
        return clickTime;
    }

    private long clickTime = 0;

    /**
     * The context is cast to Activity when a playback URL request fails, so callers pass an
     * Activity. All three lookup arrays start empty.
     */
    public QualityVideoAdapter(Context mContext) {
        this.mContext = mContext;
        mViewHolderArray = new SparseArray<>();
        mViewHolderArrayAll = new SparseArray<>();
        mDownloadIdArray = new SparseArray<>();
    }


    public void setIsfullscreen(boolean isFullscreen) {
        this.isfullscreen = isFullscreen;
    }

    public void setSubPath(String subPath) {
        this.subPath = subPath;
    }

    public UIImageView1 getCollectImageView() {
        return collectImageView;
    }

    public void setCollectImageView(UIImageView1 collectImageView) {
        this.collectImageView = collectImageView;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public void setShowDownload(boolean showDownload) {
        this.showDownload = showDownload;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    /**
     * Only records the flag. Rows show the change on their next bind, for example after
     * notifyDataSetChanged.
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }

    /**
     * Sets the list and clears the selected positions
     */
    public void updateDataSet(ArrayList<String> list) {
        mList = list;
        // After this, no row counts as checked until the next setItemChecked. Rows only reflect
        // that when they are next bound.
        mSelectedPositions = new SparseBooleanArray();
    }

    private SparseBooleanArray mSelectedPositions;

    /**
     * Returns a list with selected items
     */
    public ArrayList<String> getSelectedItem() {
        ArrayList<String> list = new ArrayList<>();
        // setItemChecked keeps only one position, so the result has at most one entry. For
        // example, checked position 2 with a five-entry mList returns just mList.get(2).
        for (int i = 0; i < mList.size(); i++) {
            if (isItemChecked(i)) {
                list.add(mList.get(i));
            }
        }
        return list;
    }

    /**
     * Keeps a single selection. Clearing before the put means checking position 3 after position 1
     * leaves only 3 set, and passing false leaves no position checked.
     */
    public void setItemChecked(int position, boolean isChecked) {
        if (mSelectedPositions == null) mSelectedPositions = new SparseBooleanArray();
        mSelectedPositions.clear();
        mSelectedPositions.put(position, isChecked);
    }

    /**
     * Returns false when the array is null or the position was never stored, since
     * SparseBooleanArray.get defaults to false.
     */
    private boolean isItemChecked(int position) {
        if (mSelectedPositions != null)
            return mSelectedPositions.get(position);
        else return false;
    }

    private boolean mIsSelectable;

    private boolean isSelectable() {
        return mIsSelectable;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private void setSelectable(boolean selectable) {
        mIsSelectable = selectable;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout, and viewType is not consulted.
        View view = LayoutInflater.from(mContext).inflate(R.layout.quality_video_player_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int p) {
        Log.d("dz", "onBindViewHolder=" + p);
        // The click and download handlers below capture this position, so they keep acting on the
        // item bound here until the row is bound again.
        final int finalPosition = holder.getAdapterPosition();
        isItemChecked(finalPosition);
        // Taps are taken on the inner ll_item, while focus highlighting uses the whole itemView,
        // which the holder made focusable.
        LinearLayout ll_item = holder.itemView.findViewById(R.id.ll_item);
        ll_item.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // The 更多内容 entry is not a video: it opens MoreDialog with the activity's static
                // content and skips both selection and playback.
                if ("更多内容".equals(dataSet.get(finalPosition).get("fileName"))) {
                    MoreDialog common = new MoreDialog(mContext, QualityVideoPlayerActivity.content);
                    common.show();
                    return;
                }
                Log.e("dz", "itemView onClick finalPosition:" + finalPosition);
                boolean selected = isItemChecked(finalPosition);
                // A tap on the row that is already checked and playing does nothing. A checked but
                // paused row falls through and its source is resolved again.
                if (selected && isPlaying) return;
                // The selection is updated before mOnCallback.onClick runs, and setmOnCallback
                // must have been called before any tap reaches this line.
                setItemChecked(finalPosition, true);
                mOnCallback.onClick();
                // The resource id comes from the item map that bind stored as the title's tag, so
                // the tap uses the map bound to this holder.
                String resId = ((HashMap<String, String>) holder.itemView.findViewById(R.id.item_youer_title).getTag()).get("ida2a2");
                getOnlineDownUrl(holder.itemView, DemoApplication.getInstance().mToken, resId, finalPosition);
                // Rebinding every row moves the highlight and the playing icon from the previously
                // checked row to this one.
                notifyDataSetChanged();
                clickTime = System.currentTimeMillis();

            }
        });
        // The border drawable marks the focused row for key navigation. It is applied only on API
        // 21 and up, and setting resource 0 removes it.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.itemView.findViewById(R.id.rl_border).setBackgroundResource(R.drawable.bg_border);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.itemView.findViewById(R.id.rl_border).setBackgroundResource(0);
                    }
                }
            }
        });
        ((MyViewHolder) holder).bind(dataSet.get(finalPosition), finalPosition);
        // Download state is rebuilt on each bind because holders are recycled. It is set first
        // from whether the local file exists, then from any DownloaderManager task with the same
        // file name.
        final HashMap<String, String> itemData = dataSet.get(finalPosition);
        final String fileName = itemData.get("fileName");
        String type = itemData.get("typeStr");
        final String subject = itemData.get("subjectStr");
        // Same path rule as getOnlineDownUrl, the download click handler and DownLoadImage: keyed
        // by type, file name and subject, or, under isSpecalData with a subPath, the subPath
        // folder plus '/' plus fileName. Changing it in one place alone would make these disagree
        // about whether a file is downloaded.
        String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), type, fileName, subject);
        if (QualityVideoPlayerActivity.isSpecalData && !TextUtils.isEmpty(subPath)) {
            path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), type, subPath) + "/" + fileName;
        }
        FileDownloadLog.v(this, "path=" + path);

        final File file = new File(path);
        // INVISIBLE keeps the control's space in the layout, whereas the showDownload check at the
        // end uses GONE.
        if (file.exists()) {
            ((MyViewHolder) holder).rl_download.setVisibility(View.INVISIBLE);
            Log.d("dz", "rl_download.setVisibility(View.GONE):" + ((MyViewHolder) holder).item_youer_title.getText().toString());
        } else {
            ((MyViewHolder) holder).rl_download.setVisibility(View.VISIBLE);
            ((MyViewHolder) holder).iv_status.setVisibility(View.VISIBLE);
            ((MyViewHolder) holder).tv_status.setVisibility(View.GONE);
        }
        mViewHolderArrayAll.put(finalPosition, holder);
        //解决重用下载状态同步问题
        List<FileDownloaderModel> allTask = DownloaderManager.getInstance().getAllTask();
        // Tasks are matched by file name only, so two items with the same fileName share one task,
        // and the break makes the first match win.
        for (int i = 0; i < allTask.size(); i++) {
            if (allTask.get(i).getFileName().equals(fileName)) {
                FileDownloaderModel fileDownloaderModel = allTask.get(i);
                mDownloadIdArray.put(finalPosition, fileDownloaderModel.getId());
                // Registering the holder under the task id and tagging rl_download with that id
                // lets the callback's tag check accept updates for this row. It also rejects
                // updates for a task this recycled row used to show.
                mViewHolderArray.put(fileDownloaderModel.getId(), (MyViewHolder) holder);
                if (((MyViewHolder) holder).rl_download != null)
                    ((MyViewHolder) holder).rl_download.setTag(fileDownloaderModel.getId());
                Log.e("dz", "mViewHolderArray model.getId():" + fileDownloaderModel.getId() + " holder:" + holder);
                // Attaching this holder's callback to the task lets its progress reach the row as
                // the callback routes it through mViewHolderArray.
                DownloaderManager.getInstance().addFileDownloadListener(fileDownloaderModel.getId(), ((MyViewHolder) holder).callback);
                Log.e("dz", "add model.getId(): " + fileDownloaderModel.getId());
                ((MyViewHolder) holder).iv_status.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).tv_status.setVisibility(View.GONE);
                // States are checked in order. Waiting shows the queued label; downloading shows
                // tinted status text that the next progress update fills; a finished file hides
                // the control; anything else is a paused task showing the resume label 继续.
                if (DownloaderManager.getInstance().isWaiting(fileDownloaderModel.getId())) {
                    ((MyViewHolder) holder).iv_status.setVisibility(View.GONE);
                    ((MyViewHolder) holder).tv_status.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).tv_status.setTextColor(mContext.getResources().getColor(R.color.color_downloading));
                    ((MyViewHolder) holder).tv_status.setText("队列中...");
                } else if (DownloaderManager.getInstance().isDownloading(fileDownloaderModel.getId())) {
                    ((MyViewHolder) holder).iv_status.setVisibility(View.GONE);
                    ((MyViewHolder) holder).tv_status.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).tv_status.setTextColor(mContext.getResources().getColor(R.color.color_downloading));
                } else if (file.exists()) {
                    ((MyViewHolder) holder).rl_download.setVisibility(View.INVISIBLE);
                    Log.d("dz", "2 rl_download.setVisibility(View.GONE):" + ((MyViewHolder) holder).item_youer_title.getText().toString());
                } else {
                    ((MyViewHolder) holder).iv_status.setVisibility(View.GONE);
                    ((MyViewHolder) holder).tv_status.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).tv_status.setTextColor(mContext.getResources().getColor(R.color.color_pause));
                    ((MyViewHolder) holder).tv_status.setText("继续");
                }
                break;
            }
        }
        // For two specific customISBN values the download control is never shown, and bind also
        // skips the DownLoadImage lookup for them.
        if ("znkhrsptv5".equals(DemoApplication.customISBN) || "zntblrptv5".equals(DemoApplication.customISBN)) {
            ((MyViewHolder) holder).rl_download.setVisibility(View.INVISIBLE);
        }
        // Applied last so it overrides every visibility chosen above.
        if (!showDownload) {
            ((MyViewHolder) holder).rl_download.setVisibility(View.GONE);
        }

    }

    /**
     * Chooses a playback source in a fixed order: a downloaded local file, the sync-video handler,
     * the special-data handler, a direct player launch from the item's filePath, or else a
     * token-authorised request that returns the stream URL. Each branch returns or ends the
     * method, so only one runs per tap.
     */
    void getOnlineDownUrl(View v, String mToken, String resId, final int finalPosition) {
        Logger.getLogger().e("getOnlineDownUrl resId=" + resId);
        ProgressDialog mProgress = new ProgressDialog(mContext);
        mProgress.setMessage("正在加载视频...");
        mProgress.setCanceledOnTouchOutside(false);
        HashMap<String, String> itemData = dataSet.get(finalPosition);
        String fileName = itemData.get("fileName");
        String type = itemData.get("typeStr");
        String subject = itemData.get("subjectStr");
        String ossUrl = itemData.get("ossUrl");
        String grade = itemData.get("gradeAnStr");
        String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), type, fileName, subject);
        if (QualityVideoPlayerActivity.isSpecalData && !TextUtils.isEmpty(subPath)) {
            path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), type, subPath) + "/" + fileName;
        }
        FileDownloadLog.v(this, "path=" + path);
        //判断本地是否已下载该视频
        File file = new File(path);
        boolean isExists = file.exists();
        // An existing file is played only for three categories: the two string resources and 视频.
        // For any other type the method returns without starting an activity.
        if (isExists) {
            if (mContext.getString(R.string.mingshiketang).equals(type) || "视频".equals(type) || mContext.getString(R.string.zhuantishiping).equals(type)) {
                Intent intent = ImageVideoUtil.getIntentByContext(mContext);
                Log.i("zzj", "filePath: " + path);
                // Encrypted files are handed over as ImageVideoUtil's encoded URL instead of the
                // raw path.
                if (ImageVideoUtil.isEncryptedFile(path)) {
                    intent.putExtra("path", ImageVideoUtil.getEncodeUrl(path));
                } else {
                    intent.putExtra("path", path);
                }
                intent.putExtra("position", finalPosition);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // Read before the mode checks because the direct-launch thread below captures it.
        String filePath = dataSet.get(finalPosition).get("filePath");
        // Static mode flags on QualityVideoPlayerActivity decide the route. isSyncVideo is checked
        // before isSpecalData, so when both are set the sync handler wins.
        if (QualityVideoPlayerActivity.isSyncVideo) {
            ImageVideoUtil.gotoSyncVideo(mContext, dataSet.get(finalPosition), finalPosition);
            return;
        }

        if (QualityVideoPlayerActivity.isSpecalData) {
            try {
                ImageVideoUtil.gotToCurrentVideo(mContext, (HashMap<String, String>) getDataSet().get(finalPosition), subPath, finalPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Direct launch applies for is_zm_video, a non-empty videoList, or when both bookIsbn and
        // jdfVideoName are set. The item's filePath is then played without any server lookup.
        if (QualityVideoPlayerActivity.is_zm_video || !TextUtils.isEmpty(QualityVideoPlayerActivity.videoList) || (!TextUtils.isEmpty(bookIsbn) && !TextUtils.isEmpty(jdfVideoName))) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    Intent intent = new Intent(mContext, QualityVideoPlayerActivity.class);
                    // A filePath goes through getEncodeUrl only if it both contains .MSKT and
                    // passes isEncryptedUrl; any other path goes in unchanged. For example, an
                    // https path without .MSKT is passed raw.
                    if (!filePath.contains(".MSKT") || !ImageVideoUtil.isEncryptedUrl(filePath)) {
                        intent.putExtra("path", filePath);
                    } else {
                        intent.putExtra("path", ImageVideoUtil.getEncodeUrl(filePath));
                    }
                    intent.putExtra("position", finalPosition);
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } else {
            Log.i("zzj", "filePath: " + filePath);
            // Requests filePath with the session token and a 15 second connect timeout. Here
            // filePath is treated as a JSON endpoint whose data.url holds the address to play.
            OkHttpUtils.get().url(filePath).addHeader("token", mToken).build().connTimeOut(15000).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    Logger.getLogger().e("getOnlineDownUrl onError=" + e);
                    // A failed request shows the no-network dialog, which needs the context to be
                    // an Activity.
                    WIFI_Listener wifi_listener = new WIFI_Listener((Activity) mContext);
                    wifi_listener.showYouerNoNetworkDialog();
                }

                @Override
                public void onResponse(String response, int i) {
                    Logger.getLogger().e("getOnlineDownUrl response=" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // Code 401 calls login and plays nothing in this pass.
                        if (json.getInt("code") == 401) {
                            DemoApplication.getInstance().login();
                        } else {
                            JSONObject json1 = json.getJSONObject("data");
                            String iosLink = json1.getString("url");
                            // If decryption throws, the url from the response is used undecrypted.
                            try {
                                iosLink = CommonUtil.decryptUrl(iosLink);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String finalIosLink = iosLink;

                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    // An empty address is treated like a 401 and triggers login.
                                    if (TextUtils.isEmpty(finalIosLink)) {
                                        DemoApplication.getInstance().login();
                                    } else {
                                        Intent intent = ImageVideoUtil.getIntentByContext(mContext);
                                        if (ImageVideoUtil.isEncryptedUrl(finalIosLink)) {
                                            intent.putExtra("path", ImageVideoUtil.getEncodeUrl(finalIosLink));
                                        } else {
                                            intent.putExtra("path", finalIosLink);
                                        }
                                        try {
                                            // The URL-decoded form is only logged; the intent
                                            // keeps finalIosLink.
                                            String str = new String(URLDecoder.decode(finalIosLink, "utf-8"));
                                            Log.i("zzj", "str: " + str);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        intent.putExtra("position", finalPosition);
                                        try {
                                            mContext.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).start();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

    }

    /**
     * Plays the stored map item by resolving its file under subPath through the special-URL
     * endpoint. The first entry of the result is decrypted, written back to map as filePath, and
     * launched.
     */
    void downloadSpecialVideo(String subPath, int finalPosition) {

        // The path and file name are appended to Constant.GET_SPECIAL_URLS_DATA. For example,
        // subPath a/b and fileName c.mp4 end the URL with a/b/&filenames=c.mp4.
        String downUrlUrl = Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_URLS_DATA + subPath + "/&filenames=" + map.get("fileName");
        Log.d("dz", "gotToCurrentVideo url=" + downUrlUrl);
        OkHttpUtils.get().url(downUrlUrl).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("dz", "gotToCurrentVideo onError e:" + e);
                // On failure, a QualityVideoPlayerActivity host is switched to state 1 and its
                // main UI is refreshed.
                if ((Activity) mContext instanceof QualityVideoPlayerActivity) {
                    ((QualityVideoPlayerActivity) mContext).setState(1);
                    ((QualityVideoPlayerActivity) mContext).setMainUI();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("dz", "gotToCurrentVideo response:" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String finish = json.optString("msg");
                    // Success is recognised by the msg text 执行成功 rather than by a code; any other
                    // msg ends the handler with nothing played.
                    if ("执行成功".equals(finish)) {
                        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                        JSONArray jsonList = null;
                        // The list is read from data.content when data is an object; otherwise
                        // data itself is read as the array.
                        try {
                            JSONObject jsonObject = json.getJSONObject("data");
                            jsonList = jsonObject.getJSONArray("content");
                        } catch (Exception e) {
                            jsonList = json.getJSONArray("data");
                        }
                        // Only the first entry is used, and an empty list plays nothing.
                        if (jsonList.length() > 0) {
                            JSONObject jsonData = jsonList.getJSONObject(0);
                            String fileName = jsonData.optString("filename");
                            String videoUrl = jsonData.optString("url");

                            final String videoUrl2 = CommonUtil.decryptUrl(videoUrl);
                            map.put("filePath", videoUrl2);
                            // The decrypted URL is logged only when the platform base URL contains
                            // test.
                            if (Constant.PLATFORM_URL_HEADER.contains("test"))
                                Log.e("dz", "gotToCurrentVideo videoUrl2:" + videoUrl2);

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = ImageVideoUtil.getIntentByContext(mContext);
                                    if (!videoUrl2.contains(".MSKT") || !ImageVideoUtil.isEncryptedUrl(videoUrl2)) {
                                        intent.putExtra("path", videoUrl2);
                                    } else {
                                        intent.putExtra("path", ImageVideoUtil.getEncodeUrl(videoUrl2));
                                    }
                                    intent.putExtra("position", finalPosition);
                                    try {
                                        mContext.startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }


            }
        });

    }

    /**
     * Tells the platform that the download with this id has started. The response is checked only
     * for code 401, which triggers login, and request errors are only logged.
     */
    public void startDown(String mToken, String downloadId) {
        String url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/start";
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("token", mToken)
                .addParams("downloadId", downloadId)
                .build().connTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Logger.getLogger().e("startDown onError=" + e);

                    }

                    @Override
                    public void onResponse(String response, int i) {
                        Logger.getLogger().e("startDown response=" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            int code = json.getInt("code");
                            if (code == 401) {
                                DemoApplication.getInstance().login();
                                return;
                            }


                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * On each call, loads the playing GIF from resources into the view and starts or stops it. A
     * null view is ignored, and a decode failure is only printed.
     */
    private void setGif(GifImageView gifImage, boolean bStart) {
        if (gifImage != null) {
            try {
                GifDrawable gifDrawable = new GifDrawable(mContext.getResources(), R.drawable.gif_playing);
                gifImage.setImageDrawable(gifDrawable);
                if (bStart) {
                    gifDrawable.start();
                } else {
                    gifDrawable.stop();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds one row's views and its own FileDownloaderCallback. The callback routes every update
     * through mViewHolderArray, so it updates whichever holder currently owns a task id, not
     * necessarily this one.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_duration;
        ImageView item_youer_image;
        ImageView iv_time;
        RelativeLayout rl_item_play_main;
        RelativeLayout rl_download;
        RelativeLayout rl_playing;
        TextView item_youer_title;
        TextView tv_rate;
        ImageView iv_status;
        TextView tv_status;
        TextView tv_duration;
        LinearLayout ll_item;
        VoisePlayingIcon voise_playint_icon;
        ImageView iv_arrow_right;

        public MyViewHolder(View itemView) {
            super(itemView);

            rl_item_play_main = itemView.findViewById(R.id.rl_item_play_main);
            item_youer_title = itemView.findViewById(R.id.item_youer_title);
            item_youer_image = itemView.findViewById(R.id.item_youer_image);
            rl_playing = itemView.findViewById(R.id.rl_playing);
            iv_time = itemView.findViewById(R.id.iv_time);
            tv_duration = itemView.findViewById(R.id.tv_duration);
            tv_rate = itemView.findViewById(R.id.tv_rate);
            ll_duration = itemView.findViewById(R.id.ll_duration);
            rl_download = itemView.findViewById(R.id.rl_download);
            tv_status = itemView.findViewById(R.id.tv_status);
            iv_status = itemView.findViewById(R.id.iv_status);
            ll_item = itemView.findViewById(R.id.ll_item);
            voise_playint_icon = itemView.findViewById(R.id.voise_playint_icon);
            iv_arrow_right = itemView.findViewById(R.id.iv_arrow_right);

            // Focusable so key navigation can move between rows and trigger the border highlight.
            itemView.setFocusable(true);
        }

        /**
         * Fills the row from one item map: title, thumbnail, selection highlight, duration and the
         * download button's behaviour. It also starts a DownLoadImage lookup that settles the
         * download state asynchronously.
         */
        public void bind(final HashMap<String, String> text, final int position) {

            final String resId = text.get("ida2a2");
            final String fileName = text.get("fileName");
            final String type = text.get("typeStr");
            final String subject = text.get("subjectStr");
            final String ossUrl = text.get("ossUrl");
            final String grade = text.get("gradeAnStr");
            final String duration = text.get("duration");
            final String name = QualityVideoPlayerActivity.removeExtStr(fileName);
            try {
                // Sync-video lists show the item's showName; other lists show fileName with
                // removeExtStr applied.
                if (QualityVideoPlayerActivity.isSyncVideo) {
                    String showName = text.get("showName");
                    item_youer_title.setText(showName);
                } else {
                    item_youer_title.setText(name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The 更多内容 entry gets the third-title colour and a right arrow; every other title uses
            // the main colour and hides the arrow.
            if ("更多内容".equals(item_youer_title.getText().toString())) {
                item_youer_title.setTextColor(mContext.getResources().getColor(R.color.text_sz_third_title));
                iv_arrow_right.setVisibility(View.VISIBLE);

            } else {
                item_youer_title.setTextColor(mContext.getResources().getColor(R.color.text_sz_main_title));
                iv_arrow_right.setVisibility(View.GONE);
            }
            // The tag is the item map itself. The row tap reads ida2a2 from it, and DownLoadImage
            // compares it by identity to detect rebinding.
            item_youer_title.setTag(text);
            // The thumbnail cache file is subPath with slashes removed, plus .png, in the app
            // files directory; for example /x/y/ gives xy.png. With no subPath, string
            // concatenation makes the name null.png.
            String replace = null;
            if (!TextUtils.isEmpty(subPath)) {
                replace = subPath.replace("/", "");
            }
            String iconName = mContext.getFilesDir().getAbsolutePath() + "/" + replace + ".png";
            File file = new File(iconName);
            boolean isExist = file.exists();
            // The cached icon is used only when it exists and there is no network. Otherwise the
            // shared iconPath is loaded and saved to the cache file again on every bind.
            if (isExist && !WIFI_Listener.network(mContext)) {//判断是否有网络
                Glide.with(mContext).load(file).into(item_youer_image);
            } else {
                Glide.with(mContext).load(YouerListActivity.iconPath).into(item_youer_image);
                CacheUtil.saveImamge(mContext, YouerListActivity.iconPath, iconName);
            }
            // The checked row gets the highlighted background and the playing overlay. The
            // background is reset to 0 on other rows because holders are reused.
            if (isItemChecked(position)) {
                rl_item_play_main.setBackgroundResource(R.drawable.bg_quality_play_item);
                rl_playing.setVisibility(View.VISIBLE);
                if (isPlaying) {
                    Log.d("dz", "duration:" + duration);

                }

            } else {
                rl_item_play_main.setBackgroundResource(0);
                rl_playing.setVisibility(View.GONE);

            }
            // An empty or 0 duration hides the duration area; otherwise 500 is added before
            // formatting, so 61500 is passed as 62000. A value that fails to parse leaves the area
            // as it was.
            if (!TextUtils.isEmpty(duration) && !"0".equals(duration)) {
                try {
                    tv_duration.setText(YouerMusicActivity.formatTime(Integer.parseInt(duration) + 500));
                    ll_duration.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ll_duration.setVisibility(View.GONE);
            }
            // Skipped for the same two customISBN values that hide the download control in
            // onBindViewHolder.
            if (!"znkhrsptv5".equals(DemoApplication.customISBN) && !"zntblrptv5".equals(DemoApplication.customISBN))
                new DownLoadImage(MyViewHolder.this, callback).execute(type, fileName, subject, ossUrl);

            // Download button. Once onCheckPermit passes, it pauses a running or queued task for
            // this file, resumes a known paused task, creates a task if none exists, or plays the
            // file if it is already downloaded.
            View.OnClickListener btnListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!mOnCallback.onCheckPermit()) return;

                    String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), type, fileName, subject);
                    if (QualityVideoPlayerActivity.isSpecalData && !TextUtils.isEmpty(subPath)) {
                        path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), type, subPath) + "/" + fileName;
                    }
                    FileDownloadLog.v(this, "path=" + path);
                    File file = new File(path);
                    Log.d("dz", "path:" + path);
                    if (!file.exists()) {
                        FileDownloaderModel model = null;
                        List<FileDownloaderModel> allTask = DownloaderManager.getInstance().getAllTask();
                        for (int i = 0; i < allTask.size(); i++) {
                            if (allTask.get(i).getFileName().equals(fileName)) {
                                model = allTask.get(i);
                                break;
                            }
                        }
                        // Pausing frees a slot, so the next queued task from nextTask is started
                        // right away.
                        if (model != null && (DownloaderManager.getInstance().isDownloading(model.getId()) || DownloaderManager.getInstance().isWaiting(model.getId()))) {
                            mViewHolderArray.put(model.getId(), MyViewHolder.this);
                            DownloaderManager.getInstance().pauseTask(model.getId());
                            FileDownloaderModel nextModel = DownloaderManager.getInstance().nextTask();
                            if (nextModel != null) {
                                DownloaderManager.getInstance().startTask(nextModel.getId());
                            }
                            return;
                        }
                        // With no task yet, startDownUrl resolves the URL and creates one;
                        // otherwise the existing paused task is resumed with this holder's
                        // callback.
                        if (model == null) {
                            startDownUrl(MyViewHolder.this, DemoApplication.getInstance().mToken, resId, type, subject, path, fileName, grade, callback, position);

                        } else {
                            mViewHolderArray.put(model.getId(), MyViewHolder.this);
                            // Tagging before startTask lets the first callbacks for this id pass
                            // the row's tag check.
                            if (rl_download != null) rl_download.setTag(model.getId());
                            DownloaderManager.getInstance().startTask(model.getId(), MyViewHolder.this.callback);
                        }

                    } else {
                        // A downloaded file plays here only for the two category string resources;
                        // unlike the row tap, 视频 is not included.
                        if (mContext.getString(R.string.mingshiketang).equals(type) || mContext.getString(R.string.zhuantishiping).equals(type)) {
                            Intent intent = ImageVideoUtil.getIntentByContext(mContext);
                            Log.i("zzj", "filePath: " + path);
                            if (ImageVideoUtil.isEncryptedFile(path)) {
                                intent.putExtra("path", ImageVideoUtil.getEncodeUrl(path));
                            } else {
                                intent.putExtra("path", path);
                            }
                            intent.putExtra("position", position);
                            try {
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            rl_download.setOnClickListener(btnListener);

            // The animated playing icon runs only on the checked row while playback is active, and
            // is stopped on every other bound row.
            if (isItemChecked(position) && isPlaying) {
                voise_playint_icon.start();
            } else {
                voise_playint_icon.stop();
            }

        }

        /**
         * Each handler first looks up the holder registered for the id, then checks that its
         * rl_download tag still equals the id. A recycled row now showing a different file is
         * therefore left alone.
         */
        FileDownloaderCallback callback = new FileDownloaderCallback() {
            @Override
            public void onStart(int fileId, long fileTotalBytes, long currentOffset, int progress) {
                super.onStart(fileId, fileTotalBytes, currentOffset, progress);
                FileDownloadLog.v(this, "  onStart=" + fileId);
                // onStart registers this holder as the owner of the id and tags it, so later
                // progress checks succeed for it.
                mViewHolderArray.put(fileId, MyViewHolder.this);
                if (rl_download != null) rl_download.setTag(fileId);
            }

            @Override
            public void onProgress(int fileId, long fileTotalBytes, long currentOffset, long alreadyDownBytes, int progress) {
                super.onProgress(fileId, fileTotalBytes, currentOffset, alreadyDownBytes, progress);
                RecyclerView.ViewHolder holder = mViewHolderArray.get(fileId);
                FileDownloadLog.v(this, fileId + "  onProgress=" + progress);
                if (holder != null) {
                    // The tag is unboxed and compared with the id; a matching row shows the
                    // percent, e.g. 42%, in the downloading colour.
                    if (((MyViewHolder) holder).rl_download != null && (Integer) ((MyViewHolder) holder).rl_download.getTag() == fileId) {
                        ((MyViewHolder) holder).iv_status.setVisibility(View.GONE);
                        ((MyViewHolder) holder).tv_status.setVisibility(View.VISIBLE);
                        ((MyViewHolder) holder).tv_status.setTextColor(mContext.getResources().getColor(R.color.color_downloading));
                        ((MyViewHolder) holder).tv_status.setText(progress + "%");
                    }
                }
            }

            @Override
            public void onStop(int fileId, long fileTotalBytes, long currentOffset, int progress) {
                FileDownloadLog.v(this, "onStop=" + progress);
                final RecyclerView.ViewHolder holder = mViewHolderArray.get(fileId);
                if (holder == null) return;
                // A stopped task shows the resume label in the pause colour, the same look bind
                // gives a paused task.
                if (((MyViewHolder) holder).rl_download != null && (Integer) ((MyViewHolder) holder).rl_download.getTag() == fileId) {
                    ((MyViewHolder) holder).iv_status.setVisibility(View.GONE);
                    ((MyViewHolder) holder).tv_status.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).tv_status.setText("继续");
                    ((MyViewHolder) holder).tv_status.setTextColor(mContext.getResources().getColor(R.color.color_pause));
                }
            }

            @Override
            public void onWait(int id) {
                super.onWait(id);
                // A queued task shows the queued label in the downloading colour.
                FileDownloadLog.v(this, "队列中=" + id);
                MyViewHolder holder = (MyViewHolder) mViewHolderArray.get(id);
                if (holder == null) return;
                if (holder.rl_download != null && (Integer) holder.rl_download.getTag() == id) {

                    ((MyViewHolder) holder).iv_status.setVisibility(View.GONE);
                    ((MyViewHolder) holder).tv_status.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).tv_status.setText("队列中...");
                    ((MyViewHolder) holder).tv_status.setTextColor(mContext.getResources().getColor(R.color.color_downloading));
                }
            }

            @Override
            public void onFinish(int fileId, String filePath) {
                super.onFinish(fileId, filePath);
                FileDownloadLog.v(this, "onFinish=" + filePath);
                MyViewHolder holder = (MyViewHolder) mViewHolderArray.get(fileId);

                if (holder != null && holder.rl_download != null && (Integer) holder.rl_download.getTag() == fileId) {
                    ((MyViewHolder) holder).rl_download.setVisibility(View.INVISIBLE);
                    ((MyViewHolder) holder).iv_status.setVisibility(View.GONE);
                    ((MyViewHolder) holder).tv_status.setVisibility(View.GONE);
                }
                // Removal happens even when the tag check fails, so a finished id no longer routes
                // updates to any holder.
                mViewHolderArray.remove(fileId);
            }

        };
    }

    /**
     * Background lookup of a row's download state using the same path rule and task search as
     * onBindViewHolder. It attaches the callback to a matching task and returns that task's id, -1
     * for an existing file with no task, or 0 for neither.
     */
    class DownLoadImage extends AsyncTask<String, Integer, Integer> {
        MyViewHolder myViewHolder;
        FileDownloaderCallback callback;
        /**
         * Item map the holder was bound to when this task was created, compared by identity after
         * the lookup.
         */
        Object boundItem;

        public DownLoadImage(MyViewHolder myViewHolder, FileDownloaderCallback callback) {
            this.myViewHolder = myViewHolder;
            this.boundItem = myViewHolder.item_youer_title.getTag();
            // Resetting the tag to 0 makes the callbacks ignore this row until the lookup reports
            // its task id.
            myViewHolder.rl_download.setTag(0);
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // params are type, fileName, subject and ossUrl, in that order; ossUrl is not read
            // here.
            String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), params[0], params[1], params[2]);
            if (QualityVideoPlayerActivity.isSpecalData && !TextUtils.isEmpty(subPath)) {
                path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), params[0], subPath) + "/" + params[1];
            }
            FileDownloadLog.v(this, "path=" + path);
            File file = new File(path);
            FileDownloaderModel model = null;
            List<FileDownloaderModel> allTask = DownloaderManager.getInstance().getAllTask();
            for (int i = 0; i < allTask.size(); i++) {
                if (allTask.get(i).getFileName().equals(params[1])) {
                    model = allTask.get(i);
                    break;
                }
            }

            // A task is checked before the file, so a file that still has a matching task is
            // reported by the task id and shown by task state.
            if (model != null) {
                DownloaderManager.getInstance().addFileDownloadListener(model.getId(), callback);
                return model.getId();
            } else if (file.exists()) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer downloId) {
            super.onPostExecute(downloId);
            // The holder was rebound to another item since this lookup started.
            if (myViewHolder.item_youer_title.getTag() != boundItem) return;
            if (downloId == -1) {
                myViewHolder.rl_download.setVisibility(View.INVISIBLE);
                Log.d("dz", "rl_download.setVisibility(View.GONE):" + myViewHolder.item_youer_title.getText().toString());
            } else if (downloId == 0) {
                myViewHolder.rl_download.setVisibility(View.VISIBLE);
                myViewHolder.iv_status.setVisibility(View.VISIBLE);
                myViewHolder.tv_status.setVisibility(View.GONE);
            } else {
                // Re-registers the holder for the id and restores its tag, so the following
                // callbacks update this row.
                mViewHolderArray.put(downloId, myViewHolder);
                myViewHolder.rl_download.setTag(downloId);
                if (DownloaderManager.getInstance().isDownloading(downloId)) {
                    myViewHolder.rl_download.setVisibility(View.VISIBLE);
                    myViewHolder.iv_status.setVisibility(View.GONE);
                    myViewHolder.tv_status.setVisibility(View.VISIBLE);
                    // Progress is read from DownloaderManager immediately instead of waiting for
                    // the next onProgress.
                    myViewHolder.tv_status.setText(DownloaderManager.getInstance().getProgress(downloId) + "%");
                    myViewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_downloading));
                } else if (DownloaderManager.getInstance().isWaiting(downloId)) {
                    myViewHolder.rl_download.setVisibility(View.VISIBLE);
                    myViewHolder.iv_status.setVisibility(View.GONE);
                    myViewHolder.tv_status.setVisibility(View.VISIBLE);
                    myViewHolder.tv_status.setText("队列中...");
                    myViewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_downloading));
                } else {
                    myViewHolder.rl_download.setVisibility(View.VISIBLE);
                    myViewHolder.iv_status.setVisibility(View.GONE);
                    myViewHolder.tv_status.setVisibility(View.VISIBLE);
                    myViewHolder.tv_status.setText("继续");
                    myViewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_pause));
                }
            }
            // Applied last, as in onBindViewHolder, so hiding downloads overrides every branch
            // above.
            if (!showDownload) {
                myViewHolder.rl_download.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates and starts a download task for one item. In special-data or direct-list modes it
     * uses the item's own http URL when present, or else resolves one through the special-URL
     * endpoint. Otherwise it asks the platform for a URL and download id by resId, then reports
     * the start through startDown.
     */
    public void startDownUrl(MyViewHolder holder, String mToken, String resId, String type, String subject, String path, final String fileName, String grade, FileDownloaderCallback callback, int finalPosition) {
        // This check uses isSpecalData where getOnlineDownUrl checks is_zm_video, so the two
        // methods can take different routes for the same item.
        if (QualityVideoPlayerActivity.isSpecalData || !TextUtils.isEmpty(QualityVideoPlayerActivity.videoList) || (!TextUtils.isEmpty(bookIsbn) && !TextUtils.isEmpty(jdfVideoName))) {
            HashMap<String, String> itemData = dataSet.get(finalPosition);
            // videoUrl is preferred, falling back to filePath; only a value containing http is
            // downloaded directly.
            String filePath = itemData.get("videoUrl");
            if (TextUtils.isEmpty(filePath))
                filePath = itemData.get("filePath");
            if (!TextUtils.isEmpty(filePath) && filePath.contains("http")) {
                FileDownloaderModel model = new FileDownloaderModel();
                model.setCategory(mContext.getString(R.string.zhuantishiping));
                model.setPath(path);
                model.setFileName(fileName);
                String tag = "100" + model.getId();
                model.setUrl(filePath);
                model.setSubject(subject);
                model.setGrade(grade);
                DownloaderManager downloadManager = DownloaderManager.getInstance();

                // addTask returns the model the manager keeps. Its id is what goes into the holder
                // map, the tag and startTask.
                FileDownloaderModel fileDownloaderModel = downloadManager.addTask(model);
                mViewHolderArray.put(fileDownloaderModel.getId(), holder);
                if (holder.rl_download != null) holder.rl_download.setTag(fileDownloaderModel.getId());
                downloadManager.startTask(fileDownloaderModel.getId(), callback);
                return;
            }
            // Same request shape as downloadSpecialVideo, but the resolved URL is written into
            // this item's map as filePath and downloaded instead of played.
            String downUrlUrl = Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_URLS_DATA + subPath + "/&filenames=" + itemData.get("fileName");
            Log.d("dz", "startDownUrl url=" + downUrlUrl);
            OkHttpUtils.get().url(downUrlUrl).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15000).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e("dz", "gotToCurrentVideo onError e:" + e);

                }

                @Override
                public void onResponse(String response, int id) {
                    Log.e("dz", "gotToCurrentVideo response:" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        String finish = json.optString("msg");
                        if ("执行成功".equals(finish)) {
                            List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                            JSONArray jsonList = null;
                            try {
                                JSONObject jsonObject = json.getJSONObject("data");
                                jsonList = jsonObject.getJSONArray("content");
                            } catch (Exception e) {
                                jsonList = json.getJSONArray("data");
                            }
                            if (jsonList.length() > 0) {
                                JSONObject jsonData = jsonList.getJSONObject(0);
                                jsonData.optString("filename");
                                String videoUrl = jsonData.optString("url");

                                final String videoUrl2 = CommonUtil.decryptUrl(videoUrl);
                                itemData.put("filePath", videoUrl2);
                                if (Constant.PLATFORM_URL_HEADER.contains("test"))
                                    Log.e("dz", "gotToCurrentVideo videoUrl2:" + videoUrl2);
                                // An empty decrypted URL is treated as an expired session and
                                // triggers login.
                                if (TextUtils.isEmpty(videoUrl2)) {
                                    DemoApplication.getInstance().login();
                                } else {
                                    FileDownloaderModel model = new FileDownloaderModel();
                                    model.setCategory(mContext.getString(R.string.zhuantishiping));
                                    model.setPath(path);
                                    model.setFileName(fileName);
                                    String tag = "100" + model.getId();
                                    model.setUrl(videoUrl2);
                                    model.setSubject(subject);
                                    model.setGrade(grade);
                                    DownloaderManager downloadManager = DownloaderManager.getInstance();

                                    FileDownloaderModel fileDownloaderModel = downloadManager.addTask(model);
                                    mViewHolderArray.put(fileDownloaderModel.getId(), holder);
                                    if (holder.rl_download != null)
                                        holder.rl_download.setTag(fileDownloaderModel.getId());
                                    downloadManager.startTask(fileDownloaderModel.getId(), callback);

                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });
            return;
        }
        Logger.getLogger().e("resId=" + resId);
        // Standard route: the platform returns data.url and data.downloadId for the given resId.
        String url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/url?resSource=filelist2";
        OkHttpUtils.get().url(url).addHeader("token", mToken).addParams("resId", resId).build().connTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Logger.getLogger().e("startDownUrl onError=" + e);

                    }

                    @Override
                    public void onResponse(String response, int i) {
                        Logger.getLogger().e("startDownUrl response=" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            int code = json.getInt("code");
                            if (code == 401) {
                                DemoApplication.getInstance().login();
                            } else {
                                JSONObject json1 = json.getJSONObject("data");
                                String downloadUrl = json1.getString("url");
                                String downloadId = json1.getString(DOWNLOADID);
                                if (TextUtils.isEmpty(downloadUrl)) {
                                    DemoApplication.getInstance().login();
                                } else {
                                    FileDownloaderModel model = new FileDownloaderModel();
                                    model.setCategory(type);
                                    model.setPath(path);
                                    model.setFileName(fileName);
                                    // Stores the platform's download id on the model so it stays
                                    // attached to the task.
                                    model.putExtField(DOWNLOADID, downloadId);
                                    model.setUrl(downloadUrl);
                                    model.setSubject(subject);
                                    model.setGrade(grade);
                                    DownloaderManager downloadManager = DownloaderManager.getInstance();
                                    FileDownloaderModel fileDownloaderModel = downloadManager.addTask(model);
                                    mViewHolderArray.put(fileDownloaderModel.getId(), holder);
                                    if (holder.rl_download != null)
                                        holder.rl_download.setTag(fileDownloaderModel.getId());
                                    // startTask runs first; after it, startDown reports the
                                    // platform downloadId.
                                    downloadManager.startTask(fileDownloaderModel.getId(), callback);

                                    //获取到下载地址后去通知平台开始下载
                                    startDown(mToken, downloadId);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*clickListener*/
    onCallback mOnCallback;
    /**
     * Must be set before rows are tapped: the row tap calls onClick and the download button calls
     * onCheckPermit without a null check.
     */
    public void setmOnCallback(onCallback mOnCallback) {
        this.mOnCallback = mOnCallback;
    }

    /*Adapter回调接口*/
    public interface onCallback {
        /**
         * Called after a row becomes the checked item and before its playback source is resolved.
         */
        void onClick();
        /**
         * Gate for the download button: returning false makes the tap do nothing.
         */
        boolean onCheckPermit();
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * Stores the duration as a string on the item so the next bind shows it, and a bad position is
     * caught and only printed. String.valueOf turns a null Long into the text null, which bind
     * then fails to parse.
     */
    public void setDuration(int position, Long duration) {
        try {
            HashMap<String, String> hashMap = dataSet.get(position);
            hashMap.put("duration", String.valueOf(duration));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
