/*
 * Shows a four-column grid of category entries for a path passed in the launching intent, loading
 * the entries and their icons from the server. onCreate runs the platform signature check, then
 * initViews builds the grid and adapter and calls initData, which derives the title and request
 * URLs from the intent extras and starts both loaders once checkToekn calls back. Each loader
 * fetches a JSON object whose encrypted data.url is decrypted and followed to a JSON listing. It
 * then appends one SpecialDir per listed entry into the shared cateItemList, and icon answers
 * write back into that list by index.
 */
package com.garsavel.newyouer.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jht.engine.platsign.PlatSignatureWrapper;
import com.garsavel.newyouer.adapter.RecycleAdapter1;
import com.garsavel.newyouer.entity.SpecialDir;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.WIFI_Listener;
import com.garsavel.newyouer.video.util.CommonUtil;
import com.garsavel.newyouer.video.view.FocusGridLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeyyActivity extends BaseActivity {

	private RecyclerView recyclerView;
	private RecycleAdapter1 adapter;
	/**
	 * Shared by both loaders and their icon callbacks, which address items by index in this list;
	 * nothing in this class removes or clears entries.
	 */
	private List<SpecialDir> cateItemList = new ArrayList<SpecialDir>();
	/**
	 * subPath holds the raw StartArgs extra; url and iconUrl are the listing and icon addresses
	 * built from it in initData.
	 */
	String subPath;
	String iconUrl;
	String url;
	private String mainUnit;
	/**
	 * When true, exit reopens MainActivity instead of only finishing; read from the lastrecord
	 * extra, false by default.
	 */
	private boolean lastrecord = false;
	private String tag;
	private String cate;
	private TextView title;
	private String array;
	public int count;
	private Context mContext;
	private RelativeLayout rl_loading;
	/**
	 * Size of the latest listing parsed by getOnlineMainicon; the grid is redrawn there only when
	 * jsq reaches this value.
	 */
	public int bianliang;
	/**
	 * Counts icon answers handled by getOnlineMainicon; set to zero in initViews.
	 */
	public int jsq;
	private static final String TAG = "dz";
	/**
	 * Request stages for both loaders: FIRST_REQUEST expects a JSON object with an encrypted
	 * data.url, SECOND_REQUEST expects the JSON array listing that the decrypted URL leads to.
	 */
	private static final int FIRST_REQUEST = 0;
	private static final int SECOND_REQUEST = 1;
	/**
	 * Static, so the last decoded listing URL and title are readable from other classes and
	 * outlive this instance.
	 */
	public static String iconPath;
	public static String strTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_seyy);
		restoreTransparentBars();
        initPlatformSignature();
		// Must follow setContentView, because initViews looks up views from this layout and
		// initData then writes into the title view and adapter it creates.
		initViews();
	}
	private PlatSignatureWrapper mPlatformSignature = null;
	/**
	 * Registers a callback whose verified flag carries the outcome even though it is named
	 * onError. On success it fills the static customIsbn, seris and isOnline, the last being true
	 * when the certification string contains "online"; on failure it shows a dialog whose button
	 * finishes the activity and ends the process with System.exit.
	 */
	private void initPlatformSignature() {
		mPlatformSignature = new PlatSignatureWrapper(this);
		mPlatformSignature.start(new PlatSignatureWrapper.OnVerify () {
			@Override
			public void onError(boolean verified) {
				
					if (verified == true) {					
						customIsbn = mPlatformSignature.getCustomIsbn();					
						seris = mPlatformSignature.getSeries();
						isOnline = mPlatformSignature.getCertification().contains("online");
						Log.e(TAG,"customIsbn = "+customIsbn+" seris = "+seris+" isOnline = "+mPlatformSignature.getCertification().contains("online"));			
					} else {				
						PlatSignatureWrapper.showDialog(SeyyActivity.this, "提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {
							@Override
							public void run() {
								SeyyActivity.this.finish();
								System.exit(0);
							}
						});
					}				
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so the no-network dialog also appears when returning to this
		// screen while offline.
		if (!network()) {
			new WIFI_Listener(this).showYouerNoNetworkDialog();
		}
		// The immersive flags are reapplied here as well as in onCreate, so they are set again
		// each time the activity returns to the foreground.
		restoreTransparentBars();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before initPlatformSignature created the
		// wrapper.
		if(mPlatformSignature != null) {
			mPlatformSignature.release();
		}
	}
	/**
	 * Returns true only when an active network exists and reports itself connected; no active
	 * network at all counts as offline.
	 */
	private boolean network() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		@SuppressWarnings("deprecation")
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (activeNetwork != null){
			if (!activeNetwork.isConnected()){
				return false;
			}
		}else {
			return false;
		}
		return true;
	}

	/**
	 * Needs title and adapter to exist, so it is only called from initViews after both are set.
	 */
	private void initData() {
		Intent intent = getIntent();
		cate = intent.getStringExtra("StartArgs");
		tag = intent.getStringExtra("tag");
		String image_suffix = intent.getStringExtra("imagePrefix");
		// With a tag, the title shows the tag followed by the category and cate gains the tag as a
		// further segment, e.g. StartArgs "a/b" and tag "t" give title "ta/b" and cate "a/b/t".
		if(!TextUtils.isEmpty(tag)) {
			title.setText(tag + cate);
			cate += "/" + tag;
		} else {
			title.setText(cate);
		}
		url = cate + "/";
		Log.e(TAG, "url: " + url + "cate: " + cate);
		mainUnit = intent.getStringExtra("mainUnit");
		Log.e(TAG, "mainUnit: " + mainUnit);
		lastrecord = intent.getBooleanExtra("lastrecord", false);
		// Read again from StartArgs, so subPath never includes the tag appended to cate above.
		subPath = intent.getStringExtra("StartArgs");
		boolean titleFromPath = false;
		// The title is the part after the last slash, e.g. "a/b/c" gives "c"; a path with no slash
		// leaves the static strTitle as it was and the title text is not replaced.
		if(subPath != null && subPath.contains("/")) {
			String starray[] = subPath.split("/");
			Log.i("starray",starray+"");
			if(starray!=null){
				if (starray.length > 0) {
					strTitle = starray[starray.length - 1];
					titleFromPath = true;
				}
				// Maps one specific last segment to a different display title.
				if ("欢快歌曲".equals(strTitle)) {
					strTitle = "欢乐歌曲";
				}
			}
		}
		Log.e(TAG, "subPath: " + subPath);
		// This is the same R.id.title view as the field, so strTitle, when taken from subPath,
		// replaces the text set above.
		final TextView title = (TextView) findViewById(R.id.title);
		if (titleFromPath) {
			title.setText(strTitle);
		}
		// These two addresses use the untagged subPath, while the per-entry icon and menu
		// addresses built in the loaders use cate, which may carry the tag.
		url = MainActivity.DOMAIN3_OFFICIAL + subPath + "/menu.json";
		iconUrl = MainActivity.DOMAIN3_OFFICIAL + subPath +  MainActivity.IMAGE_SUFFIX;
		// Falls back to "123" when no token is saved; every request in this class sends this value
		// in its token header, so it is set before any request starts.
		DemoApplication.getInstance().mToken = getSharedPreferences("preference", Context.MODE_PRIVATE).getString("tk", "123");
		// Both loaders start only inside this callback, so no request runs until checkToekn calls
		// it.
		DemoApplication.getInstance().checkToekn(DemoApplication.getInstance().mToken, new Runnable() {
			@Override
			public void run() {
				getOnlineMainicon(iconUrl, FIRST_REQUEST, -1);
				getOnlineVideoItem(url, FIRST_REQUEST, -1);
				adapter.setTopic_filePath(url);
			}
		});
	}

	/**
	 * Creates the adapter while cate is still unset, because initData assigns cate only
	 * afterwards.
	 */
	private void initViews() {
		count = 0;
		jsq=0;
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		title = (TextView) findViewById(R.id.title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new FocusGridLayoutManager(this, 4));
		adapter = new RecycleAdapter1(this, cateItemList, cate);
		recyclerView.setAdapter(adapter);
		initData();
	}

	/**
	 * Bound as a click handler; with lastrecord set it opens MainActivity with the saved mainUnit
	 * as StartArgs before finishing.
	 */
	public void exit(View view) {
		if (lastrecord) {
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("StartArgs", mainUnit);
			Log.i("exit1111", "exit");
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	@SuppressLint("NewApi")
	private void restoreTransparentBars() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	/**
	 * Static and filled by the signature callback, so other classes can read the values after
	 * verification.
	 */
	public static String customIsbn;

	public static boolean isOnline;
	public static String seris;
	public static String apkIsbn;
	/**
	 * @param url
	 * @param requestType 请求类型：请求图标或者播放地址
	 */
	void getOnlineMainicon(final String url,final int requestType,final int position) {
		Log.e(TAG, "getOnlineCate: url:"+url);
		OkHttpUtils
				.get()
				.url(url)
				.addHeader("token", DemoApplication.getInstance().mToken)
				.build()
				.connTimeOut(15000)
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id){
						Log.e(TAG,"getOnlineCate onError ="+e.getMessage());
					}
					@Override
					public void onResponse(final String response, int id) {
						Log.d(TAG, "getOnlineCate onResponse ="+response);
						// data.url is followed only when non-empty and not starting with http. A
						// decrypted URL without menu.json for a known position is an icon address;
						// anything else is fetched as a listing with SECOND_REQUEST, which is
						// where the initial call with position -1 always goes.
						if(requestType==FIRST_REQUEST){
							try {
								JSONObject  json = new JSONObject(response);
								JSONObject obj = (JSONObject) json.get("data");
								String objstr= obj.getString("url");
								if (!TextUtils.isEmpty(objstr) && objstr.startsWith("http") == false) {
									String str = CommonUtil.decryptUrl(objstr);
									if (!str.contains("menu.json") && position != -1) {
										Log.i("1111111", adapter + "");
										cateItemList.get(position).setIconUrl(str);
										adapter.setAreaCateItems(cateItemList);
										jsq++;
										Log.i("jsq=",jsq+"");
										// Redraws once, when the icon answer count equals the
										// listing size, e.g. a listing of 3 entries redraws after
										// the third answer; answers that fail or carry no usable
										// URL do not increase jsq.
										if (bianliang == jsq) {
											adapter.notifyDataSetChanged();
											Log.i("rl_loading",rl_loading + "");
										}
									} else {
										// The decoded form goes into the static iconPath, while
										// the next request uses the undecoded URL.
										String tempStr = URLDecoder.decode(str, "UTF-8");
										Log.d(TAG, "getOnlineCate SECOND_REQUEST url="+str);
										Log.d(TAG, "getOnlineCate SECOND_REQUEST str="+tempStr);
										getOnlineMainicon(str,SECOND_REQUEST, -1);
										iconPath = tempStr;
										Log.d(TAG, "iconPath:" + iconPath);
									}
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else if(requestType==SECOND_REQUEST){
							try {
								JSONArray jsonArr = new JSONArray(response);
								// Set before any icon request goes out, so the comparison with jsq
								// uses this listing's size.
								bianliang = (int) jsonArr.length();
								for(int i=0;i<jsonArr.length();i++){
									JSONObject object = jsonArr.getJSONObject(i);
									String filename = object.getString("filename");
									final String url_icon = MainActivity.DOMAIN3_OFFICIAL + cate + "/" + MainActivity.IMAGE_PREFIX + filename +MainActivity.IMAGE_SUFFIX;
									// Passes the loop index i as the position this entry's icon
									// answer will write to.
									getOnlineMainicon(url_icon, FIRST_REQUEST,i);
									boolean isfile = object.getBoolean("isfile");
									String etag = object.getString("etag");
									int filesize = object.getInt("filesize");
									SpecialDir item =  new SpecialDir();
									item.setFilename(filename);
									item.setIsfile(isfile);
									item.setEtag(etag);
									item.setFilesize(filesize);
									// The entry's menu.json address is stored in the iconUrl slot;
									// a matching icon answer later overwrites it with the real
									// icon URL.
									item.setIconUrl(MainActivity.DOMAIN3_OFFICIAL+cate+"/"+filename+"/menu.json");
									cateItemList.add(item);		
								}									
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs after the loop even if parsing stopped partway with a
							// JSONException, as long as some items exist.
							if(cateItemList.size() > 0) {
								adapter.setAreaCateItems(cateItemList);
								adapter.notifyDataSetChanged();
							}						
						}
					}
				});

	}

	/**
	 * 获取服务器上视频列表
	 * @param url 视频服务器地址
	 * @param requestType 请求类型
	 * @param position position 视频位置
	 */
	 void getOnlineVideoItem(final String url, final int requestType, final int position) {
		Log.e(TAG, "getOnlineCate: url:"+url);		
		Log.i("111111111", "11111111111");
		OkHttpUtils
				.get()
				.url(url)
				.addHeader("token", DemoApplication.getInstance().mToken)
				.build()
				.connTimeOut(15000)
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id){
						Log.e(TAG,"getOnlineCate onError ="+e.getMessage());
					}
					@Override
					public void onResponse(final String response, int id) {
						Log.d(TAG, "getOnlineCate onResponse ="+response);
						if(requestType==FIRST_REQUEST){
							try {
								JSONObject  json = new JSONObject(response);
								JSONObject obj = (JSONObject) json.get("data");
								String objstr= obj.getString("url");
								if (!TextUtils.isEmpty(objstr) && objstr.startsWith("http") == false) {
									String str = CommonUtil.decryptUrl(objstr);
									if (!str.contains("menu.json") && position != -1) {
										cateItemList.get(position).setIconUrl(str);
										adapter.setAreaCateItems(cateItemList);
										adapter.notifyDataSetChanged();
									} else {
										getOnlineVideoItem(str, SECOND_REQUEST, -1);
									}
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else if(requestType==SECOND_REQUEST){
							try {
								JSONArray jsonArr = new JSONArray(response);
								for(int i=0;i<jsonArr.length();i++){
									JSONObject object = jsonArr.getJSONObject(i);
									String filename = object.getString("filename");
									boolean isfile = object.getBoolean("isfile");
									if (!isfile) {
										String etag = object.getString("etag");
										int filesize = object.getInt("filesize");
										SpecialDir item =  new SpecialDir();
										item.setFilename(filename);
										item.setIsfile(isfile);
										item.setEtag(etag);
										item.setFilesize(filesize);
										final String url_icon = MainActivity.DOMAIN3_OFFICIAL + cate + "/" + MainActivity.IMAGE_PREFIX + filename +MainActivity.IMAGE_SUFFIX;
										// size() is read before the add below, so it is the index
										// this item is about to take, e.g. with 5 items present
										// the icon answer writes to index 5.
										getOnlineVideoItem(url_icon, FIRST_REQUEST, cateItemList.size());
										item.setVideoUrl(MainActivity.DOMAIN3_OFFICIAL+cate+"/"+filename+"/menu.json");
										cateItemList.add(item);
									}
								}
								// Reached only when the whole listing parses; a JSONException or a
								// failed request leaves the overlay showing.
								rl_loading.setVisibility(View.GONE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
