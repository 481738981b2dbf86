/*
 * Shows a grid of poetry videos for the grade chosen on a row of six tabs, and switches between
 * the data layout and a no-network layout. Loading starts in initView: a platform signature check
 * runs, then initDatas once a stored token exists or after DemoApplication.checkToekn, and
 * initDatas sends two independent requests. getIntro fills intro and getFileData fills the shared
 * videoList, each reading a cached JSON file only when offline and the cache is non-empty.
 * handleData pushes videoList and intro to the adapter. networkReceiver reloads when connectivity
 * returns and re-runs the signature check after a register broadcast.
 */
package com.garsavel.newyouer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jht.engine.platsign.PlatSignatureWrapper;
import com.garsavel.newyouer.adapter.PoetrySpecialAdapter;
import com.garsavel.newyouer.entity.PoetryBean;
import com.garsavel.newyouer.video.BuildConfig;
import com.garsavel.newyouer.video.Constant;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.DownManagerActivity;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.WIFI_Listener;
import com.garsavel.newyouer.video.util.ButtonClickUtils;
import com.garsavel.newyouer.video.util.CacheUtil;
import com.garsavel.newyouer.video.util.CommonUtil;
import com.garsavel.newyouer.video.util.TokenUpdate;
import com.garsavel.newyouer.video.util.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wlf.filedownloader.base.Log;

/**
 * 古诗词专项
 */
