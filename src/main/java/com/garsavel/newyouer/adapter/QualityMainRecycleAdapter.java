/*
 * Shows a grid of video or audio tiles built from a list of string maps, plus one extra trailing
 * tile that uses a fixed placeholder drawable, and launches one of several player screens when a
 * tile is tapped. The item count is size + 1, capped at SHOW_MAX_COUNT. Each thumbnail comes from
 * a PNG cached in the app's files directory, an image URL in the item map, or a server request for
 * sync videos that have no thumbUrl. The setters fill in shared state such as subPath, the flags
 * and the teacher fields, and the click handler copies that state into the Intent. They must be
 * called before the user taps a tile, because an empty subPath makes a tap start nothing.
 */
package com.garsavel.newyouer.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.activity.ExecellentActivity;
import com.garsavel.newyouer.video.Constant;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.QualityVideoPlayerActivity;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.SZJYPlayerActivity;
import com.garsavel.newyouer.video.TBSPPlayerActivity;
import com.garsavel.newyouer.video.WIFI_Listener;
import com.garsavel.newyouer.video.ZSDSPPlayerActivity;
import com.garsavel.newyouer.video.ZTSPPlayerActivity;
import com.garsavel.newyouer.video.util.ButtonClickUtils;
import com.garsavel.newyouer.video.util.CacheUtil;
import com.garsavel.newyouer.video.util.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class QualityMainRecycleAdapter extends RecyclerView.Adapter<QualityMainRecycleAdapter.ViewHolder> {
	private Context context;
	private List<HashMap<String, String>> areaCateItems;
	private String topic_filePath;
	private String subPath;
	private String cate;
	private String localImagePath;
	/**
	 * When true, thumbnails come from each item's "imageUrl" instead of "thumbUrl".
	 */
	private boolean isSpecalData = false;
	/**
	 * Selects TBSPPlayerActivity on tap, shows the "showName" field as the title, and allows a
	 * server request when an item has no thumbUrl.
	 */
	private boolean isSyncVideo =false;
	private String summary;
	private String title;
	private String teacherName;
	private String teacherTag;
	private String teacherPhotoUrl;
	private String teacherIntro;
	/**
	 * Upper bound on getItemCount, including the trailing placeholder tile.
	 */
	public int SHOW_MAX_COUNT =  Constant.MAIN_GRID_COUNT*2;

	public void setTopic_filePath(String topic_filePath) {
		this.topic_filePath = topic_filePath;
	}

	public void setSubPath(String subPath) {
		this.subPath = subPath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

	public void setTitle(String title){
		this.title = title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTeacherTag(String teacherTag) {
		this.teacherTag = teacherTag;
	}

	public void setTeacherPhotoUrl(String teacherPhotoUrl) {
		this.teacherPhotoUrl = teacherPhotoUrl;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	public void setTeacherIntro(String teacherIntro) {
		this.teacherIntro = teacherIntro;
	}
	private static final String TAG = "RecycleAdapter";

	public QualityMainRecycleAdapter(Context context, List<HashMap<String,String>> areaCateItems, String cate) {
		super();
		this.context = context;
		this.areaCateItems = areaCateItems;
		this.cate = cate;
	}

	public void setSpecalData(boolean isSpecalData){
		this.isSpecalData = isSpecalData;
	}

	public void setSyncVideo(boolean isSyncVideo){
		this.isSyncVideo = isSyncVideo;
	}
	/**
	 * Forwarded unchanged to the player as the "videoCount" extra.
	 */
	int videoCount ;
	public void setVideoCount(int videoCount){
		this.videoCount = videoCount;
	}

	/**
	 * Stores twice the argument, so passing 4 caps the grid at 8 tiles, one of them the
	 * placeholder.
	 */
	public void setSHOW_MAX_COUNT(int SHOW_MAX_COUNT){
		this.SHOW_MAX_COUNT = SHOW_MAX_COUNT * 2;
	}
	/**
	 * The click listener is attached once per holder and reads getAdapterPosition when the tap
	 * happens, so it always sees the holder's current position.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
		.inflate(R.layout.quality_main_video_item, parent, false);
		final ViewHolder holder = new ViewHolder(view);
		holder.cateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing unless ButtonClickUtils.isFastClick returns true for this tap.
				if (ButtonClickUtils.isFastClick()){
					int position = holder.getAdapterPosition();
					Intent intent = new Intent();
					intent.setClass(context, QualityVideoPlayerActivity.class);
					// Choice of player: sync videos go to TBSPPlayerActivity. Otherwise a subPath
					// containing the first keyword goes to ZSDSPPlayerActivity, one containing
					// either of the next two goes to ZTSPPlayerActivity, and any other goes to
					// SZJYPlayerActivity. The QualityVideoPlayerActivity set just before is always
					// replaced.
					if(isSyncVideo){
						intent.setClass(context, TBSPPlayerActivity.class);
					}else{
						if(!TextUtils.isEmpty(subPath) && subPath.contains("知识点视频")){
							intent.setClass(context, ZSDSPPlayerActivity.class);
						}else if(!TextUtils.isEmpty(subPath) && (subPath.contains("专题")||subPath.contains("自然拼读"))){
							intent.setClass(context, ZTSPPlayerActivity.class);
						}else{
							intent.setClass(context, SZJYPlayerActivity.class);
						}
					}
					// The whole list is serialized, not only the tapped item, so the player
					// receives every entry.
					String jsonData = JSONArray.parseArray(JSON.toJSONString(areaCateItems)).toString();
					intent.putExtra("jsonData", jsonData);

					// Returns without starting any activity, although the Intent has already been
					// built.
					if (TextUtils.isEmpty(subPath)||areaCateItems==null||areaCateItems.size() == 0){
						return;
					}
					// With 3 items the placeholder sits at position 3, so it fails this test and
					// the player gets no fileName or url.
					if (position < areaCateItems.size()){
						HashMap<String, String> cateItem = areaCateItems.get(position);
						String videoUrl = cateItem.get("filePath");
						Log.e(TAG, "onClick: videoUrl:" + videoUrl );
						intent.putExtra("fileName", cateItem.get("fileName"));
						intent.putExtra("url", cateItem.get("filePath"));
					}
					intent.putExtra("topic_filePath", topic_filePath);
					intent.putExtra("subPath", subPath);
					intent.putExtra("isSpecalData", isSpecalData);
					intent.putExtra("isSyncVideo", isSyncVideo);
					// The placeholder slot (position 3 for 3 items with a cap of 8) sends no
					// "position" extra, so the player can tell it apart from a real item.
					if (position !=Math.min(areaCateItems.size()+1,SHOW_MAX_COUNT)-1)
						intent.putExtra("position", position);
					// Replaces any value given to setLocalImagePath with a path in the files
					// directory named after subPath.
					localImagePath = context.getFilesDir().getAbsolutePath()+"/"+ ImageVideoUtil.getSimpleFileName(subPath) + ".png";
					intent.putExtra("localImagePath", localImagePath);
					intent.putExtra("StartArgs", subPath);
					intent.putExtra("summary", summary);
					intent.putExtra("title", title);
					intent.putExtra("videoCount", videoCount);
					intent.putExtra("teacherName", teacherName);
					intent.putExtra("teacherIntro", teacherIntro);
					intent.putExtra("teacherTag", teacherTag);
					intent.putExtra("teacherPhotoUrl", teacherPhotoUrl);
					// If no activity matches, the stack trace is printed and the tap does nothing
					// further.
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
		return holder;
	}


	/**
	 * Opens the same player that a tap would choose, for the list as a whole. It sends no
	 * fileName, url, position or topic_filePath, and it sends nothing when subPath is empty.
	 */
	public void onPlayBtnClick() {
		Intent intent = new Intent();
		intent.setClass(context, QualityVideoPlayerActivity.class);
		if(isSyncVideo){
			intent.setClass(context, TBSPPlayerActivity.class);
		}else{
			if(!TextUtils.isEmpty(subPath) && subPath.contains("知识点视频")){
				intent.setClass(context, ZSDSPPlayerActivity.class);
			}else if(!TextUtils.isEmpty(subPath) && (subPath.contains("专题")||subPath.contains("自然拼读"))){
				intent.setClass(context, ZTSPPlayerActivity.class);
			}else{
				intent.setClass(context, SZJYPlayerActivity.class);
			}
		}
		JSONArray array = JSONArray.parseArray(JSON.toJSONString(areaCateItems));
		try {
			intent.putExtra("jsonData", array.toString());
		}catch (Exception e){
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(subPath)){
			return;
		}
		intent.putExtra("subPath", subPath);
		intent.putExtra("isSpecalData", isSpecalData);
		intent.putExtra("isSyncVideo", isSyncVideo);
		localImagePath = context.getFilesDir().getAbsolutePath()+"/"+ ImageVideoUtil.getSimpleFileName(subPath) + ".png";
		intent.putExtra("localImagePath", localImagePath);
		intent.putExtra("StartArgs", subPath);
		intent.putExtra("summary", summary);
		intent.putExtra("title", title);
		intent.putExtra("videoCount", videoCount);
		intent.putExtra("teacherName", teacherName);
		intent.putExtra("teacherIntro", teacherIntro);
		intent.putExtra("teacherTag", teacherTag);
		intent.putExtra("teacherPhotoUrl", teacherPhotoUrl);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds every tile except the placeholder slot in the same way. The placeholder gets the fixed
	 * drawable, with its duration badge and grey overlay hidden.
	 */
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// 绑定数据到item中的ImageView和TextView上。
		if (areaCateItems != null&&areaCateItems.size()!=0){
			// The first item is a fallback for the placeholder slot, whose position can be one
			// past the end of the list. In that case get throws and the exception is printed.
			HashMap<String, String> cateItem =  areaCateItems.get(0);
			try {
				cateItem = areaCateItems.get(position);
			}catch (Exception e){
				e.printStackTrace();
			}
			// The cache file name strips '/' and '|' from subPath and appends the position, so
			// subPath "a/b" at position 2 gives "ab_2.png". An empty subPath gives the prefix
			// "null".
			String subPathTemp = !TextUtils.isEmpty(subPath)?subPath.replace("/", "").replace("|", ""):null;
			final String imageFilename =  context.getFilesDir().getAbsolutePath() + "/"+subPathTemp +"_"+ position + ".png";
			// Same formula as getItemCount minus one. With a cap of 8, a list of 3 puts the
			// placeholder at 3, and a list of 10 puts it at 7, covering a real item.
			if (position==Math.min(areaCateItems.size()+1,SHOW_MAX_COUNT)-1){
				holder.item_youer_image.setBackgroundResource(0);
				Glide.with(context).load(R.drawable.sz_img_gdsp).into(holder.item_youer_image);
				// With a cap of 8, this matches only when the placeholder is at position 4,
				// meaning the list has exactly 4 items.
				if (position==SHOW_MAX_COUNT/2){
					holder.item_youer_title.setLines(0);
				}
				holder.ll_duration.setVisibility(View.GONE);
				holder.iv_grey.setVisibility(View.GONE);
			}else {
				// Items whose fileName contains ".mp3" always get the audio drawable and never
				// touch the cache.
				if (cateItem.get("fileName")!=null&&cateItem.get("fileName").contains(".mp3")){
					ImageVideoUtil.showLocalRoundImage(context, R.drawable.sz_audio_default, holder.item_youer_image);
				}else {
					// Uses only the cached PNG when it exists and WIFI_Listener.network returns
					// false.
					if (new File(imageFilename).exists()&&!WIFI_Listener.network(context)) {
						ImageVideoUtil.showLocalRoundImage(context, imageFilename, holder.item_youer_image);
						ExecellentActivity.showLoading(false);
					} else {
						// If a cached PNG exists it is shown first. The online image below is then
						// loaded only when no cached file was shown, but the cache is rewritten
						// from the URL every time.
						boolean hasLocalImage = false;
						if (new File(imageFilename).exists()) {
							ImageVideoUtil.showLocalRoundImage(context, imageFilename, holder.item_youer_image);
							ExecellentActivity.showLoading(false);
							hasLocalImage = true;
						}
						if (isSpecalData) {
							if (!hasLocalImage) {
								ImageVideoUtil.showOnlineRoundImage(context, cateItem.get("imageUrl"), holder.item_youer_image);
							}
							CacheUtil.saveImamge(context, cateItem.get("imageUrl"), imageFilename);
						} else {
							String thumbUrl = cateItem.get("thumbUrl");
							if(position==0){
								Log.d("dz", "thumbUrl: "+ thumbUrl);
							}
							// An empty thumbUrl or the literal text "null" means there is no
							// thumbnail. A worker thread then fetches one from the server, and
							// only for sync videos. Other items get no image here.
							if (TextUtils.isEmpty(thumbUrl)||"null".equals(thumbUrl)){
								HashMap<String, String> finalCateItem = cateItem;
								new Thread(new Runnable() {
									@Override
									public void run() {
										Log.d("dz", "videourl: "+ finalCateItem.get("filePath"));
										String videoUrl = finalCateItem.get("filePath");
										if (isSyncVideo) {
											loadSyncVideoFirst(finalCateItem,holder.item_youer_image,imageFilename);
										}
									}
								}).start();
							}else {
								if (!hasLocalImage) {
									ImageVideoUtil.showOnlineRoundImage(context, cateItem.get("thumbUrl"), holder.item_youer_image);
								}
								CacheUtil.saveImamge(context, cateItem.get("thumbUrl"), imageFilename);
								ExecellentActivity.showLoading(false);
							}
						}
					}
				}
				// Title exceptions are only printed, so a failure leaves the recycled holder's
				// previous text in place.
				try {
					if (isSyncVideo) {
						String name = cateItem.get("showName");
						holder.item_youer_title.setText(name);
					}else
						holder.item_youer_title.setText(ImageVideoUtil.getSimpleFileName(cateItem.get("fileName")));
				}catch (Exception e){
					e.printStackTrace();
				}

				// A duration that is missing, "null" or not a number stays 0, which hides the
				// badge. Otherwise the value plus 500 is formatted by ImageVideoUtil.formatTime.
				int duration = 0;
				try {
					if (!TextUtils.isEmpty(cateItem.get("duration"))&&!"null".equals(cateItem.get("duration")))
						duration = Integer.parseInt(cateItem.get("duration"));
				}catch (Exception e){
					e.printStackTrace();
				}
				// The badge is updated only before the placeholder slot. The placeholder branch
				// hides it instead.
				if (position < Math.min(areaCateItems.size()+1,SHOW_MAX_COUNT)-1) {
					holder.tv_duration.setText(ImageVideoUtil.formatTime(duration + 500));
					holder.ll_duration.setVisibility(duration>0?View.VISIBLE:View.GONE);
				}
			}

			// 监听焦点变化
			holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// The border swap runs only on API 21 and above. Older versions keep the
						// layout's default border.
						if (Build.VERSION.SDK_INT >= 21) {
							holder.itemView.findViewById(R.id.rl_border)
									.setBackgroundResource(R.drawable.bg_border);
						}
					} else {
						if (Build.VERSION.SDK_INT >= 21) {
							holder.itemView.findViewById(R.id.rl_border)
									.setBackgroundResource(R.drawable.bg_border_normal);
						}
					}
				}
			});
		}

	}

	/**
	 * Asks the platform server for the item's online resource, identified by its "ida2a2" field,
	 * and shows the returned thumbUrl in iv. It is called from a worker thread in
	 * onBindViewHolder. The context must be an Activity, because the response handler casts it.
	 */
	public void loadSyncVideoFirst(HashMap<String, String> finalCateItem,ImageView iv,String imageFilename) {

		String url = Constant.PLATFORM_URL_HEADER+"/api/jxwdownload/url?resSource=filelist2";
		String ida2a2 = finalCateItem.get("ida2a2");
		Log.d("dz", "video url:"+ url +" "+ "ida2a2:"+ida2a2);
		// Sends the application's current token as a header and uses a 15000 ms connect timeout.
		// On error, the loading indicator is hidden and nothing else happens.
		OkHttpUtils
			.get()
			.url(url)
			.addHeader("token",DemoApplication.getInstance().mToken)
			.addParams("resId", ida2a2)
			.addParams("useFor", "AndroidOnline,NeedThumbUrl")
			.build()
			.connTimeOut(15000L)
			//同步视频在线URL获取
			.execute(new StringCallback()
			{
				@Override
				public void onError(Call call, Exception e, int id)
				{
					Logger.getLogger().d("getOnlineDownUrl onError=" + e);
					ExecellentActivity.showLoading(false);
				}
			
				@Override
				public void onResponse(String response, int id)
				{
					Logger.getLogger().d("getOnlineDownUrl response=" + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						// Code 401 triggers a new login and returns without hiding the loading
						// indicator or showing an image.
						if (code == 401) {
							DemoApplication.getInstance().login();
							return;
						}
						// If "data" or its "url" is missing, a JSONException is printed and the
						// loading indicator stays visible.
						JSONObject data = jsonObject.getJSONObject("data");
						String onlineVideoUrl = data.getString("url");
						String thumbUrl = data.optString("thumbUrl");

						//页面未销毁时显示缩略图
						if (!CacheUtil.isDestroy((Activity) context)) {
							// Follows the same offline rule as onBindViewHolder. Otherwise a
							// non-empty thumbUrl is shown and saved to the same cache file for the
							// next bind.
							if (new File(imageFilename).exists() && !WIFI_Listener.network(context)) {
								ImageVideoUtil.showLocalRoundImage(context, imageFilename, iv);
							} else {
								if (!TextUtils.isEmpty(thumbUrl)) {
									ImageVideoUtil.showOnlineRoundImage(context, thumbUrl, iv);
									CacheUtil.saveImamge(context, thumbUrl, imageFilename);
								}
							}
						}
						ExecellentActivity.showLoading(false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	
	}


	/**
	 * One tile beyond the list, capped: 3 items with a cap of 8 give 4, and 10 items give 8. A
	 * null list gives 0.
	 */
	@Override
	public int getItemCount() {
		if(areaCateItems != null) {
			int min = Math.min(areaCateItems.size() + 1,SHOW_MAX_COUNT);
			return min;
		}
		return 0;
	}

	/**
	 * Looks up the item views once per inflated layout so that binding does not search the view
	 * tree again.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView item_youer_image;
		TextView item_youer_title;
		View cateView;
		TextView tv_duration;
		LinearLayout ll_duration;
		ImageView iv_grey;

		public ViewHolder(View cateView) {
			super(cateView);
			this.cateView = cateView;
			item_youer_image = (ImageView) cateView.findViewById(R.id.item_youer_image);
			item_youer_title = (TextView) cateView.findViewById(R.id.item_youer_title);
			tv_duration = cateView.findViewById(R.id.tv_duration);
			ll_duration = cateView.findViewById(R.id.ll_duration);
			iv_grey = cateView.findViewById(R.id.iv_grey);
		}
	}
	public List<HashMap<String, String>> getAreaCateItems() {
		return areaCateItems;
	}
	
	/**
	 * Only swaps the reference. The caller must notify the adapter for the grid to change.
	 */
	public void setAreaCateItems(List<HashMap<String, String>> areaCateItems) {
		this.areaCateItems = areaCateItems;
	}
	
}
