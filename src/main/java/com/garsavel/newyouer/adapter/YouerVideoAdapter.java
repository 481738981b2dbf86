/*
 * Lists video entries, each a map of string fields, as rows, and keeps at most one checked row
 * that is drawn highlighted with a playing GIF. Each row also shows its duration and a watched
 * percentage taken from the play-time database. A click checks the row, calls the registered
 * onCallback, redraws all rows and then opens YouerVideoPlayerActivity. The path comes either
 * straight from the entry's filePath or from a token-authenticated HTTP call that returns a
 * possibly encrypted URL. setmOnCallback must run before any click, and updateDataSet must run
 * before getSelectedItem.
 */
package com.garsavel.newyouer.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.garsavel.newyouer.db.PlayerTimeDBController;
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

public class YouerVideoAdapter extends BaseAdapter<HashMap<String, String>> {

    /**
     * Milliseconds of the last row click, set after the click has been dispatched; 0 until the
     * first click.
     */
    private long clickTime = 0;
    private Context mContext;
    /**
     * Set only by updateDataSet and read only by getSelectedItem; rows are bound from the
     * inherited data set instead.
     */
    private List<String> mList;
    private HashMap<String, String> map;
    /**
     * Overwritten in bind for every unchecked row from the visibility of the full-screen unit
     * list, so a value from setIsfullscreen lasts only until the next unchecked row is bound.
     */
    private boolean isfullscreen = false;
    /**
     * Decides whether the GIF on the checked row runs or stands still; a change shows only when
     * that row is bound again.
     */
    private boolean isPlaying = false;
    /**
     * With its slashes removed this becomes the file name of the cached icon in the app's files
     * directory.
     */
    private String subPath;
    UIImageView1 collectImageView;
    private boolean mIsSelectable;
    /**
     * Null until setItemChecked or updateDataSet runs; setItemChecked clears it first, so it holds
     * at most one entry.
     */
    private SparseBooleanArray mSelectedPositions;
    private SparseArray<MyViewHolder> mViewHolderArray;
    /**
     * Called on every row click without a null check.
     */
    onCallback mOnCallback;

    private String bookName;

    public long getClickTime() {
        return clickTime;
    }

    public YouerVideoAdapter(Context context) {
        mContext = context;
        mViewHolderArray = new SparseArray<MyViewHolder>();
    }

    public void setIsfullscreen(boolean isfullscreen) {
        this.isfullscreen = isfullscreen;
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
        this.map = map ;
    }

    public interface ItemClickListener
    {
        public void onItemClick(int position);
    }

    /**
     * Stores the items and drops all checked positions; afterwards no row reads as checked.
     */
    public void updateDataSet(ArrayList<String> pressedPositions)
    {
        mList = pressedPositions;
        mSelectedPositions = new SparseBooleanArray();
    }

    /**
     * Needs updateDataSet to have run, since mList is otherwise null. Because at most one position
     * is checked, the result holds zero or one item, and a checked index beyond mList's size is
     * never reached.
     */
    public ArrayList<String> getSelectedItem()
    {
        ArrayList<String> pressedItems = new ArrayList<String>();
        for(int i=0;i<mList.size();i++)
        {
            if(isItemChecked(i)) {
                pressedItems.add(mList.get(i));
            }
        }
        return pressedItems;

    }


    /**
     * Clearing before the put keeps a single checked row: checking 3 after 1 leaves only 3.
     * Passing false leaves no row checked. Nothing is redrawn here.
     */
    public void setItemChecked(int position, boolean isChecked)
    {
        if (mSelectedPositions == null) {
            mSelectedPositions = new SparseBooleanArray();
        }
        mSelectedPositions.clear();
        mSelectedPositions.put(position, isChecked);
    }

    private boolean isItemChecked(int position)
    {
        if (mSelectedPositions != null)
        {
            // SparseBooleanArray returns false for a key that was never put, so unset positions
            // read as unchecked.
            return mSelectedPositions.get(position);
        }
        return false;
    }

    private boolean isSelectable()
    {
        return mIsSelectable;
    }

