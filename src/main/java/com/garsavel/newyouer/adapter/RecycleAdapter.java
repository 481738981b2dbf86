/*
 * Shows a grid of video tiles, one per SpecialDir entry, and starts YouerVideoPlayerActivity for
 * the tapped entry. Every tile shares one thumbnail, cached as a PNG named after subPath in the
 * app's files directory and loaded from YouerListActivity.iconPath when that cache file is
 * missing.
 */
package com.garsavel.newyouer.adapter;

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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.garsavel.newyouer.activity.YouerListActivity;
import com.garsavel.newyouer.entity.SpecialDir;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.YouerVideoPlayerActivity;
import com.garsavel.newyouer.video.util.ButtonClickUtils;
import com.garsavel.newyouer.video.util.CacheUtil;

import java.io.File;
import java.util.List;

public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {
	private Context context;
	private List<SpecialDir> areaCateItems;
	private String topic_filePath;
	private String subPath;
	private String cate;

	public void setTopic_filePath(String topic_filePath) {
		this.topic_filePath = topic_filePath;
	}

	public void setSubPath(String subPath) {
		this.subPath = subPath;
	}

	private static final String TAG = "RecycleAdapter";

	public RecycleAdapter(Context context, List<SpecialDir> areaCateItems, String cate) {
		super();
		this.context = context;
		this.areaCateItems = areaCateItems;
		this.cate = cate;

	}

	/**
	 * The click listener reads the adapter position when the tap happens, after
	 * ButtonClickUtils.isFastClick returns true.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
		.inflate(R.layout.youer_video_item, parent, false);
		final ViewHolder holder = new ViewHolder(view);
		holder.cateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ButtonClickUtils.isFastClick()){
					int position = holder.getAdapterPosition();
					// NO_POSITION occurs when the holder is no longer bound to an item, for
					// example during removal. In that case the tap is ignored.
					if (position == RecyclerView.NO_POSITION) {
						return;
					}
					SpecialDir cateItem = areaCateItems.get(position);
					String videoUrl = cateItem.getVideoUrl();
					Log.e(TAG, "onClick: videoUrl:" + videoUrl );
					Intent intent = new Intent();
					intent.setClass(context, YouerVideoPlayerActivity.class);
					// The player gets the whole list as JSON plus the tapped index, so it can move
					// to other entries. A missing activity only prints a stack trace.
					String jsonData = JSONArray.parseArray(JSON.toJSONString(areaCateItems)).toString();
					intent.putExtra("jsonData", jsonData);
					intent.putExtra("fileName", cateItem.getFilename());
					intent.putExtra("url", cateItem.getVideoUrl());
					intent.putExtra("topic_filePath", topic_filePath);
					intent.putExtra("subPath", subPath);
					intent.putExtra("position", position);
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
	 * Every tile uses the same image file and differs only in its title.
	 */
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// 绑定数据到item中的ImageView和TextView上。
		SpecialDir cateItem = areaCateItems.get(position);

		// Only '/' is stripped, so subPath "a/b" gives "ab.png". An empty subPath gives the name
		// "null.png".
		String subPathTemp = !TextUtils.isEmpty(subPath)?subPath.replace("/", ""):null;
		String imageFilename = context.getFilesDir().getAbsolutePath() + "/"+subPathTemp + ".png";
		if (new File(imageFilename).exists()) {
			Glide.with(context).load(new File(imageFilename)).into(holder.item_youer_image);
		} else {
			String iconPath = YouerListActivity.iconPath;
			Glide.with(context).load(iconPath).into(holder.item_youer_image);
			// Saves the shared icon to the cache file so that later binds load it from disk.
			CacheUtil.saveImamge(context, iconPath, imageFilename);
		}

		// Removes ".mp4" wherever it occurs in the file name. A null file name would throw here.
		holder.item_youer_title.setText(cateItem.getFilename().replace(".mp4",""));
		// 监听焦点变化
		holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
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


	/**
	 * The list must not be null, and there is no extra placeholder tile.
	 */
	@Override
	public int getItemCount() {
		return areaCateItems.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView item_youer_image;
		TextView item_youer_title;
		View cateView;

		public ViewHolder(View cateView) {
			super(cateView);
			this.cateView = cateView;
			item_youer_image = (ImageView) cateView.findViewById(R.id.item_youer_image);
			item_youer_title = (TextView) cateView.findViewById(R.id.item_youer_title);
		}
	}
	public List<SpecialDir> getAreaCateItems() {
		return areaCateItems;
	}
	
	/**
	 * Does not notify the adapter. The caller must do that for the grid to refresh.
	 */
	public void setAreaCateItems(List<SpecialDir> areaCateItems) {
		this.areaCateItems = areaCateItems;
	}
	
}
