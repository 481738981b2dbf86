/*
 * Shows English word-lecture books for one chosen grade and publisher, filling two featured slots
 * and an extra grid from the server's book list. Loading is a chain: onCreate starts getGrade,
 * initGradeList resolves gradeId and calls getPress(false), initPressList resolves pressId and
 * calls initBookData, and handleSearchBook builds the views. Each request first uses a JSON file
 * cached under a name derived from its URL when the device is offline, and otherwise asks the
 * server and refreshes that file. Platform signature verification runs in parallel: on success it
 * stores the ISBN and series, checks the token and loads books again, and on failure it offers
 * only a dialog that closes the screen. A selection dialog, a broadcast receiver and a
 * token-polling handler all feed back into the same chain through shared grade and publisher
 * fields.
 */
package com.garsavel.newyouer.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jht.engine.platsign.PlatSignatureWrapper;
import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.newyouer.adapter.QualityExtraRecycleAdapter;
import com.garsavel.newyouer.adapter.QualityMainRecycleAdapter;
import com.garsavel.newyouer.entity.CommonBean;
import com.garsavel.newyouer.video.BuildConfig;
import com.garsavel.newyouer.video.Constant;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.DownManagerActivity;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.WIFI_Listener;
import com.garsavel.newyouer.video.util.ButtonClickUtils;
import com.garsavel.newyouer.video.util.CacheUtil;
import com.garsavel.newyouer.video.util.TokenUpdate;
import com.garsavel.newyouer.video.view.FocusGridLayoutManager;
import com.garsavel.newyouer.video.view.StrokeTextView;
import com.garsavel.newyouer.view.NoNavigatorDialog;
import com.garsavel.newyouer.view.WrapLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in instance fields shared by the network callbacks, the selection dialog and
 * the receiver, so every callback reads whatever selection was last committed.
 */
public class WordLectureActivity extends BaseFragmentActivity {

	private static RelativeLayout rl_loadding;
	private TextView tv_type_0;
	private TextView tv_type_1;
	private TextView tv_type_2;
	private ImageView iv_type_0;
	private ImageView iv_type_1;
	private ImageView iv_type_2;
	
	private LinearLayout lesson_root;

	/**
	 * Keys and values of the ACTION_CLOSE_SYSTEM_DIALOGS broadcast; the home-key and recent-apps
	 * reasons both make the receiver finish this screen.
	 */
	final String SYSTEM_DIALOG_REASON_KEY = "reason";
	final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	/**
	 * Created anew by each initPlatformSignature call and released and nulled in onDestroy.
	 */
	private PlatSignatureWrapper mPlatformSignature = null;
	/**
	 * Bound to the main looper in initHandler, so token polling and its follow-up calls run on the
	 * UI thread.
	 */
	private Handler mHandler;
	private static final int MSG_GET_INIT = 1001;
	private RelativeLayout rl_nonet;
	private LinearLayout rl_data;
	/**
	 * 获取初始化信息延时 毫秒
	 */
	private static final int MSG_GET_INIT_DELAY_TIME = 3000;
	private LinearLayout ll_type;
	private LinearLayout ll_type_0;
	private LinearLayout ll_type_1;
	private LinearLayout ll_type_2;
	
	/**
	 * Rebuilt from scratch on each grade or publisher response; the dialog draws its buttons from
	 * these lists.
	 */
	private List<CommonBean> gradeList = new ArrayList<>();
	private List<CommonBean> pressList = new ArrayList<>();
	/**
	 * gradeId and pressId are the committed selection used in the book query; they stay null until
	 * the lists resolve them, and initBookData does nothing while either is empty.
	 */
	private String subjectId;
	private String subjectName;
	private String gradeId;
	private String gradeName;
	private String pressName;
	private String pressId;
	private LinearLayout ll_root;
	private LinearLayout ll_grade;
	private TextView tv_gradeName;
	/**
	 * Built on first use in showSyncVideoGradeDialog and reused afterwards; dismissed in onDestroy
	 * if still showing.
	 */
	private Dialog dialogSyncVideo = null;
	private WrapLinearLayout wl_grade;
	/**
	 * Pending choice set by button clicks inside the dialog; copied into the committed fields only
	 * when OK is pressed.
	 */
	String selectGradeId;
	String selectGradeName;
	String selectPressId;
	String selectPressName;
	private WrapLinearLayout wl_press;

	/**
	 * Launching intent; its gradeName and pressName extras are the preferred choices, matched by
	 * name once the lists arrive.
	 */
	private Intent intentAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initGradeOrPress because the fetch callbacks write to views
		// that initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_lecture);

