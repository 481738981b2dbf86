/*
 * Shows a home screen of content sections, one visible at a time, and sends taps on its tiles to
 * other apps or to a content list. On create it keeps the window in immersive full-screen mode,
 * connects the tab bar to the scroll views, checks the platform licence through
 * PlatSignatureWrapper (which sets the static customIsbn, seris and isOnline) and asks for storage
 * permissions. A tile's tag chooses what happens: a comma-separated tag launches another app's
 * activity, and a single value opens YouerListActivity. If the launch throws, the activity resumes
 * an unfinished download, installs a matching APK found on external storage, or asks the server
 * for a download URL and downloads through DownLoadManager, whose listener installs the file on
 * success. Network replies and the one-second progress polling run on mHandler, which is bound to
 * the main looper.
 */
package com.garsavel.newyouer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jht.engine.platsign.PlatSignatureWrapper;
import com.garsavel.newyouer.entity.SpecialDir;
import com.garsavel.newyouer.video.Constant;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.SwitchSystemPopupWindow;
import com.garsavel.newyouer.video.util.CommonUtil;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.newyouer.video.util.NetUtil;
import com.garsavel.newyouer.video.view.DownLoadDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zzj.filedownloader.download.DownLoadListener;
import com.zzj.filedownloader.download.DownLoadManager;
import com.zzj.filedownloader.download.TaskInfo;
import com.zzj.filedownloader.download.dbcontrol.FileHelper;
import com.zzj.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	private static final String API_TEACHERS = "http://api4.vendor.example/api/jxwteacherstyle/list";

	private static final String API_AREAS = "http://api4.vendor.example/api/jxwteacherstyle/arealist";

	private static final String TAG = "MainActivity";

	/**
	 * Read from the "StartArgs" intent extra in onCreate and matched exactly against scrollTilte
	 * to choose the first tab.
	 */
	String StartArgs;
	TextView tv;

	private RecyclerView recyclerViewContent;
	/**
	 * Tag of the scroll view that is shown now, set by the tab listener and passed to
	 * YouerListActivity as "mainUnit". It stays null until a tab is checked.
	 */
	private String mainUnit;

	/**
	 * Request code for the app-details settings screen; onActivityResult uses it to check the
	 * permissions again.
	 */
	private static final int RESUIL_PERMISSIONS_CODE = 100;
	private static final int PERMISSIONS_CODE = 1;
	/**
	 * All three permissions are requested together, and onRequestPermissionsResult only acts when
	 * it gets back exactly this many results (three).
	 */
	private static final String[] PERMISSIONS = new String[]{

			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,

	};

	/**
	 * Base for the per-item image and menu URLs built in getOnlineCate, which adds the cate
	 * segment, then the filename, then an image or menu suffix.
	 */
	public static String DOMAIN3_OFFICIAL = Constant.PLATFORM_URL_HEADER + "/api/jwfd/baseapp/url?filePath=专区数据/";
	public static final String JSON_SUFFIX = "menu.json";
	public static String IMAGE_PREFIX = "";
	public static String IMAGE_SUFFIX = ".png";

	/**
	 * Stage markers for getOnlineCate. The first stage resolves a URL and the second parses the
	 * listing that URL returns.
	 */
	public static final int FIRST_REQUEST = 0;
	public static final int SECOND_REQUEST = 1;
	/**
	 * Filled by the second stage of getOnlineCate, one SpecialDir per JSON array entry.
	 */
	private List<SpecialDir> cateItemList = new ArrayList<>();
	/**
	 * 下载管理器
	 */
	private DownLoadManager downLoadManager;
	Dialog alertDialog = null;
	/**
	 * Bound to the main looper so that code posted from OkHttp worker threads can touch views and
	 * dialogs.
	 */
	private Handler mHandler;
	/**
	 * One field is shared by the download prompt and the progress dialog, so each new dialog
	 * replaces the reference the older listeners read.
	 */
	private DownLoadDialog dialog;

	/**
	 * Prefix for the APK lookup request; showDownloadDialog adds the task name and ".apk".
	 */
	private static final String apkUrl = "http://api2.vendor.example/oss/getApkUrl?path=";
	private static final String downUrl = "http://files.vendor.example/apkfilelist";

	/**
	 * The three arrays run in parallel and index i ties radio button i to scroll view i and title
	 * i. For example, checking rb_channe2 shows Scroll2, and a StartArgs equal to scrollTilte[2]
	 * checks rb_channe2.
	 */
	int[] radioResId = {R.id.rb_channe0, R.id.rb_channe1, R.id.rb_channe2, R.id.rb_channe3, R.id.rb_channe4};
	int[] scrollResId = {R.id.Scroll0, R.id.Scroll1, R.id.Scroll2, R.id.Scroll3, R.id.Scroll4};
	String[] scrollTilte = {"学前课堂", "故事启蒙", "艺术天地", "生活百科", "科普精华"};

	/**
	 * These statics are set only by a successful licence check. Other classes can read them, and
	 * until the check succeeds they stay null or false.
	 */
	public static String apkIsbn;
	public static String customIsbn;
	public static String seris;
	public static boolean isOnline;
	private PlatSignatureWrapper mPlatformSignature = null;

	private RadioGroup areaGroup;

	private String cate;

	/**
	 * Fifth part of the clicked tile's tag, used as the title of the download dialogs. In onClick
	 * a local variable with the same name hides it, so it is written as this.tag there.
	 */
	private String tag;

	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		// Set the immersive flags before anything else so the first frame is drawn full screen.
		restoreTransparentBars();
		mHandler = new Handler(mContext.getMainLooper());

		// The system can bring the bars back (for example after a swipe or a dialog), so the flags
		// are applied again on each visibility or focus change of the decor view.
		View decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				restoreTransparentBars();
			}
		});
		decorView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				restoreTransparentBars();
			}
		});

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_tab_bar);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.e(TAG, "checkedId: " + checkedId);

				// Only the scroll view that matches the checked button is shown; all others are
				// set to GONE. Its tag becomes mainUnit.
				for (int i = 0; i < radioResId.length; i++) {
					if (checkedId == radioResId[i]) {
						findViewById(scrollResId[i]).setVisibility(View.VISIBLE);
						mainUnit = (String) findViewById(scrollResId[i]).getTag();
					} else {
						findViewById(scrollResId[i]).setVisibility(View.GONE);
					}
				}
			}
		});

		// The button for this package is hidden when the package is not installed on the device.
		if(!checkApkExist(mContext, "com.garsavel.huiben")) {
			findViewById(R.id.ib_arhb).setVisibility(View.GONE);
		}

		// Licence verification starts before the permission request. Its callback may later change
		// which buttons are shown.
		initPlatformSignature();
		requestPermission();
		try {
			StartArgs = getIntent().getStringExtra("StartArgs");
			if (!TextUtils.isEmpty(StartArgs)) {
				int index = findInArray(StartArgs, scrollTilte);
				Log.d("dz", "StartArgs:" + StartArgs + " index:" + index);
				// When StartArgs names a section, that tab is checked, and the tab bar and the
				// level switch are hidden so the user stays in that section.
				if (index != -1) {
					radioGroup.check(radioResId[index]);
					// 隐藏首页tab页切换按钮
					radioGroup.setVisibility(View.GONE);
					findViewById(R.id.rl_switch_level).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClickBack(View view){
		finish();
	}

	/**
	 * 初始化授权许可
	 */
	private void initPlatformSignature() {
		mPlatformSignature = new PlatSignatureWrapper(this);
		mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
			@Override
			public void onError(boolean verified) {
				if (verified) {
					customIsbn = mPlatformSignature.getCustomIsbn();
					seris = mPlatformSignature.getSeries();
					// isOnline is true when the certification string contains "online".
					isOnline = mPlatformSignature.getCertification().contains("online");
					Log.e("dz", "customIsbn = " + customIsbn + " seris = " + seris + " isOnline = " + mPlatformSignature.getCertification().contains("online"));
					boolean switchPopWindow = getIntent().getBooleanExtra("switchPopWindow", false);
					boolean back = getIntent().getBooleanExtra("back", false);
					// Certain custom ISBN values, or the "switchPopWindow" extra, replace the
					// level-switch entry with the switch-system button.
					if ("znzlkzd2".equals(customIsbn) || "znsdsdzd".equals(customIsbn) || switchPopWindow ) {
						findViewById(R.id.rl_switch_level).setVisibility(View.GONE);
						findViewById(R.id.switch_system_popwindow).setVisibility(View.VISIBLE);
					}

					if(("znhjxspzd").equals(customIsbn)){
						findViewById(R.id.switch_system_popwindow).setVisibility(View.VISIBLE);
					}

					// This check runs last so that the "back" extra wins over the earlier rules:
					// both switch controls are hidden and only the back button shows.
					if(back) {
						findViewById(R.id.switch_system_popwindow).setVisibility(View.GONE);
						findViewById(R.id.rl_switch_level).setVisibility(View.GONE);
						findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
					}
				} else {
					// A failed check shows a dialog whose confirm finishes the activity and ends
					// the whole process with System.exit.
					PlatSignatureWrapper.showDialog(MainActivity.this, "提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {
						@Override
						public void run() {
							finish();
							System.exit(0);
						}
					});
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Immersive mode is applied again when the user returns, because the flags may have been
		// cleared while the activity was in the background.
		restoreTransparentBars();
	}

	/**
	 * 判断当前是否有已连接的网络，是则返回true
	 */
	private boolean network() {
		ConnectivityManager connectManager = ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo wifi = connectManager.getActiveNetworkInfo();
		NetworkInfo aWifi = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (wifi == null) {
			return false;
		} else if (!wifi.isConnected()) {
			return false;
		} else {
			return true;
		}

	}

	@SuppressLint("NewApi")
	private void restoreTransparentBars() {
		View decorView = getWindow().getDecorView();
		decorView
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Click handler for the buttons and tiles. The three fixed ids are handled first, and any
	 * other view is handled by its String tag.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.switch_system_popwindow:
				SwitchSystemPopupWindow popWindow = new SwitchSystemPopupWindow(mContext);
				popWindow.setCallback(new SwitchSystemPopupWindow.onCallback() {
					@Override
					public void setMode(int index) {
						// Each call to the startActivity(String, String) overload finishes this
						// activity after it launches. Mode 2 launches two activities one after the
						// other.
						switch (index) {
					    	case 1:
								startActivity("com.garsavel.launcher", "com.garsavel.launcher.ThemeActivity");
								break;
							case 2:
								startActivity("com.garsavel.launcher", "com.garsavel.launcher.ZXActivity");
								startActivity("com.garsavel.launcher", "com.garsavel.launcher.ZXThemeActivity");
								break;
						}
					}
				});
				// The popup content is measured first so its size is known before the offsets are
				// worked out.
				popWindow.getContentView().measure(makeDropDownMeasureSpec(popWindow.getWidth()),
						makeDropDownMeasureSpec(popWindow.getHeight()));
				ImageButton button = (ImageButton) findViewById(R.id.switch_system_popwindow);
				// The offsets line up the right edges and lift the popup above the button. For a
				// 60x60 button and 200x120 content, offsetX is -140 and offsetY is -10-60-120 =
				// -190. Counted from the button's bottom edge, the popup's bottom ends 10px above
				// the button's top.
				int offsetX = button.getWidth() - popWindow.getContentView().getMeasuredWidth();
				int offsetY = -10 - button.getHeight() - popWindow.getContentView().getMeasuredHeight();
				Log.d("dz", "offsetX:" + offsetX + "" + "offsetY:" + offsetY);
				popWindow.showAsDropDown(findViewById(R.id.switch_system_popwindow), offsetX, offsetY);
				break;
			case R.id.rl_switch_level:
				Intent intent = new Intent();
				// The level switch opens a different target depending on the licence's custom
				// ISBN. If no such activity exists, the click is ignored.
				if ("znhjxspzd".equals(mPlatformSignature.getCustomIsbn())) {
					intent.setClassName("com.hjx.personalcenter", "com.hjx.personalcenter.activity.LoginAndRegisterActivity");
				} else if ("smtbflp".equals(mPlatformSignature.getCustomIsbn())) {
					intent.setClassName("com.garsavel.launcher", "com.garsavel.launcher.ThemeActivity");
					intent.putExtra("startArgs", "showMenu");
				} else {
					intent.setClassName("com.garsavel.launcher", "com.garsavel.launcher.GRZXActivity");
				}
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				break;

			default:
				// Tag format: package,activity[,StartArgs,name,title]. The view must carry a
				// String tag; a null tag throws at the split.
				String tag = ((String) v.getTag());
				String[] tags = tag.split(",");
				if (tags.length > 1) {
					Intent tagItent = new Intent();
					tagItent.setClassName(tags[0], tags[1]);
					if (tags.length > 2 && tags[2] != null) {
						tagItent.putExtra("StartArgs", tags[2]);
					}
					// Under an "-ABC" certification or one custom ISBN, taps on the letter-study
					// package open a fixed video menu through NetUtil instead of launching that
					// app.
					if((mPlatformSignature.getCertification().contains("-ABC")
							|| "znpytzdv5".equals(mPlatformSignature.getCustomIsbn())) && "com.garsavel.letterstudynew".equals(tags[0])){
						NetUtil.toYouerVideo(mContext, true, true, Constant.PLATFORM_URL_HEADER + "/api/jwfd/baseapp/url?filePath=专区数据/英语广角/幼儿启蒙/ABC字母/menu.json");
						return;
					}
					try {
						// The target starts in a fresh task that stays out of recents.
						tagItent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(tagItent);
					} catch (Exception e) {
						// Any launch failure is treated as "app not installed". The download
						// manager is created lazily, once, together with its listener.
						if (downLoadManager == null) {
							downLoadManager = new DownLoadManager(mContext);
							downLoadManager.setAllTaskListener(new DownloadManagerListener());
						}
						try {
							// tags[3] is both the task ID and the APK file name, and tags[4] is
							// the dialog title. A tag with fewer than five parts throws here, the
							// outer catch takes it, and nothing more happens.
							String name = tags[3];
							String packagename = tags[0];
							this.tag = tags[4];
							ArrayList<TaskInfo> allList = downLoadManager.getAllTask();
							// A task already known under this name with progress below 100 is
							// restarted if idle, and its progress dialog is shown. A finished task
							// (100) falls through to the local search.
							for (int i = 0; i < allList.size(); i++) {
								TaskInfo bean = allList.get(i);
								if (bean.getTaskID().equals(name)) {
									if (bean.getProgress() < 100) {
										if (!bean.isOnDownloading()) {
											downLoadManager.startTask(name);
										}
										showDownloadingDialog(name, this.tag);
										return;
									}
								}
							}
							boolean exist = false;
							try {
								// Searches the appResource folder on external storage, including
								// subfolders, for an APK whose package matches tags[0], and
								// installs the first one found.
								String   path = Environment.getExternalStorageDirectory().getCanonicalPath() + "/appResource/";
								Logger.getLogger().d(path);
								exist = findAndInstallFiles(path, packagename);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							// The download prompt appears only when no local APK matched and the
							// name is not empty.
							if (!exist) {
								if (!TextUtils.isEmpty(name)) {
									showDownloadDialog(name, this.tag);
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				} else {
					// A tag without a comma is passed whole as StartArgs, together with the
					// current mainUnit.
					Intent youerIntent = new Intent(mContext, YouerListActivity.class);
					youerIntent.putExtra("StartArgs", tag);
					youerIntent.putExtra("mainUnit", mainUnit);
					mContext.startActivity(youerIntent);
				}
				break;
		}
	}

	void initDatas() {
	}

	/**
	 * Fetch in two stages with the app token header and a 15-second connect timeout. The first
	 * reply gives an encrypted URL that is fetched again as SECOND_REQUEST, and the second reply
	 * is a JSON array of entries.
	 */
	void getOnlineCate(String url, final int REQUEST_COUNTS, final int currentPosition) {
		Log.e(TAG, "getOnlineCate: " + "url:" + url);
		OkHttpUtils
				.get()
				.url(url)
				.addHeader("token", DemoApplication.getInstance().mToken)
				.build().connTimeOut(15 * 1000).execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Log.e(TAG, "getOnlineCate" + " onError =" + e.getMessage());
			}

			@Override
			public void onResponse(String response, int id) {
				Log.d(TAG, "getOnlineCate" + " onResponse =" + response);
				if (REQUEST_COUNTS == FIRST_REQUEST) {
					JSONObject json = null;
					try {
						json = new JSONObject(response);
						JSONObject temp_json = (JSONObject) json.get("data");
						String temp_str = temp_json.getString("url");
						// Only a non-empty value that does not start with "http" is decrypted. The
						// decoded copy is used only in the log, and the raw decrypted URL is what
						// gets requested.
						if (!TextUtils.isEmpty(temp_str) && !temp_str.startsWith("http")) {
							String url2 = CommonUtil.decryptUrl(temp_str);
							// The second stage runs when the decrypted URL contains menu.json or
							// when the caller passed currentPosition -1.
							if (url2.contains(MainActivity.JSON_SUFFIX) || (currentPosition == -1)) {
								String str = null;
								str = URLDecoder.decode(url2, "UTF-8");

								Log.d(TAG, "getOnlineCate" + " SECOND_REQUEST url=" + url2);
								Log.d(TAG, "getOnlineCate" + " SECOND_REQUEST str=" + str);

								getOnlineCate(url2, SECOND_REQUEST, -1);
							}
						}
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else if (REQUEST_COUNTS == SECOND_REQUEST) {
					JSONArray arr = null;
					try {
						arr = new JSONArray(response);
						// Each entry becomes a SpecialDir whose video URL is base + cate + "/" +
						// filename + "/menu.json". A JSONException partway through keeps the items
						// already added.
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);// json数组中，对应的每个json对象
							String filename = obj.getString("filename");
							String imgUrl = DOMAIN3_OFFICIAL + cate + "/" + IMAGE_PREFIX + filename + IMAGE_SUFFIX;
							boolean isfile = obj.getBoolean("isfile");
							String etag = obj.getString("etag");
							int filesize = obj.getInt("filesize");
							SpecialDir item = new SpecialDir();
							item.setFilename(filename);
							item.setIsfile(isfile);
							item.setEtag(etag);
							item.setFilesize(filesize);
							item.setVideoUrl(DOMAIN3_OFFICIAL + cate + "/" + filename + "/menu.json");
							cateItemList.add(item);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// Entries are appended to cateItemList. The list screen opens with a fixed
					// StartArgs as soon as the list has any item.
					if (cateItemList.size() > 0) {
						Intent youerIntent = new Intent(mContext, YouerListActivity.class);
						youerIntent.putExtra("StartArgs", "故事天地/童话故事");
						mContext.startActivity(youerIntent);
					}
				}
			}
		});
	}

	/**
	 * 判断应用是否已安装
	 */
	public static boolean checkApkExist(Context context, String packname) {
		// A null or empty name, or any exception from the package manager, gives false. Otherwise
		// the installed packages are scanned for an exact name match.
		if (packname == null || "".equals(packname))
			return false;
		try {
			List<PackageInfo> ls = context.getPackageManager().getInstalledPackages(0);
			List<String> listPackName = new ArrayList<String>();
			if (ls != null) {
				for (int i = 0; i < ls.size(); i++) {
					if (ls.get(i).packageName.equals(packname)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.e("dz", "isAvailable: " + e.getMessage());
			return false;
		}
		return false;
	}

	/**
	 * 申请权限
	 */
	private void requestPermission() {
		// Both storage permissions must already be granted before initDatas runs. Otherwise, from
		// Android M upward, all three permissions are asked for at once; below M nothing is
		// requested at runtime.
		if (
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&&
						ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
		) {
			initDatas();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_CODE);
			}
		}
	}

	/**
	 * 权限申请回调
	 *
	 * @param requestCode  请求码
	 * @param permissions  权限
	 * @param grantResults 授权结果
	 */
	@SuppressLint("NeedOnRequestPermissionsResult")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results are handled only for PERMISSIONS_CODE with three results. The first denial,
		// including for phone state, shows the settings prompt and a toast and stops there;
		// initDatas runs only when all three are granted.
		if (requestCode == PERMISSIONS_CODE && grantResults.length == PERMISSIONS.length) {
			for (int result : grantResults) {
				Log.e("dz", "result=" + result);
				if (result != PackageManager.PERMISSION_GRANTED) {
					showDialog();
					Toast.makeText(MainActivity.this, "请求权限被拒绝", Toast.LENGTH_LONG).show();
					return;
				}
			}
			initDatas();
		}
	}

	/**
	 * 弹出提示
	 */
	private void showDialog() {
		// The dialog cannot be cancelled. "Yes" opens app settings and "No" asks again, so a user
		// who keeps refusing sees this prompt again after each denial.
		new AlertDialog.Builder(mContext).setMessage("本应用需要读写存储空间权限，是否去设置？").setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				goToAppSetting();
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				requestPermission();
			}
		}).setCancelable(false).show();
	}

	/**
	 * 跳转到应用详情
	 */
	private void goToAppSetting() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		// Started for a result so that onActivityResult can check the permissions again when the
		// user comes back from settings.
		startActivityForResult(intent, RESUIL_PERMISSIONS_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESUIL_PERMISSIONS_CODE) {
			requestPermission();
		}
	}

	/**
	 * Exact, case-sensitive match. Returns the index or -1 for empty input or no match; for
	 * example, scrollTilte[1] gives 1.
	 */
	int findInArray(String string, String[] array) {
		if (TextUtils.isEmpty(string)) {
			return -1;
		}
		int i = 0;
		for (i = 0; i < array.length; i++) {
			if (string.equals(array[i])) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Takes a popup layout dimension. WRAP_CONTENT becomes UNSPECIFIED so the content measures at
	 * its natural size; any other value is measured EXACTLY at that size.
	 */
	private static int makeDropDownMeasureSpec(int measureSpec) {
		int mode = (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) ? View.MeasureSpec.UNSPECIFIED
				: View.MeasureSpec.EXACTLY;
		return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
	}

	// 根据包名 启动activity
	private void startActivity(String appPack, String componentName) {
		Intent intent = new Intent();
		ComponentName cn = new ComponentName(appPack, componentName);
		intent.setComponent(cn);
		try {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取远程服务器apk下载地址
	 *
	 * @param oss 是否走oss
	 */
	private void getDownloadUrl(final String name, final String url, final String tag, final boolean oss) {
		// Asynchronous request; with oss set, "&source=oss" is added. The OkHttp callbacks run on
		// a worker thread, so all follow-up work is posted to mHandler.
		OkHttpClient okHttpClient = new OkHttpClient();
		Request request = new Request.Builder().url(oss ? url + "&source=oss" : url).build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("zzj", "onFailure=" + e.getMessage());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 失败后改走oss重试一次
						if (!oss) {
							getDownloadUrl(name, url, tag, true);
						} else {
							showDialog("获取下载地址失败");
						}
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					final String json = response.body().string();
					Log.d("zzj", "获取下载地址成功了:" + json);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonObject = new JSONObject(json);
								// The reply must parse as JSON with "success" true before its
								// "url" starts the download. Any other reply falls into the same
								// single retry.
								if (jsonObject.optBoolean("success")) {
									String url = jsonObject.optString("url");
									downInstallApk(name, url, tag);
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (!oss) {
								getDownloadUrl(name, url, tag, true);
							} else {
								showDialog("获取下载地址失败");
							}
						}
					});
				} else {
					// A status that is not 2xx closes the body and reuses onFailure, so HTTP
					// errors follow the same retry path as network errors.
					response.body().close();
					onFailure(call, new IOException("HTTP " + response.code()));
				}
			}
		});
	}

	/**
	 * 查找安装apk
	 *
	 * @param dirstr  apk目录
	 * @param apkName 要查找的应用包名
	 */
    private boolean findAndInstallFiles(String dirstr, String apkName) {
        // Depth-first search that stops at the first match. listFiles returns null for a missing
        // or unreadable folder, which gives false. The ".apk" check ignores case, and the package
        // name is read from inside each archive.
        boolean flag = false;
        File[] files = new File(dirstr).listFiles();
        if (files == null) return flag;
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isFile()) {
                if (f.getPath().toLowerCase().endsWith(".apk")) {
                    if (apkName.equals(getAPKPackageName(mContext, f.getPath()))) {
                        flag = true;
                        installApp(f, mContext);
                        break;
                    }
                }
            } else if (f.isDirectory()) {
                if (f != null) {
                    if (findAndInstallFiles(f.getPath(), apkName)) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * 获取apk包名
     */
	public String getAPKPackageName(Context context, String path) {
		// Reads the package name from the archive itself, so a renamed file still matches. An
		// archive that cannot be parsed gives null.
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		String packageName = null;
		if (info != null) {
			packageName = info.packageName;//包名
		}
		Logger.getLogger().d("path=" + path + ",getAPKPackageName=" + packageName);
		return packageName;
	}

	/**
	 * 应用未安装需要下载
	 */
	private void showDownloadDialog(final String name, final String tag) {
		// "Download" closes the prompt and asks for the URL of name + ".apk", trying the normal
		// source before the oss one. The dialog is shown only while the activity is neither
		// finishing nor destroyed.
		dialog = new DownLoadDialog(mContext);
		dialog.setImageResId(R.drawable.ic_launcher).setDownLoad(false).setTitle("消息提示").setMessage("应用未安装，下载后即可使用！").setOnClickBottomListener(new DownLoadDialog.OnClickBottomListener() {
			@Override
			public void onPositiveClick() {
				if (isValidContext(mContext)) {
					dialog.cancel();
				}
				getDownloadUrl(name, apkUrl + name + ".apk", tag, false);
			}

			@Override
			public void onNegtiveClick() {
				if (isValidContext(mContext)) {
					dialog.cancel();
				}
			}
		});
		if (isValidContext(mContext)) {
			dialog.show();
		}
	}

	/**
	 * 安装应用，Android 7.0及以上通过FileProvider获取文件Uri
	 */
	public void installApp(File file, Context context) {
		// From Android N upward, a FileProvider content Uri with temporary read permission is
		// used. Older versions use a plain file Uri. A failure to start the installer is
		// swallowed.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Logger.getLogger().d("file=" + file.getAbsolutePath());
		intent.setAction(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//provider authorities
			Uri apkUri = FileProvider.getUriForFile(context, "com.garsavel.newyouer.video.fileProvider", file);
			//Granting Temporary Permissions to a URI
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Listener shared by all download tasks. onProgress copies sizes into the TaskInfo and marks
	 * it as downloading, and the polling in showDownloadingDialog reads that state. onSuccess
	 * starts installing the downloaded file.
	 */
	private class DownloadManagerListener implements DownLoadListener {
		@Override
		public void onStart(SQLDownLoadInfo sqlDownLoadInfo) {
			Logger.getLogger().d("onStart,name=" + sqlDownLoadInfo.getTaskID());
		}

		@Override
		public void onProgress(SQLDownLoadInfo sqlDownLoadInfo, boolean b) {
			TaskInfo bean = downLoadManager.getTaskInfo(sqlDownLoadInfo.getTaskID());
			bean.setDownFileSize(sqlDownLoadInfo.getDownloadSize());
			bean.setFileSize(sqlDownLoadInfo.getFileSize());
			bean.setOnDownloading(true);
			Logger.getLogger().d("onProgress,name=" + sqlDownLoadInfo.getTaskID() + ",size=" + sqlDownLoadInfo.getDownloadSize());
		}

		@Override
		public void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean b) {
			Logger.getLogger().d("onStop,name=" + sqlDownLoadInfo.getTaskID());
		}

		@Override
		public void onSuccess(SQLDownLoadInfo sqlDownLoadInfo) {
			Logger.getLogger().d("onSuccess,name=" + sqlDownLoadInfo.getTaskID());
			installApp(new File(sqlDownLoadInfo.getFilePath()), mContext);
		}

		@Override
		public void onError(SQLDownLoadInfo sqlDownLoadInfo) {
			Logger.getLogger().d("onError,name=" + sqlDownLoadInfo.getTaskID());
		}
	}

	/**
	 * 下载安装
	 *
	 * @param name    apk名称 package name
	 */
	public void downInstallApk(String name, String fileUrl, String tag) {
		// Leftover files named name.apk and name in the temp folder are deleted first so the new
		// task does not pick up an earlier partial download.
		try {
			File file = new File(FileHelper.getTempDirPath() + name + ".apk");
			if (file.exists()) {
				Logger.getLogger().d("deleteTask=" + file.getAbsolutePath());
				file.delete();
			}
			file = new File(FileHelper.getTempDirPath() + name);
			if (file.exists()) {
				Logger.getLogger().d("deleteTask=" + file.getAbsolutePath());
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// downLoadManager must already exist; onClick creates it before any path that reaches
		// here. The task ID and file name both come from name, and the file is saved as
		// baseFilePath + name + ".apk".
		downLoadManager.setSupportBreakpoint(true); //是否支持断点续传
		downLoadManager.addTask(name, fileUrl, name, FileHelper.baseFilePath + name + ".apk");
		downLoadManager.startTask(name);
		showDownloadingDialog(name, tag);
	}

	/**
	 * 下载弹窗
	 */
	private void showDownloadingDialog(final String name, String msg) {
		// Shows progress and polls the task every 1000 ms. A missing task or progress of 100 or
		// more closes the dialog; a task that is no longer downloading shows a toast and closes
		// the dialog.
		dialog = new DownLoadDialog(mContext);
		dialog.setImageResId(R.drawable.ic_launcher).setTitle(msg).setDownLoad(true).setMessage("若要使用其他功能，可关闭窗口在后台继续下载哦！").setPositive("后台下载").setSingle(true).setOnClickBottomListener(new DownLoadDialog.OnClickBottomListener() {
			@Override
			public void onPositiveClick() {
				if (isValidContext(mContext)) {
					dialog.dismiss();
				}
			}

			@Override
			public void onNegtiveClick() {

			}
		});
		if (isValidContext(mContext)) {
			dialog.show();
		}
		if (isValidContext(mContext)) {
			final Runnable r = new Runnable() {
				@Override
				public void run() {
					TaskInfo bean = downLoadManager.getTaskInfo(name);
					if (bean == null || bean.getProgress() >= 100) {
						if (isValidContext(mContext)) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					} else {
						if (bean.isOnDownloading()) {
							dialog.setProgress(bean.getProgress());
						} else {
							Toast.makeText(mContext, "下载遇到问题，请联系管理员！", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
						mHandler.postDelayed(this, 1000);
					}
				}
			};
			mHandler.post(r);
			// Closing the dialog removes the polling runnable, so "Download in background" stops
			// the UI updates without stopping the task itself.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Logger.getLogger().d("onDismiss");
					mHandler.removeCallbacks(r);
				}
			});
		}
	}

	/**
	 * The context must be an Activity, otherwise the cast throws. Returns false once the activity
	 * is finishing or destroyed, so no window is attached to it.
	 */
	private boolean isValidContext(Context c) {
		Activity a = (Activity) c;
		if (a.isDestroyed() || a.isFinishing()) {
			Log.i("YXH", "Activity is invalid. isDestoryed-->" + a.isDestroyed() + " isFinishing-->" + a.isFinishing());
			return false;
		}
		return true;
	}

	private void showDialog(String message) {
		// Title-only alert used for failed URL lookups, shown only while the activity is still
		// valid.
		if (isValidContext(mContext)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(message);
			builder.setTitle("提示");
			builder.create().show();
		}
	}

	/**
	 * Two-button dialog whose texts are given in the constructor. Clicks are routed by view id:
	 * the positive id opens Wi-Fi settings, falls back to general settings, and then finishes the
	 * activity; the negtive id only finishes it.
	 */
	class MyDialog extends Dialog implements View.OnClickListener {
		private String titletx;
		private String messagetx;
		private String yestx;
		private String notx;

		private TextView title;
		private TextView message;
		private Button yes;
		private Button no;

		public MyDialog(Context context, boolean cancelable, String titletx, String messagetx, String yestx, String notx) {
			super(context);
			setCanceledOnTouchOutside(cancelable);
			this.titletx = titletx;
			this.messagetx = messagetx;
			this.yestx = yestx;
			this.notx = notx;
		}

		@Override
		public void show() {
			super.show();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.dialog_hint);
			title = (TextView) findViewById(R.id.title);
			message = (TextView) findViewById(R.id.message);
			yes = (Button) findViewById(R.id.negtive);
			no = (Button) findViewById(R.id.positive);

			title.setText(titletx);
			message.setText(messagetx);
			yes.setText(yestx);
			no.setText(notx);

			yes.setOnClickListener(this);
			no.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.positive:
					try {
						MainActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					} catch (Exception e) {
						MainActivity.this.startActivity(new Intent(Settings.ACTION_SETTINGS));
					}
					MainActivity.this.finish();
					break;
				case R.id.negtive:
					MainActivity.this.finish();
					break;
			}
		}
	}
}
