/*
 * Shows a list of Music items as selectable RecyclerView rows, each with a cover image, title,
 * duration and a played-progress label read from PlayerTimeDBController. A single selected
 * position, kept in mSelectedPositions, decides which row is highlighted. Clicking a row saves the
 * current MusicService track's played time, marks the clicked position, broadcasts a play request
 * for it and rebinds every row. Row data comes from the inherited data set, while mList, filled by
 * updateDataSet, feeds getSelectedItem. getOnlineDownUrl is a separate path: it resolves a URL,
 * either directly or through a token-authenticated request, and opens YouerVideoPlayerActivity.
 */
package com.garsavel.newyouer.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.garsavel.newyouer.db.PlayerTimeDBController;
import com.garsavel.newyouer.entity.Music;
import com.garsavel.newyouer.service.MusicService;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.WIFI_Listener;
import com.garsavel.newyouer.video.YouerMusicActivity;
import com.garsavel.newyouer.video.YouerVideoPlayerActivity;
import com.garsavel.newyouer.video.util.CacheUtil;
import com.garsavel.newyouer.video.util.CommonUtil;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.newyouer.video.view.UIImageView1;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MusicAdapter extends BaseAdapter {

    /**
     * Set as the tag of each row's title view in bind; this field is the one used there, not the
     * local map declared later in bind.
     */
    private HashMap<String, String> map;
    /**
     * Names returned by getSelectedItem, indexed by the same positions as the selection; replaced
     * by updateDataSet.
     */
    private List<String> mList;
    private boolean mIsSelectable;

    public void setSubPath(String subPath) {
        this.subPath = subPath;
    }

    /**
     * Its slashes are removed to form the cover file name in bind, e.g. "/a/b/" gives ab.png in
     * the app's files directory.
     */
    private String subPath;
    /**
     * Holds at most one entry after setItemChecked, because that method clears it first; null
     * until updateDataSet or setItemChecked creates it.
     */
    private SparseBooleanArray mSelectedPositions;
    private SparseArray<MyViewHolder> mViewHolderArray;
    private boolean isPlaying = false;
    private Context mContext;
    private String passPlayRate;
    UIImageView1 collectImageView;

    public UIImageView1 getCollectImageView() {
        return collectImageView;
    }

    public void setCollectImageView(UIImageView1 collectImageView) {
        this.collectImageView = collectImageView;
    }

    public MusicAdapter(Context context) {
        mContext = context;
        mViewHolderArray = new SparseArray<>();
    }

    public HashMap<String,String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }

    /**
     * The old selection is not carried over, so no row is highlighted until setItemChecked is
     * called again.
     */
    public void updateDataSet(ArrayList<String> items) {
        // Stores the items and resets the selection.
        mList = items;
        mSelectedPositions = new SparseBooleanArray();
    }

    /**
     * Walks mList by index and keeps each entry whose position is checked; under the
     * single-selection rule this yields zero or one name.
     */
    public ArrayList<String> getSelectedItem() {
        ArrayList<String> selectedItem = new ArrayList<String>();
        for (int i = 0; i < mList.size(); i++) {
            //返回指定key是否被Checked。
            if (isItemChecked(i)) {
                //加入选中的项
                selectedItem.add(mList.get(i));
            }
        }
        return selectedItem;
    }

    /**
     * Single selection: checking row 3 after row 1 leaves only row 3 true. Passing false leaves no
     * row checked.
     */
    public void setItemChecked(int position, boolean value) {
        if (mSelectedPositions == null)
            mSelectedPositions = new SparseBooleanArray();
        //只保留指定项的选中状态
        mSelectedPositions.clear();
        mSelectedPositions.put(position, value);

    }

    /**
     * A position that was never put, or any position before the array exists, counts as unchecked.
     */
    private boolean isItemChecked(int position) {
        if (mSelectedPositions != null) {
            return mSelectedPositions.get(position);
        }
        return false;
    }

    public void setPlaying(boolean b) {
        isPlaying = b;
    }

    private boolean isSelectable() {
        return mIsSelectable;
    }

    private void setSelectable(boolean value) {
        mIsSelectable = value;
    }


    /**
     * Row holder for youer_video_player_item; the root view is made focusable so it can take focus
     * and show the border set by the focus listener in onBindViewHolder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rl_item_play_main;
        TextView item_youer_title, tv_duration, tv_rate;
        ImageView iv_time;
        GifImageView iv_playing;
        RelativeLayout rl_playing;
        LinearLayout ll_duration;
        ImageView item_youer_image;

        public MyViewHolder(View view) {
            super(view);

            rl_item_play_main = view.findViewById(R.id.rl_item_play_main);
            item_youer_title = view.findViewById(R.id.item_youer_title);
            item_youer_image = view.findViewById(R.id.item_youer_image);
            iv_playing = view.findViewById(R.id.iv_playing);
            rl_playing = view.findViewById(R.id.rl_playing);
            iv_time = view.findViewById(R.id.iv_time);
            tv_duration = view.findViewById(R.id.tv_duration);
            tv_rate = view.findViewById(R.id.tv_rate);
            ll_duration = view.findViewById(R.id.ll_duration);
            view.setFocusable(true);

        }

        /**
         * Renders one row from the Music name, its getTime duration and the selection state, then
         * overlays the stored played progress. Both selection branches set the background, text
         * colours and clock icon, because recycled holders keep whatever the previous row left.
         */
        public void bind(Music music, int position) {

            String fileName = music.getName();
            int duration = music.getTime();
            // replace removes every ".mp3" occurrence, not only a trailing one.
            String title = fileName.replace(".mp3", "");

            char[] char_title = title.toCharArray();

            item_youer_title.setText(title);
            item_youer_title.setTag(map);

            String tag = null;

            // With an empty or null subPath, tag stays null and string concatenation makes the
            // file name null.png.
            if (!TextUtils.isEmpty(subPath)) {
                tag = subPath.replace("/", "");
            }

            String dstPath = mContext.getFilesDir().getAbsolutePath() + "/" + tag + ".png";

            // Until the cover file exists, the shared icon from YouerListActivity.iconPath is
            // shown and handed with dstPath to CacheUtil.saveImamge; later binds load the local
            // file once it is there.
            if (new File(dstPath).exists()) {
                Glide.with((Context) mContext).load(new File(dstPath)).into(item_youer_image);
            } else {
                Glide.with((Context) mContext).load(YouerListActivity.iconPath).into(item_youer_image);
                CacheUtil.saveImamge(mContext, YouerListActivity.iconPath, dstPath);
            }

            // Selected row: yellow background, animated playing indicator, white text and the
            // light clock icon. No progress label is shown for it, because the played-time branch
            // below runs only for unselected rows.
            if (isItemChecked(position)) {
                rl_item_play_main.setBackgroundResource(R.drawable.bg_yellow);
                Glide.with(mContext).load(R.drawable.gif_playing).into(iv_playing);
                rl_playing.setVisibility(View.VISIBLE);

                item_youer_title.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_duration.setTextColor(mContext.getResources().getColor(R.color.white));
                iv_time.setBackgroundResource(R.drawable.icon_bsbs);

            } else {
                // Background resource 0 removes any highlight a recycled view still carries.
                rl_item_play_main.setBackgroundResource(0);
                rl_playing.setVisibility(View.GONE);
                item_youer_title.setTextColor(mContext.getResources().getColor(R.color.black));
                tv_duration.setTextColor(mContext.getResources().getColor(R.color.text_player_duration));
                iv_time.setBackgroundResource(R.drawable.icon_hsbs);
                tv_rate.setVisibility(View.GONE);

            }

            // Played time is looked up by file name and the music type key; this local map shadows
            // the field of the same name.
            PlayerTimeDBController dbController = new PlayerTimeDBController(mContext);
            HashMap<String, String> map = new HashMap<>();
            map.put("fileName", fileName);
            map.put("typeStr", "音乐");

            String PlayedTime = dbController.queryPlayedTime(map);
            Log.d("dz", "position:" + position + "PlayedTime:" + PlayedTime + "fileName:" + fileName);

            // Percent is played time times 100 divided by duration in integer math: 90 played of
            // 300 gives 30, shown through pass_rate. A result of 0 hides the label, and 100 or
            // more shows the finished text.
            if (!TextUtils.isEmpty(PlayedTime) && !isItemChecked(position)) {

                // A non-numeric stored value or a zero duration throws here and is only logged, so
                // tv_rate is left as it was.
                try {
                    int i = Integer.parseInt(PlayedTime) * 100 / duration;
                    if (i > 0 && i < 100) {
                        tv_rate.setText(mContext.getString(R.string.pass_rate, i));
                        tv_rate.setTextColor(mContext.getResources().getColor(R.color.text_player_duration));
                        tv_rate.setVisibility(View.VISIBLE);
                    } else if (i == 0) {
                        tv_rate.setVisibility(View.GONE);
                    } else if (i >= 100) {
                        tv_rate.setText("已播完");
                        tv_rate.setTextColor(mContext.getResources().getColor(R.color.text_player_duration));
                        tv_rate.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                tv_rate.setVisibility(View.GONE);
            }

            // INVISIBLE rather than GONE keeps the row layout unchanged when no duration is known.
            if (duration != 0) {
                String time = YouerMusicActivity.formatTime(duration);
                tv_duration.setText(time);
                ll_duration.setVisibility(View.VISIBLE);
            } else {
                ll_duration.setVisibility(View.INVISIBLE);

            }

        }

    }


    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layout = LayoutInflater.from(mContext).inflate(R.layout.youer_video_player_item, parent, false);

        return new MyViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {

        Log.d("dz", "onBindViewHolder=" + pos);
        // The click listener reads the current position when clicked. Each rebind replaces the
        // listener.
        boolean checked = isItemChecked(pos);

        // Selects the clicked row, saves the played time of the track being left, asks the service
        // to play the new position, then rebinds every row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {

                // NO_POSITION means the holder was removed or is waiting for layout, so the click
                // is dropped.
                int clickPosition = holder.getAdapterPosition();
                if (clickPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                Log.e("dz", "itemView onClick：" + ((Music) dataSet.get(clickPosition)).getName());
                setItemChecked(clickPosition, true);

                PlayerTimeDBController dbController = new PlayerTimeDBController(mContext);
                HashMap<String, String> map = new HashMap<>();
                // Name and current position are read from MusicService before the play broadcast
                // below is sent, so they still describe the outgoing track.
                map.put("fileName", MusicService.getInstance().getName());
                map.put("played_time", String.valueOf(MusicService.getInstance().getCurrent()));
                map.put("typeStr", "音乐");
                dbController.refreshPlayedTime(map);

                playMusicPosition(clickPosition);
                // Rebinding all rows moves the highlight off the old row and refreshes its
                // progress label from the value just saved.
                notifyDataSetChanged();

            }
        });


        // Gaining focus draws bg_border on rl_border and losing it clears the border; both steps
        // run only on Lollipop and later.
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

        // The cast requires every data set entry to be a Music object.
        MyViewHolder viewHolder = (MyViewHolder) holder;
        Music music = (Music) getDataSet().get(pos);
        viewHolder.bind(music, pos);

    }

    /**
     * 设置Gif图片显示和停止
     */
    private void setGif(GifImageView iv_playing, boolean b) {

        // Each call decodes a fresh GifDrawable from gif_playing and starts or stops that
        // instance; a decode IOException is only logged.
        if (iv_playing != null) {
            try {
                GifDrawable gifDrawable = new GifDrawable(mContext.getResources(), R.drawable.gif_playing);
                if (b) {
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
     * When is_zm_video is set, the Music item's URL is opened directly. Otherwise it is fetched with
     * the token header. view and id are only logged.
     */
    void getOnlineDownUrl(final View view, String token, String id, final int position) {

        Logger.getLogger().e("getOnlineDownUrl resId=" + id);

        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setMessage("正在加载视频...");
        dialog.setCanceledOnTouchOutside(false);

        // The URL comes from the Music at position in the data set, so position must be a valid
        // index.
        String url = ((Music) dataSet.get(position)).getUrl();

        // With the static is_zm_video flag set, the stored URL becomes the player path without any
        // request.
        if (YouerVideoPlayerActivity.is_zm_video) {

            Intent intent = new Intent(mContext, YouerVideoPlayerActivity.class);
            intent.putExtra("path", url);
            intent.putExtra("position", position);

            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            Log.i("zzj", "filePath: " + url);
            // GET with the token header and a 15000 ms connect timeout; the callbacks below are
            // the only continuation.
            OkHttpUtils
                    .get()//
                    .url(url)
                    .addHeader("token", token)
                    .build().connTimeOut(15000L)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.getLogger().e("getOnlineDownUrl onError=" + e);
                            // The cast requires mContext to be an Activity.
                            new WIFI_Listener((Activity) mContext).showYouerNoNetworkDialog();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Logger.getLogger().e("getOnlineDownUrl response=" + response);
                            try {
                                final JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");
                                // A 401 code asks the application to log in again and starts no
                                // player.
                                if (code == 401) {

                                    DemoApplication.getInstance().login();

                                    return;
                                }
                                String url = json.getJSONObject("data").getString("url");
                                // If decryption throws, the raw value from data.url is used as is.
                                try {

                                    url = CommonUtil.decryptUrl(url);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                final String finalUrl = url;


                                // The player is started from a new thread; an empty URL after
                                // decryption triggers login instead.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {


                                        if (TextUtils.isEmpty(finalUrl)) {
                                            DemoApplication.getInstance().login();
                                        } else {
                                            Intent intent = new Intent(mContext, YouerVideoPlayerActivity.class);

                                            // ImageVideoUtil.isEncryptedUrl decides whether the
                                            // path goes through getEncodeUrl or is passed
                                            // unchanged.
                                            if (ImageVideoUtil.isEncryptedUrl(finalUrl)) {
                                                intent.putExtra("path", ImageVideoUtil.getEncodeUrl(finalUrl));

                                            } else {
                                                intent.putExtra("path", finalUrl);

                                            }

                                            try {
                                                // The decoded form is only logged; the intent keeps
                                                // the path chosen above.
                                                String str = URLDecoder.decode(finalUrl, "utf-8");
                                                Log.i("zzj", "str: " + str);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                            intent.putExtra("position", position);

                                            try {
                                                mContext.startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }


                                    }
                                }).start();


                            } catch (JSONException e) {


                                // A malformed body, or a missing code or data.url, ends the
                                // request with only a log entry.
                                e.printStackTrace();
                            }

                        }
                    });

        }

    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    private String bookName;


    /**
     * Only the index travels in the broadcast, with PLAY_CURRENT_STATE as the button state. It
     * therefore names the right track only when the receiver's list is in the same order as this
     * adapter's data set.
     */
    public void playMusicPosition(int position) {
        Intent intent = new Intent();
        intent.setAction(MusicService.ACTION);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt(MusicService.BTN_STATE, MusicService.PLAY_CURRENT_STATE);
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    /**
     * Stores the duration on the Music at position so the next bind shows it. passPlayRate is an
     * integer percent, e.g. 50 of 200 gives 25; a zero duration gives the fixed 0% text instead of
     * dividing.
     */
    public void setDuration(int position, int mDuration, int mCurrentTime) {

        ((Music)dataSet.get(position)).setTime(mDuration);
        passPlayRate = mDuration != 0 ? mContext.getString(R.string.pass_rate, (mCurrentTime * 100 / mDuration)) : "已播0%";

    }


    /**
     * Callback shape for reporting a clicked row index.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