public class PoetrySpecialActivity extends BaseFragmentActivity {
	/**
	 * The three head paths are each combined in getFilePath with gradeName and an upper or lower
	 * volume folder, giving six menu paths per grade.
	 */
	private static final String XYXS_HEAD_PATH = "专区数据/学王视频/专题视频/语文/小学/小友学诗/";
	private static final String SCZL_HEAD_PATH = "专区数据/学王视频/专题视频/语文/小学/诗词之旅/";
	private static final String GSXC_HEAD_PATH = "专区数据/绘本动画/少儿/最美古诗/（古诗）新唱/";
	private RelativeLayout rl_data, rl_nonet;
	private RecyclerView recyclerView;
	private PoetrySpecialAdapter specialAdapter;
	private RadioGroup rg_tab_bar;
	/**
	 * The listener walks this array in order to restyle every tab, and initValue bolds only index
	 * 0 at start, so the first id should be the tab that starts checked.
	 */
	private int[] resRadioButton = {R.id.rb_channe0, R.id.rb_channe1, R.id.rb_channe2, R.id.rb_channe3, R.id.rb_channe4,
			R.id.rb_channe5};
	/**
	 * Replaced by the tapped tab's text, so that text must match the folder names in the server
	 * paths.
	 */
	private String gradeName = "一年级";
	private TextView tv_num;
	/**
	 * Shared by handleMenu, which fills it, and handleIntro and handleData, which read it; it
	 * stays null until the first initDatas passes its guards.
	 */
	private List<PoetryBean> videoList;
	/**
	 * Placeholder shown until handleIntro reads a real intro from the server or cache.
	 */
	private String intro = "暂无简介";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poetry_special);
		initView();
	}

	private void initView() {
		if (BuildConfig.LAST_RECORD) {
			DemoApplication.lastRecordType = "古诗词专项";
		}
		rl_data = findViewById(R.id.rl_data);
		rl_nonet = findViewById(R.id.rl_nonet);
		rg_tab_bar = findViewById(R.id.rg_tab_bar);
		tv_num = findViewById(R.id.tv_num);

		recyclerView = findViewById(R.id.recycler_view);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
		recyclerView.setLayoutManager(layoutManager);
		specialAdapter = new PoetrySpecialAdapter(this);
		recyclerView.setAdapter(specialAdapter);
		// One receiver handles both connectivity changes and the register broadcast; onDestroy
		// unregisters it.
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(Constant.ACTION_REGISTER);
		registerReceiver(networkReceiver, intentFilter);

		initPlatformSignature();
		// The token defaults to "123" when none is stored, and initDatas treats that value as no
		// token.
		boolean firstRun = getSharedPreferences("preference", MODE_PRIVATE).getBoolean("firstRun", true);
		DemoApplication.getInstance().mToken = getSharedPreferences("preference", MODE_PRIVATE).getString("tk", "123");
		// Loads at once only when this is not the first run and a real token is already stored.
		if (!firstRun && !("123".equals(DemoApplication.getInstance().mToken))) {
			initValue();
			initDatas();
		} else {
			// The first-run flag is cleared before the token check, so later launches take the
			// direct path once a token is saved.
			getSharedPreferences("preference", MODE_PRIVATE).edit().putBoolean("firstRun", false).apply();
			showNoNetUI(!WIFI_Listener.network(this));
			DemoApplication.getInstance().checkToekn(DemoApplication.getInstance().mToken, new Runnable() {
				@Override
				public void run() {
					initValue();
					initDatas();
				}
			});
		}
	}

	/**
	 * Wires the tab listener; it is attached only after the token step, so taps before that do not
	 * load data.
	 */
	private void initValue() {
		RadioButton radioButton = findViewById(resRadioButton[0]);
		radioButton.getPaint().setFakeBoldText(true);
		rg_tab_bar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.d("dz", "click checkedId:" + checkedId);
				// Each tab is restyled on every change: the checked one gets the x50 size and bold
				// text, the rest get x40 and normal text.
				for (int i = 0; i < resRadioButton.length; i++) {
					if (checkedId == resRadioButton[i]) {
						Log.d("dz", "click resRadioButton:" + i);
						RadioButton radioButton = findViewById(resRadioButton[i]);
						radioButton.setTextSize(CommonUtil.px2sp(PoetrySpecialActivity.this, getResources()
								.getDimension(R.dimen.x50)));
						radioButton.getPaint().setFakeBoldText(true);
						// With tab text T, the first path becomes XYXS_HEAD_PATH + T + "/" + T +
						// "上册/" + MENU_JSON.
						gradeName = radioButton.getText().toString();
						initDatas();
					} else {
						RadioButton radioButton = findViewById(resRadioButton[i]);
						radioButton.setTextSize(CommonUtil.px2sp(PoetrySpecialActivity.this, getResources()
								.getDimension(R.dimen.x40)));
						radioButton.getPaint().setFakeBoldText(false);
					}
				}
			}
		});
	}

	/**
	 * Fetches the intro text for the fixed menu path; offline with no cache it still sends the
	 * request, whose error shows the no-network layout.
	 */
	private void getIntro() {
		final String intro = "专区数据/menuconfig/学习平板/V5.5/精品课/专题视频/语文/小学/";
		String url = Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_CONTENT_DATA + intro + Constant.MENU_JSON;
		// Slashes are stripped to build a flat cache name, for example "a/b/" gives
		// "video_ab.json".
		final String fileName = "video_" + intro.replace("/", "") + ".json";
		String jsonstr = CacheUtil.readJsonfile(this, fileName);
		if (!WIFI_Listener.network(this) && !TextUtils.isEmpty(jsonstr)) {
			handleIntro(jsonstr);
		} else {
			OkHttpUtils.get().url(url).addHeader("token", DemoApplication.getInstance().mToken).build()
					.connTimeOut(15 * 1000).execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int i) {
					android.util.Log.e("dz", "getIntro onError e:" + e);
					showNoNetUI(true);
				}

				@Override
				public void onResponse(String s, int i) {
					android.util.Log.e("dz", "getIntro response:" + s);
					try {
						JSONObject jsonObject = new JSONObject(s);
						// Only a response whose msg equals the success text is cached and used;
						// any other reply is ignored and nothing changes on screen.
						if ("执行成功".equals(jsonObject.optString("msg"))) {
							CacheUtil.saveJsonfile(PoetrySpecialActivity.this, fileName, jsonObject.toString());
							handleIntro(jsonObject.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Reads intor from the first item of data.content; if data or content is missing,
	 * getJSONObject throws and intro keeps its old value.
	 */
	private void handleIntro(final String jsonstr) {
		try {
			final JSONObject jsonObject = new JSONObject(jsonstr);
			JSONObject data = jsonObject.getJSONObject("data");
			JSONArray jsonArray = data.getJSONArray("content");
			JSONObject info = jsonArray.getJSONObject(0);
			info.optString("filename");
			intro = info.optString("intor");
			// Re-renders only when the file list has already arrived; otherwise handleData picks
			// up the new intro later.
			if (videoList != null && !videoList.isEmpty()) {
				handleData();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns with nothing loaded when there is no real token or ButtonClickUtils.isBookFastClick
	 * reports a call too soon after the last one.
	 */
	private void initDatas() {
		if (TextUtils.isEmpty(DemoApplication.getInstance().mToken) || "123".equals(DemoApplication.getInstance()
				.mToken)) {
			return;
		}
		if (!ButtonClickUtils.isBookFastClick()) {
			return;
		}
		// The list is emptied before the requests, so a late intro cannot re-render the previous
		// grade's videos.
		if (videoList == null) {
			videoList = new ArrayList<>();
		} else {
			videoList.clear();
		}
		// The two requests run independently. handleData reads intro when the file list arrives,
		// and runs again if the intro comes back later, so the adapter shows the latest intro.
		getIntro();
		getFileData();
	}

	/**
	 * Requests all six menu paths in one call as a comma-separated list, asking the server to
	 * include video and thumbnail URLs.
	 */
	private void getFileData() {
		String filePath = getMoreFilePath();
		String url = Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_CONTENTS_DATA + filePath;
		Log.e("dz", "getFirstData url:" + url);
		// The cache name uses only the first path, so each grade gets one cache file holding the
		// combined result.
		final String fileName = "video_" + filePath.split(",")[0].replace("/", "") + ".json";
		String jsonstr = CacheUtil.readJsonfile(this, fileName);
		if (!WIFI_Listener.network(this) && !TextUtils.isEmpty(jsonstr)) {
			handleMenu(jsonstr);
		} else {
			OkHttpUtils.get().url(url).addHeader("token", DemoApplication.getInstance().mToken).addParams("needUrl",
					"true").addParams("needThumbUrl", "true").build().connTimeOut(15 * 1000).execute(new StringCallback
					() {
				@Override
				public void onError(Call call, Exception e, int i) {
					Log.e("dz", "getFirstData onError e:" + e);
					showNoNetUI(true);
				}

				@Override
				public void onResponse(String s, int i) {
					Log.e("dz", "getFirstData response:" + s);
					try {
						JSONObject jsonObject = new JSONObject(s);
						if ("执行成功".equals(jsonObject.optString("msg"))) {
							CacheUtil.saveJsonfile(PoetrySpecialActivity.this, fileName, jsonObject.toString());
							handleMenu(jsonObject.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Flattens every data[i].content[j] entry into videoList, in server order.
	 */
	private void handleMenu(final String jsonstr) {
		videoList.clear();
		try {
			final JSONObject jsonObject = new JSONObject(jsonstr);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject data = jsonArray.getJSONObject(i);
				String contentStr = data.optString("content");
				// Skips groups whose content is absent or JSON null, which optString returns as an
				// empty or "null" string.
				if (!TextUtils.isEmpty(contentStr) && !"null".equals(contentStr)) {
					JSONArray contentArray = data.getJSONArray("content");
					for (int j = 0; j < contentArray.length(); j++) {
						JSONObject contentObj = contentArray.getJSONObject(j);
						String fileName = contentObj.optString("filename");
						String thumbUrl = contentObj.optString("thumbUrl");
						String fileSize = contentObj.optString("filesize");
						String url = contentObj.optString("url");
						// Stored URLs go through CommonUtil.decryptUrl, so the beans hold playable
						// URLs rather than the server form.
						String videoUrl = CommonUtil.decryptUrl(url);
						int duration = contentObj.optInt("duration");
						PoetryBean poetryBean = new PoetryBean();
						poetryBean.setDuration(duration);
						poetryBean.setFileName(fileName);
						poetryBean.setFileSize(fileSize);
						poetryBean.setThumbUrl(thumbUrl);
						poetryBean.setVideoUrl(videoUrl);
						videoList.add(poetryBean);
					}
				}
			}

			// Runs even when no entries were found, showing a count of zero and an empty grid.
			handleData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one map per video in list order for the adapter's JSON form, then passes the beans as
	 * well.
	 */
	private void handleData() {
		showNoNetUI(false);
		tv_num.setText("共" + videoList.size() + "个视频");
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = 0; i < videoList.size(); i++) {
			Map<String, Object> map = new HashMap<>();
			PoetryBean poetryBean = videoList.get(i);
			// Numbering is 1-based and stored as a string, so the first video gets "1".
			map.put("ida2a2", "" + (i + 1));
			map.put("fileName", poetryBean.getFileName());
			map.put("fileSize", poetryBean.getFileSize());
			map.put("filePath", poetryBean.getVideoUrl());
			map.put("showName", poetryBean.getFileName());
			map.put("duration", "" + poetryBean.getDuration());
			list.add(map);
		}
		// Converting to a JSON string and parsing it back yields a fastjson array whose toString
		// is the text handed to setData.
		com.alibaba.fastjson.JSONArray json = com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(list));
		// Resets the scroll so a newly chosen grade starts at the top of the grid.
		recyclerView.scrollToPosition(0);
		specialAdapter.setData(json.toString(), videoList.size(), intro);
		specialAdapter.updateData(videoList);
	}

	/**
	 * Joins indexes 0 to 5 in order, giving "p0,p1,p2,p3,p4,p5".
	 */
	private String getMoreFilePath() {
		String filePath = "";
		for (int i = 0; i < 6; i++) {
			if (i == 0) {
				filePath = getFilePath(i);
			} else {
				filePath += "," + getFilePath(i);
			}
		}
		return filePath;
	}

	/**
	 * Even indexes give the upper volume and odd ones the lower volume of each head path; any
	 * index outside 0 to 5 yields an empty string.
	 */
	private String getFilePath(int i) {
		String filePath = "";
		switch (i) {
			case 0:
				filePath = XYXS_HEAD_PATH + gradeName + "/" + gradeName + "上册/" + Constant.MENU_JSON;
				break;
			case 1:
				filePath = XYXS_HEAD_PATH + gradeName + "/" + gradeName + "下册/" + Constant.MENU_JSON;
				break;
			case 2:
				filePath = SCZL_HEAD_PATH + gradeName + "/" + gradeName + "上册/" + Constant.MENU_JSON;
				break;
			case 3:
				filePath = SCZL_HEAD_PATH + gradeName + "/" + gradeName + "下册/" + Constant.MENU_JSON;
				break;
			case 4:
				filePath = GSXC_HEAD_PATH + gradeName + "/" + gradeName + "上册/" + Constant.MENU_JSON;
				break;
			case 5:
				filePath = GSXC_HEAD_PATH + gradeName + "/" + gradeName + "下册/" + Constant.MENU_JSON;
				break;
		}
		return filePath;
	}

	/**
	 * Keeps the two layouts mutually exclusive: exactly one of them is visible.
	 */
	public void showNoNetUI(boolean isNoNet) {
		rl_data.setVisibility(isNoNet ? View.GONE : View.VISIBLE);
		rl_nonet.setVisibility(!isNoNet ? View.GONE : View.VISIBLE);
	}

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			// CONNECTIVITY_ACTION is a sticky broadcast, so registering in initView can deliver
			// the current state at once.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
						(CONNECTIVITY_SERVICE);
				Logger.getLogger().d("CONNECTIVITY_ACTION");
				NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetInfo != null) {
					// Any connected network hides the no-network layout and reloads, whatever its
					// type; the type checks only choose the log line.
					if (activeNetInfo.isConnected()) {
						if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							Logger.getLogger().d("当前WiFi连接可用 ");
						} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							Logger.getLogger().d("当前移动网络连接可用 ");
						}
						showNoNetUI(false);
						initDatas();
					} else {
						Logger.getLogger().d("当前没有网络连接，请确保你已经打开网络 ");
					}
				} else {
					Logger.getLogger().d("当前没有网络连接，请确保你已经打开网络 ");
				}
			} else if (Constant.ACTION_REGISTER.equals(intent.getAction())) {
				// Acts only when both extras are true: it logs in, shows data, then repeats the
				// signature check after one second.
				final boolean isReg = intent.getBooleanExtra("isReg", false);
				final boolean enable = intent.getBooleanExtra("enable", false);
				if (isReg && enable) {
					DemoApplication.getInstance().login(new Runnable() {
						@Override
						public void run() {
							showNoNetUI(false);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									initPlatformSignature();
								}
							}, 1000);
						}
					});
				}
			}
		}
	};

	/**
	 * bt_check opens Wi-Fi settings and falls back to the general settings screen if that launch
	 * throws; bt_reload reruns initDatas, subject to its token and rapid-call guards.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_check:
				try {
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
				} catch (Exception e) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
				}
				break;
			case R.id.bt_reload:
				initDatas();
				break;
			default:
				break;
		}
	}

	/**
	 * Set by initPlatformSignature and cleared by releasePlatformSignature in onDestroy.
	 */
	private PlatSignatureWrapper mPlatformSignature = null;

	private void initPlatformSignature() {
		mPlatformSignature = new PlatSignatureWrapper(this);
		// The callback named onError receives the verification result: on success it saves the
		// ISBN and series to preferences and static fields, hides download management for two ISBN
		// values, and updates the token; on failure the dialog closes the activity.
		mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
			@Override
			public void onError(boolean isVerified) {
				if (isVerified) {
					String isbn = mPlatformSignature.getCustomIsbn();
					String Series = mPlatformSignature.getSeries();
					getSharedPreferences("preference", MODE_PRIVATE).edit().putString("customISBN", isbn).apply();
					getSharedPreferences("preference", MODE_PRIVATE).edit().putString("Series", Series).apply();
					DemoApplication.customISBN = isbn;
					DemoApplication.Series = Series;
					if ("znkhrsptv5".equals(DemoApplication.customISBN) || "zntblrptv5".equals(DemoApplication
							.customISBN)) {
						findViewById(R.id.ll_downloadmanager).setVisibility(View.GONE);
					}
					if ("jdfyyzdxta1".equals(isbn)) {

					}
					TokenUpdate.update(PoetrySpecialActivity.this);
				} else {
					PlatSignatureWrapper.showDialog(PoetrySpecialActivity.this, "提示", "系统未注册授权，请注册正版软件", "确定",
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
	 * The null check makes repeated calls harmless, because the field is cleared after release.
	 */
	private void releasePlatformSignature() {
		if (null == mPlatformSignature) {
			return;
		}
		mPlatformSignature.release();
		mPlatformSignature = null;
	}

	/**
	 * 跳转到下载管理
	 */
	public void downManger(View view) {
		// Opens DownManagerActivity.
		startActivity(new Intent(this, DownManagerActivity.class));
	}

	public void moveBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releasePlatformSignature();
		unregisterReceiver(networkReceiver);
	}
}
