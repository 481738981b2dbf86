/*
 * Shows one category of the catalogue as a three-column grid of SpecialDir items, and checks the
 * platform signature at start-up. onCreate builds the views, and initViews hands the shared
 * cateItemList to the RecycleAdapter before initData fills it. initData first tries a cached JSON
 * listing whose key is the category path with slashes removed. With no cache and no network it
 * shows a dialog; otherwise it checks the token and starts two server lookups. Each lookup first
 * asks for a URL, then either stores the album cover as PNG bytes in the database or fetches the
 * listing, caches it and appends its entries to the list the adapter shows.
 */
package com.garsavel.newyouer.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jht.engine.platsign.PlatSignatureWrapper;
import com.garsavel.newyouer.adapter.RecycleAdapter;
import com.garsavel.newyouer.entity.SpecialDir;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.WIFI_Listener;
import com.garsavel.newyouer.video.util.CacheUtil;
import com.garsavel.newyouer.video.util.CommonUtil;
import com.garsavel.newyouer.video.util.DBUtil;
import com.garsavel.newyouer.video.view.FocusGridLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouerListActivity extends BaseActivity {
	private Context mContext;
	private RecyclerView recyclerView;
	private TextView title;
	String url;// 目录url
	String subPath;
	String iconUrl;
	private String cate;
	private String tag;
	private RecycleAdapter adapter;

	/**
	 * Shared with the adapter by reference; every loader appends to it and then calls
	 * notifyDataSetChanged so the grid picks up the new entries.
	 */
	private List<SpecialDir> cateItemList = new ArrayList<SpecialDir>();
	/**
	 * Read from the intent; when true, exit reopens MainActivity with mainUnit instead of only
	 * finishing.
	 */
	private boolean lastrecord = false;
	private String mainUnit;
	private String array;
	private static final String TAG = "dz";
	private PlatSignatureWrapper mPlatformSignature = null;
	/**
	 * Static so other screens can read them; customIsbn, seris and isOnline are set only when
	 * verification succeeds, strTitle by initData and iconPath by the cover lookup.
	 */
	public static String apkIsbn;
	public static String customIsbn;
	public static String seris;
	public static boolean isOnline;
	public static String strTitle;
	public static String iconPath;

	/**
	 * Values for the requestCount argument: 0 resolves a URL from the server's data.url field, 1
	 * parses a JSON array listing.
	 */
	private static final int FIRST_REQUEST = 0;
	private static final int SECOND_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_youer_list);
		restoreTransparentBars();
		initPlatformSignature();
		initViews();
	}

	private void initPlatformSignature() {
		mPlatformSignature = new PlatSignatureWrapper(this);
		mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
			@Override
			public void onError(boolean isVerify) {
				// The callback reports both outcomes through this one method; isVerify true means
				// the signature passed and the static licence fields are filled from the wrapper.
				if (isVerify) {
					customIsbn = mPlatformSignature.getCustomIsbn();
					seris = mPlatformSignature.getSeries();
					// True whenever the certification string contains "online" anywhere in it.
					isOnline = mPlatformSignature.getCertification().contains("online");
					Log.e(TAG,"customIsbn = " + customIsbn + " seris = " + seris + " isOnline = " + mPlatformSignature.getCertification().contains("online"));
				} else {
					PlatSignatureWrapper.showDialog(YouerListActivity.this, "提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {
						@Override
						public void run() {
							finish();
							// System.exit after finish ends the whole process, not just this
							// screen.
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
		// Immersive flags can be cleared while the activity is away, so they are set again on
		// every resume.
		restoreTransparentBars();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPlatformSignature != null) {
			// Pairs with the start call in initPlatformSignature.
			mPlatformSignature.release();
		}
	}

	private boolean network() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		manager.getNetworkInfo(0);
		// Gives true only for an active network that is connected; no active network gives false.
		if (info == null)
			return false;
		if (info.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads StartArgs, tag, mainUnit and lastrecord from the intent, derives the menu and icon
	 * URLs, and loads items from cache or network. Must run after initViews has created title and
	 * adapter, since it writes to both.
	 */
	private void initData() {
		Intent intent = getIntent();
		cate = intent.getStringExtra("StartArgs");
		tag = intent.getStringExtra("tag");
		if (TextUtils.isEmpty(tag)) {
			title.setText(cate);
		} else {
			title.setText(tag + cate);
			// Example: StartArgs "a/b" with tag "t" gives cate "a/b/t", whose cache key below
			// becomes "abt".
			cate += "/" + tag;
		}
		url = cate + "/";
		Log.e(TAG,"url: " + url + "cate: " + cate);

		mainUnit = intent.getStringExtra("mainUnit");
		Log.e(TAG,"mainUnit: " + mainUnit);
		lastrecord = intent.getBooleanExtra("lastrecord", false);

		subPath = intent.getStringExtra("StartArgs");

		// StartArgs must be present, as split on null throws. The last path segment becomes the
		// title: "a/b" gives "b", and this later overwrites the text set on the same title view
		// above.
		String[] strings = subPath.split("/");
		if (strings.length > 0) {
			strTitle = strings[strings.length - 1];
		}
		// This one title is shown under a different wording.
		if ("欢快歌曲".equals(strTitle)) {
			strTitle = "欢乐歌曲";
		}
		Log.e(TAG,"subPath: " + subPath);
		((TextView) findViewById(R.id.title)).setText(strTitle);
		// Replaces the earlier cate-based url; the menu and icon URLs are built from subPath, so a
		// tag shows up only in the cache key, not in these URLs.
		url = MainActivity.DOMAIN3_OFFICIAL + subPath + "/menu.json";

		iconUrl = MainActivity.DOMAIN3_OFFICIAL + subPath + MainActivity.IMAGE_SUFFIX;

		// The same key that getOnlineVideoItem writes after a successful listing fetch, so a later
		// visit to the same category skips the network.
		String readfile = CacheUtil.readJsonfile(mContext,cate.replace("/", ""));
		Log.d(TAG,"readJsonfile cate:" + cate.replace("/", ""));
		Log.d(TAG,"readfile:" + readfile);
		if (!TextUtils.isEmpty(readfile)) {
			try {
				JSONArray jsonArray = new JSONArray(readfile);
				// An entry missing a field throws and ends the loop. Items added so far stay in
				// the list and are still shown by the adapter update below.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json2 = jsonArray.getJSONObject(i);
					String filename = json2.getString("filename");
					boolean isfile = json2.getBoolean("isfile");
					String etag = json2.getString("etag");
					int filesize = json2.getInt("filesize");

					SpecialDir specialItem = new SpecialDir();
					specialItem.setFilename(filename);
					specialItem.setIsfile(isfile);
					specialItem.setEtag(etag);
					specialItem.setFilesize(filesize);
					specialItem
							.setVideoUrl(MainActivity.DOMAIN3_OFFICIAL + subPath + "/" + filename);
					cateItemList.add(specialItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even after a parse error, so any entries read before the failure are still
			// shown.
			adapter.setTopic_filePath(url);
			adapter.setSubPath(subPath);
			adapter.setAreaCateItems(cateItemList);
			adapter.notifyDataSetChanged();
		} else if (!network()) {
			WIFI_Listener wifi_Listener = new WIFI_Listener(YouerListActivity.this);
			wifi_Listener.showYouerNoNetworkDialog();
		} else {
			// The token comes from the "tk" preference, falling back to a fixed default, and both
			// requests send it as the token header.
			DemoApplication.getInstance().mToken = getSharedPreferences("preference", Context.MODE_PRIVATE).getString("tk", "123");
			DemoApplication.getInstance().checkToekn(DemoApplication.getInstance().mToken,new Runnable() {
				@Override
				public void run() {
					// Both lookups pass FIRST_REQUEST with iconPosition -1, which makes the
					// menu.json check always pass for the resolved URL.
					getOnlineMainicon(iconUrl, FIRST_REQUEST,-1);
					getOnlineVideoItem(url, FIRST_REQUEST,-1);
					adapter.setTopic_filePath(url);
				}
			});
		}
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// Three columns per row.
		recyclerView.setLayoutManager(new FocusGridLayoutManager(this, 3));
		adapter = new RecycleAdapter(this, cateItemList, cate);
		recyclerView.setAdapter(adapter);
		// Runs last because it writes to the title and adapter created above.
		initData();
	}

	public void exit(View v) {
		if (lastrecord) {
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("StartArgs", mainUnit);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	@SuppressLint("NewApi")
	private void restoreTransparentBars() {
		View decorView = getWindow().getDecorView();
		int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(option);
	}

	//requestCount:0  保存 专辑封面图片
	//requestCount:1  加载 列表
	void getOnlineMainicon(String url,int requestCount,int iconPosition) {
		// With requestCount 0 the response must be a JSON object whose data.url holds a non-http
		// string; it is decrypted, URL-decoded and kept in iconPath as the cover address.
		Log.e(TAG,"getOnlineCate: url:" +  url);
		OkHttpUtils.get()
				.url(url)
				.addHeader("token",DemoApplication.getInstance().mToken)
				.build()
				.connTimeOut(15000)
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e,int id) {
						Log.e(TAG,"getOnlineCate onError =" + e.getMessage());
					}

					@Override
					public void onResponse(String response,int id) {
						Log.d(TAG,"getOnlineCate onResponse =" + response);
						if (requestCount == 0 ){
							try {
								JSONObject object = new JSONObject(response);
								JSONObject data  = (JSONObject)object.get("data");
								String url = data.getString("url");
								// An empty URL, or one already starting with http, is ignored and
								// no cover is stored.
								if (!TextUtils.isEmpty(url) && !url.startsWith("http")){
								    final String decodeUrl = CommonUtil.decryptUrl(url);
									if (decodeUrl.contains("menu.json")||iconPosition==-1) {
										String decode = URLDecoder.decode(decodeUrl, "UTF-8");
										Log.d(TAG, "getOnlineCate SECOND_REQUEST url=" + decodeUrl);
										Log.d(TAG, "getOnlineCate SECOND_REQUEST str=" + decode);
										iconPath = decode;
										Log.d(TAG,"iconPath:" + iconPath);
										// Both keys of the database record must be known;
										// otherwise no image is loaded at all.
										if (mainUnit != null && subPath != null)
											new Thread(new Runnable() {
												@Override
												public void run() {
													try {
														// submit().get() blocks until Glide has the bitmap,
														// which is why it runs on its own thread; encoding
														// and the database write then happen on the UI
														// thread.
														final Bitmap bitmap = Glide.with(mContext).asBitmap().load(iconPath).submit().get();
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																ByteArrayOutputStream baos = new ByteArrayOutputStream();
																// PNG is lossless, so the quality argument of 100
																// does not change the bytes.
																bitmap.compress(Bitmap.CompressFormat.PNG,100,baos);
																byte[] data = baos.toByteArray();
																try {
																	baos.close();
																} catch (IOException e) {
																	e.printStackTrace();
																}
																// Stores the PNG bytes on the last-record row
																// identified by mainUnit and subPath.
																DBUtil.updateLastYESPTRecord(mainUnit, subPath, 0, null, data);
															}
														});
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}).start();
									}
							    }

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}


						}else if (requestCount == 1){
							try {
								JSONArray jsonArray = new JSONArray(response);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject json2 = jsonArray.getJSONObject(i);
									String filename = json2.getString("filename");
									boolean isfile = json2.getBoolean("isfile");
									String etag = json2.getString("etag");
									int filesize = json2.getInt("filesize");

									SpecialDir specialItem = new SpecialDir();
									specialItem.setFilename(filename);
									specialItem.setIsfile(isfile);
									specialItem.setEtag(etag);
									specialItem.setFilesize(filesize);
									// Example: cate "a/b" and filename "c" give DOMAIN3_OFFICIAL +
									// "a/b/c/menu.json", so each entry points at its own listing
									// rather than at the file.
									specialItem.setVideoUrl(MainActivity.DOMAIN3_OFFICIAL + cate + "/" + filename + "/menu.json");
									cateItemList.add(specialItem);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The adapter is refreshed only when the list holds at least one
							// entry.
							if (cateItemList.size()>0){
								adapter.setSubPath(subPath);
								adapter.setAreaCateItems(cateItemList);
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	/**
	 * Same two-stage protocol: stage 0 resolves the listing URL and calls this method again with
	 * requestCount 1, and stage 1 caches and shows the listing.
	 */
	void getOnlineVideoItem(String url,int requestCount,int iconPosition) {
		Log.e(TAG,"getOnlineCate: url:" +  url);
		OkHttpUtils.get()
				.url(url)
				.addHeader("token",DemoApplication.getInstance().mToken)
				.build()
				.connTimeOut(15000)
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e,int id) {
						Log.e(TAG,"getOnlineCate onError =" + e.getMessage());
					}

					@Override
					public void onResponse(String response,int id) {
						Log.d(TAG,"getOnlineCate onResponse =" + response);
						if (requestCount == 0 ){
							try {
								JSONObject object = new JSONObject(response);
								JSONObject data  = (JSONObject)object.get("data");
								String url = data.getString("url");
								if (!TextUtils.isEmpty(url) && !url.startsWith("http")){
								    	final String decodeUrl = CommonUtil.decryptUrl(url);
									if (decodeUrl.contains("menu.json")||iconPosition==-1) {
										String decode = URLDecoder.decode(decodeUrl, "UTF-8");
										Log.d(TAG, "getOnlineCate SECOND_REQUEST url=" + decodeUrl);
										Log.d(TAG, "getOnlineCate SECOND_REQUEST str=" + decode);
										// Requests the decrypted URL as it stands; the URL-decoded
										// string is only logged.
										getOnlineVideoItem(decodeUrl,1,-1);
								   }
							    }
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}


						}else if (requestCount == 1){
							try {
								JSONArray jsonArray = new JSONArray(response);
								Log.d(TAG,"saveJsonfile cate:" + cate.replace("/", ""));
								// Saved before the entries are parsed, so the cache holds the
								// whole array even if an entry later fails to parse.
								CacheUtil.saveJsonfile(mContext, cate.replace("/", ""), jsonArray.toString());
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject json2 = jsonArray.getJSONObject(i);
									String filename = json2.getString("filename");
									boolean isfile = json2.getBoolean("isfile");
									String etag = json2.getString("etag");
									int filesize = json2.getInt("filesize");

									SpecialDir specialItem = new SpecialDir();
									specialItem.setFilename(filename);
									specialItem.setIsfile(isfile);
									specialItem.setEtag(etag);
									specialItem.setFilesize(filesize);
									// Entries point at the file under subPath, the same form
									// initData builds from the cache.
									specialItem.setVideoUrl(MainActivity.DOMAIN3_OFFICIAL + subPath + "/" + filename);
									cateItemList.add(specialItem);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (cateItemList.size()>0){
								adapter.setSubPath(subPath);
								adapter.setAreaCateItems(cateItemList);
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

}
