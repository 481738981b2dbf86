/*
 * A RecyclerView adapter that shows video entries from a list of string maps and opens a player
 * screen when an entry is clicked. onBindViewHolder fills each row with a title, a cover image,
 * optional subject and grade badges and a lesson count. It also writes "localImagePath" back into
 * the row's map, which the click listener from onCreateViewHolder later reads. Every list lookup
 * adds beginIndex, and getItemCount subtracts it, so the setters should be called before the list
 * is shown.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.activity.ExecellentActivity;
import com.garsavel.newyouer.video.Constant;
import com.garsavel.newyouer.video.QualityVideoPlayerActivity;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.SZJYPlayerActivity;
import com.garsavel.newyouer.video.TBSPPlayerActivity;
import com.garsavel.newyouer.video.WIFI_Listener;
import com.garsavel.newyouer.video.ZSDSPPlayerActivity;
import com.garsavel.newyouer.video.ZTSPPlayerActivity;
import com.garsavel.newyouer.video.util.ButtonClickUtils;
import com.garsavel.newyouer.video.util.CacheUtil;
import com.garsavel.newyouer.video.view.StrokeTextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class QualityExtraRecycleAdapter extends RecyclerView.Adapter<QualityExtraRecycleAdapter.ViewHolder>{
	private static final String TAG = "RecycleAdapter";
	/**
	 * Each map holds one video's string fields, and binding adds a "localImagePath" key to it, so
	 * the caller's maps are changed in place.
	 */
	private List<HashMap<String, String>> areaCateItems;
	private String cate;
	private Context context;
	private String topic_filePath;
	/**
	 * Used twice: to pick the player activity on click, and, with "/" removed, as a prefix of the
	 * cached cover file name.
	 */
	private String subPath;
	private boolean isSpecalData = false;
	private boolean isSyncVideo = false;
	private boolean isWordVideo = false;
	private boolean smallSize = false;  //小尺寸的视频单元格,在列表中适用。

	/**
	 * Rows before this index are skipped; with beginIndex 2 and five maps, three rows are shown
	 * and position 0 reads list index 2.
	 */
	private int beginIndex = 0;

	public void setTopic_filePath(String topic_filePath) {
		this.topic_filePath = topic_filePath;
	}

	public QualityExtraRecycleAdapter(Context context, List<HashMap<String, String>> areaCateItems, String cate) {
		this.context = context;
		this.areaCateItems = areaCateItems;
		this.cate = cate;
	}

	public void setSyncVideo(boolean syncVideo) {
		isSyncVideo = syncVideo;
	}

	public void setWordVideo(boolean wordVideo) {
		isWordVideo = wordVideo;
	}

	public void setSmallSize(boolean smallSize) {
		this.smallSize = smallSize;
	}

	public void setBeginIndex(int beginIndex) {
		this.beginIndex = beginIndex;
	}

	public void setSpecalData(boolean specalData) {
		isSpecalData = specalData;
	}

	public void setSubPath(String subPath) {
		this.subPath = subPath;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		View cateView;
		RelativeLayout rl_main;
		RelativeLayout rl_border;
		ImageView iv_image;
		TextView tv_title;
		TextView tv_lession_count;
		TextView tv_lession_summary;
		StrokeTextView tv_subject_0;
		StrokeTextView tv_grade_0;
		public ViewHolder(View view) {
			super(view);
			cateView = view;
			rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
			rl_border = (RelativeLayout) view.findViewById(R.id.rl_border);
			iv_image = (ImageView) view.findViewById(R.id.iv_image);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_lession_count = (TextView) view.findViewById(R.id.tv_lession_count);
			tv_lession_summary = (TextView) view.findViewById(R.id.tv_lession_summary);
			tv_subject_0 = (StrokeTextView) view.findViewById(R.id.tv_subject_0);
			tv_grade_0= (StrokeTextView) view.findViewById(R.id.tv_grade_0);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.quality_extra_item, parent, false);
		final ViewHolder holder = new ViewHolder(view);
		// The listener is attached once per holder and reads getAdapterPosition at click time, so
		// a recycled holder opens the row it currently shows.
		holder.cateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The body runs only when ButtonClickUtils.isFastClick() returns true.
				if(ButtonClickUtils.isFastClick()){
					int position = holder.getAdapterPosition();
					HashMap<String, String> map = areaCateItems.get(position + beginIndex);
					String videoUrl = map.get("filePath");
					Log.e(TAG, "onClick: videoUrl:" + videoUrl);
					Intent intent = new Intent();
					// Every branch below calls setClass again, so this first class is always
					// replaced.
					intent.setClass(context, QualityVideoPlayerActivity.class);
					// Checks run in order: sync mode first, then subPath containing 知识点视频, then 专题
					// or 自然拼读, and any other subPath, or an empty one, falls through to
					// SZJYPlayerActivity.
					if(isSyncVideo){
						intent.setClass(context, TBSPPlayerActivity.class);
					}else{
						if(!TextUtils.isEmpty(subPath) && subPath.contains("知识点视频")){
							intent.setClass(context, ZSDSPPlayerActivity.class);
						}else if(!TextUtils.isEmpty(subPath) && (subPath.contains("专题") || subPath.contains("自然拼读"))){
							intent.setClass(context, ZTSPPlayerActivity.class);
						}else{
							intent.setClass(context, SZJYPlayerActivity.class);
						}
					}

					intent.putExtra("fileName", map.get("fileName"));
					intent.putExtra("subPath", map.get("filePath"));
					intent.putExtra("isSpecalData",isSpecalData);
					intent.putExtra("isSyncVideo",isSyncVideo);
					// This value exists only after the row has been bound, because
					// onBindViewHolder puts it into the map.
					intent.putExtra("localImagePath", map.get("localImagePath"));
					intent.putExtra("StartArgs",map.get("filePath"));
					intent.putExtra("title",map.get("fileName"));
					intent.putExtra("summary",map.get("summary"));
					// jsonData is added before the parse, so it survives; a missing or non-numeric
					// videoCount makes parseInt throw, and the intent is then sent without
					// videoCount.
					try {
						intent.putExtra("jsonData",map.get("jsonData"));
						intent.putExtra("videoCount",Integer.parseInt(map.get("videoCount")));
					}catch (Exception e){
						e.printStackTrace();
					}
					Log.d("dz","videoCount:"+map.get("videoCount"));
					intent.putExtra("teacherName",map.get("teacherName"));
					intent.putExtra("teacherIntro",map.get("teacherIntro"));
					intent.putExtra("teacherTag",map.get("teacherTag"));
					intent.putExtra("teacherPhotoUrl",map.get("teacherPhotoUrl"));
					// If no activity matches, the error is printed and the click does nothing.
					try {
						context.startActivity(intent);
					}catch (ActivityNotFoundException e){
						e.printStackTrace();
					}
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int item) {
		int position = item;
		// The adapter position is shifted by beginIndex to reach the backing list.
		final HashMap<String, String> map = areaCateItems.get(position + beginIndex);
		String cateName = "";
		if(!TextUtils.isEmpty(subPath)){
			cateName = subPath.replace("/", "");
			cateName = cateName.replace("|", "");
		}
		int leftMargin = 0;
		// In small mode the item width is forced to the y780 dimension; otherwise the layout's own
		// width is kept.
		if(smallSize){
			ViewGroup.LayoutParams layoutParams = holder.rl_main.getLayoutParams();
			layoutParams.width = (int)context.getResources().getDimension(R.dimen.y780);
			holder.rl_main.setLayoutParams(layoutParams);
		}
		RelativeLayout.LayoutParams rd_params = (RelativeLayout.LayoutParams)holder.rl_border.getLayoutParams();
		int rightMargin = 0;
		// Odd adapter positions get a y20 left margin and even positions a y20 right margin, and
		// every row gets an x40 bottom margin; parity follows the adapter position, not the list
		// index, so beginIndex does not shift it.
		if(position % 2 == 1){
			leftMargin = (int)context.getResources().getDimension(R.dimen.y20);
			rightMargin = 0;
		}else{
			leftMargin = 0;
			rightMargin = (int)context.getResources().getDimension(R.dimen.y20);
		}
		rd_params.setMargins(leftMargin,0,rightMargin, (int)context.getResources().getDimension(R.dimen.x40));
		holder.rl_border.setLayoutParams(rd_params);


		String absPath = "";
		String localImageName = "";
		// Only "/" is stripped here, so for subPath "a/b/" and fileName "x" the file is filesDir +
		// "/ab" + "x.png".
		if(!TextUtils.isEmpty(subPath)){
			absPath = subPath.replace("/", "");
		}
		localImageName = map.get("fileName")+".png";
		String imageFilename =  context.getFilesDir().getAbsolutePath()+"/"+absPath+localImageName;
		Log.d("dz","subPath:"+subPath+" imageFilename:"+imageFilename);
		File file = new File(imageFilename);
		//设置视频的图片
		if(file.exists() && !WIFI_Listener.network(context)){
			ImageVideoUtil.showLocalRoundImage(context, imageFilename, holder.iv_image);
		}else{
			Log.d("dz","videourl: "+map.get("filePath"));
			if("日常安全".equals(map.get("fileName"))){
				ImageVideoUtil.showLocalRoundImage(context,R.drawable.sz_rcaq, holder.iv_image);
			}else{
				ImageVideoUtil.showOnlineRoundImage(context, map.get("imageUrl"), holder.iv_image);
			}
			CacheUtil.saveImamge(context, map.get("imageUrl"), imageFilename);
		}
		// The click handler passes this path on as the "localImagePath" extra.
		map.put("localImagePath", imageFilename);
		String title = map.get("fileName");
		// A map without "fileName" makes this call throw a NullPointerException, since the title
		// is never null-checked.
		title = title.replace(".mp4","");
		holder.tv_title.setText(title.replace("（古诗）","古诗"));

		// Badges appear only in sync or word mode. Word mode keeps the border_yy color, while sync
		// mode colors by subject. The stage prefix defaults to 小学 and the first match of 初中 or 高中
		// in the title wins. For example, subject 数学, grade 七年级 and a title containing 初中 and 上册
		// give 初中数学 and 七年级上册.
		if(isSyncVideo || isWordVideo){
			String subject = map.get("subjectStr");
			String grade = map.get("gradeAnStr");
			int measureColor = context.getResources().getColor(R.color.border_yy);
			if(isSyncVideo){
				measureColor = ExecellentActivity.getBorderColorBySubject(context,subject);
			}
			String grade_zh="小学";
			if(!TextUtils.isEmpty(title) && title.contains("初中")){
				grade_zh = "初中";
			}else if(!TextUtils.isEmpty(title) && title.contains("高中")){
				grade_zh = "高中";
			}
			String gradeStr = grade_zh+subject;
			holder.tv_subject_0.setColor(measureColor);
			holder.tv_subject_0.setText(gradeStr);
			if(title.contains("上册")){
				grade = grade+"上册";
			}else if(title.contains("下册")){
				grade = grade+"下册";
			}
			holder.tv_grade_0.setText(grade);
			holder.tv_grade_0.setColor(measureColor);
			holder.tv_grade_0.setVisibility(View.VISIBLE);
			holder.tv_subject_0.setVisibility(View.VISIBLE);
		}else{
			holder.tv_grade_0.setVisibility(View.GONE);
			holder.tv_subject_0.setVisibility(View.GONE);
		}
		// An empty value or the literal text "null" hides the count with INVISIBLE, which keeps
		// its space; otherwise the count is followed by Constant.LESSON_COUNT.
		if(TextUtils.isEmpty(map.get("videoCount")) || "null".equals(map.get("videoCount"))){
			holder.tv_lession_count.setVisibility(View.INVISIBLE);
		}else{
			holder.tv_lession_count.setText(map.get("videoCount")+ Constant.LESSON_COUNT);
			holder.tv_lession_count.setVisibility(View.VISIBLE);
		}
		holder.tv_lession_summary.setText(ImageVideoUtil.getIntroString(context,map.get("summary")));
		// A new listener replaces the old one on every bind. It swaps the border background on
		// focus change, and on SDK levels below 21 focus changes nothing visually.
		holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					//设置背景
					if (Build.VERSION.SDK_INT >= 21) {
						holder.itemView.findViewById(R.id.rl_border).setBackgroundResource(R.drawable.bg_border);
					}
				}else{
					if (Build.VERSION.SDK_INT >= 21) {
						holder.itemView.findViewById(R.id.rl_border).setBackgroundResource(R.drawable.bg_border_normal);
					}
				}
			}

		});
	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows; otherwise the leading beginIndex entries are excluded from
		// the count.
		if (areaCateItems != null) {
			return areaCateItems.size() - beginIndex;
		} else {
			return 0;
		}
	}

	public List<HashMap<String, String>> getAreaCateItems() {
		return areaCateItems;
	}

	/**
	 * The list is swapped without notifying the RecyclerView, so the shown rows change only after
	 * a notify call.
	 */
	public void setAreaCateItems(List<HashMap<String, String>> areaCateItems) {
		this.areaCateItems = areaCateItems;
	}
}