		initView();
		initGradeOrPress();
		initListener();
	}

	private void initView() {
		// When the build flag is set, the application records this screen's type so a later launch
		// can return to it.
		if (BuildConfig.LAST_RECORD) {
			DemoApplication.lastRecordType = "单词大讲堂";
		}
		showLoading(true);
		initHandler();
		rl_data = (LinearLayout) findViewById(R.id.rl_data);
		rl_nonet = (RelativeLayout) findViewById(R.id.rl_nonet);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		ll_type_0 = (LinearLayout) findViewById(R.id.ll_type_0);
		ll_type_1 = (LinearLayout) findViewById(R.id.ll_type_1);
		ll_type_2 = (LinearLayout) findViewById(R.id.ll_type_2);
		iv_type_0 = (ImageView) findViewById(R.id.iv_type_0);
		iv_type_1 = (ImageView) findViewById(R.id.iv_type_1);
		iv_type_2 = (ImageView) findViewById(R.id.iv_type_2);
		tv_type_0 = (TextView) findViewById(R.id.tv_type_0);
		tv_type_1 = (TextView) findViewById(R.id.tv_type_1);
		tv_type_2 = (TextView) findViewById(R.id.tv_type_2);

		lesson_root = (LinearLayout) findViewById(R.id.lesson_root);

		
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		ll_grade = (LinearLayout) findViewById(R.id.ll_grade_syncvideo);
		tv_gradeName = (TextView) findViewById(R.id.tv_gradeName_syncvideo);

		// Verification starts right away, even though a token may be missing; the handler poll
		// below starts it again once a token exists.
		initPlatformSignature();

		// One receiver handles connectivity changes, system dialog closes and registration
		// results; it is unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addAction(Constant.ACTION_REGISTER);
		registerReceiver(networkReceiver, intentFilter);

		// 还没获取到Token,延时获取
		if ("123".equals(DemoApplication.getInstance().mToken)
				|| TextUtils.isEmpty(DemoApplication.getInstance().mToken)) {
			// The handler repeats the same placeholder check when it fires, so polling goes on
			// until a real token is stored.
			mHandler.sendEmptyMessageDelayed(MSG_GET_INIT,
					MSG_GET_INIT_DELAY_TIME);
		}
		// Shows the intent's publisher and grade until initPressList or the dialog's OK button
		// replaces the text with resolved names.
		tv_gradeName.setText(getIntent().getStringExtra("pressName")+"，"+getIntent().getStringExtra("gradeName"));
	}

	private void initListener() {
		// Tapping the grade header opens the selection dialog.
		ll_grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSyncVideoGradeDialog();
            }
        });
	}

	private void initGradeOrPress() {
		intentAll = getIntent();
		gradeName = intentAll.getStringExtra("gradeName");
		pressName = intentAll.getStringExtra("pressName");
		// Subject is fixed to English; subjectId goes into the book query and subjectName into the
		// grade and publisher queries and the cover cache path.
		subjectId = "3";
		subjectName = "英语";
		// Only the grade fetch starts here; the publisher and book fetches are chained from its
		// result.
		getGrade();
	}

	private void initBookData() {
		// Until both ids are resolved there is nothing to query, so calls made during startup or
		// reload simply return.
		if (TextUtils.isEmpty(gradeId) || TextUtils.isEmpty(pressId)) {
			return;
		}
		// Calls that ButtonClickUtils.isBookFastClick rejects are dropped before any loading state
		// or request starts.
		if (!ButtonClickUtils.isBookFastClick()) {
			return;
		}
		showLoading(true);

		final String url = Constant.PLATFORM_URL_HEADER + "/api/teaching/book/list";
		String  urlTmp = url + "?subjectId=" + subjectId + "&gradeId="
				+ gradeId + "&publisherId=" + pressId + "&coverSelect=horizontal";
		Log.e("dz", "initBookData url ="+urlTmp);
		// Cache file name is the full query URL with every slash removed plus .json; for example
		// a/b?c=1 becomes ab?c=1.json, so each grade and publisher pair gets its own file.
		final String filenName = urlTmp.replace("/", "") + ".json";
		String json = CacheUtil.readJsonfile(this, filenName);
		// Cache is used only when offline and a file exists; offline without a cache still sends
		// the request, whose onError then shows the no-network layout.
		if (!WIFI_Listener.network(this) && !TextUtils.isEmpty(json)) {
			try {
				handleSearchBook(this, json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			Log.e(this.getClass().getSimpleName(), "mToken set:"
					+ !TextUtils.isEmpty(DemoApplication.getInstance().mToken));
			// The request is tagged with this activity and carries the application's token in a
			// header.
			OkHttpUtils.getInstance()
					.get()
					.tag(this)
					.url(url+ "?subjectId=" + subjectId + "&gradeId="
							+ gradeId + "&publisherId=" + pressId + "&coverSelect=horizontal")
							.addHeader("token", DemoApplication
							.getInstance().mToken)
					.build()
					.connTimeOut(15 * 1000)
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							Log.e("dz", "searchBook onError =" + e.getMessage());
							// An error whose message is Canceled is not treated as a network
							// failure, so the no-network layout stays hidden for it.
							if (!"Canceled".equals(e.getMessage())) {
								showNoNetUI(true);
							}
							showLoading(false);
						}

						@Override
						public void onResponse(String response, int id) {
							Log.e("dz", "searchBook response 1= " + response);
							try {
								JSONObject obj = new JSONObject(response);
								String msg = obj.optString("msg");
								// Only a response whose msg equals the success text is rendered
								// and cached; any other reply is ignored and the current views
								// stay as they are.
								if ("执行成功".equals(msg)) {
									handleSearchBook(WordLectureActivity.this,
											response);
									CacheUtil.saveJsonfile(WordLectureActivity.this,
											filenName, response);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * Turns the response's data array into one string map per book with the keys the adapters
	 * read, sorts the maps, then fills two featured slots and an extra grid. getJSONArray throws
	 * when data or a teacherList is missing, and the callers catch that.
	 */
	private void handleSearchBook(Context context, String response) throws Exception {
		JSONObject jsonObject = new JSONObject(response);
		List<HashMap<String, String>> list = new ArrayList<>();
		JSONArray dataJsonArray = jsonObject.getJSONArray("data");
		for (int i = 0; i < dataJsonArray.length(); i++) {
			JSONObject jsonObjectData = dataJsonArray.getJSONObject(i);
			String id = jsonObjectData.optString("bookId");
			String name = jsonObjectData.optString("bookName");
			String coverUrl = jsonObjectData.optString("coverUrl");
			// Teacher fields are kept as four parallel JSON arrays indexed by teacher position,
			// then stored as their string forms in the map.
			JSONArray teacherName = new JSONArray();
			JSONArray teacherIntro = new JSONArray();
			JSONArray teacherPhotoUrl = new JSONArray();
			JSONArray teacherTag = new JSONArray();
			JSONArray teacherJsonArray = jsonObjectData.getJSONArray("teacherList");
			for (int j = 0; j < teacherJsonArray.length(); j++) {
				teacherName.put(j,teacherJsonArray.getJSONObject(j).optString("teacher"));
				teacherIntro.put(j,teacherJsonArray.getJSONObject(j).optString("about"));
				teacherPhotoUrl.put(j,teacherJsonArray.getJSONObject(j).optString("iconUrl"));
				teacherTag.put(j,teacherJsonArray.getJSONObject(j).optString("tag"));
			}
			HashMap<String, String> map = new HashMap<>();
			// The book id is stored under both ida2a2 and bookId so that either key finds it.
			map.put("ida2a2", id);
			map.put("fileName", name);
			map.put("typeStr", "单词大讲堂");
			map.put("gradeAnStr", gradeName);
			map.put("subjectStr", "英语");
			map.put("imageUrl", coverUrl);
			map.put("bookId", id);
			map.put("summary", jsonObjectData.optString("intro"));
			map.put("teacherName", teacherName.toString());
			map.put("teacherIntro", teacherIntro.toString());
			map.put("teacherPhotoUrl", teacherPhotoUrl.toString());
			map.put("teacherTag", teacherTag.toString());
			list.add(map);
		}

		// Order: titles without 五四制 come before titles with it, then 上册 before 下册, otherwise plain
		// string order. Example: 七年级上册 vs 七年级下册 gives -1, so the 上册 title is first; X五四制上册 vs Y下册
		// gives 1 because only the left title has 五四制.
		Collections.sort(list, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
				// optString never returns null, so these titles are never null inside the
				// comparator.
				String left = lhs.get("fileName");
				String right = rhs.get("fileName");
				if (!left.contains("五四制") && right.contains("五四制")) {
					return -1;
				} else if (left.contains("五四制") && !right.contains("五四制")) {
					return 1;
				} else if (left.contains("上册") && right.contains("下册")) {
					return -1;
				} else if (left.contains("下册") && right.contains("上册")) {
					return 1;
				}
				return left.compareTo(right);
			}
		});

		// Both slots' labels are cleared first, so a shorter list leaves no stale text in a slot
		// that is later hidden.
		StrokeTextView tv_subject_0 = (StrokeTextView) lesson_root.findViewById(R.id.tv_subject_0);
		StrokeTextView tv_grade_0 = (StrokeTextView) lesson_root.findViewById(R.id.tv_grade_0);
		TextView tv_subject_knowledge_0 = (TextView) lesson_root.findViewById(R.id.tv_subject_knowledge_0);
		TextView tv_grade_knowledge_0 = (TextView) lesson_root.findViewById(R.id.tv_grade_knowledge_0);
		tv_subject_0.setText("");
		tv_grade_0.setText("");
		tv_subject_knowledge_0.setText("");
		tv_grade_knowledge_0.setText("");
		StrokeTextView tv_subject_1 = (StrokeTextView) lesson_root.findViewById(R.id.tv_subject_1);
		StrokeTextView tv_grade_1 = (StrokeTextView) lesson_root.findViewById(R.id.tv_grade_1);
		TextView tv_subject_knowledge_1 = (TextView) lesson_root.findViewById(R.id.tv_subject_knowledge_1);
		TextView tv_grade_knowledge_1 = (TextView) lesson_root.findViewById(R.id.tv_grade_knowledge_1);
		tv_subject_1.setText("");
		tv_grade_1.setText("");
		tv_subject_knowledge_1.setText("");
		tv_grade_knowledge_1.setText("");

		lesson_root.findViewById(R.id.tv_big_title).setVisibility(View.GONE);
		// Slot 0 shows the first sorted book; with an empty list the slot is hidden.
		if (list.size() > 0) {
			lesson_root.findViewById(R.id.ll_item_0).setVisibility(View.VISIBLE);
			((TextView) lesson_root.findViewById(R.id.tv_title_0)).setText(list.get(0).get("fileName"));

			// Cover cache path joins press, grade, subject and title; the local file is shown only
			// when it exists and the device is offline, and otherwise the online image is loaded
			// and saved again to this path.
			final String localPath0 = context.getFilesDir().getAbsolutePath() + "/"+pressName+gradeName+subjectName+list.get(0).get("fileName") + ".png";
			ImageView imageView_0 = (ImageView) lesson_root.findViewById(R.id.iv_img_0);
			if (new File(localPath0).exists() && !WIFI_Listener.network(context)) {
				ImageVideoUtil.showLocalRoundImage(context, localPath0, imageView_0);
			} else {
				ImageVideoUtil.showOnlineRoundImage(context, list.get(0).get("imageUrl"), imageView_0);
				CacheUtil.saveImamge(context,list.get(0).get("imageUrl"),localPath0);
			}
			final TextView tv_Lesson_count_0 = (TextView) lesson_root.findViewById(R.id.tv_lesson_count_0);
			final TextView tv_summary_0 = (TextView) lesson_root.findViewById(R.id.tv_summary_0);
			tv_summary_0.setText(ImageVideoUtil.getIntroString(context, list.get(0).get("summary")));
			final RecyclerView recycler_view_0 = (RecyclerView) lesson_root.findViewById(R.id.recycler_view_0);
			// Grid column count and the adapter's maximum item count both use SMALL_GRID_COUNT, so
			// the slot shows at most one row.
			recycler_view_0.setLayoutManager(new FocusGridLayoutManager(context, Constant.SMALL_GRID_COUNT));
			final QualityMainRecycleAdapter adapter_0 = new QualityMainRecycleAdapter(context, null, null);
			adapter_0.setSHOW_MAX_COUNT(Constant.SMALL_GRID_COUNT);

			Log.d("dz","spaceidth:"+(recycler_view_0.getWidth() - (int) context.getResources().getDimension(R.dimen.y320) * Constant.SMALL_GRID_COUNT)/((Constant.SMALL_GRID_COUNT-1)*2));
			recycler_view_0.setAdapter(adapter_0);
			// The adapter receives the book's title, summary and teacher arrays so that its play
			// action can use them.
			adapter_0.setTitle(list.get(0).get("fileName"));
			adapter_0.setSummary(list.get(0).get("summary"));
			adapter_0.setTeacherName(list.get(0).get("teacherName"));
			adapter_0.setTeacherIntro(list.get(0).get("teacherIntro"));
			adapter_0.setTeacherTag(list.get(0).get("teacherTag"));
			adapter_0.setTeacherPhotoUrl(list.get(0).get("teacherPhotoUrl"));

			// Stage prefix is read from the cache path, which also contains the press and grade
			// names; a grade name containing 初中 gives 初中英语.
			String subjectStr_0 = subjectName;
			if (localPath0.contains("小学")) {
				subjectStr_0 = "小学"+subjectName;
			}else if (localPath0.contains("初中")) {
				subjectStr_0 = "初中"+subjectName;
			}else if (localPath0.contains("高中")) {
				subjectStr_0 = "高中"+subjectName;
			}
			int color_0 = context.getResources().getColor(R.color.border_yy);
			tv_subject_0.setColor(color_0);
			tv_subject_0.setText(subjectStr_0);
			// Term suffix is added when the path contains 上册 or (上), else 下册 or (下); for example
			// grade 七年级 and a title with (下) give 七年级下册.
			String gradeStr_0 = gradeName;
			if (localPath0.contains("上册") || localPath0.contains("(上)")) {
				gradeStr_0 = gradeName+"上册";
			}else if (localPath0.contains("下册") || localPath0.contains("(下)")) {
				gradeStr_0 = gradeName+"下册";
			}
			tv_grade_0.setColor(color_0);
			tv_grade_0.setText(gradeStr_0);
			Button button_0 = (Button) lesson_root.findViewById(R.id.btn_play_0);
			// The play button and the cover image both start playback through the same adapter.
			button_0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter_0!=null) {
						adapter_0.onPlayBtnClick();
					}
				}
			});
			imageView_0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter_0!=null) {
						adapter_0.onPlayBtnClick();
					}
				}
			});
			// Fetches the book's video details into adapter_0 and fills the lesson count and
			// summary views.
			ImageVideoUtil.getWordVideoDetail(context,list.get(0).get("bookId"), adapter_0, tv_Lesson_count_0, tv_summary_0);
		}else {
			lesson_root.findViewById(R.id.ll_item_0).setVisibility(View.GONE);
		}

		// Slot 1 repeats slot 0's steps for the second sorted book and is hidden when fewer than
		// two books exist.
		if (list.size() > 1) {
			lesson_root.findViewById(R.id.ll_item_1).setVisibility(View.VISIBLE);
			((TextView) lesson_root.findViewById(R.id.tv_title_1)).setText(list.get(1).get("fileName"));

			final String localPath1 = context.getFilesDir().getAbsolutePath() + "/"+pressName+gradeName+subjectName+list.get(1).get("fileName") + ".png";
			ImageView imageView_1 = (ImageView) lesson_root.findViewById(R.id.iv_img_1);
			if (new File(localPath1).exists() && !WIFI_Listener.network(context)) {
				ImageVideoUtil.showLocalRoundImage(context, localPath1, imageView_1);
			} else {
				ImageVideoUtil.showOnlineRoundImage(context, list.get(1).get("imageUrl"), imageView_1);
				CacheUtil.saveImamge(context,list.get(1).get("imageUrl"),localPath1);
			}
			final TextView tv_Lesson_count_1 = (TextView) lesson_root.findViewById(R.id.tv_lesson_count_1);
			final TextView tv_summary_1 = (TextView) lesson_root.findViewById(R.id.tv_summary_1);
			tv_summary_1.setText(ImageVideoUtil.getIntroString(context, list.get(1).get("summary")));
			final RecyclerView recycler_view_1 = (RecyclerView) lesson_root.findViewById(R.id.recycler_view_1);
			recycler_view_1.setLayoutManager(new FocusGridLayoutManager(context, Constant.SMALL_GRID_COUNT));
			final QualityMainRecycleAdapter adapter_1 = new QualityMainRecycleAdapter(context, null, null);
			adapter_1.setSHOW_MAX_COUNT(Constant.SMALL_GRID_COUNT);
			recycler_view_1.setAdapter(adapter_1);
			adapter_1.setTitle(list.get(1).get("fileName"));
			adapter_1.setSummary(list.get(1).get("summary"));
			adapter_1.setTeacherName(list.get(1).get("teacherName"));
			adapter_1.setTeacherIntro(list.get(1).get("teacherIntro"));
			adapter_1.setTeacherTag(list.get(1).get("teacherTag"));
			adapter_1.setTeacherPhotoUrl(list.get(1).get("teacherPhotoUrl"));

			String subjectStr_1 = subjectName;
			if (localPath1.contains("小学")) {
				subjectStr_1 = "小学"+subjectName;
			}else if (localPath1.contains("初中")) {
				subjectStr_1 = "初中"+subjectName;
			}else if (localPath1.contains("高中")) {
				subjectStr_1 = "高中"+subjectName;
			}
			TextView subject_1 = (TextView) lesson_root.findViewById(R.id.tv_subject_1);
			subject_1.setText(subjectStr_1 );
			String gradeStr_1 = gradeName;
			if (localPath1.contains("上册")|| localPath1.contains("(上)")) {
				gradeStr_1 = gradeName+"上册";
			}else if (localPath1.contains("下册")|| localPath1.contains("(下)")) {
				gradeStr_1 = gradeName+"下册";
			}
			int color_1 = context.getResources().getColor(R.color.border_yy);
			tv_subject_1.setColor(color_1);
			tv_subject_1.setText(subjectStr_1);
			tv_grade_1.setColor(color_1);
			tv_grade_1.setText(gradeStr_1);
			Button button_1 = (Button) lesson_root.findViewById(R.id.btn_play_1);
			button_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter_1!=null) {
						adapter_1.onPlayBtnClick();
					}
				}
			});
			imageView_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter_1!=null) {
						adapter_1.onPlayBtnClick();
					}
				}
			});
			ImageVideoUtil.getWordVideoDetail(context,list.get(1).get("bookId"), adapter_1, tv_Lesson_count_1, tv_summary_1);
		}else {
			lesson_root.findViewById(R.id.ll_item_1).setVisibility(View.GONE);
		}


		// Extra grid appears only with three or more books; it is handed the full list with begin
		// index 2, so the first two books are not repeated.
		RecyclerView recycler_view_extra = (RecyclerView) lesson_root.findViewById(R.id.recycler_view_extra);
		if (list.size()<=2) {
			recycler_view_extra.setVisibility(View.GONE);
		}else {
			recycler_view_extra.setVisibility(View.VISIBLE);
			recycler_view_extra.setLayoutManager(new FocusGridLayoutManager(
					context, 2));
			QualityExtraRecycleAdapter recycleAdapter = new QualityExtraRecycleAdapter(
					context, null, null);
			recycleAdapter.setSmallSize(true);
			recycleAdapter.setSpecalData(true);
			recycler_view_extra.setAdapter(recycleAdapter);
			recycleAdapter.setAreaCateItems(list);
			recycleAdapter.setBeginIndex(2);
			// Video counts are requested for every book, including the two featured ones, with the
			// full list and the extra adapter.
			for (int i = 0; i <list.size() ; i++) {
				ImageVideoUtil.getWordVideoCount(context, list.get(i).get("bookId"),list,recycleAdapter, gradeName);
			}
			recycleAdapter.notifyDataSetChanged();
		}
	}

	private void getGrade() {
		// Query always asks for fileTypeId 2 and adds subject, apkv and series only when they are
		// set, so the cache name differs depending on whether verification has already stored ISBN
		// and series.
		final String url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/grade/list?a=1";
		String urlTmp = url;
		urlTmp = urlTmp + "&fileTypeId=2";
		if (!TextUtils.isEmpty(subjectName)) {
			urlTmp = urlTmp + "&subjectName=" + subjectName;
		}
		if (!TextUtils.isEmpty(DemoApplication.customISBN)) {
			urlTmp = urlTmp + "&apkv=" + DemoApplication.customISBN;
		}
		if (!TextUtils.isEmpty(DemoApplication.Series)) {
			urlTmp = urlTmp + "&series=" + DemoApplication.Series;
		}
		Log.d("dz", "getGrade url ="+urlTmp);
		final String filenName = urlTmp.replace("/", "") + ".json";
		String json = CacheUtil.readJsonfile(this, filenName);
		// Same cache-or-network rule as initBookData.
		if (!WIFI_Listener.network(this) && !TextUtils.isEmpty(json)) {
			try {
				Log.e("dz", "getGrade1"+json);
				initGradeList(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			OkHttpUtils.get().url(urlTmp).build()
					.connTimeOut(15 * 1000).execute(
					new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int i) {
							Log.e("dz", "getGrade onError =" + e.getMessage());
							if (!"Canceled".equals(e.getMessage())) {
								showNoNetUI(true);
							}
						}

						@Override
						public void onResponse(String response, int i) {
							try {
								JSONObject obj = new JSONObject(response);
								String msg = obj.optString("msg");
								if ("执行成功".equals(msg)) {
									Log.e("dz", "getGrade2"+response);
									initGradeList(response);
									CacheUtil.saveJsonfile(
											WordLectureActivity.this,
											filenName, response);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * Rebuilds gradeList, skipping any grade whose name contains 必修 or 选修. The preferred grade
	 * name picks gradeId; with no match gradeId keeps its old value, and with no preferred name
	 * the first grade is taken, which throws IndexOutOfBoundsException on an empty list and is
	 * caught by the caller.
	 */
	private void initGradeList(String json) throws JSONException {
		gradeList.clear();
		JSONObject jsonObject = new JSONObject(json);
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject gradeData = jsonArray.getJSONObject(i);
			// These locals shadow the fields, which is why the lookup below uses this.gradeName;
			// after the loop, gradeId refers to the field again.
			String gradeId = gradeData.getString("id");
			String gradeName = gradeData.getString("name");
			if (gradeName.contains("必修") || gradeName.contains("选修")) {
				continue;
			}
			CommonBean gradeBean = new CommonBean();
			gradeBean.setId(gradeId);
			gradeBean.setName(gradeName);
			gradeList.add(gradeBean);
		}
		if (!TextUtils.isEmpty(this.gradeName)) {
			for (CommonBean grade : gradeList) {
				if (grade.getName().equals(this.gradeName)) {
					gradeId = grade.getId();
					break;
				}
			}
		} else {
			gradeId = gradeList.get(0).getId();
			this.gradeName = gradeList.get(0).getName();
		}
		// Startup chain goes on with the committed grade name, not a dialog choice.
		getPress(false);
	}

	/**
	 * With update true the query uses the dialog's selectGradeName and the result only redraws the
	 * dialog's publisher buttons; with false it uses the committed gradeName and continues to the
	 * book list.
	 */
	private void getPress(boolean update) {
		final String url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/publisher/list?a=1";
		String urlTmp = url;
		urlTmp = urlTmp + "&fileTypeId=2";
		if (!TextUtils.isEmpty(subjectName)) {
			urlTmp = urlTmp + "&subjectName=" + subjectName;
		}
		// update is captured by the callback below, so a network response is handled the same way
		// as a cached one.
		if (update) {
			urlTmp = urlTmp + "&gradeName=" + selectGradeName;
		}else{
			urlTmp = urlTmp + "&gradeName=" + gradeName;
		}
		if (!TextUtils.isEmpty(DemoApplication.customISBN)) {
			urlTmp = urlTmp + "&apkv=" + DemoApplication.customISBN;
		}
		if (!TextUtils.isEmpty(DemoApplication.Series)) {
			urlTmp = urlTmp + "&series=" + DemoApplication.Series;
		}
		Log.d("dz", "getPress url ="+urlTmp);
		final String filenName = urlTmp.replace("/", "") + ".json";
		String json = CacheUtil.readJsonfile(this, filenName);
		if (!WIFI_Listener.network(this) && !TextUtils.isEmpty(json)) {
			try {
				Log.e("dz", "getPress1"+json);
				initPressList(json,update);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			OkHttpUtils.get().url(urlTmp).build()
					.connTimeOut(15 * 1000).execute(
					new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int i) {
							Log.e("dz", "getPress onError =" + e.getMessage());
							if (!"Canceled".equals(e.getMessage())) {
								showNoNetUI(true);
							}
						}

						@Override
						public void onResponse(String response, int i) {
							try {
								JSONObject obj = new JSONObject(response);
								String msg = obj.optString("msg");
								if ("执行成功".equals(msg)) {
									Log.e("dz", "getPress2"+response);
									initPressList(response,update);
									CacheUtil.saveJsonfile(
											WordLectureActivity.this,
											filenName, response);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * Rebuilds pressList and resolves pressId by the committed pressName, or takes the first
	 * publisher when no name is set (an empty list throws). This resolution runs even when update
	 * is true, so pressId is looked up again in the list for the dialog's grade.
	 */
	private void initPressList(String json,boolean update) throws JSONException {
		pressList.clear();
		JSONObject jsonObject = new JSONObject(json);
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject gradeData = jsonArray.getJSONObject(i);
			String pressId = gradeData.getString("id");
			String pressName = gradeData.getString("name");
			CommonBean pressBean = new CommonBean();
			pressBean.setId(pressId);
			pressBean.setName(pressName);
			pressList.add(pressBean);
		}
		if (!TextUtils.isEmpty(this.pressName)) {
			for (CommonBean press : pressList) {
				if (press.getName().equals(this.pressName)) {
					pressId = press.getId();
					break;
				}
			}
		} else {
			pressId = pressList.get(0).getId();
			this.pressName = pressList.get(0).getName();
		}
		// Dialog path only redraws publisher buttons, and does so only when the dialog has been
		// created and the layout is found.
		if (update && dialogSyncVideo!=null) {
			wl_press = (WrapLinearLayout) dialogSyncVideo.findViewById(R.id.wl_press);
			if (wl_press!=null) {
				handlePress(wl_press);
			}
		}else{
			// Startup path ends here: the header shows the resolved names and the book list loads.
			tv_gradeName.setText(pressName+"，"+gradeName);
			initBookData();
		}
	}

	/**
	 * Full-screen, bottom-aligned dialog created once; each opening rebuilds the grade and
	 * publisher buttons from the current lists.
	 */
	private void showSyncVideoGradeDialog() {
		if (dialogSyncVideo == null) {
			dialogSyncVideo = new NoNavigatorDialog(this, R.style.CustomDialog);
			dialogSyncVideo.setContentView(R.layout.dialog_select_grade_syncvideo);
			RelativeLayout root = (RelativeLayout) dialogSyncVideo.findViewById(R.id.rl_dialog_root);
			dialogSyncVideo.setCancelable(true);
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			// Display metrics give the full screen size used for the dialog window.
			wm.getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			dialogSyncVideo.setCancelable(true);
			dialogSyncVideo.show();
			Window window = dialogSyncVideo.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = width;
			lp.height = height;
			window.setAttributes(lp);
			window.setGravity(Gravity.BOTTOM);
			wl_grade = (WrapLinearLayout) dialogSyncVideo.findViewById(R.id.wl_grade);
			wl_press = (WrapLinearLayout) dialogSyncVideo.findViewById(R.id.wl_press);
			// Building the buttons may fire their click handlers through callOnClick, which
			// records the pending choice and, for grades, starts a publisher fetch.
			handleGrade(wl_grade);
			handlePress(wl_press);
			dialogSyncVideo.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogSyncVideo.dismiss();
				}
			});
			// OK copies the pending grade and publisher into the committed fields, updates the
			// header and reloads books; if no button has been clicked yet, the pending fields are
			// still null.
			dialogSyncVideo.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gradeId = selectGradeId;
					gradeName = selectGradeName;
					pressId = selectPressId;
					pressName = selectPressName;
					tv_gradeName.setText(pressName+"，"+gradeName);
					dialogSyncVideo.dismiss();
					initBookData();
				}
			});
		} else {
			dialogSyncVideo.show();
			wl_grade = (WrapLinearLayout) dialogSyncVideo.findViewById(R.id.wl_grade);
			wl_press = (WrapLinearLayout) dialogSyncVideo.findViewById(R.id.wl_press);
			handleGrade(wl_grade);
			handlePress(wl_press);
		}
	}

	/**
	 * One button per grade is inflated, tagged with its id, labelled with its name and added after
	 * its click is fired. With a committed name, the first button is selected and clicked when it
	 * does not match and the matching button is clicked later, so the match is the last click; for
	 * example with [一年级, 二年级] and 二年级 committed, both are clicked in that order and the pending
	 * grade ends as 二年级.
	 */
	private void handleGrade(WrapLinearLayout layout) {
		if (layout != null) {
			layout.removeAllViews();
		}
		for (int i = 0; i < gradeList.size(); i++) {
			CommonBean grade = gradeList.get(i);
			if (layout != null) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.button_grade, null, false);
				Button button = (Button) view.findViewById(R.id.button);
				button.setTag(grade.getId());
				button.setText(grade.getName());
				if (!TextUtils.isEmpty(this.gradeName)) {
					if (grade.getName().equals(this.gradeName)) {
						button.setSelected(true);
						button.callOnClick();
					}else if (i == 0) {
						button.setSelected(true);
						button.callOnClick();
					}
				} else if (i == 0) {
					button.setSelected(true);
					button.callOnClick();
				}
				layout.addView(view);
			}
		}
	}

	/**
	 * Same selection rules as handleGrade, applied to publishers and the button_press layout.
	 */
	private void handlePress(WrapLinearLayout layout) {
		if (layout != null) {
			layout.removeAllViews();
		}
		for (int i = 0; i < pressList.size(); i++) {
			CommonBean grade = pressList.get(i);
			if (layout != null) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.button_press, null, false);
				Button button = (Button) view.findViewById(R.id.button);
				button.setTag(grade.getId());
				button.setText(grade.getName());
				if (!TextUtils.isEmpty(this.pressName)) {
					if (grade.getName().equals(this.pressName)) {
						button.setSelected(true);
						button.callOnClick();
					}else if (i == 0) {
						button.setSelected(true);
						button.callOnClick();
					}
				} else if (i == 0) {
					button.setSelected(true);
					button.callOnClick();
				}
				layout.addView(view);
			}
		}
	}

	/**
	 * Clears the selection on every grade child and its inner button, records the clicked grade's
	 * tag and text as the pending choice, then fetches publishers for it with update true.
	 */
	public void onGradeClick(View v) {
		if (wl_grade!=null) {
			for (int i = 0; i < wl_grade.getChildCount(); i++) {
				wl_grade.getChildAt(i).setSelected(false);
				wl_grade.getChildAt(i).findViewById(R.id.button).setSelected(false);
			}
		}
		selectGradeId = ((Button) v).getTag().toString();
		selectGradeName = ((Button) v).getText().toString();
		v.setSelected(true);
		Log.e("dz", "onGradeClick selectGradeName:" + selectGradeName+ " selectGradeId:" + selectGradeId);
		getPress(true);
	}
	/**
	 * Only records the pending publisher; no request is made until OK is pressed.
	 */
	public void onPressClick(View v) {
		if (wl_press!=null) {
			for (int i = 0; i < wl_press.getChildCount(); i++) {
				wl_press.getChildAt(i).setSelected(false);
				wl_press.getChildAt(i).findViewById(R.id.button).setSelected(false);
			}
		}
		selectPressId = ((Button) v).getTag().toString();
		selectPressName = ((Button) v).getText().toString();
		v.setSelected(true);
		Log.e("dz", "onGradeClick selectPressName:" + selectPressName+ " selectPressId:" + selectPressId);
	}

	/**
	 * Opens the download manager screen.
	 */
	public void downManger(View view) {
		startActivity(new Intent(this, DownManagerActivity.class));
	}

	/**
	 * Closes this screen.
	 */
	public void moveBack(View view) {
		finish();
	}

	// 接收网络变化、系统对话框关闭和注册结果的广播
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.getLogger().d("onReceive intent.getAction:" + intent.getAction());
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				Logger.getLogger().d("CONNECTIVITY_ACTION");
				NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
				if (activeNetwork != null) {
					// Both Wi-Fi and mobile connections lead to the same reload; the type only
					// changes the log line.
					if (activeNetwork.isConnected()) {
						if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
							// 当前wifi可用
							Logger.getLogger().d("当前WiFi连接可用 ");
						} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
							// 当前移动网络可用
							Logger.getLogger().d("当前移动网络连接可用 ");
						}
						showNoNetUI(false);
						reloadData();
					} else {
						Logger.getLogger().d("当前没有网络连接，请确保你已经打开网络 ");
					}
				} else {
					Logger.getLogger().d("当前没有网络连接，请确保你已经打开网络 ");
				}
			} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						// 短按Home键
						Log.e("dz", "home key down....");
						finish();
					} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
						// 长按Home键 或者 activity切换键
						Log.e("dz", "home long key down...");
						finish();
					}
				}
			} else if (Constant.ACTION_REGISTER.equals(intent.getAction())) {
				boolean reg = intent.getBooleanExtra("isReg", false);
				boolean enable = intent.getBooleanExtra("enable", false);
				// Both extras must be true; a missing extra counts as false.
				if (reg && enable) {
					DemoApplication.getInstance().login(new Runnable() {
						@Override
						public void run() {
							showNoNetUI(false);
							// Verification starts again one second after login completes.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									initPlatformSignature();
								}
							}, 1000);
						}
					});
				} else {
					PlatSignatureWrapper.showDialog(
							WordLectureActivity.this, "提示",
							"系统未注册授权，请注册正版软件", "确定", new Runnable() {
								@Override
								public void run() {
									finish();
								}
							});
				}
			}
		}
	};

	/**
	 * Swaps the data and no-network containers; hiding the no-network layout also ends the loading
	 * state.
	 */
	public void showNoNetUI(boolean show) {
		rl_data.setVisibility(show ? View.GONE : View.VISIBLE);
		rl_nonet.setVisibility(show ? View.VISIBLE : View.GONE);
		if (!show) {
			showLoading(false);
		}
	}

	private void initHandler() {
		// Handles only MSG_GET_INIT: it reposts itself while the token is the placeholder or
		// empty, and once a real token exists it runs verification, besides the run started in
		// initView.
		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_GET_INIT:
					// 默认为“123”
					if ("123".equals(DemoApplication.getInstance().mToken)
							|| TextUtils.isEmpty(DemoApplication.getInstance().mToken)) {
						// 还没获取Token,接着延时
						mHandler.sendEmptyMessageDelayed(MSG_GET_INIT,
								MSG_GET_INIT_DELAY_TIME);
					} else {
						initPlatformSignature();
					}

					break;
				}
			}
		};
	}

	/* 初始化平台授权对象 */
	private void initPlatformSignature() {
		mPlatformSignature = new PlatSignatureWrapper(this);
		mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
			@Override
			public void onError(boolean success) {
				if (success) {
					String customIsbn = mPlatformSignature.getCustomIsbn();
					String series = mPlatformSignature.getSeries();

					String certification_apk = mPlatformSignature.getCertification();

					// When the certification string contains this marker, the type-1 tab is
					// hidden.
					if(certification_apk != null && certification_apk.contains("-disZSDSP")){
						ll_type_1.setVisibility(View.GONE);
					}

					// When the certification string contains this marker, the type-2 tab is
					// hidden.
					if(certification_apk != null && certification_apk.contains("-disZTSP")){
						ll_type_2.setVisibility(View.GONE);
					}

					// Stored both in static application fields, which the grade and publisher
					// queries read, and in preferences.
					DemoApplication.customISBN = customIsbn;
					DemoApplication.Series = series;
					WordLectureActivity.this.getSharedPreferences("preference", WordLectureActivity.this.MODE_PRIVATE).edit().putString("customISBN", customIsbn).apply();
					WordLectureActivity.this.getSharedPreferences("preference", WordLectureActivity.this.MODE_PRIVATE).edit().putString("Series", series).apply();

					// For these two ISBN values the download manager entry is hidden.
					if("znkhrsptv5".equals(DemoApplication.customISBN) || "zntblrptv5".equals(DemoApplication.customISBN)){
						WordLectureActivity.this.findViewById(R.id.ll_downloadmanager).setVisibility(View.GONE);
					}

					// For these two ISBN values tab 0 is hidden and tab 1 is clicked after 500 ms.
					if(!TextUtils.isEmpty(customIsbn) && ("jdfyyzdxt".equals(customIsbn) || "jdfyyzdxta1".equals(customIsbn))){
						ll_type_0.setVisibility(View.GONE);
						ll_type_0.postDelayed(new Runnable() {
							@Override
							public void run() {
								ll_type_1.callOnClick();
							}
						},500);
					}

					if (BuildConfig.LAST_RECORD) {
						ImageVideoUtil.gotoLastRecord(WordLectureActivity.this);
					}

					boolean firstRun = WordLectureActivity.this.getSharedPreferences("preference", WordLectureActivity.this.MODE_PRIVATE).getBoolean("firstRun", true);
					// Token is reloaded from preference key tk, defaulting to the placeholder 123.
					DemoApplication.getInstance().mToken = WordLectureActivity.this.getSharedPreferences("preference", WordLectureActivity.this.MODE_PRIVATE).getString("tk", "123");
					// On first run or with the placeholder token, the first-run flag is cleared,
					// the no-network layout follows the current network state, and the books load
					// only after checkToekn completes; otherwise they load at once.
					if (firstRun || "123".equals(DemoApplication.getInstance().mToken)) {
						WordLectureActivity.this.getSharedPreferences("preference", WordLectureActivity.this.MODE_PRIVATE).edit().putBoolean("firstRun", false).apply();
						showNoNetUI(!WIFI_Listener.network(WordLectureActivity.this));
						DemoApplication.getInstance().checkToekn(DemoApplication.getInstance().mToken, new Runnable() {
							@Override
							public void run() {
								initBookData();
							}
						});
					} else {
						initBookData();
					}
					// TokenUpdate.update runs after either branch.
					TokenUpdate.update(WordLectureActivity.this);
				} else {
					PlatSignatureWrapper.showDialog(WordLectureActivity.this,
							"提示", "系统未注册授权，请注册正版软件", "确定",
							new Runnable() {
								@Override
								public void run() {
									finish();
								}
							});
				}
			}
		});
	}

	/**
	 * bt_check opens Wi-Fi settings and falls back to the general settings screen if that start
	 * throws; bt_reload reruns reloadData.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_check:
			try {
				startActivity(new Intent(
						android.provider.Settings.ACTION_WIFI_SETTINGS));
			} catch (Exception e) {
				startActivity(new Intent(Settings.ACTION_SETTINGS));
			}
			break;
		case R.id.bt_reload:
			reloadData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown releases the wrapper, dismisses a visible dialog, unregisters the receiver
		// registered in initView, and clears all handler messages so token polling stops.
		super.onDestroy();
		releasePlatformSignature();
		if (dialogSyncVideo != null && dialogSyncVideo.isShowing()) {
			dialogSyncVideo.dismiss();
		}
		unregisterReceiver(networkReceiver);
		mHandler.removeCallbacksAndMessages(null);
	}

	private void releasePlatformSignature() {
		// Null check plus nulling after release makes a second call do nothing.
		if (mPlatformSignature == null) {
			return;
		}
		mPlatformSignature.release();
		mPlatformSignature = null;
	}

	private void reloadData() {
		// Without both ids the whole chain restarts from getGrade; with both, only the book list
		// is fetched again.
		if (TextUtils.isEmpty(gradeId) || TextUtils.isEmpty(pressId)) {
			getGrade();
		} else {
			initBookData();
		}
	}

	public static void showLoading(final boolean show) {
	}
}
