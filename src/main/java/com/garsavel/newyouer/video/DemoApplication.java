/*
 * Bootstraps the app process and runs device registration and platform login. onCreate sets up one
 * download library in every process; in the main process only, it also sets up crash reporting and
 * a second downloader, loads the stored token and identifiers from the "preference"
 * SharedPreferences, and logs in or checks the token. It then starts a media service, listens for
 * connectivity changes and schedules a status report every ten minutes. Registration runs on
 * worker threads: regist gathers hardware identifiers, register encrypts them into a request, and
 * the result reaches handler as a message, which retries, broadcasts or shows a toast; parseResult
 * and saveCertification persist what the server returns. The canRegist and canReport flags, the
 * static regNum and isTimeOut values and the shared preferences file are the state these paths
 * share, and login and the receiver rely on fields that onCreate assigns first.
 */
package com.garsavel.newyouer.video;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.bumptech.glide.request.target.ViewTarget;
import com.jht.engine.platsign.LoginService;
import com.jht.engine.platsign.PlatSignatureWrapper;
import com.garsavel.engine.platsign.MainActivity;
import com.garsavel.newyouer.db.JdfReceiverUtil;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.newyouer.video.util.SignUtil;
import com.garsavel.newyouer.video.util.ToastUtil;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.wlf.filedownloader.FileDownloadConfiguration;

/**
 * Holds the process-wide instance returned by getInstance; sInstance is assigned at the start of
 * onCreate, so getInstance returns null before the application has been created.
 */
public class DemoApplication extends Application {

	private static final int SHOW_TOAST = 1;
	private static DemoApplication sInstance;

	public static final Uri LAST_RECORDR_URI = Uri
			.parse("content://com.boe.homeworklauncher.childprovider/child/currentItem");
	/**
	 * Platform login token. The string "123" is the default when the preference key "tk" is absent
	 * and marks "no token", which is how onCreate chooses between login() and checkToekn().
	 */
	public String mToken;
	private String TAG = "DemoApplication";
	public static String lastRecordType = "知识点微课";
	public boolean isSZJY = false;
	/**
	 * Static copies of the values stored under "customISBN" and "Series"; onCreate loads them,
	 * login() and saveCertification_new overwrite them, and regist_new's code 1 branch rebuilds
	 * Series from device sources.
	 */
	public static String customISBN;
	public static String Series;

	public static DemoApplication getInstance() {
		return sInstance;
	}