    private void setSelectable(boolean b) {
        mIsSelectable = b;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.youer_video_player_item, parent, false) ;
        MyViewHolder holder = new MyViewHolder(view) ;
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Log.d("dz", "onBindViewHolder="+position) ;
        // The listeners below capture this position. Each click calls notifyDataSetChanged, which
        // rebinds every row and refreshes the value.
        final int finalPosition = holder.getAdapterPosition();
        isItemChecked(finalPosition) ;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                Log.e("dz", "itemView onClick") ;
                // The row is checked before notifyDataSetChanged so that the rebind highlights
                // this row and clears the one checked before.
                setItemChecked(finalPosition, true); // update collections

                mOnCallback.onClick();
                View v1 = holder.itemView;
                TextView item_youer_title = (TextView) v1.findViewById(R.id.item_youer_title);
                // The entry comes from the tag that bind set on the title, so the click uses the
                // map last bound to this view.
                HashMap<String, String> map = (HashMap<String, String>) item_youer_title.getTag();
                String resId = map.get("ida2a2");

                getOnlineDownUrl(holder.itemView, DemoApplication.getInstance().mToken, resId, finalPosition);

                notifyDataSetChanged();
                clickTime = System.currentTimeMillis();

            }
        });
        // On focus the border gets bg_border, and on losing focus the background is cleared with
        // resource 0; both happen only from Lollipop on.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.itemView.findViewById(R.id.rl_border).setBackgroundResource(R.drawable.bg_border) ;
                    }
                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.itemView.findViewById(R.id.rl_border).setBackgroundResource(0) ;
                    }
                }
            }
        });


        ((MyViewHolder)holder).bind(getDataSet().get(finalPosition), finalPosition);
    }

    /**
     * Builds a new GifDrawable on each call and starts or stops it. If loading throws IOException
     * the view keeps its previous drawable, and a null view is ignored.
     */
    private void setGif(GifImageView item_youer_gif, boolean is) {
        if (item_youer_gif != null) {
            try {
                GifDrawable gifDrawable = new GifDrawable(mContext.getResources(), R.drawable.gif_playing);
                item_youer_gif.setImageDrawable(gifDrawable);
                if (is) {
                    gifDrawable.start();
                } else {
                    gifDrawable.stop();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    class MyViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout rl_item_play_main;
        ImageView item_youer_image ;
        TextView item_youer_title ;
        GifImageView iv_playing;
        RelativeLayout rl_playing;
        ImageView iv_time;
        TextView tv_duration;
        TextView tv_rate;
        LinearLayout ll_duration;

        public MyViewHolder(View view)
        {
            super(view);

            rl_item_play_main = (RelativeLayout) view.findViewById(R.id.rl_item_play_main);
            item_youer_title = (TextView) view.findViewById(R.id.item_youer_title) ;
            item_youer_image = (ImageView) view.findViewById(R.id.item_youer_image);
            iv_playing = (GifImageView) view.findViewById(R.id.iv_playing);
            rl_playing = (RelativeLayout) view.findViewById(R.id.rl_playing);
            iv_time = (ImageView) view.findViewById(R.id.iv_time);
            tv_duration = (TextView) view.findViewById(R.id.tv_duration);
            tv_rate = (TextView) view.findViewById(R.id.tv_rate);
            ll_duration = (LinearLayout) view.findViewById(R.id.ll_duration);

            // Rows take focus, so D-pad navigation reaches them and the focus listener in
            // onBindViewHolder fires.
            view.setFocusable(true);
        }

        /**
         * index must point at the same entry in the inherited data set, because the play-time
         * lookup and isItemChecked use it again.
         */
        public void bind(HashMap<String, String> map, int index)
        {
            String ida = map.get("ida2a2");
            final String fileName = map.get("fileName");
            final String typeStr = map.get("typeStr");
            final String subjectStr = map.get("subjectStr");
            final String ossUrl = map.get("ossUrl");
            final String gradeAnStr = map.get("gradeAnStr");
            final String duration = map.get("duration");
            final String str = YouerVideoPlayerActivity.removeExtStr(fileName);
            item_youer_title.setText(str) ;
            // The map in the tag is what the click listener reads to find the resource id.
            item_youer_title.setTag(map);

            // For example subPath "/math/" gives "math" and the icon file math.png. An empty or
            // null subPath leaves subName null, and string joining then writes the word null into
            // the file name.
            String subName = !TextUtils.isEmpty(subPath) ? subPath.replace("/", "") : null;

            String keyPath = mContext.getFilesDir().getAbsolutePath() + "/" + subName + ".png";
            // A cached icon is loaded from disk. Otherwise the shared remote icon is shown and
            // saved to keyPath, so later binds find the file.
            if (new File(keyPath).exists()) {
                Glide.with(mContext).load(new File(keyPath)).into(item_youer_image);
            } else {
                Glide.with(mContext).load(YouerListActivity.iconPath).into(item_youer_image);
                CacheUtil.saveImamge(mContext, YouerListActivity.iconPath, keyPath);
            }

            // The checked row gets the yellow background, the GIF in the isPlaying state and white
            // text and icon.
            if(isItemChecked(index))
            {
                rl_item_play_main.setBackgroundResource(R.drawable.bg_yellow);
                setGif(iv_playing, isPlaying);
                rl_playing.setVisibility(View.VISIBLE);
                item_youer_title.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_duration.setTextColor(mContext.getResources().getColor(R.color.white));
                iv_time.setBackgroundResource(R.drawable.icon_bsbs);
                Log.d("dz", "duration:"+duration) ;
            }
            else
            {
                rl_item_play_main.setBackgroundResource(0);
                rl_playing.setVisibility(View.GONE);
                // Full screen is judged from whether the full-screen unit list exists and is
                // visible, and it picks white text and the white icon instead of the dark ones.
                if (YouerVideoPlayerActivity.rl_unitlist_full != null && YouerVideoPlayerActivity.rl_unitlist_full.getVisibility() == View.VISIBLE) {
                    isfullscreen = true;
                } else {
                    isfullscreen = false;
                }
                item_youer_title.setTextColor(mContext.getResources().getColor(isfullscreen ? R.color.white : R.color.black));
                tv_duration.setTextColor(mContext.getResources().getColor(isfullscreen ? R.color.white : R.color.text_player_duration));
                iv_time.setBackgroundResource(!isfullscreen ? R.drawable.icon_hsbs : R.drawable.icon_bsbs);
            }

            PlayerTimeDBController playerTimeDBController = new PlayerTimeDBController(mContext);
            // The lookup key is the whole entry map, not only its id.
            String playedTime = playerTimeDBController.queryPlayedTime(getDataSet().get(index));
            Log.d("dz", "position:"+index+"PlayedTime:"+playedTime+"fileName:"+fileName);
            // No watched percentage is shown when nothing is recorded or when the row is the
            // checked one.
            if(TextUtils.isEmpty(playedTime) || isItemChecked(index)) {
                tv_rate.setVisibility(View.GONE);
            } else {
                try {
                    // Integer percentage with multiplication done first, e.g. playedTime 30 and
                    // duration 120 give 3000 / 120 = 25. Both values must use the same unit. A
                    // non-numeric or zero duration throws, and the catch hides tv_rate. A
                    // negative result matches no branch.
                    int rate = Integer.parseInt(playedTime) * 100 / Integer.parseInt(duration);
                    if(rate > 0 && rate < 100) {
                        tv_rate.setText(mContext.getString(R.string.pass_rate, rate));
                        tv_rate.setTextColor(mContext.getResources().getColor(isfullscreen ? R.color.white : R.color.text_player_duration));
                        tv_rate.setVisibility(View.VISIBLE);
                    } else if(rate == 0) {
                        tv_rate.setVisibility(View.GONE);
                    } else if (rate >= 100) {
                        tv_rate.setText("已播完");
                        tv_rate.setTextColor(mContext.getResources().getColor(isfullscreen ? R.color.white : R.color.text_player_duration));
                        tv_rate.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tv_rate.setVisibility(View.GONE);
                }
            }

            // The duration is parsed as an int and formatted by YouerMusicActivity.formatTime. A
            // value that cannot be parsed is logged and leaves ll_duration with the visibility it
            // already had.
            if(!TextUtils.isEmpty(duration)) {
                try {
                    tv_duration.setText(YouerMusicActivity.formatTime(Integer.parseInt(duration)));
                    ll_duration.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ll_duration.setVisibility(View.INVISIBLE);
            }

        }

    }

    /**
     * Two paths open the player. If YouerVideoPlayerActivity.is_zm_video is set, the entry's
     * filePath is used directly. Otherwise filePath is requested over HTTP and the URL in the
     * reply is used. view is not read here.
     */
    void getOnlineDownUrl(View view, String token, final String resId, final int position )
    {
        Logger.getLogger().e("getOnlineDownUrl resId="+resId) ;
        ProgressDialog mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("正在加载视频...");
        mProgressDialog.setCanceledOnTouchOutside(false);

        // Read from the inherited data set at the clicked position, so position must be within its
        // range.
        final String url = dataSet.get(position).get("filePath");


        if(YouerVideoPlayerActivity.is_zm_video) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mContext, YouerVideoPlayerActivity.class);
                    // URLs that ImageVideoUtil reports as encrypted are passed through
                    // getEncodeUrl before going into the intent.
                    if(ImageVideoUtil.isEncryptedUrl(url)) {
                        intent.putExtra("path", ImageVideoUtil.getEncodeUrl(url));
                    } else {
                        intent.putExtra("path", url);
                    }
                    intent.putExtra("position", position);
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {

            Log.i("zzj", "filePath: " + url);

            // A GET with the token sent as a header and a connect timeout of 15000 ms.
            OkHttpUtils
                    .get()
                    .url(url)
                    .addHeader("token", token)
                    .build()
                    .connTimeOut(15000l)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.getLogger().e("getOnlineDownUrl onError="+e) ;
                            // The context is cast to Activity, so this adapter must be built with
                            // an Activity for the error dialog to show.
                            new WIFI_Listener((Activity) mContext).showYouerNoNetworkDialog();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Logger.getLogger().e("getOnlineDownUrl response=" + response);
                            try {
                                JSONObject json = new JSONObject(response);
                                // A code of 401 starts a new login and no player is opened.
                                if(json.getInt("code") == 401) {
                                    DemoApplication.getInstance().login();
                                    return;
                                }
                                // A reply without data or url throws JSONException, which the
                                // outer catch logs, and nothing opens.
                                String dataUrl = json.getJSONObject("data").getString("url");
                                try {
                                    // If decryption fails the URL as received is kept.
                                    dataUrl = CommonUtil.decryptUrl(dataUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                final String str = dataUrl;

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty URL leads to a new login instead of the player.
                                        if (TextUtils.isEmpty(str)) {
                                            DemoApplication.getInstance().login();
                                        } else {
                                            Intent intent = new Intent(mContext, YouerVideoPlayerActivity.class);
                                            if(ImageVideoUtil.isEncryptedUrl(str)) {
                                                intent.putExtra("path", ImageVideoUtil.getEncodeUrl(str));
                                            } else {
                                                intent.putExtra("path", str);
                                            }
                                            try {
                                                // The decoded text is used only for logging; the
                                                // intent keeps the undecoded value.
                                                String decoded = URLDecoder.decode(str, "utf-8");
                                                Log.i("zzj", "str: " + decoded);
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

    /**
     * The value is stored as a string, so a null duration becomes the text null, which then fails
     * to parse in bind. An index outside the data set is caught and logged.
     */
    public void setDuration(int position, Long duration) {
        try {
            getDataSet().get(position).put("duration", String.valueOf(duration)) ;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setmOnCallback(onCallback onCallback) {
        mOnCallback = onCallback;
    }

    /**
     * Called on every row click before the player URL is fetched.
     */
    public interface onCallback {
        public void onClick();
    }
}