	/**
	 * Handed to the download manager configuration below; because the body is empty, a change of
	 * its database version (set to 8) runs no extra migration from this class.
	 */
	private DbUpgradeListener dbUpgradeListener = new DbUpgradeListener() {

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
		}
	};

	/**
	 * Reads the first line of /proc/<pid>/cmdline to name the process. The file separates
	 * arguments with NUL bytes, and trim() strips NULs at either end because they sort below the
	 * space character. Any failure, such as an unreadable file, is printed and yields null.
	 */
	private static String getProcessName(int pid) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/" + pid
					+ "/cmdline"));
			String processName = reader.readLine();
			if (!TextUtils.isEmpty(processName)) {
				processName = processName.trim();
			}
			return processName;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Re-entry guards: canRegist is cleared before a registration starts and canReport before a
	 * status request, and each is set back when that work ends, so the timer, the connectivity
	 * receiver and registDevice skip starting a second request while one is in flight.
	 */
	public boolean canRegist = true;
	public boolean canReport = true;
	/**
	 * Assigned in onCreate; registDevice and networkReceiver read it, so both require onCreate to
	 * have run.
	 */
	SharedPreferences preference;
	/**
	 * Kept so netReportTime can cancel the previous task before scheduling a new one.
	 */
	TimerTask reportTask;

	/**
	 * MultiDex.install must run here, before onCreate, so classes in secondary dex files can be
	 * loaded when onCreate references them.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;

		// Runs before the process check below, so every process of the app initializes this
		// downloader, while everything after the early return happens only in the main process.
		initFileDownloader();

		String processName = getProcessName(android.os.Process.myPid());
		String mainProcessName = getPackageName();
		// A process whose name differs from the package name is a secondary process and stops
		// here; a null name (cmdline unreadable) is treated as the main process.
		if (processName != null && !processName.equals(mainProcessName)) {
			return;
		}

		// Glide settup
		// Bypassing Glide tag-related NullPointer Exception
		ViewTarget.setTagId(R.id.tag_glide);

		// 在调试的时候为了快速定位问题，并且这个时候也借助不到Bugly的后台数据，
		// 可以在调用初始化接口的时候多设置一个参数 isDebug：true/false。
		// 把 isDebug 设置为 true 后，将在 logcat 中输出 Bugly
		// SDK 的相关log，上线时需要关闭此开关。
		BuglyStrategy strategy = new BuglyStrategy();
		strategy.setAppChannel("jxwgb_youer_newvideo");
		strategy.setDeviceID(Build.SERIAL);
		// bugly 初始化
		Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);

		// Configures the second download library with 15-second connect and read timeouts and at
		// most three parallel network threads.
		FileDownloader
				.setupOnApplicationOnCreate(this)
				.connectionCreator(
						new FileDownloadUrlConnection.Creator(
								new FileDownloadUrlConnection.Configuration()
										.connectTimeout(15000).readTimeout(
												15000)))
				.maxNetworkThreadCount(3).commit();

		// Must be assigned before login() or login(Runnable) runs, since both dereference it.
		mPlatformSignature = new PlatSignatureWrapper(this);
		preference = getSharedPreferences("preference", MODE_PRIVATE);

		mToken = getSharedPreferences("preference", MODE_PRIVATE).getString("tk",
				"123");
		customISBN = getSharedPreferences("preference", MODE_PRIVATE).getString(
				"customISBN", null);
		Log.e("appreg","token loaded="+!"123".equals(mToken));
		Series = getSharedPreferences("preference", MODE_PRIVATE).getString(
				"Series", null);
		// "123" means no token was stored, so a fresh login is requested; otherwise the stored
		// token is validated, and login() follows only if the server answers code 401.
		if ("123".equals(mToken)) {
			login();
		}else {
			checkToekn(mToken);
		}
		// Extra columns for the download manager's database: downloadId as text and orderid as an
		// integer defaulting to 0.
		Map<String, String> exFields = new HashMap<String, String>();
		exFields.put("downloadId", "VARCHAR");
		exFields.put("orderid", "INTEGER DEFAULT 0");
		try {
			Log.e("appreg","mac="+macAddress());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Allows at most two simultaneous downloads and five automatic retries; the store path is
		// passed as an empty string.
		final DownloaderManagerConfiguration.Builder dmBulder = new DownloaderManagerConfiguration.Builder(this)
				.setMaxDownloadingCount(2).setDbVersion(8)
				.setDbExtField(exFields)
				.setAutoRetryTimes(5)
				.setDbUpgradeListener(dbUpgradeListener)
				.setDownloadStorePath("");
		// Initialization runs on a separate thread, so onCreate returns before the download
		// manager has finished init.
		new Thread() {
			@Override
			public void run() {
				super.run();
				DownloaderManager.getInstance().init(dmBulder.build());
			}
		}.start();
		// Any pending SHOW_TOAST is dropped before a new one is queued 2 seconds out; mHandler's
		// handleMessage only calls the base class, so the message has no visible effect.
		mHandler.removeMessages(SHOW_TOAST);
		mHandler.sendEmptyMessageDelayed(SHOW_TOAST, 2 * 1000);

		startMediaService();
		// CONNECTIVITY_ACTION is a sticky broadcast, so the receiver is called soon after
		// registering with the current network state, which can start registration at launch.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// The first status report fires 20 seconds after this call.
		netReportTime();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * Set to true by getRemoteRequest only when a socket timeout occurs while regNum equals 5,
	 * reset to false by networkReceiver on any connected network, and sent along in every
	 * registration broadcast.
	 */
	private static boolean isTimeOut = false;
	String mMac;
	String mCpuId;
	String mSeries;
	String ip;
	/**
	 * Counts registration attempts for the retry logic in handler. It starts at 1 and is only ever
	 * incremented, so once it reaches 5, later failures stop retrying for the rest of the process.
	 */
	static int regNum = 1;

	/**
	 * Built while the application is constructed on the main thread, so this callback runs on the
	 * main looper and may show toasts. It receives what == 1 messages from regist() carrying
	 * either the success text or the failure text followed by the raw server reply. Failures seen
	 * at regNum 1, 2, 3 and 4 each schedule another attempt, so a device gets up to five attempts
	 * before the else branch reports the failure.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(@NonNull Message msg) {
			if (msg.what == 1) {
				String str = (String) msg.obj;
				Logger.getLogger().e("----------str--" + str+".regNum:"+regNum);
				if (str.contains("失败")) {
					if (regNum < 5) {// 注册失败时延迟后重试，最多重试到第5次
						regNum++;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// A serial containing 123456789 is re-read through
									// getDevicesSeries before the retry; the 5-second sleep spaces
									// the attempts apart.
									if (serial != null
											&& serial.contains("123456789")) {
										getDevicesSeries();
									}
									Log.e(TAG, "serial2:" + serial + "--mMac:"
											+ mMac);
									Thread.sleep(5 * 1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Logger.getLogger().e("---reg延迟注册:" + regNum);
								// canRegist is cleared here because regist() is called directly,
								// bypassing the canRegist check that other callers make.
								canRegist = false;
								regist();
							}

						}).start();
					} else {
						Logger.getLogger().e("isTimeOut:" + isTimeOut);
						// After a timed-out final attempt, the broadcast reports "not registered
						// but enabled"; otherwise checkStatus asks the platform whether this
						// serial is disabled and broadcasts that answer.
						if (isTimeOut) {
							sendRegBroad(false, true);
						} else {
							checkStatus(serial);
						}
						// The failure marker is removed so MainActivity.parseResult sees the raw
						// server text. parseInt only checks that the code is numeric; a
						// non-numeric code, or one that getErrorString cannot map, throws into the
						// catch below, and then no toast is shown.
						String[] result = MainActivity.parseResult(str.replace(
								"注册失败", ""));
						if (result != null) {
							try {
								Integer.parseInt(result[0], 10);
								ToastUtil.showTextToas(
										DemoApplication.this,
										getString(R.string.register_fail)
												+ result[0] + "("
												+ getErrorString(result[0])
												+ ")");
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ToastUtil.showTextToas(
									DemoApplication.this,
									"注册失败！");
						}
					}
				} else {
					sendRegBroad(true, true);
				}
			}
			// Returning false lets Handler also call its own handleMessage, which does nothing
			// here.
			return false;
		}
	});

	PlatSignatureWrapper mPlatformSignature;

	/**
	 * Asks the platform-signature wrapper for the ISBN, series and certification and, only when
	 * its callback reports true, signs and sends a login request. On a response, a non-empty
	 * data.token replaces mToken and is saved under "tk"; a missing token or bad JSON is printed
	 * and the old token stays. A false callback or a network error leaves everything unchanged.
	 */
	public void login() {
		mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
			@Override
			public void onError(boolean state) {
				if (state){
					String apkIsbn=mPlatformSignature.getCustomIsbn();
					String series = mPlatformSignature.getSeries();
					String cert = mPlatformSignature.getCertification();

					customISBN = mPlatformSignature.getCustomIsbn();
					Series = mPlatformSignature.getSeries();

					String ts="" + System.currentTimeMillis();
					String nonce=SignUtil.genrateKey();
					// A TreeMap keeps the keys sorted (apkIsbn, appsecret, nonce, series,
					// timestamp), which gives SignUtil.signature a fixed order; appsecret is
					// signed but is not among the query parameters sent.
					SortedMap<String, String> items = new TreeMap<String, String>();
					items.put("apkIsbn", apkIsbn);
					items.put("series", series);
					items.put("timestamp", ts);
					items.put("nonce", nonce);
					items.put("appsecret", Constant.SIGN_KEY);

					// Both values are persisted before the request is sent, so they are kept even
					// if the login fails.
					getSharedPreferences("preference", MODE_PRIVATE).edit().putString("customISBN", customISBN).apply();
					getSharedPreferences("preference", MODE_PRIVATE).edit().putString("Series", series).apply();

					Log.e("dev","customISBN:"+customISBN+" Series:"+Series+" cert:"+cert);

					String signature = SignUtil.signature(items);
					Logger.getLogger().e("login signature="+signature);
					Log.e("appreg","url="+Constant.PLATFORM_URL_HEADER+"/api/jxwuser/login?apkIsbn="+apkIsbn+"&series="+series
					+"&timestamp="+ts+"&nonce="+nonce+"&signature="+signature);

					OkHttpUtils.get().url(Constant.PLATFORM_URL_HEADER + "/api/jxwuser/login")
							.addParams("apkIsbn", apkIsbn)
							.addParams("series",series )
							.addParams("timestamp", ts)
							.addParams("nonce", nonce)
							.addParams("signature", signature)
							.build()
							.connTimeOut(15000)
							.execute(new StringCallback() {
								@Override
								public void onError(Call call, Exception e, int id) {
									Logger.getLogger().e("login onError=" + e);
								}

								@Override
								public void onResponse(String response, int id) {
									Logger.getLogger().e("login response=" + response);
									try {
										JSONObject jsonObject = new JSONObject(response);
										JSONObject data = jsonObject.getJSONObject("data");
										String token = data.getString("token");
										if (!TextUtils.isEmpty(token)) {
											mToken = token;
											getSharedPreferences("preference", MODE_PRIVATE).edit().putString("tk", token).apply();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							});
				}
			}
		});
	}

	/**
	 * Same signed login as login(), but it does not update customISBN, Series or their stored
	 * copies, and it runs runnable only after a non-empty token has been stored; on any failure,
	 * runnable is not run.
	 */
	public void login(final Runnable runnable) {
		mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
			@Override
			public void onError(boolean state) {
				if (state) {
					String apkIsbn=mPlatformSignature.getCustomIsbn();
					String series = mPlatformSignature.getSeries();
					mPlatformSignature.getCertification();

					String ts="" + System.currentTimeMillis();
					String nonce=SignUtil.genrateKey();
					SortedMap<String, String> items = new TreeMap<String, String>();
					items.put("apkIsbn", apkIsbn);
					items.put("series", series);
					items.put("timestamp", ts);
					items.put("nonce", nonce);
					items.put("appsecret", Constant.SIGN_KEY);
					String signature = SignUtil.signature(items);
					Logger.getLogger().e("login signature="+signature);
					Log.e("appreg","url="+Constant.PLATFORM_URL_HEADER+"/api/jxwuser/login?apkIsbn="+apkIsbn+"&series="+series
							+"&timestamp="+ts+"&nonce="+nonce+"&signature="+signature);

					OkHttpUtils.get().url(Constant.PLATFORM_URL_HEADER + "/api/jxwuser/login")
							.addParams("apkIsbn", apkIsbn)
							.addParams("series",series )
							.addParams("timestamp", ts)
							.addParams("nonce", nonce)
							.addParams("signature", signature)
							.build()
							.connTimeOut(15000)
							.execute(new StringCallback() {
								@Override
								public void onError(Call call, Exception e, int id) {
									Logger.getLogger().e("login onError=" + e);
								}

								@Override
								public void onResponse(String response, int id) {
									Logger.getLogger().e("login response=" + response);
									try {
										JSONObject jsonObject = new JSONObject(response);
										JSONObject data = jsonObject.getJSONObject("data");
										String token = data.getString("token");
										if (!TextUtils.isEmpty(token)) {
											mToken = token;
											getSharedPreferences("preference", MODE_PRIVATE).edit().putString("tk", token).apply();
											runnable.run();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}
			}
		});
	}

	/**
	 * Reports a finished download to the platform, with the token sent as a header. An empty
	 * downloadId sends nothing, and the response is only logged.
	 */
	public void reportFinish(String token, String downloadId) {
		Logger.getLogger().e("reportFinish downloadId =" + downloadId);
		if (TextUtils.isEmpty(downloadId)) {
			return;
		}
		OkHttpUtils.get().url(Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/finish")
				.addHeader("token", token)
				.addParams("downloadId", downloadId)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						Logger.getLogger().e("reportFinish onError =" + e.getMessage());
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response, int id) {
						Logger.getLogger().e("reportFinish onResponse =" + response);
					}
				});
	}

	/**
	 * Validates the token with the platform. Only a JSON code of 401 triggers login(); other codes
	 * and network errors are just logged, and an empty token sends nothing.
	 */
	public void checkToekn(String token) {
		if (TextUtils.isEmpty(token)) {
			return;
		}
		OkHttpUtils.get().url(Constant.PLATFORM_URL_HEADER + "/api/jxwuser/checktoken")
				.addParams("token", token)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						Logger.getLogger().e("checkToekn onError =" + e.getMessage());
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response, int id) {
						Logger.getLogger().e("checkToekn onResponse =" + response);
						try {
							JSONObject object = new JSONObject(response);
							int code = object.getInt("code");
							if (code == 401) {
								login();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Gates runnable on a valid token: on code 401 it runs after a fresh login(runnable), and on
	 * any other code it runs at once. A network error, an unparsable reply or an empty token means
	 * runnable is not run.
	 */
	public void checkToekn(String token, final Runnable runnable) {
		if (TextUtils.isEmpty(token)) {
			return;
		}
		OkHttpUtils.get().url(Constant.PLATFORM_URL_HEADER + "/api/jxwuser/checktoken")
				.addParams("token", token)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						Logger.getLogger().e("checkToekn onError =" + e.getMessage());
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response, int id) {
						Logger.getLogger().e("checkToekn onResponse =" + response);
						try {
							JSONObject object = new JSONObject(response);
							int code = object.getInt("code");
							if (code == 401) {
								login(runnable);
							} else {
								runnable.run();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Configures org.wlf's FileDownloader, a different library from the FileDownloader set up
	 * later in onCreate; both end up initialized in the main process.
	 */
	private void initFileDownloader() {

		final FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(
				this);
		// 配置文件下载目录
		builder.configFileDownloadDir(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "幼儿早教/");

		// 配置同时下载任务的数量
		int taskSize = 3;
		builder.configDownloadTaskSize(taskSize);

		// 配置失败时尝试重试的次数
		builder.configRetryDownloadTimes(6);

		// 配置调试模式
		builder.configDebugMode(true);

		builder.configConnectTimeout(30 * 1000);

		// 启动FileDownloader
		org.wlf.filedownloader.FileDownloader.init(builder.build());
	}

	/**
	 * Returns the grade of the last record, or null when that lookup throws for any reason,
	 * including a missing record.
	 */
	public String getJDFGrade() {
		try{
			return JdfReceiverUtil.getLastRecocrd().getGrade();
		}catch (Exception e){
			return  null;
		}
	}

	/**
	 * Maps a numeric registration error code to a message: 901 has its own string, and other codes
	 * wrap around MainActivity.ERROR_STRING. If the array held 10 entries, code 105 would give
	 * index (105 - 100) % 10 = 5 and code 117 would give 7. Java's % keeps the sign of the
	 * dividend, so a code below 100 gives a negative index and throws, which the caller in handler
	 * catches.
	 */
	private String getErrorString(String str) {
		int num = Integer.parseInt(str);
		if (num == 901) {
			return getString(R.string.register_error_invalid);
		} else {
			int index = (num - 100) % MainActivity.ERROR_STRING.length;
			return getString(MainActivity.ERROR_STRING[index]);
		}
	}

	/**
	 * Device serial chosen by getDevicesSeries; sendRegBroad sends it as "sn", and the handler's
	 * retry path and checkStatus use it.
	 */
	String serial;

	/**
	 * Refreshes the serial field. regist calls it just before register, and the handler calls it
	 * again before a retry when serial contains 123456789.
	 */
	public void getDevicesSeries() {
		String s;
		if ("kdxfxstsp".equals("defaultConfig")) {
			s = null;
			for (int i = 0; i < 5; i++) {
				try {
					s = macAddress();
				} catch (SocketException e) {
					e.printStackTrace();
				}
				if (s != null) {
					break;
				}
			}
		} else {
			s = getDeviceSerial(this);
		}
		serial = s;
	}

	/**
	 * Announces registration state with Constant.ACTION_REGISTER, sending isReg, the current
	 * serial as sn, enable, and the static isTimeOut flag. Callers pass (true, true) on success,
	 * (false, true) after a timed-out final failure, (false, disable == 0) from checkStatus, and
	 * (false, false) on rejection paths.
	 */
	private void sendRegBroad(boolean state, boolean enable) {
		Logger.getLogger().e(
				"---------------------------isReg:" + state
						+ ",isUse:" + enable);
		Intent intent = new Intent(Constant.ACTION_REGISTER);
		intent.putExtra("isReg", state);
		intent.putExtra("sn", serial);
		intent.putExtra("enable", enable);
		intent.putExtra("isTimeOut", isTimeOut);
		Logger.getLogger().e(
				"appreg:" + state + ",sn:" + serial + ",enable:" + enable + ",isTimeOut:" + isTimeOut);
		sendBroadcast(intent);
	}

	/**
	 * Starts the media service by explicit component name inside this package.
	 */
	private void startMediaService() {
		Intent intet = new Intent();
		intet.setClassName("com.garsavel.newyouer.video",
				"com.garsavel.system.mediaserver.JhtMediaService");
		startService(intet);
	}

	/**
	 * Starts regist() only when no customIsbn is stored and no registration is running; canRegist
	 * is cleared before the thread starts, so a second call made right after sees it false.
	 */
	public void registDevice() {
		boolean isReg = TextUtils.isEmpty(preference.getString(
				"customIsbn", ""));
		if (isReg && canRegist) {
			canRegist = false;
			regist();
		}
	}


	/**
	 * Fills 16 random bytes. nextInt(256) gives 0..255, and the byte cast maps 128..255 to
	 * -128..-1, so every byte value can occur.
	 */
	private byte[] genrateKey() {
		SecureRandom r=new SecureRandom();
		byte[] key=new byte[16];
		for(int i=0;i<key.length;i++){
			key[i]=(byte)r.nextInt(256);
		}
		return key;
	}


	/**
	 * XORs data in place with the key repeated across its length: with a 16-byte key, data bytes
	 * 16 to 19 use key bytes 0 to 3. Running it twice with the same key restores the input.
	 */
	private void encodeXor(byte[] data,byte[] key){
		int  i,j;
		j=key.length;
		for(i=0;i<data.length;i++){
			data[i]^=key[i%j];
		}
	}


	/**
	 * Encrypts the random key with the RSA public key embedded as Base64 X.509 data, using PKCS#1
	 * padding. Any of the listed crypto exceptions is printed and yields null.
	 */
	private byte[] encodeRSA(byte[] key){
		try {
			Cipher c = Cipher.getInstance("RSA/None/PKCS1Padding");

			X509EncodedKeySpec spec = new X509EncodedKeySpec(
					Base64.decode(
							"MDwwDQYJKoZIhvcNAQEBBQADKwAwKAIhAMRl646CuwCkA+kU3dvp5slwT7thqDGlKi6ar83bcMRzAgMBAAE=",
							Base64.DEFAULT));

			KeyFactory kf = KeyFactory.getInstance("RSA");
			PublicKey publicKey = kf.generatePublic(spec);
			c.init(Cipher.ENCRYPT_MODE, publicKey);
			return c.doFinal(key);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Performs a blocking GET with Apache HttpClient, allowing 5 seconds to obtain a connection, 5
	 * to connect and 10 between reads. Response lines are joined without newlines. A socket
	 * timeout returns null and also sets isTimeOut when it happens on the fifth attempt; an
	 * unknown host is rethrown to the caller; any other failure returns null.
	 */
	private static String getRemoteRequest(String urlStr)
			throws UnknownHostException {
		HttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setTimeout(httpParams, 5000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);

		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpGet httpGet = new HttpGet(urlStr);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream inputStream = httpEntity.getContent();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			StringBuffer stringBuffer = new StringBuffer();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				stringBuffer.append(line);
			}
			bufferedReader.close();
			return stringBuffer.toString();
		} catch (SocketTimeoutException e) {
			if (regNum == 5) {
				isTimeOut = true;
			}
			Logger.getLogger().e("-----------------------超时");
			e.printStackTrace();
		} catch (UnknownHostException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取产品的唯一标识（序列号）
	 *
	 * @return 返回设备序列号（String）
	 */
	@SuppressLint("NewApi")
	public static String getDeviceSerial(Context ctx) {
		// Chooses a serial in this order: the persist.sys.sn2 property if it has at least 8
		// characters; then Build.getSerial() above API 26, or Build.SERIAL otherwise or if
		// getSerial throws; then ro.serialno when the value is empty or "unknown". The result is
		// trimmed and stripped of all whitespace.
		String btNumbers = SystemPropertiesProxy.get(ctx, "persist.sys.sn2");
		Log.e("appreg","persist.sys.sn2:"+btNumbers);
		if (TextUtils.isEmpty(btNumbers) || btNumbers.length()<8){
			String serial_number=null;
			try {
				if(android.os.Build.VERSION.SDK_INT > 26) {
					serial_number = Build.getSerial();
				}else {
					serial_number = android.os.Build.SERIAL;
				}
			} catch (Exception e) {
				serial_number = android.os.Build.SERIAL;
			}
			if (TextUtils.isEmpty(serial_number) || serial_number.equals("unknown")) {
				serial_number = SystemPropertiesProxy.get(ctx,
						"ro.serialno");
			}

			btNumbers=serial_number;
			Log.e("appreg","serial:"+btNumbers);
		}
		btNumbers = replaceBlank(btNumbers.trim());
		return btNumbers;
	}

	/**
	 * Removes every tab, CR, LF and other whitespace. The \s* alternative also matches empty
	 * strings, but replacing those with nothing changes no character. "A B\t12\n" becomes "AB12",
	 * and null gives the empty string.
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\t|\r|\n|\\s*");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}


	/**
	 * Walks all network interfaces, formats each hardware address as lowercase colon-separated hex
	 * and keeps only the one named wlan0; interfaces without an address are skipped, and if no
	 * wlan0 is found the result is null. For a byte argument, %02x prints the unsigned value, so
	 * -1 prints as ff.
	 */
	public String macAddress() throws SocketException {
		Enumeration<NetworkInterface> nets = null;
		nets = NetworkInterface.getNetworkInterfaces();
		String mac = null;
		while (nets.hasMoreElements()) {
			NetworkInterface netint = nets.nextElement();
			byte[] macBytes = netint.getHardwareAddress();
			if (macBytes == null || macBytes.length == 0) {
				continue;
			}
			StringBuilder res1 = new StringBuilder();
			for (byte b : macBytes) {
				res1.append(String.format("%02x:", b));
			}
			if (res1.length() > 0) {
				res1.deleteCharAt(res1.length() - 1);
			}
			String m=res1.toString();
			if(netint.getName().equals("wlan0")){
				mac=m;
			}
		}
		return mac;
	}


	/**
	 * Returns the first line of the mmc0 device's serial file, or "" when it cannot be read;
	 * regist treats "" as the cue to fall back to getRKSerial. An empty file returns null instead.
	 */
	public  String getUserInfo() {
		File infoFile=new File("/sys/class/mmc_host/mmc0/mmc0:0001/serial");

		try {
			FileInputStream fin = new FileInputStream(infoFile);
			BufferedReader bin = new BufferedReader(new InputStreamReader(fin));
			String sdCardSn = bin.readLine();
			bin.close();
			return sdCardSn;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * Scans at most 99 lines of /proc/cpuinfo for the first line containing "Serial" and returns
	 * the trimmed text after its first colon; no match or a read error gives null.
	 */
	public static String getCPUSerial() {
		String serial = null;

		LineNumberReader lnr = null;
		try {
			File file = new File("/proc/cpuinfo");
			FileInputStream fin = new FileInputStream(file);
			lnr = new LineNumberReader(
					new InputStreamReader(fin));

			for (int i = 1; i < 100; i++) {
				String line = lnr.readLine();
				if (line == null) {
					break;
				}
				if (line.indexOf("Serial") > -1) {
					serial = (line.substring(line.indexOf(":") + 1,
							line.length()).trim());
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (lnr != null) {
				try {
					lnr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return serial;
	}

	/**
	 * Performs the same scan as getCPUSerial over /proc/rknand for "FLASH ID", but the fallback is
	 * "" rather than null.
	 */
	public static String getRKSerial() {
		String serial = "";
		LineNumberReader lnr = null;
		try {
			File file = new File("/proc/rknand");
			FileInputStream fin = new FileInputStream(file);
			lnr = new LineNumberReader(
					new InputStreamReader(fin));


			for (int i = 1; i < 100; i++) {
				String line = lnr.readLine();
				if (line == null) {
					break;
				}
				if (line.indexOf("FLASH ID") > -1) {
					serial = (line.substring(line.indexOf(":") + 1,
							line.length()).trim());
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (lnr != null) {
				try {
					lnr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return serial;
	}


	/**
	 * Builds and sends the encrypted registration request, returning null if version is negative
	 * or platform or mac is empty. The JSON carries the Base64 MAC, the identifiers and ip. It
	 * updates mMac and, when only a CPU id exists, mSeries, which saveCertification later stores.
	 * The raw response goes back to regist, or null on a JSON, encoding or unknown-host error.
	 */
	private String register(int version,String platform,String mac,String serial){
		if(version<0 || platform==null || platform.isEmpty() || mac==null || mac.isEmpty()) return null;
		Logger.getLogger().e("appreg-----mac:" + mac);
		JSONObject json=new JSONObject();
		try {
			mMac=mac;
			if(!TextUtils.isEmpty(mac)) {
				json.put("content", Base64.encodeToString(mac.getBytes("utf8"), Base64.NO_WRAP));
			}
			json.put("version", version);
			json.put("platform", platform);
			json.put("apkIsbn", "");
			json.put("extraIsbn","");
			json.put("IP", ip);
			json.put("series",serial);
			json.put("type","wifi");
			// The serial field prefers mSeries and falls back to the CPU id, which then also
			// becomes mSeries.
			if (!TextUtils.isEmpty(mSeries)){
				json.put("serial", mSeries);
			}else if (!TextUtils.isEmpty(mCpuId)){
				json.put("serial", mCpuId);
				mSeries=mCpuId;
			}
			if (!TextUtils.isEmpty(mCpuId)){
				json.put("cpuid", mCpuId);
			}
			String jsonString=json.toString();
			 Logger.getLogger().e("appreg-json:"+jsonString);
			// 随机密钥经RSA加密后作为key，JSON内容与该密钥异或后作为sign
			byte[] key=genrateKey();
			byte[] keyStr=encodeRSA(key);
			byte[] signStr=jsonString.getBytes("utf8");
			encodeXor(signStr,key);
			String reqKey = new String(Base64.encode(keyStr, Base64.NO_WRAP),"utf8");
			String reqSign=new String(Base64.encode(signStr, Base64.NO_WRAP),"utf8");
			// Base64 output can contain +, / and =, which have meaning in a query string, so both
			// values are URL-encoded before being joined.
			reqKey=URLEncoder.encode(reqKey,"utf8");
			reqSign=URLEncoder.encode(reqSign,"utf8");
			String urlStr=Constant.REGISTER_URL_HEADER +"/platform/platformsign.php?version=1&key="+reqKey+"&sign="+reqSign+"&vct=1.0";
			String result=getRemoteRequest(urlStr);
			 Log.e("appreg","getRemoteRequest, result=======================:"+result);
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Splits the server's certification on "-", storing the first part as cert and the third, if
	 * present, as series: "ABC-x-S01" gives cert "ABC" and series "S01", while text without "-" is
	 * stored whole as cert with no series. It also blanks apkIsbn, customIsbn and registFlag,
	 * records mSeries and a MAC-based tag, and starts LoginService; commit() writes synchronously
	 * and returns whether it succeeded.
	 */
	private boolean saveCertification(String cert) {
		String[] certifications = cert.split("-");
		SharedPreferences setting = getSharedPreferences("preference",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("cert", certifications[0]);
		try {
			editor.putString("apkIsbn", "");
			editor.putString("customIsbn", "");
			editor.putString("registFlag", "");
			editor.putString("seris", mSeries);
			editor.putString(
					"registMac",
					mMac+"-xskypc-xwzdxx-tuling-online-znkypc-keda-ocrcd-disread");
			if (certifications.length > 2) {
				editor.putString("series", certifications[2]);
			}
			Intent logService = new Intent(DemoApplication.this,
					LoginService.class);
			startService(logService);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return editor.commit();
	}

	/**
	 * Stores the certification as cert, seris and series and sets the static Series; the fixed
	 * apkIsbn "A89S" equals the platform string regist sends. commit() returns whether the write
	 * succeeded.
	 */
	public boolean saveCertification_new(String cert) {
		Log.e("appreg", "certification=" + cert);
		SharedPreferences setting = getSharedPreferences("preference", MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("cert", cert);
		try {
			editor.putString("apkIsbn","A89S");
			editor.putString("customIsbn", "");
			editor.putString("registFlag", "");
			editor.putString("seris", cert);
			editor.putString(
					"registMac",
					"-xskypc-xwzdxx-tuling-online-znkypc-keda-ocrcd-disread");
			editor.putString("series", cert);
			Series = cert;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return editor.commit();
	}

	/**
	 * Splits a reply into a code and a body. When the fourth character is '-', the code is the
	 * first three characters: "200-ABC-1" gives {"200", "ABC-1"}. Otherwise the code becomes "100"
	 * and four characters are still removed: "abcdef" gives {"100", "ef"}. Null or text shorter
	 * than 4 characters gives null.
	 */
	private String[] parseResult(String result){
		if(result==null) return null;
		if(result!=null && result.length()>=4){
			String stateCode=result.substring(0, 4);
			if(stateCode.endsWith("-")){
				stateCode=stateCode.substring(0, 3);
			}
			else{
				stateCode=Integer.toString(100);
			}
			result = result.substring(4);
			return new String[]{stateCode,result};
		}
		else return null;
	}

	/**
	 * Periodic status check run by the timer, skipped while a previous one is pending. It signs
	 * registFlag, series, the timestamp, a nonce and any stored rToken, then reads data.registed
	 * (default true), data.disabled (default false) and data.token. An unregistered, disabled or
	 * tokenless answer wipes the whole preference file, tk included, and restarts registration if
	 * none is running; otherwise the token is stored as rToken. canReport is reset on failure and
	 * after any response.
	 */
	private void reportData() {
		if (canReport) {
			canReport = false;
			final SharedPreferences setting =
					getSharedPreferences("preference", MODE_PRIVATE);
			String isbn = setting.getString("registFlag", null);
			String series = setting.getString("series", null);
			String rToken = setting.getString("rToken", null);
			Long cts = System.currentTimeMillis();
			String nonce = SignUtil.genrateKey();
			String url = Constant.CHECK_SERIES_URL +
					"isbn=" + isbn +
					"&series=" + series +
					"&ts=" + cts +
					"&nonce=" + nonce;
			SortedMap<String, String> items = new TreeMap<>();
			items.put("isbn", isbn);
			items.put("series", series);
			items.put("ts", "" + cts);
			if (!TextUtils.isEmpty(rToken)) {
				url = url + "&token=" + rToken;
				items.put("token", rToken);
			}
			items.put("nonce", nonce);
			items.put("appsecret", "YOUR_APP_SECRET");
			String signature = SignUtil.signature(items);
			url = url + "&signature=" + signature;
			Logger.getLogger().d("url =" + url);
			Request request = new Request.Builder()
					.url(url)
					.build();
			OkHttpClient client = new OkHttpClient();
			client.newCall(request).enqueue(new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Logger.getLogger().e("login onFailure=" + e.getMessage());
					canReport = true;
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					Logger.getLogger().e("report =" + response);
					if (response.isSuccessful()) {
						String result = response.body().string();
						try {
							JSONObject object = new JSONObject(result);
							Logger.getLogger().d("json =" + object);
							JSONObject json = object.getJSONObject("data");
							boolean registed = json.optBoolean("registed", true);
							boolean disabled = json.optBoolean("disabled", false);
							String token = json.optString("token");
							if (!registed || disabled || TextUtils.isEmpty(token)) {
								getSharedPreferences("preference", MODE_PRIVATE).edit().clear()
										.apply();
								if (canRegist) {
									canRegist = false;
									regist();
								}
							} else {
								if (!TextUtils.isEmpty(token)) {
									setting.edit().putString("rToken", token).apply();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					canReport = true;
				}
			});
		}
	}

	/**
	 * Each call creates a new Timer whose thread runs reportData 20 seconds later and then every
	 * 600,000 ms (10 minutes); any previous task is cancelled first.
	 */
	private void netReportTime(){
		Timer timer = new Timer();
		if(null != reportTask){
			reportTask.cancel();
		}

		reportTask = new TimerTask() {

			@Override
			public void run() {
				reportData();
			}
		};
		timer.schedule(reportTask, 20* 1000, 10 * 60 * 1000);
	}

	/**
	 * Makes one registration attempt on a new thread. It takes mSeries from getUserInfo, or from
	 * getRKSerial when that returns "", reads the CPU serial and drops it when it contains fifteen
	 * zeros in a row, tries up to five times for the wlan0 MAC, refreshes serial, and calls
	 * register with version 1 and platform "A89S". The handler is told of success only when the
	 * reply contains "200-". Separately, a parsed code of 200 or 201 saves the certification,
	 * broadcasts success and posts a toast to the main thread.
	 */
	private void regist() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				canRegist = false;
				mSeries = getUserInfo();
				if ("".equals(mSeries)){
					mSeries=getRKSerial();
				}
				mCpuId= getCPUSerial();
				Log.e("appreg","serial=:"+mSeries+",cpuid="+mCpuId);
				if (mCpuId!=null && mCpuId.contains("000000000000000")){
					mCpuId=null;
				}
				String s;
				s = null;
				for (int i = 0; i < 5; i++) {
					try {
						s = macAddress();
					} catch (SocketException e) {
						e.printStackTrace();
					}
					if (s != null) {
						break;
					}
				}
				getDevicesSeries();
				Logger.getLogger().e("appreg-----ssssssnnnnn:" + serial + ",--");
				int versionCode = 1;
				String result = register(versionCode, "A89S", s, serial);
				String str = "注册成功";
				// A null result produces the failure text followed by "null", which the handler
				// still treats as a failure.
				if (result == null || !result.contains("200-")) {
					str = "注册失败" + result;
				}
				Logger.getLogger().e("------------" + str);
				Message msg = new Message();
				msg.obj = str;
				msg.what = 1;
				handler.sendMessage(msg);
				String[] results = parseResult(result);
				if (results != null) {
					try {
						int regThree = Integer.parseInt(results[0], 10);
						if (regThree >= 200 && regThree <= 201) {
							if (saveCertification(results[1])) {
								sendBroadcast(new
										Intent("com.appreg.regist_success"));
								handler.post(new Runnable() {
									@Override
									public void run() {
										ToastUtil.showTextToas(
												DemoApplication.this,
												"注册成功！");
									}
								});
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				canRegist = true;
			}

		}).start();
	}

	/**
	 * Runs on the main thread for each connectivity change. On a connected network, it clears
	 * isTimeOut and, if no customIsbn is stored and no registration is running, starts one; a
	 * disconnected or absent network is only logged.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("appreg","networkReceiver="+intent.getAction());
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
					.getAction())) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();
				if (activeNetInfo != null) {
					if (activeNetInfo.isConnected()) {
						isTimeOut = false;
						Log.d("appreg","networkReceiver="+activeNetInfo.getType());
						if (TextUtils.isEmpty(preference.getString(
								"customIsbn", ""))) {
							if (canRegist) {
								canRegist = false;
								regist();
							}
						}
					} else {
						Log.d("appreg","not connected to the internet 1");
					}
				} else {
					Log.d("appreg","not connected to the internet 2");
				}
			}
		}
	};

	/**
	 * Asks the platform whether series is disabled, signing an empty apkIsbn, the series, the
	 * timestamp and a nonce. A missing data object broadcasts "not registered, disabled";
	 * otherwise enable is true when data.disable is 0 or absent. Network failures and unsuccessful
	 * replies send no broadcast.
	 */
	private void checkStatus(String series) {
		String localAppisbn="";
		String cts = "" + System.currentTimeMillis();
		String nonce = SignUtil.genrateKey();

		SortedMap<String, String> items = new TreeMap<String, String>();
		items.put("apkIsbn", localAppisbn);
		items.put("series", series);
		items.put("timestamp", cts);
		items.put("nonce", nonce);
		items.put("appsecret", Constant.SIGN_KEY);
		String signature = SignUtil.signature(items);

		String url = Constant.PLATFORM_URL_HEADER + "/api/jxwuser/status?apkIsbn=" + localAppisbn
				+ "&series=" + series + "&timestamp=" + cts + "&nonce="
				+ nonce + "&signature=" + signature;

		Log.e("appreg","checkStatus url="+url);
		Request request = new Request.Builder()
				.url(url)
				.build();
		OkHttpClient client = new OkHttpClient();
		client.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("appreg","checkStatus onFailure="+e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.e("appreg","checkStatus ="+response);
				if (response.isSuccessful()){
					String result=response.body().string();
					Log.d("appreg","checkStatus json ="+result);
					try {
						JSONObject data = new JSONObject(result);
						JSONObject json=data.optJSONObject("data");
						if (json==null){
							sendRegBroad(false, false);
						}else {
							int disable = json.optInt("disable", 0);
							sendRegBroad(false, disable == 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Blocking registration by serial, to be called from a worker thread. It tries up to five
	 * times for the wlan0 MAC, then uses the server's timestamp when the timestamp endpoint
	 * answers 200, keeping the local time after an I/O error. Series, flashId and MAC join the
	 * query only when non-empty, and the signature covers exactly the parameters sent plus
	 * appsecret. It returns the raw reply, or null on an unknown host or a request failure.
	 */
	public String register(String series) {
		Log.e("appreg","serial="+series);
		String s;
		s = null;
		for (int i = 0; i < 5; i++) {
			try {
				s = macAddress();
			} catch (SocketException e) {
				e.printStackTrace();
			}
			if (s != null) {
				break;
			}
		}
		Log.e("appreg","mac:"+s);

		try {
			String localAppisbn="";
			String nonce = SignUtil.genrateKey();
			String cts = "" + System.currentTimeMillis();
			// 优先使用服务器时间戳
			try {
				URL url = new URL(Constant.PLATFORM_URL_HEADER + "/api/jxwuser/timestamp");
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				if (connection.getResponseCode() == 200) {
					InputStream runInput = connection.getInputStream();
					BufferedReader runReader = new BufferedReader(new InputStreamReader(runInput, "utf-8"));
					StringBuilder urlResult = new StringBuilder();
					String urlRead;
					while ((urlRead = runReader.readLine()) != null) {
						urlResult.append(urlRead+"\n");
					}
					runInput.close();
					String baseJson=null;
					// The JSON is cut from the first "{" to the first "}", so only a flat object
					// without nested braces parses here.
					baseJson = urlResult.substring(urlResult.indexOf("{"),urlResult.indexOf("}")+1);
					Logger.getLogger().e(" timestamp="+cts);
					if (baseJson!=null){
						try {
							JSONObject timeStamp = new JSONObject(baseJson);
							cts = timeStamp.optString("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			SortedMap<String, String> items = new TreeMap<String, String>();
			items.put("appIsbn", localAppisbn);

			String urlStr = "http://reg3.platform.example/api/jxwregister/register?"
					+ "appIsbn=" + localAppisbn;
			if(!TextUtils.isEmpty(series)) {
				items.put("series", series);
				urlStr += ("&series=" + series);
			}
			if(!TextUtils.isEmpty(localAppisbn)) {
				items.put("flag", localAppisbn);
				urlStr += ("&flag=" + localAppisbn);
			}
			String sn2 = getXWDeviceID();
			if (!TextUtils.isEmpty(sn2)){
				items.put("flashId",sn2);
				urlStr += ("&flashId=" + sn2);
			}
			if(!TextUtils.isEmpty(s)) {
				items.put("MAC", s);
				urlStr += ("&MAC=" + s);
			}

			items.put("extraIsbn","");
			urlStr += ("&extraIsbn=");
			items.put("timestamp", cts);
			urlStr += ("&timestamp=" + cts);
			items.put("nonce", nonce);
			urlStr += ("&nonce=" + nonce);
			items.put("appsecret", Constant.SIGN_KEY);
			String signature = SignUtil.signature(items);
			urlStr += ("&signature=" + signature);
			Log.e("appreg","url=======================:"+urlStr);

			String result=getRemoteRequest(urlStr);
			Log.e("appreg","getRemoteRequest, result=======================:"+result);
			return result;

		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Reads machine_serial_number from the system settings; the result is null when the setting is
	 * absent.
	 */
	String getXWDeviceSN() {
		String deviceSN = Settings.System.getString(getContentResolver(),
				"machine_serial_number");
		Log.e("dev","machine_serial_number:"+deviceSN);
		return deviceSN;
	}

	/**
	 * Reads a system property through SystemPropertiesProxy; register(String) sends the value as
	 * flashId when it is non-empty.
	 */
	String getXWDeviceID(){
		String deviceid = SystemPropertiesProxy.get(this,
				"sys.seewo.deviceid");
		Log.e("dev","sys.seewo.deviceid:"+deviceid);
		return deviceid;
	}


	/**
	 * On API 26 and up, calls Build.getSerial(), which throws SecurityException without the
	 * phone-state permission. API 25 reads Build.SERIAL, and older versions call the hidden
	 * SystemProperties.get("ro.serialno") by reflection, passing the class as the receiver because
	 * the method is static. Any exception is logged and gives null.
	 */
	public String getDeviceSerial() {
		String serial = null;
		try {
			if (Build.VERSION.SDK_INT >= 26) {
				// API 26及以上
				serial = Build.getSerial();
			} else if (Build.VERSION.SDK_INT > 24) {
				// API 25
				serial = Build.SERIAL;
			} else {
				// 调用系统工具类Systemproperties
				Class<?> clazz = Class.forName("android.os.SystemProperties");
				// 调用静态方法get，将ro.serialno以参数传入,返回序列号
				Method method = clazz.getMethod("get", String.class);
				serial = (String) method.invoke(clazz, "ro.serialno");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("dev","获取设备序列号失败");
		}
		return serial;
	}


	/**
	 * Reads ro.xiaoxian.no by reflection, then trims the value and strips its whitespace; if
	 * reflection fails, the value stays "unknown".
	 */
	public  String getXXDeviceSerial() {
		String serial = "unknown";
		try {
			Class<?> c =Class.forName("android.os.SystemProperties");
			Method get =c.getDeclaredMethod("get", String.class);
			serial = (String) get.invoke(c, "ro.xiaoxian.no");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return replaceBlank(serial.trim());
	}

	/**
	 * Queries the content provider's sn path for the value column and returns the first row, or
	 * null when the provider is missing or has no rows; the cursor is closed in finally.
	 */
	String getTopeSN(){
		String sn = null;
		Uri uri = Uri.parse("content://com.czmm.provider.api.contentprovider/sn");
		String[] colunms = { "value"};
		Cursor cursor = getContentResolver().query(uri, colunms, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					sn = cursor.getString(0);
					Log.e("sncontentprovider", "tope sncontentprovider:" + sn);
				}
			} finally {
				cursor.close();
			}
		}
		return sn;
	}

	/**
	 * Alternative registration flow on a new thread. Each identifier source is tried only when the
	 * previous result is null or shorter than 9 characters. An empty result, or the placeholders
	 * "0123456789ABCDEF" or "unknown", broadcasts not registered and disabled and stops. Code 0
	 * saves data.series, runs checkRegister if no report is pending and logs in; code 1 rebuilds
	 * Series from the device sources, saves it, logs in and checks registration; other codes do
	 * nothing.
	 */
	private void regist_new() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				canRegist = false;
				String s = null;
				if ("tphzptxt".equals("")) {
					s = getTopeSN();
				}
				if (s == null || s.length() < 9) {
					s = getXWDeviceSN();
				}
				Log.e("appreg","serial=:"+s);
				if (s == null || s.length() < 9) {
					s = DemoApplication.getInstance().getDeviceSerial();
					Log.e("appreg","s1=:"+s);
				}
				if (s==null || s.length()<9){
					s =getXXDeviceSerial();
				}
				Log.e("appreg","s2=:"+s);
				if(TextUtils.isEmpty(s) || "0123456789ABCDEF".equals(s) || "unknown".equals(s)){
					sendRegBroad(false, false);
					canRegist = true;
					return;
				}
				String result = register(s);

				if (null != result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 0) {
							JSONObject data=jsonObject.getJSONObject("data");
							String certification=data.getString("series");
							if(saveCertification_new(certification)){
								// canReport is cleared here so the timer's reportData does not
								// overlap with checkRegister, which sets it back when done.
								if (canReport) {
									canReport = false;
									checkRegister();
								}
								DemoApplication.getInstance().login();
							}
						} else if (code == 1) {
							if ("tphzptxt".equals("")) {
								Series=getTopeSN();
							}

							if (Series == null || Series.length() < 9) {
								Series = getXWDeviceSN();
							}
							if (Series == null || Series.length() < 9) {
								Series = getXXDeviceSerial();

								if (Series == null || Series.length() < 9) {
									Series = DemoApplication.getInstance().getDeviceSerial();
								}
							}
							if(TextUtils.isEmpty(s) || "0123456789ABCDEF".equals(s) || "unknown".equals(s)){
								sendRegBroad(false, false);
							}else {
								saveCertification_new(Series);
								DemoApplication.getInstance().login();
								checkRegister();
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				canRegist = true;
			}

		}).start();
	}

	/**
	 * Blocking check of the stored series, to be called from a worker thread because it opens an
	 * HttpURLConnection directly. With no stored series, it reopens canReport and returns.
	 * Otherwise it signs the series, any rToken, a nonce and the server's timestamp when
	 * available; an unregistered, disabled or tokenless answer wipes the preferences synchronously
	 * and broadcasts not registered and disabled, and any other answer saves data.token as rToken.
	 */
	public void checkRegister() {
		final SharedPreferences setting =
				getSharedPreferences("preference", MODE_PRIVATE);
		String seris = setting.getString("series", null);
		String rToken = setting.getString("rToken", null);
		Log.e("appreg","series="+seris);
		if (seris == null) {
			canReport = true;
			return;
		}
		String nonce = SignUtil.genrateKey();

		String cts = "" + System.currentTimeMillis();
		// 优先使用服务器时间戳
		try {
			URL url = new URL(Constant.PLATFORM_URL_HEADER + "/api/jxwuser/timestamp");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (connection.getResponseCode() == 200) {
				InputStream runInput = connection.getInputStream();
				BufferedReader runReader = new BufferedReader(new InputStreamReader(runInput, "utf-8"));
				StringBuilder urlResult = new StringBuilder();
				String urlRead;
				while ((urlRead = runReader.readLine()) != null) {
					urlResult.append(urlRead+"\n");
				}
				runInput.close();
				String baseJson=null;
				baseJson = urlResult.substring(urlResult.indexOf("{"),urlResult.indexOf("}")+1);
				Logger.getLogger().e("timestamp="+cts);
				if (baseJson!=null){
					try {
						JSONObject timeStamp = new JSONObject(baseJson);
						cts = timeStamp.optString("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String localAppisbn="";
		SortedMap<String, String> items = new TreeMap<String, String>();
		items.put("appIsbn", localAppisbn);

		String urlStr = "http://reg3.platform.example/api/jxwregister/checkseries?"
				+ "appIsbn=" + localAppisbn;
		if(!TextUtils.isEmpty(seris)) {
			items.put("series", seris);
			urlStr += ("&series=" + seris);
		}
		if(!TextUtils.isEmpty(rToken)) {
			items.put("token", rToken);
			urlStr += ("&token=" + rToken);
		}
		if(!TextUtils.isEmpty(localAppisbn)) {
			items.put("flag", localAppisbn);
			urlStr += ("&flag=" + localAppisbn);
		}

		items.put("extraIsbn","");
		urlStr += ("&extraIsbn=");
		items.put("timestamp", cts);
		urlStr += ("&timestamp=" + cts);
		items.put("nonce", nonce);
		urlStr += ("&nonce=" + nonce);
		items.put("appsecret", Constant.SIGN_KEY);
		String signature = SignUtil.signature(items);
		urlStr += ("&signature=" + signature);
		Logger.getLogger().d("check url =" + urlStr);
		Request request = new Request.Builder()
				.url(urlStr)
				.build();
		OkHttpClient client = new OkHttpClient();
		client.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Logger.getLogger().d("check onFailure=" + e.getMessage());
				canReport = true;
			}

			@Override
			public void onResponse(Call call, Response r) throws IOException {
				Logger.getLogger().d("check r =" + r);
				if (r.isSuccessful()) {
					String result = r.body().string();
					try {
						JSONObject json = new JSONObject(result);
						Logger.getLogger().d("json=" + json);
						JSONObject data = json.getJSONObject("data");
						boolean registed = data.optBoolean("registed", true);
						boolean disabled = data.optBoolean("disabled", false);
						String token = data.optString("token");
						Logger.getLogger().d("dev:token empty=" + TextUtils.isEmpty(token));
						if (!registed || disabled || TextUtils.isEmpty(token)) {
							getSharedPreferences("preference", MODE_PRIVATE).edit().clear().commit();
							sendRegBroad(false, false);
						} else {
							if (!TextUtils.isEmpty(token)) {
								setting.edit().putString("rToken", token).apply();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				canReport = true;
			}
		});
	}

}
