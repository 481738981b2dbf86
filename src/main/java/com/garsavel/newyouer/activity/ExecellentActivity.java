/*
 * Drives a lesson-browsing screen with three tabs: sync videos by subject, grade and publisher
 * (ll_type_0); knowledge-point videos by subject and grade (ll_type_1); and special-topic videos
 * (ll_type_2). A calligraphy section is also driven from here. onCreate wires the radio groups and
 * the broadcast receiver and starts platform signature verification. Loading begins only in
 * SignatureCallback, which calls initKnowlegeOptionData for the subject list and initDatas to turn
 * the intent's "StartArgs" into a tab click; each tab click runs onTypeClick and then clickType0,
 * clickType1 or clickType2. Every loader builds a URL, reads a cache file named after it and uses
 * that cache when offline, otherwise requests it through OkHttpUtils and caches responses whose
 * "msg" is "执行成功". The fields currentType, subjectName, gradeName, pressName and pressId are
 * shared by all these callbacks, so whichever callback runs last decides what is shown.
 */
package com.garsavel.newyouer.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jht.engine.platsign.PlatSignatureWrapper;
import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.filelist.utils.Util;
import com.garsavel.newyouer.adapter.QualityExtraRecycleAdapter;
import com.garsavel.newyouer.adapter.QualityMainRecycleAdapter;
import com.garsavel.newyouer.db.JdfReceiverUtil;
import com.garsavel.newyouer.db.ZDBUtil;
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
import com.garsavel.newyouer.video.view.FocusGridLayoutManager;
import com.garsavel.newyouer.video.view.StrokeTextView;
import com.garsavel.newyouer.view.NoNavigatorDialog;
import com.garsavel.newyouer.view.WrapLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExecellentActivity extends BaseFragmentActivity {

	/**
	 * Request codes for initKnowlegeOptionData and its handler. FIRST_REQUEST (0) reads the
	 * top-level subject folders. SECOND_REQUEST (1) reads one subject's grade folders and stores
	 * them in that subject's map.
	 */
	public static final int FIRST_REQUEST=0;
	public static final int SECOND_REQUEST=1;

	private LinearLayout rl_data;
	private RelativeLayout rl_nonet;
	public static final String[] GRADE_DEFUALT ={"一年级","二年级","三年级","四年级","五年级","六年级","七年级","八年级",
			"九年级","高中必修一","高中必修二","高中选择必修一","高中选择必修二","高中选择必修三"};
	/**
	 * Whitelist applied by filterXiaoXueSubject when intentSection is "小学": any sync or knowledge
	 * subject button whose label is not listed here is hidden.
	 */
	public static final String[] XIAOXUE_SUBJECT = {"语文","数学","英语","政治","科学","道德与法治"};
	/**
	 * Grade labels kept when intentSection is "小学". The grade dialogs skip entries not listed
	 * here, and filterXiaoXueSpecial hides special grade buttons not listed. It contains "小学"
	 * itself because the special grade group uses section names as labels.
	 */
	public static final String[] XIAOXUE_GRADE = {"小学","一年级","二年级","三年级","四年级","五年级","六年级"};
	public static final String[] ZHONGXUE_GRADE = {"初中六年级","七年级","八年级","九年级","高中必修一","高中必修二","高中必修三","高中必修四","高中必修五"
	,"高中选修","中考专题","高考专题","其他"}
			;
	private static final long CLICK_TIME = 200;
	private static RelativeLayout rl_loadding;
	private LinearLayout ll_type;
	LinearLayout ll_type_0,ll_type_1,ll_type_2;
	private ImageView iv_type_0,iv_type_1,iv_type_2;
	private TextView tv_title,tv_type_0,tv_type_1,tv_type_2;
	private ImageButton ib_back;
	private TextView tv_gradeName;
	private LinearLayout lesson_root,ll_root;
	private TextView tv_gradeName_kwnowledge;
	private WrapLinearLayout wl_grade;
	private WrapLinearLayout wl_press;
	/**
	 * All ten knowledge subject buttons are hidden in onCreate. A button becomes visible only when
	 * its text equals a subject folder name from the server, so the layout labels must match those
	 * names exactly.
	 */
	int[] resKnowledgeSubject={R.id.rb_subject0,R.id.rb_subject1,R.id.rb_subject2,R.id.rb_subject3,R.id.rb_subject4,R.id.rb_subject5,R.id.rb_subject6,R.id.rb_subject7,R.id.rb_subject8,R.id.rb_subject9};
	/**
	 * Walked in onDestroy to clear the saved per-subject sync choice keyed by each button's label.
	 */
	int[] resSyncSubject={R.id.rb_subject_syncvideo0,R.id.rb_subject_syncvideo1,R.id.rb_subject_syncvideo2,R.id.rb_subject_syncvideo3,R.id.rb_subject_syncvideo4,R.id.rb_subject_syncvideo5,R.id.rb_subject_syncvideo6,R.id.rb_subject_syncvideo7,R.id.rb_subject_syncvideo8,R.id.rb_subject_syncvideo9};
	private Handler mHandler;
	/**
	 * intentGrade is the grade wanted from outside (last record, intent extra or saved option) and
	 * is matched against server grade lists. intentSection "小学" narrows subjects and grades to the
	 * primary whitelists.
	 */
	private String intentGrade,intentSection;
	private TextView tv_gradeName_syncvideo;
	private RecyclerView recycler_view_0;
	private Button btn_play_0;
	private TextView tv_lesson_count_0;
	private TextView tv_summary_0;
	private TextView tv_summary_1;
	private TextView tv_lesson_count_1;
	private Button btn_play_1;
	private RecyclerView recycler_view_1;
	private ImageView iv_img_0;
	private ImageView iv_img_1;
	private TextView tv_title_0;
	private TextView tv_title_1;
	private String type_0;
	private String type_1;
	private QualityMainRecycleAdapter adapter_0;
	private QualityMainRecycleAdapter adapter_1;
	String pressName;	// 已选目录教材出版社
	String gradeName;	// 已选目录年级
	String subjectName;	// 已选目录科目
	String pressId;
	/**
	 * Pending choices inside the sync grade dialog. They move into pressName, gradeName and
	 * pressId only when OK is pressed, and the close button resets them to the committed values.
	 */
	String selectPressName,selectGradeName,selectPressId;
	private String currentOption;
	/**
	 * Also the SharedPreferences key, or key prefix, for saved choices. If its values "同步视频",
	 * "知识点视频" or "专题视频" change, earlier saved choices are no longer found.
	 */
	private String currentType = "同步视频";
	private RadioButton rb_zz;
	private RadioGroup rgSubjectSpecial;
	private RadioGroup rgSubjectSyncvideo;
	private LinearLayout ll_grade_syncvideo;
	private LinearLayout ll_grade_knowledge;
	private RadioGroup rgGradeSpecial;
	RadioGroup rgSubjectKnowledge;
	private RadioGroup rgType;
	private String moduleName;
	private String resourceName;
	private String titleName;
	private String unitName;
	/**
	 * The "excellent" preferences file. Keys used here are currentType alone, currentType plus "|"
	 * plus a subject, "gradeShufa", "type_0" and "type_1".
	 */
	SharedPreferences sp;
	PlatSignatureWrapper mPlatformSignature = null;
	private WrapLinearLayout wl_grade_knowledge;
	/**
	 * Each map starts with "fileName" and "summary" from the top-level list. "content", a JSON
	 * array string of that subject's grade entries, is added only when its SECOND_REQUEST response
	 * arrives, so readers must cope with it being absent.
	 */
	ArrayList<HashMap<String, String>> listKnowledgePotion = new ArrayList<>(); // 知识点科目列表
	/**
	 * Grade folder names gathered from every subject's SECOND_REQUEST response, without duplicates
	 * and without ".png" entries.
	 */
	ArrayList<String> listGradeKnowledge = new ArrayList<>();			// 知识点某个学科的年级列表
	/**
	 * Marks the clicked view selected without clearing its siblings.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setSelected(true);
		}
	};

	/**
	 * Binds views and wires the four radio groups and two grade rows, then hides all knowledge
	 * subjects, starts verification and registers the receiver. No content is requested here; that
	 * waits for SignatureCallback.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_execellent);
		// Opened early so listeners that read saved choices have a store even before verification
		// finishes.
		sp=mContext.getSharedPreferences("excellent",MODE_PRIVATE);
		if (BuildConfig.LAST_RECORD){
			DemoApplication.lastRecordType= "知识点微课";
		}
        showLoading(true);
		// Must run before the token check at the end of onCreate, which posts MSG_GET_INIT to
		// mHandler.
		initHandler();
		rl_data = (LinearLayout) findViewById(R.id.rl_data);
		rl_nonet = (RelativeLayout) findViewById(R.id.rl_nonet);

		tv_gradeName_kwnowledge = (TextView) findViewById(R.id.tv_gradeName);
		tv_gradeName_syncvideo = (TextView) findViewById(R.id.tv_gradeName_syncvideo);

		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnTouchListener(Util.pressTouchListener);

		tv_title = (TextView) findViewById(R.id.tv_title);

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

		if ("jdf".equals("defaultConfig")) {
			tv_type_1.setText("知识点微课");
			tv_title.setText("知识点微课");
		}
		lesson_root = (LinearLayout) findViewById(R.id.lesson_root);
		ll_root = (LinearLayout) findViewById(R.id.ll_root);

		rgSubjectKnowledge = (RadioGroup) findViewById(R.id.rgSubjectKnowledge);

		// In "znjhzrjptv5" mode the rb_subject_syncvideo6 button is relabeled "道德与法治" and widened.
		// The sync listener maps that label back to "政治" before any request.
		if (isHideHigh()){
			rb_zz = (RadioButton) findViewById(R.id.rb_subject_syncvideo6);
			rb_zz.setText("道德与法治");
			ViewGroup.LayoutParams lp = rb_zz.getLayoutParams();
			lp.width = (int) mContext.getResources().getDimension(R.dimen.y270);
			rb_zz.setLayoutParams(lp);
		}
		// Each group is disabled for 200 ms after a change so that rapid taps are ignored while a
		// load starts. The other three groups follow the same pattern.
		rgSubjectKnowledge.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rootView, int id) {
				ExecellentActivity.this.disableRadioGroup(rgSubjectKnowledge);
				rgSubjectKnowledge.postDelayed(new Runnable() {
					@Override
					public void run() {
						ExecellentActivity.this.enableRadioGroup(rgSubjectKnowledge);
					}
				}, 200);
				try{
					RadioButton rb = (RadioButton)findViewById(id);
					subjectName =  rb.getText().toString();
					// On the knowledge tab, the grade is resolved in this order: the saved grade
					// for the subject, then intentGrade, then the subject's "content" list as the
					// final judge. On other tabs gradeName is left as it is.
					if ("知识点视频".equals(currentType)){
						findViewById(R.id.lesson_root).setTag(Constant.SMALL_SIZE);
						String val = getKnowldgeVideoOption(currentType,subjectName);
						if (!BuildConfig.LAST_RECORD){
							if (!TextUtils.isEmpty(val)){
								intentGrade=val;
								gradeName = val;
								tv_gradeName_kwnowledge.setText(gradeName);
							}
						}else{
							if (!TextUtils.isEmpty(val)){
								intentGrade=val;
								gradeName = val;
								tv_gradeName_kwnowledge.setText(gradeName);
							}else {
								if ("jdf".equals("defaultConfig")) {
									intentGrade= DemoApplication.getInstance().getJDFGrade();
								}
							}
						}
						// Example: intentGrade "三年级" with content
						// [{"filename":"一年级"},{"filename":"二年级"}]. Nothing matches and i ends at
						// 2, so the first entry "一年级" is used. An empty content array makes
						// optJSONObject(0) return null, and the outer catch skips the load.
						String tmpGrade = "";
						for (HashMap<String, String> item : listKnowledgePotion){
							String filename = item.get("fileName");
							// If no map's fileName equals subjectName, gradeName keeps its
							// previous value.
							if (subjectName.equals(filename)){
								String tmpContent = item.get("content");
								JSONArray arrayContent = new JSONArray(tmpContent);
								int i = 0;
								for (; i < arrayContent.length(); i++){
									String tmpGradeName = arrayContent.optJSONObject(i).optString("filename");
									if (!TextUtils.isEmpty(intentGrade)&&intentGrade.equals(tmpGradeName)){
										tmpGrade = tmpGradeName;
										break;
									}
								}
								if (TextUtils.isEmpty(tmpGrade)||i>=arrayContent.length()){
									tmpGrade = arrayContent.optJSONObject(0).optString("filename");
								}
								gradeName = tmpGrade;
								break;
							}
						}
					}
					// Runs whatever tab is current, with whatever gradeName holds at this point.
					tv_gradeName_kwnowledge.setText(gradeName);
				ImageVideoUtil.getSpecialData(mContext,lesson_root, Constant.KNOWLEDGE_ADDRESS+"/"+subjectName,gradeName);
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		});
		rgSubjectSyncvideo = (RadioGroup) findViewById(R.id.rgSubjectSyncvideo);
		// Acts only on the sync tab. A saved "grade|press|pressId" string is used directly:
		// "二年级|人教版|1" gives gradeName "二年级", pressName "人教版" and pressId "1". With nothing saved,
		// or a value with fewer than three parts, getGrade(null,false) resolves grade and
		// publisher from the server and then loads books.
		rgSubjectSyncvideo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rootView, int id) {
				ExecellentActivity.this.disableRadioGroup(rgSubjectSyncvideo);
				rgSubjectSyncvideo.postDelayed(new Runnable() {
					@Override
					public void run() {
						ExecellentActivity.this.enableRadioGroup(rgSubjectSyncvideo);
					}
				}, 200);
				try {
					RadioButton rb = (RadioButton) findViewById(id);
					subjectName = rb.getText().toString();
					// The relabeled "道德与法治" button is queried as "政治", which is also the key its
					// saved choice is stored under.
					if (isHideHigh()){
						if ("道德与法治".equals(subjectName)){
							subjectName = "政治";
						}
					}
					if ("同步视频".equals(currentType)){

						String val = getSyncVideoOption(currentType,subjectName);
						if (TextUtils.isEmpty(val)){
							if (BuildConfig.LAST_RECORD&&"jdf".equals("defaultConfig")) {
								gradeName= DemoApplication.getInstance().getJDFGrade();
							}
							// Headless resolution: with a null layout, getGrade picks a grade,
							// then getPress picks the first publisher, then searchBook runs.
							getGrade(null,false);
						}else {
							try {
								// Any ArrayIndexOutOfBounds from a short saved value lands in the
								// catch below, which falls back to server resolution.
								String[] arr = val.split("\\|");
								gradeName = arr[0];
								pressName = arr[1];
								pressId = arr[2];
								tv_gradeName_syncvideo.setText(pressName + "，" + gradeName);
								searchBook();
							}catch (Exception e){
								e.printStackTrace();
								getGrade(null,false);
							}
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		});
		rgGradeSpecial = (RadioGroup) findViewById(R.id.rgGradeSpecial);
		// Only acts on the special tab. rb_special_subject_1 is shown just for the "小学" and "初中"
		// grades, and the video list reloads for the new grade.
		rgGradeSpecial.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rootView, int id) {
				ExecellentActivity.this.disableRadioGroup(rgGradeSpecial);
				rgGradeSpecial.postDelayed(new Runnable() {
					@Override
					public void run() {
						ExecellentActivity.this.enableRadioGroup(rgGradeSpecial);
					}
				}, 200);
				try{
					RadioButton rb = (RadioButton)findViewById(id);
					gradeName =  rb.getText().toString();
				if ("专题视频".equals(currentType)){
					findViewById(R.id.rb_special_subject_1).setVisibility(gradeName.equals("小学")||gradeName.equals("初中")?View.VISIBLE:View.GONE);
					getSpecialVideo();
				}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		rgSubjectSpecial = (RadioGroup) findViewById(R.id.rgSubjectSpecial);
		// Reloads special videos whatever tab is current. Unless in isHideHigh mode,
		// rb_special_grade_2 is hidden while "数学" is the chosen subject.
		rgSubjectSpecial.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rootView, int id) {
				ExecellentActivity.this.disableRadioGroup(rgSubjectSpecial);
				rgSubjectSpecial.postDelayed(new Runnable() {
					@Override
					public void run() {
						ExecellentActivity.this.enableRadioGroup(rgSubjectSpecial);
					}
				}, 200);
				try{
					RadioButton rb = (RadioButton)findViewById(id);
					subjectName =  rb.getText().toString();
						if (!isHideHigh()) {
							findViewById(R.id.rb_special_grade_2).setVisibility(subjectName.equals("数学") ? View.GONE : View.VISIBLE);
						}
					getSpecialVideo();
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		});

		// Opens the knowledge grade dialog for the current subjectName.
		ll_grade_knowledge = findViewById(R.id.ll_grade_knowledge);
		ll_grade_knowledge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showKnowledgeGradeDialog();

			}
		});
		// Seeds the dialog's pending choice from the committed one, so pressing OK without a tap
		// keeps the current choice.
		ll_grade_syncvideo = findViewById(R.id.ll_grade_syncvideo);
		ll_grade_syncvideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPressName = pressName;
				selectPressId = pressId;
				selectGradeName = gradeName;
				showSyncVideoGradeDialog();
			}
		});
		// Starts with every knowledge subject hidden; handleInitKnowlegeOptionData reveals those
		// the server lists.
		for (int id:resKnowledgeSubject){
			RadioButton rb = (RadioButton) findViewById(id);
			rb.setVisibility(View.GONE);
			Log.d("dz","resKnowledgeSubject GONE:"+rb.getText().toString());
		}
		// Verification is asynchronous; SignatureCallback continues setup when the result arrives.
		initPlatformSignature();
		// One receiver handles connectivity changes, home and recent-apps presses, and
		// registration results. It is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(Constant.ACTION_REGISTER);
		registerReceiver(networkReceiver,filter);
		// "123" is the default used when reading the saved token, so it means no real token yet.
		// In that case MSG_GET_INIT polls every 3000 ms until a token appears, then verification
		// runs again.
		if ("123".equals(DemoApplication.getInstance().mToken)||TextUtils.isEmpty(DemoApplication.getInstance().mToken)){
			mHandler.sendEmptyMessageDelayed(MSG_GET_INIT,MSG_GET_INIT_DELAY_TIME);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Sets every direct child enabled; paired with disableRadioGroup to throttle the subject and
	 * grade groups.
	 */
	public void enableRadioGroup(RadioGroup rg){
		for (int i = 0; i < rg.getChildCount(); i++){
			rg.getChildAt(i).setEnabled(true);
		}
	}
	public void disableRadioGroup(RadioGroup rg){
		for (int i = 0; i < rg.getChildCount(); i++){
			rg.getChildAt(i).setEnabled(false);
		}
	}

	/**
	 * Called from onCreate, from MSG_GET_INIT polling and after a successful registration. Each
	 * call replaces mPlatformSignature, and SignatureCallback reads its results from the current
	 * reference.
	 */
	private void initPlatformSignature() {
		mPlatformSignature = new PlatSignatureWrapper(ExecellentActivity.this);
		mPlatformSignature.start(new SignatureCallback(this));
	}

	/**
	 * Static nested class holding the activity explicitly. onError delivers the verification
	 * result: true continues setup, false shows a dialog whose button finishes the activity.
	 */
	static class SignatureCallback implements PlatSignatureWrapper.OnVerify {
	    final /* synthetic */ ExecellentActivity activity;

	    SignatureCallback(ExecellentActivity activity) {
	        this.activity = activity;
	    }

	    @Override
	    public void onError(boolean verified) {
	        if (verified) {
	            String customISBN = activity.mPlatformSignature.getCustomIsbn();
	            String series = activity.mPlatformSignature.getSeries();
	            String certification = activity.mPlatformSignature.getCertification();
	            // Certification suffixes hide tabs: "-disZSDSP" hides the knowledge tab and
	            // "-disZTSP" hides the special tab.
	            if (certification != null && certification.contains("-disZSDSP")) {
	                activity.ll_type_1.setVisibility(View.GONE);
	            }
	            if (certification != null && certification.contains("-disZTSP")) {
	                activity.ll_type_2.setVisibility(View.GONE);
	            }
	            // Kept in static fields that every URL builder here appends as "apkv" and
	            // "series", and persisted in the "preference" file.
	            DemoApplication.customISBN = customISBN;
	            DemoApplication.Series = series;
	            activity.getSharedPreferences("preference", 0).edit().putString("customISBN", customISBN).apply();
	            activity.getSharedPreferences("preference", 0).edit().putString("Series", series).apply();
	            // The download manager entry is hidden for these two customISBN values.
	            if ("znkhrsptv5".equals(DemoApplication.customISBN) || "zntblrptv5".equals(DemoApplication.customISBN)) {
	                activity.findViewById(R.id.ll_downloadmanager).setVisibility(View.GONE);
	            }
	            if (!TextUtils.isEmpty(customISBN)) {
	                // For "jdfyyzdxta1" the sync tab is hidden and, after 500 ms, the knowledge
	                // tab is clicked programmatically through onTypeClick.
	                if ("jdfyyzdxta1".equals(customISBN)) {
	                    activity.ll_type_0.setVisibility(View.GONE);
	                    activity.ll_type_0.postDelayed(new Runnable() {
	                        @Override
	                        public void run() {
	                            activity.ll_type_1.callOnClick();
	                        }
	                    }, 500L);
	                }
	            }
	            if (BuildConfig.LAST_RECORD) {
	                ImageVideoUtil.gotoLastRecord(activity.mContext);
	            }
	            // getOption sets pressName, gradeName and subjectName and writes the knowledge
	            // grade label. The lines below then replace those three fields with fixed
	            // defaults, so only the label text from getOption survives.
	            activity.sp = activity.mContext.getSharedPreferences("excellent", 0);
	            activity.getOption();
	            activity.gradeName = "一年级";
	            activity.subjectName = "数学";
	            activity.pressName = "人教版";
	            activity.pressId = "1";
	            // Kept so later reloads, from the network receiver or the verification callback,
	            // reuse the launch intent.
	            activity.intentAll = activity.getIntent();
	            // There are two start paths. A returning run with a real saved token loads at
	            // once. A first run, or one whose token is "123", marks firstRun false, shows the
	            // no-network panel if offline, waits 2000 ms and validates the token. It then
	            // loads the subject list and calls initDatas after a further 1000 ms for "同步视频"
	            // starts or 5000 ms otherwise. Example: a first launch with "同步视频|数学" reaches
	            // initDatas about 3 s plus the token check after verification.
	            final boolean firstRun = activity.getSharedPreferences("preference", 0).getBoolean("firstRun", true);
	            DemoApplication.getInstance().mToken = activity.getSharedPreferences("preference", 0).getString("tk", "123");
	            if (!firstRun && !"123".equals(DemoApplication.getInstance().mToken)) {
	                activity.initKnowlegeOptionData(null, 0);
	                activity.initDatas(activity.intentAll);
	            } else {
	                activity.getSharedPreferences("preference", 0).edit().putBoolean("firstRun", false).apply();
	                activity.showNoNetUI(!WIFI_Listener.network(activity.mContext));
	                Handler handler = new Handler();
	                handler.postDelayed(() -> DemoApplication.getInstance().checkToekn(DemoApplication.getInstance().mToken, new Runnable() {
	                    public void run() {
	                        activity.initKnowlegeOptionData(null, 0);
	                        String startArgs = "";
	                        if (activity.intentAll != null) {
	                            startArgs = activity.intentAll.getStringExtra("StartArgs");
	                        }

	                        boolean firstin = false;
	                        if (!TextUtils.isEmpty(startArgs) && startArgs.contains("同步视频")) {
	                            firstin = true;
	                        }

	                        Handler handler = new Handler();
	                        handler.postDelayed(() -> {
	                            activity.initDatas(activity.intentAll);
	                            if ("jdf".equals("defaultConfig")) {
	                                if ("jdfyyzdxt".equals(DemoApplication.customISBN) || !TextUtils.isEmpty(DemoApplication.customISBN) && DemoApplication.customISBN.contains("jdfyyzdxt") || "jdfyyzdxta1".equals(DemoApplication.customISBN)) {
	                                    activity.rgSubjectKnowledge.check(R.id.rb_subject0);
	                                    activity.getChineseWord();
	                                }
	                            }

	                        }, firstin ? 1000L : 5000L);
	                    }
	                }), 2000L);
	            }

	            // Runs on both start paths once loading has been started or scheduled.
	            TokenUpdate.update(activity.mContext);
	        } else {
	            // Unverified: a blocking alert whose only action finishes the activity.
	            PlatSignatureWrapper.showDialog(activity, "提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {
	                public void run() {
	                    activity.finish();
	                }
	            });
	        }

	    }
	}

	/**
	 * A second call does nothing because of the null check; called from onDestroy.
	 */
	private void releasePlatformSignature() {
		if (mPlatformSignature == null) {
			return;
		}
		mPlatformSignature.release();
		mPlatformSignature = null;
	}

	/**
	 * Intent read by every reload; onNewIntent and the verification callback replace it.
	 */
	Intent intentAll;
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		intentAll=intent;
		initDatas(intentAll);
	}

	/**
	 * ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra. The values "homekey" and "recentapps"
	 * make the receiver finish the activity.
	 */
	final String SYSTEM_DIALOG_REASON_KEY = "reason";

	final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private BroadcastReceiver networkReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.getLogger().d("onReceive intent.getAction:"+intent.getAction());
			// On a connected network the no-network panel is hidden, and both the subject list and
			// the start arguments are reloaded. Subjects repeated across reloads are deduplicated
			// by name in handleInitKnowlegeOptionData. A disconnect is only logged.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

				Logger.getLogger().d("CONNECTIVITY_ACTION");
				NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetInfo != null) {
					if (activeNetInfo.isConnected()) {
						if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							Logger.getLogger().d("当前WiFi连接可用 ");
						} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							Logger.getLogger().d("当前移动网络连接可用 ");
						}
						showNoNetUI(false);
						// FIRST_REQUEST again, so each reconnect also re-requests icons and grade
						// lists for any subjects that are new.
						initKnowlegeOptionData(null,ExecellentActivity.FIRST_REQUEST);
						initDatas(intentAll);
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
						Log.e("dz", "home key down....");
						// In is360Pad mode the activity stays open on home and recent-apps
						// presses.
						if (!is360Pad()) {
							finish();
						}
					} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
						Log.e("dz", "home long key down...");
						if (!is360Pad()) {
							finish();
						}
					}
				}
			}else if (Constant.ACTION_REGISTER.equals(intent.getAction())){
				// If the broadcast says registered and enabled, the app logs in and re-runs
				// verification 1000 ms after the login completes. Anything else shows the
				// unregistered dialog and finishes.
				boolean isReg = intent.getBooleanExtra("isReg",false);
				boolean enable = intent.getBooleanExtra("enable",false);
				if (isReg&&enable){
					DemoApplication.getInstance().login(
							new Runnable() {
								@Override
								public void run() {
									showNoNetUI(false);
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											initPlatformSignature();
										}
									},1000);

								}
							}
					);
				}else{
					PlatSignatureWrapper.showDialog(ExecellentActivity.this,"提示", "系统未注册授权，请注册正版软件","确定", new Runnable() {
						@Override
						public void run() {
							ExecellentActivity.this.finish();
						}
					});
				}
			}
		}
	};

	/**
	 * Eight grade button ids in the calligraphy grade dialog. grade_7 and grade_8 are hidden,
	 * leaving six choices that line up with shuFaGrades.
	 */
	int[] res={R.id.grade_1,R.id.grade_2,R.id.grade_3,R.id.grade_4,R.id.grade_5,R.id.grade_6,R.id.grade_7,R.id.grade_8};
	/**
	 * Turns the intent's "StartArgs" extra into a tab, subject and grade, then clicks the matching
	 * tab. Accepted forms: exactly "知识点视频"; anything containing "专题视频", optionally
	 * "专题视频|subject|grade"; anything containing "知识点视频" with "|subject"; and anything else, empty
	 * or containing "同步视频", which selects the sync tab, optionally as "x|subject|section".
	 */
	void initDatas(Intent intent){
		if(intent==null) return;
		Log.d("dz","initDatas time:"+System.currentTimeMillis());
		if(!ButtonClickUtils.isIntentFastClick()) return;
		String grade = "";
		// The last watched record's grade is mapped to grade labels: "高一" becomes "高中必修一", and
		// "高二" and "高三" both become "高中必修三". Any exception, such as no record, leaves grade empty.
		try {
			grade = JdfReceiverUtil.getLastRecocrd().getGrade();
			switch (grade){
				case "高一":
					grade = "高中必修一";
					break;
				case "高二":
					grade = "高中必修三";
					break;
				case "高三":
					grade = "高中必修三";
					break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		if (BuildConfig.LAST_RECORD){
			if ("jdf".equals("defaultConfig")) {
				grade = DemoApplication.getInstance().getJDFGrade();
			}
		}
		if (!TextUtils.isEmpty(grade)){

			intentGrade = grade;
		}
		String startArg=intent.getStringExtra("StartArgs");
		// These two customISBN values override StartArgs and open the knowledge tab.
		if (!TextUtils.isEmpty(DemoApplication.customISBN)&&("jdfyyzdxt".equals(DemoApplication.customISBN)||"jdfyyzdxta1".equals(DemoApplication.customISBN))){
			startArg="知识点视频";
		}
		// In "znjhzrjptv5" mode, primary-only filtering applies whatever the intent says.
		if (isHideHigh()){
			intentSection = "小学";
			filterXiaoXueSubject();
		}
		if(!TextUtils.isEmpty(startArg) && !startArg.contains("同步视频")){
			// Bare "知识点视频" selects subject "数学" with its saved grade. In last-record mode the
			// saved grade is ignored.
			if ("知识点视频".equals(startArg)){
				currentType = "知识点视频";
				subjectName = "数学";
				String val = getKnowldgeVideoOption(currentType,subjectName);
				if (!BuildConfig.LAST_RECORD && !TextUtils.isEmpty(val)){
					gradeName = val;
					intentGrade = val;
					tv_gradeName_kwnowledge.setText(gradeName);
				}
			}else if(startArg.contains("专题视频")){
				currentType = "专题视频";
				subjectName = "语文";
				gradeName = "小学";
				// "专题视频|英语|初中" sets type, subject and grade from the three parts. With only
				// "专题视频|英语", args[2] throws, the catch keeps gradeName "小学", and the button
				// lookups still run. Checking a button fires its group listener, which loads the
				// special videos.
				if (startArg.contains("|")) {

					try {
						String[] args = startArg.split("\\|");
						currentType = args[0];
						subjectName = args[1];
						gradeName = args[2];
					}catch (Exception e){

					}
					for (int i = 0; i < rgSubjectSpecial.getChildCount(); i++) {
						RadioButton radioButton = (RadioButton) rgSubjectSpecial.getChildAt(i);
						if (subjectName.equals(radioButton.getText().toString())) {
							radioButton.setChecked(true);
							break;
						}
					}
					for (int i = 0; i < rgGradeSpecial.getChildCount(); i++) {
						RadioButton radioButton = (RadioButton) rgGradeSpecial.getChildAt(i);
						if (gradeName.equals(radioButton.getText().toString())) {
							radioButton.setChecked(true);
							break;
						}
					}
				}
			}else if(startArg.contains("知识点视频")){
				currentType = "知识点视频";
				if (startArg.contains("|")) {
					// Takes everything after the first "|", so "知识点视频|数学" gives "数学", and loads
					// that subject's grade folders.
					subjectName = startArg.substring(startArg.indexOf("|") + 1);
					getKnowlegePointByGrade(subjectName);
				}
			}
		}else{
			currentType = "同步视频";
			// On the sync tab the grade comes from the last record first, then the "gradeShufa"
			// extra, then "一年级".
			if (!TextUtils.isEmpty(grade)){
				intentGrade = grade;
			}else {
				intentGrade = intent.getStringExtra("gradeShufa");
			}
			if (!TextUtils.isEmpty(intentGrade)) gradeName = intentGrade;
			else
				gradeName = "一年级";

			// "同步视频|数学|小学" selects subject "数学" and section "小学", which hides subjects outside
			// XIAOXUE_SUBJECT. The subject's saved choice is read only when no grade came from
			// outside.
			if (!TextUtils.isEmpty(startArg)&&startArg.contains("|")){
				String[] args = startArg.split("\\|");
				if (args.length>1){
					subjectName = args[1];
				}
				if (args.length>2){
					intentSection = args[2];
					filterXiaoXueSubject();
				}
				if (TextUtils.isEmpty(intentGrade)) {
					String val = getSyncVideoOption(currentType,subjectName);
					if (!TextUtils.isEmpty(val)){
						try {
							String[] arr = val.split("\\|");
							gradeName = arr[0];
							pressName = arr[1];
							pressId = arr[2];
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// "语文" goes through the tab click, whose clickType0 checks rb_subject_syncvideo0.
				// The early return skips the tab switch at the end.
				if (subjectName.equals("语文")) {
					ll_type_0.callOnClick();
					if (!TextUtils.isEmpty(intentGrade)) getGrade(null,true);
					hideSubject(R.id.ll_type_0);
					return;
				}
				// Checking the button whose label matches fires the sync listener, which loads
				// books. The scroll is posted so that it runs after layout. If no button has the
				// label, control falls through to the tab switch below.
				for (int i = 0; i < rgSubjectSyncvideo.getChildCount(); i++) {
					RadioButton radioButton = (RadioButton) rgSubjectSyncvideo.getChildAt(i);
					if (subjectName.equals(radioButton.getText().toString())) {
						iv_type_0.setSelected(true);
						tv_type_0.setSelected(true);
						findViewById(R.id.ll_option_syncvideo).setVisibility(View.VISIBLE);
						radioButton.setChecked(true);
						rgSubjectSyncvideo.post(new Runnable() {
							@Override
							public void run() {
								if ("地理".equals(subjectName) || "科学".equals(subjectName)) {
									HorizontalScrollView hs = (HorizontalScrollView) findViewById(R.id.hs_syncvideo);
									hs.fullScroll(View.FOCUS_RIGHT);
								} else if ("语文".equals(subjectName) || "数学".equals(subjectName)) {
									HorizontalScrollView hs = (HorizontalScrollView) findViewById(R.id.hs_syncvideo);
									hs.fullScroll(View.FOCUS_LEFT);
								}
							}
						});
						// With an outside grade, the server grade list is also fetched to match it
						// and pick a publisher.
						if (!TextUtils.isEmpty(intentGrade)) getGrade(null,true);
						hideSubject(R.id.ll_type_0);
						return;
					}
				}
			}else if (!TextUtils.isEmpty(gradeName)){
				ll_type_0.callOnClick();
			}
		}

		// Clicks the tab for currentType. A special StartArgs whose first part is none of these
		// three labels clicks no tab.
		switch (currentType){
			case "同步视频":
				ll_type_0.callOnClick();
				hideSubject(R.id.ll_type_0);
				break;
			case "知识点视频":
				ll_type_1.callOnClick();
				hideSubject(R.id.ll_type_1);
				break;
			case "专题视频":
				ll_type_2.callOnClick();
				hideSubject(R.id.ll_type_2);
				break;
		}
		tv_title.setText(currentType);

		if ("jdf".equals("defaultConfig")&&currentType.contains("知识点视频")) {
			tv_type_1.setText("知识点微课");
			tv_title.setText("知识点微课");
		}
	}
	/**
	 * Chooses a content path from subject and grade and loads it into lesson_root or ll_root,
	 * whichever is made visible. Example: "语文" with "小学" loads "专区数据/专题精品课/语文阅读与写作/小学". A subject
	 * other than "语文" or "英语", outside the "数学"/"初中" case, uses "超越奥数", which has no grade part.
	 */
	void getSpecialVideo(){
		// Primary grade filtering is reapplied before each load, since intentSection can change
		// between calls.
		filterXiaoXueSpecial();
		String path = "语文".equals(subjectName)?"语文阅读与写作"+File.separator+gradeName:"英语".equals(subjectName)?"英语阅读与写作"+File.separator+gradeName:"超越奥数";
		if ("数学".equals(subjectName)&&"初中".equals(gradeName)){
			lesson_root.setVisibility(View.GONE);
			ll_root.setVisibility(View.VISIBLE);
			ll_root.setTag(Constant.SMALL_SIZE);
			ImageVideoUtil.getSpecialVideo(mContext,ll_root,"专区数据"+ File.separator+"学王视频"+File.separator+"专题视频"+File.separator+"数学"+File.separator+"初中");
		}else if ("英语".equals(subjectName)) {
			lesson_root.setVisibility(View.GONE);
			ll_root.setVisibility(View.VISIBLE);
			ll_root.setTag(Constant.SMALL_SIZE);
			// Primary English passes three menu.json paths joined by commas as a single argument.
			if ("小学".equals(gradeName)){
				ImageVideoUtil.getSpecialVideo(mContext,ll_root,"专区数据"+ File.separator+"学王视频"+File.separator+"专题视频"+File.separator+"英语"+File.separator+"小学"+File.separator+"menu.json" +
						",专区数据"+ File.separator+"专题精品课"+File.separator+"外教带你学英语"+File.separator+"menu.json" +
						",专区数据"+ File.separator+"英语广角"+File.separator+"少儿英语"+File.separator+"menu.json");
			}else {
				ImageVideoUtil.getSpecialVideo(mContext,ll_root,"专区数据"+ File.separator+"学王视频"+File.separator+"专题视频"+File.separator+"英语"+File.separator+gradeName);
			}
		}else{
			lesson_root.setVisibility(View.VISIBLE);
			ll_root.setVisibility(View.GONE);
			lesson_root.setTag(Constant.SMALL_SIZE);
			ImageVideoUtil.getSpecialData(mContext, lesson_root, "专区数据"+ File.separator+"专题精品课" + File.separator+path,null);
		}

	}

	/**
	 * Reads "press|grade|subject" saved under currentType by saveOption. With nothing saved it
	 * uses "人教版", "一年级" ("小学" for the special tab) and "语文", and each empty part gets the same
	 * default.
	 */
	void getOption(){
		currentOption = sp.getString(currentType,"");
		if (TextUtils.isEmpty(currentOption)){
			pressName = "人教版";
			gradeName = "专题视频".equals(currentType)?"小学":"一年级";
			subjectName = "语文";
		}else{
			String[] arr = currentOption.split("\\|");
			pressName = arr[0];
			gradeName = arr[1];
			subjectName = arr[2];
		}
		if (TextUtils.isEmpty(pressName)) {
			pressName = "人教版";
		}
		if (TextUtils.isEmpty(gradeName)) gradeName = "专题视频".equals(currentType)?"小学":"一年级";
		if (TextUtils.isEmpty(subjectName)) subjectName = "语文";

		tv_gradeName_kwnowledge.setText(gradeName);
	}
	/**
	 * Stores "grade|press|pressId" under currentType plus "|" plus the subject: key "同步视频|数学"
	 * might hold "二年级|人教版|1". For customISBN "qsnzdxtos", saves are skipped and reads return null,
	 * so nothing is remembered; clearing still works.
	 */
	void saveSyncVideoOption(String key,String subjectName,String gradeName,String pressName,String pressId){
		if ("qsnzdxtos".equals(DemoApplication.customISBN)) return;
		sp.edit().putString(key+"|"+subjectName,gradeName+"|"+pressName+"|"+pressId).apply();
	}
	String getSyncVideoOption(String key,String subjectName){
		if ("qsnzdxtos".equals(DemoApplication.customISBN)) return null;
		return sp.getString(key+"|"+subjectName,null);
	}
	void clearSyncVideoOption(String key,String subjectName){
		sp.edit().remove(key+"|"+subjectName).apply();
	}
	/**
	 * Same key scheme with only the grade as value, such as "知识点视频|数学" holding "三年级". Sync and
	 * knowledge keys don't collide because the currentType prefix differs.
	 */
	void saveKnowldgeVideoOption(String key,String subjectName,String gradeName){
		if ("qsnzdxtos".equals(DemoApplication.customISBN)) return;
		sp.edit().putString(key+"|"+subjectName,gradeName).apply();
	}
	void clearKnowldgeVideoOption(String key,String subjectName){
		sp.edit().remove(key+"|"+subjectName).apply();
	}
	String getKnowldgeVideoOption(String key,String subjectName){
		if ("qsnzdxtos".equals(DemoApplication.customISBN)) return null;
		return sp.getString(key+"|"+subjectName,null);
	}
	/**
	 * Shows only knowledge subjects whose stored "content" text contains gradeName as a substring.
	 * It then checks the first visible button in resKnowledgeSubject order, which fires the
	 * subject listener. If no subject matches, all stay hidden and nothing is checked.
	 */
	void filterSubjectByGrade(String gradeName){
		for (int id:resKnowledgeSubject){
			RadioButton rb = (RadioButton) findViewById(id);
			rb.setVisibility(View.GONE);
		}
		RadioButton rb=null;
		for (HashMap<String, String> item : listKnowledgePotion){
			String subName = item.get("fileName");
			String tmpContent = item.get("content");
			if (!TextUtils.isEmpty(tmpContent)&&tmpContent.contains(gradeName)){
				for (int id:resKnowledgeSubject) {
					rb = (RadioButton) findViewById(id);
					if (rb.getText().toString().equals(subName)){
						rb.setVisibility(View.VISIBLE);
						break;
					}
				}
			}

		}
		// Clearing first makes the later setChecked a real change even if that button was already
		// checked, so the listener runs.
		rgSubjectKnowledge.clearCheck();
		for (int id:resKnowledgeSubject) {
			rb = (RadioButton) findViewById(id);
			if (rb.getVisibility() == View.VISIBLE) {
				rb.setChecked(true);
				return;
			}
		}
	}
	/**
	 * Counterpart of getOption, using the same "press|grade|subject" layout under currentType.
	 */
	void saveOption(){
		sp.edit().putString(currentType,pressName+"|"+gradeName+"|"+subjectName).apply();
	}
	/**
	 * Builds the menu URL for the knowledge area root (null or empty subject) or for one subject,
	 * and handles it from cache when offline or from the network otherwise. The cache name is the
	 * URL with every "/" removed plus "option.json". Offline without a cache still goes to the
	 * network, whose failure is only logged.
	 */
	void initKnowlegeOptionData(String subject,int requestCode){
		String url = Constant.PLATFORM_URL_HEADER+Constant.GET_SPECIAL_CONTENT_DATA+Constant.KNOWLEDGE_ADDRESS+"/"+(TextUtils.isEmpty(subject)?"":subject+"/")+Constant.MENU_JSON;
		Log.d("dz","initKnowlegeOptionData url="+url);
		String cacheName = (url.replace("/","")+"option.json");
		String localJson = CacheUtil.readJsonfile(mContext,cacheName);
		if (!WIFI_Listener.network(mContext)&&!TextUtils.isEmpty(localJson)){
			try {
				handleInitKnowlegeOptionData(subject,requestCode,localJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			OkHttpUtils.get().url(url).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15000L).execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					Log.e("dz", "initKnowlegeOptionData onError e:" + e);
				}

				@Override
				public void onResponse(String response, int id) {
					Log.d("dz", "initKnowlegeOptionData response:" + response);
					try {
						JSONObject object = new JSONObject(response);
						String msg = object.optString("msg");
						// The raw response is cached only after handling succeeds, so a response
						// the handler throws on is not stored.
						if ("执行成功".equals(msg)){
							handleInitKnowlegeOptionData(subject,requestCode,response);
							CacheUtil.saveJsonfile(mContext,cacheName,response);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * The list sits in data.content or, failing that, in data itself. FIRST_REQUEST adds each new
	 * folder entry, requests its grades with SECOND_REQUEST, reveals its button, reapplies primary
	 * filtering and hides rb_subject0, then fetches icons for all subjects. SECOND_REQUEST stores
	 * the grades as the subject's "content" and, when StartArgs asks for knowledge videos, loads
	 * the requested subject.
	 */
	void handleInitKnowlegeOptionData(String subject, int requestCode, String response) throws Exception {
		JSONObject object = new JSONObject(response);
		JSONArray arrContent = null;
		try {
			arrContent = object.getJSONObject("data").getJSONArray("content");
		}catch (Exception e){
			e.printStackTrace();
			arrContent = object.getJSONArray("data");
		}
		if (requestCode==FIRST_REQUEST) {
			for (int i = 0; i < arrContent.length(); i++) {
				JSONObject tmpObj = arrContent.getJSONObject(i);
				boolean isfile = tmpObj.optBoolean("isfile");
				String filename = tmpObj.optString("filename");
				// Entries with isfile true are files, not subject folders, and are skipped.
				if (!isfile) {
					// Deduplicated by name so that reconnect reloads neither add a subject twice
					// nor request its grades again.
					boolean exist = false;
					for (int j = 0; j < listKnowledgePotion.size(); j++) {
						if (filename.equals(listKnowledgePotion.get(j).get("fileName"))) {
							exist = true;
							break;
						}
					}
					if (!exist) {
						HashMap<String, String> map = new HashMap<>();
						map.put("fileName", filename);
						map.put("summary", tmpObj.optString("intor"));
						listKnowledgePotion.add(map);
						initKnowlegeOptionData(filename,ExecellentActivity.SECOND_REQUEST);
						Log.d("dz","handleInitKnowlegeOptionData filename:"+filename);
						for (int id:resKnowledgeSubject){
							RadioButton rb = (RadioButton) findViewById(id);
							if (filename.equals(rb.getText().toString())) {
								rb.setVisibility(View.VISIBLE);
								Log.d("dz","resKnowledgeSubject VISIBLE:"+rb.getText().toString());
								break;
							}
						}
						filterXiaoXueSubject();
						((RadioButton) findViewById(R.id.rb_subject0)).setVisibility(View.GONE);
					}
				}
			}
			// An empty subject list makes getKnowledgeIcon throw on list.get(0); the exception
			// reaches the caller's catch.
			getKnowledgeIcon(Constant.KNOWLEDGE_ADDRESS,listKnowledgePotion);
		}else if (requestCode==SECOND_REQUEST){
			for (int i = 0; i < arrContent.length(); i++) {
				JSONObject objItem = arrContent.optJSONObject(i);
				boolean isFile = objItem.optBoolean("isfile");
				String itemName = objItem.optString("filename");
				// Icon files share the folder with grade folders and are skipped by their ".png"
				// name.
				if (itemName.contains(".png")) continue;
				if (!TextUtils.isEmpty(itemName)&&!listGradeKnowledge.contains(itemName))
					listGradeKnowledge.add(itemName);
			}
			for (int i = 0; i < listKnowledgePotion.size(); i++) {
				HashMap<String, String> map = listKnowledgePotion.get(i);
				String filename = map.get("fileName");
				// Only the map named after the requested subject receives the content; a response
				// for an unknown subject is dropped.
				if (filename.equals(subject)){
					map.put("content", arrContent.toString());
						if (intentAll!=null){
							String startArgs = intentAll.getStringExtra("StartArgs");
							if (!TextUtils.isEmpty(startArgs)&&startArgs.contains("知识点视频")) {
								currentType = "知识点视频";
								// With "知识点视频|subject", the subject loads only when this response
								// is for that subject. Plain "知识点视频" loads "数学" once for every
								// subject response that arrives.
								if (startArgs.contains("|")) {
									subjectName = startArgs.substring(startArgs.indexOf("|") + 1);
									if(subject.equals(subjectName))
									getKnowlegePointByGrade(subjectName);
								}else{
									subjectName = "数学";
									getKnowlegePointByGrade(subjectName);
								}
							}
						}
					return;
				}
			}
		}
	}

	/**
	 * Loads one subject's grade folders and picks a grade for the knowledge tab. Unlike
	 * initKnowlegeOptionData, the cache holds only the extracted array, under the URL without "/"
	 * plus ".json", so both paths hand the handler the same array text. A network error shows the
	 * no-network panel.
	 */
	void getKnowlegePointByGrade(String subject){
		String url = Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_CONTENT_DATA + Constant.KNOWLEDGE_ADDRESS + "/" + subject + "/"+Constant.MENU_JSON;
		Log.d("dz","getKnowlegePointByGrade url="+url);
		String cacheName = (url.replace("/","")+".json");
		String localJson = CacheUtil.readJsonfile(mContext,cacheName);
		if (!WIFI_Listener.network(mContext)&&!TextUtils.isEmpty(localJson)){
			try {
				handleGetKnowlegePointByGrade(subject,localJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			OkHttpUtils.get().url(url).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15000L).execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					Log.e("dz", "getKnowlegePointByGrade onError e:" + e);
					showNoNetUI(true);
				}

				@Override
				public void onResponse(String response, int id) {
					Log.d("dz", "getKnowlegePointByGrade response:" + response);
					try {
						JSONObject object = new JSONObject(response);
						String msg = object.optString("msg");
						if ("执行成功".equals(msg)){
							JSONArray arrContent = new JSONArray("[]");
							try {
								arrContent = object.getJSONObject("data").getJSONArray("content");
							}catch (Exception e){
								e.printStackTrace();
								arrContent = object.getJSONArray("data");
							}
							handleGetKnowlegePointByGrade(subject,arrContent.toString());
							CacheUtil.saveJsonfile(mContext,cacheName,arrContent.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * Picks the folder named intentGrade, or else the first entry's filename even if that entry is
	 * a file. Example: intentGrade "二年级" in [一年级, 二年级] gives "二年级", and an empty intentGrade gives
	 * "一年级". An empty array makes optJSONObject(0) null, and the exception propagates to the
	 * caller.
	 */
	void handleGetKnowlegePointByGrade(String subject, String response) throws Exception {
		JSONArray arrContent = new JSONArray(response);
		String tmpGrade = null;
		for (int i = 0; i < arrContent.length(); i++) {
			JSONObject tmpObj = arrContent.optJSONObject(i);
			boolean isfile = tmpObj.optBoolean("isfile");
			String filename = tmpObj.optString("filename");
			if (!isfile&&!TextUtils.isEmpty(intentGrade)&&intentGrade.equals(filename)){
				tmpGrade = filename;
				break;
			}
		}
		if (TextUtils.isEmpty(tmpGrade))
			gradeName = arrContent.optJSONObject(0).optString("filename");
		else
			gradeName = tmpGrade;
		try{
			// Only while the knowledge tab is current are the label, the subject button and the
			// content updated.
			if ("知识点视频".equals(currentType)){
				tv_gradeName_kwnowledge.setText(gradeName);
				for (int id:resKnowledgeSubject){
					RadioButton rb = (RadioButton) findViewById(id);
					if (rb.getText().toString().equals(subject)) {
						rb.setVisibility(View.VISIBLE);
						// Checking fires the subject listener, which resolves the grade again and
						// loads content. The direct load below then repeats it for this subject
						// and grade.
						rb.setChecked(true);
						break;
					}
				}
				View view = findViewById(R.id.lesson_root);
				view.setTag(Constant.SMALL_SIZE);
				ImageVideoUtil.getSpecialData(mContext,view, Constant.KNOWLEDGE_ADDRESS+"/"+subject,gradeName);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Requests download URLs for every subject icon in one call. With subjects "数学" and "语文" the
	 * query ends "&filenames=数学.png,语文.png". The whole URL without "/" names the cache, so a
	 * different subject set uses a different cache file. The list must not be empty.
	 */
	void getKnowledgeIcon(String area,ArrayList<HashMap<String, String>> list){
		StringBuilder urls = new StringBuilder(Constant.PLATFORM_URL_HEADER+Constant.GET_SPECIAL_URLS_DATA+area+"/&filenames=");
		urls.append(list.get(0).get("fileName")).append(".png");
		for (int i = 1; i < list.size(); i++) {
			urls.append(",");
			urls.append(list.get(i).get("fileName")).append(".png");
		}
		String cacheName = (urls.toString().replace("/","")+".json");
		String localJson = CacheUtil.readJsonfile(mContext,cacheName);
		if (!WIFI_Listener.network(mContext)&&!TextUtils.isEmpty(localJson)){
			try {
				handleGetKnowledgeIcon(area, list, localJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.d("dz","getKnowledgeIcon url="+urls);
			OkHttpUtils.get().url(urls.toString()).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15000L).execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					Log.e("dz", "getKnowledgeIcon onError e:" + e);
				}

				@Override
				public void onResponse(String response, int id) {
					Log.e("dz", "getKnowledgeIcon response:" + response);
					try {
						JSONObject object = new JSONObject(response);
						String msg = object.optString("msg");
						if ("执行成功".equals(msg)){
							JSONArray arrContent = null ;
							try {
								arrContent = object.getJSONObject("data").getJSONArray("content");
							}catch (Exception e){
								e.printStackTrace();
								arrContent = object.getJSONArray("data");
							}
							handleGetKnowledgeIcon(area, list, arrContent.toString());
							CacheUtil.saveJsonfile(mContext,cacheName,arrContent.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Decrypts each icon URL and saves the image in the files directory. The file name is the
	 * simplified area name followed directly by the entry's filename.
	 */
	void handleGetKnowledgeIcon(String area, ArrayList<HashMap<String, String>> list, String response) throws Exception {
		JSONArray arr = new JSONArray(response);
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			String fileName = obj.optString("filename");
			String url = CommonUtil.decryptUrl(obj.optString("url"));
			String localDir = mContext.getFilesDir().getAbsolutePath() + "/" + ImageVideoUtil.getSimpleFileName(area);
			String path = localDir+fileName;
			CacheUtil.saveImamge(mContext,url,path);
		}
	}

	/**
	 * In last-record mode, the record for lastRecordType is cleared whenever the activity pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (BuildConfig.LAST_RECORD) {
			ZDBUtil.clearLastRecord(DemoApplication.lastRecordType);
		}
	}

	@Override
	protected void onDestroy() {
		// lastIntentTime is a static of ButtonClickUtils and outlives this activity, so it is
		// reset for the next instance.
		super.onDestroy();
		ButtonClickUtils.lastIntentTime=0;

		releasePlatformSignature();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(networkReceiver);
		// Removing "gradeShufa" keeps the calligraphy grade from carrying into the next visit. In
		// last-record mode, every saved per-subject choice is cleared as well.
		sp.edit().remove("gradeShufa").apply();
        if (BuildConfig.LAST_RECORD) {
        	for (int id:resKnowledgeSubject) {
				RadioButton rb = (RadioButton) findViewById(id);
				clearKnowldgeVideoOption("知识点视频",rb.getText().toString());
			}
			for (int id:resSyncSubject) {
				RadioButton rb = (RadioButton) findViewById(id);
				clearSyncVideoOption("同步视频",rb.getText().toString());
			}
        }
		// Drops pending MSG_GET_INIT polls so the handler does not restart verification after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Has the public void name(View) form that android:onClick layout handlers need.
	 */
	public void moveBack(View v){
		finish();
	}

	/**
	 * Tab handler, gated by isFastClick. It resets all three option panels and selection states,
	 * shows lesson_root over ll_root, and lets clickType0, clickType1 or clickType2 set up the
	 * chosen tab. Programmatic callOnClick calls from elsewhere pass through the same gate.
	 */
	public void onTypeClick(View v){
		if(!ButtonClickUtils.isFastClick()) return;
		showLoading(true);

		findViewById(R.id.ll_option_syncvideo).setVisibility(View.GONE);
		findViewById(R.id.ll_option_knowledge).setVisibility(View.GONE);
		findViewById(R.id.ll_option_special).setVisibility(View.GONE);

		iv_type_0.setSelected(false);
		iv_type_1.setSelected(false);
		iv_type_2.setSelected(false);

		tv_type_0.setSelected(false);
		tv_type_1.setSelected(false);
		tv_type_2.setSelected(false);

		lesson_root.setVisibility(View.VISIBLE);
		ll_root.setVisibility(View.GONE);

		switch (v.getId()){
			case R.id.ll_type_0:
				clickType0();
				break;
			case R.id.ll_type_1:
				clickType1();
				break;
			case R.id.ll_type_2:
				clickType2();
				break;
		}
		hideSubject(v.getId());
		// Posted so the scroll to the top happens after the new tab's content has been laid out.
		final NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scrollView);
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(NestedScrollView.FOCUS_UP);
			}
		});
	}

	/**
	 * Sync tab defaults: subject "语文", publisher "人教版" with id "1", and the current grade or
	 * "一年级". The saved "语文" choice overrides them when present.
	 */
	private void clickType0() {
		showNoNetUI(false);
		showSubjectGrade(true);
		currentType = "同步视频";
		tv_title.setText(currentType);
		if (TextUtils.isEmpty(gradeName)) gradeName = "一年级";
		subjectName =  "语文";
		pressName = "人教版";
		pressId = "1";
		String val = getSyncVideoOption(currentType,subjectName);
		if (!TextUtils.isEmpty(val)){
			try {
				String[] arr = val.split("\\|");
				gradeName = arr[0];
				pressName = arr[1];
				pressId = arr[2];
			}catch (Exception e) {
			    e.printStackTrace();
			}
		}
		tv_gradeName_syncvideo.setText(pressName + "，" + gradeName);

		((RadioButton)findViewById(R.id.rb_subject_syncvideo0)).setChecked(true);
		iv_type_0.setSelected(true);
		tv_type_0.setSelected(true);
		findViewById(R.id.ll_option_syncvideo).setVisibility(View.VISIBLE);

        // clearCheck then check forces a change event even though rb_subject_syncvideo0 was just
        // checked above, so the sync listener runs and loads books.
        rgSubjectSyncvideo.clearCheck();
        rgSubjectSyncvideo.check(R.id.rb_subject_syncvideo0);
	}

	/**
	 * The knowledge tab defaults to "数学", with its saved grade outside last-record mode. If the
	 * subject list has not arrived yet, the no-network panel is shown instead of loading.
	 */
	private void clickType1() {
		showNoNetUI(false);
		showSubjectGrade(true);
		currentType = "知识点视频";
		tv_title.setText(currentType);
		if ("jdf".equals("defaultConfig")&&currentType.contains("知识点视频")) {
			tv_type_1.setText("知识点微课");
			tv_title.setText("知识点微课");
		}
		if (TextUtils.isEmpty(gradeName)) gradeName = "一年级";
		subjectName = "数学";
		String val = getKnowldgeVideoOption(currentType,subjectName);
		if (!BuildConfig.LAST_RECORD) {
			if (!TextUtils.isEmpty(val)){
				gradeName = val;
				intentGrade = val;
				tv_gradeName_kwnowledge.setText(gradeName);
			}
		}

		iv_type_1.setSelected(true);
		tv_type_1.setSelected(true);
		tv_gradeName_kwnowledge.setText(gradeName);
		findViewById(R.id.ll_option_knowledge).setVisibility(View.VISIBLE);

		if (listKnowledgePotion.size()>0) {
			// Checking fires the subject listener, and getKnowlegePointByGrade also loads "数学"
			// directly.
			rgSubjectKnowledge.check(R.id.rb_subject1);
			getKnowlegePointByGrade("数学");
		}else{
			showNoNetUI(true);
		}
	}

	/**
	 * Takes grade and subject from the checked buttons of the two special groups, so each group
	 * needs one checked button. The subject and grade badges are hidden on this tab.
	 */
	private void clickType2() {
		showNoNetUI(false);
		showSubjectGrade(false);
		currentType = "专题视频";
		tv_title.setText(currentType);
		gradeName = ((RadioButton) findViewById(rgGradeSpecial.getCheckedRadioButtonId())).getText().toString();
		subjectName = ((RadioButton) findViewById(rgSubjectSpecial.getCheckedRadioButtonId())).getText().toString();
		iv_type_2.setSelected(true);
		tv_type_2.setSelected(true);
		findViewById(R.id.ll_option_special).setVisibility(View.VISIBLE);

		getSpecialVideo();
	}

	/**
	 * The four badge views on lesson_root are shown for the sync and knowledge tabs and hidden for
	 * the special tab.
	 */
	void showSubjectGrade(boolean visible){
		int vis = visible?View.VISIBLE:View.GONE;
		findViewById(R.id.tv_grade_0).setVisibility(vis);
		findViewById(R.id.tv_grade_1).setVisibility(vis);
		findViewById(R.id.tv_subject_0).setVisibility(vis);
		findViewById(R.id.tv_subject_1).setVisibility(vis);
	}

	Context mContext;
	Dialog dialog =null;
	/**
	 * Built once, sized to the full display, anchored at the bottom and reused. On each open the
	 * grade buttons are rebuilt from the current subject's "content", skipping ".png" entries and,
	 * in primary mode, grades not in XIAOXUE_GRADE. OK applies selectGradeName, reloads the
	 * content and saves it as this subject's choice.
	 */
	void showKnowledgeGradeDialog() {
		if (dialog==null) {
			dialog = new NoNavigatorDialog(mContext, R.style.CustomDialog);
			dialog.setContentView(R.layout.dialog_select_grade_knowledge);
			dialog.setCancelable(true);
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			dialog.setCancelable(true);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = width; // 宽度
			lp.height = height; // 高度
			dialogWindow.setAttributes(lp);
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialog.show();

			dialog.findViewById(R.id.tv_close).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					});
			dialog.findViewById(R.id.btn_ok)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							gradeName = selectGradeName;
							tv_gradeName_kwnowledge.setText(gradeName);
							View view = findViewById(R.id.lesson_root);
							view.setTag(Constant.SMALL_SIZE);
							ImageVideoUtil.getSpecialData(mContext,view, Constant.KNOWLEDGE_ADDRESS+"/"+subjectName,gradeName);
							saveKnowldgeVideoOption(currentType,subjectName,gradeName);

							dialog.dismiss();
						}
					});
		} else {
			dialog.show();
		}

		// Reset on each open so OK without a tap keeps the current grade.
		selectGradeName = gradeName;
		wl_grade_knowledge = (WrapLinearLayout) dialog.findViewById(R.id.wl_grade);
		wl_grade_knowledge.removeAllViews();
		try {
			for (HashMap<String, String> item : listKnowledgePotion){
				String filename = item.get("fileName");
				if (subjectName.equals(filename)){
					String tmpContent = item.get("content");
					JSONArray arrContent = new JSONArray(tmpContent);
					for (int i = 0; i < arrContent.length(); i++) {
						// This local gradeName shadows the field; the field is reached as
						// this.gradeName below.
						String gradeName = arrContent.optJSONObject(i).getString("filename");
						if (gradeName.contains(".png")) continue;
						if ("小学".equals(intentSection)&&findInArray(gradeName,XIAOXUE_GRADE)==-1) continue;
						if (wl_grade_knowledge == null) return;
						View view = LayoutInflater.from(mContext).inflate(R.layout.button_grade_knowledge, null, false);
						Button tmpBtn = (Button) view.findViewById(R.id.button);
						tmpBtn.setText(gradeName);
						// The button matching the current grade, or the first entry when no grade
						// is set, is selected and its click handler is invoked.
						if (!TextUtils.isEmpty(this.gradeName)){
							if (this.gradeName.equals(gradeName)){
								tmpBtn.setSelected(true);
								tmpBtn.callOnClick();
							}
						}else {
							if (i == 0) {
								tmpBtn.setSelected(true);
								tmpBtn.callOnClick();
							}
						}
						wl_grade_knowledge.addView(view);
					}
				}
			}
		}catch (Exception e){

		}
	}

	/**
	 * Below KitKat only the legacy flag value is set. From KitKat on, the window goes fullscreen
	 * with hidden navigation in sticky immersive mode.
	 */
	public void hideBottomUIMenu() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(8);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * Single selection in the knowledge grade list: every row and its inner button are cleared,
	 * then the tapped button is selected and its text kept as the pending grade.
	 */
	public void onKnowledgeGradeClick(View v){
		if (wl_grade_knowledge!=null)
			for(int i = 0; i < wl_grade_knowledge.getChildCount(); i++) {
				wl_grade_knowledge.getChildAt(i).setSelected(false);
				wl_grade_knowledge.getChildAt(i).findViewById(R.id.button).setSelected(false);
			}
		selectGradeName = ((Button) v).getText().toString();

		v.setSelected(true);
	}

	/**
	 * Same single selection for sync grades. Picking a grade then reloads the publisher list into
	 * the dialog, because getPress with a layout sends selectGradeName.
	 */
	public void onGradeClick(View v){
		if (wl_grade!=null)
			for(int i = 0; i < wl_grade.getChildCount(); i++) {
				wl_grade.getChildAt(i).setSelected(false);
				wl_grade.getChildAt(i).findViewById(R.id.button).setSelected(false);
			}
		selectGradeName = ((Button) v).getText().toString();
		v.setSelected(true);
		Log.e("dz", "onGradeClick selectGradeName:" + selectGradeName);
		if (dialogSyncVideo!=null) {
			wl_press = (WrapLinearLayout) dialogSyncVideo.findViewById(R.id.wl_press);
			if (wl_press != null)
				getPress(wl_press,false);
		}
	}
	/**
	 * The publisher id comes from the button tag set in handleGetPress.
	 */
	public void onPressClick(View v){
		if (wl_press!=null)
			for(int i = 0; i < wl_press.getChildCount(); i++) {
				wl_press.getChildAt(i).setSelected(false);
				wl_press.getChildAt(i).findViewById(R.id.button).setSelected(false);
			}
		Button btn = (Button)v;
		selectPressName = btn.getText().toString();
		selectPressId = btn.getTag().toString();
		v.setSelected(true);
		Log.e("dz", "onGradeClick selectPressName:" + selectPressName+" selectPressId:"+selectPressId);
	}

	/**
	 * Fetches grades for subjectName, without a token header, and passes them to handleGetGrade.
	 * With a layout it fills the dialog; with null it picks a grade and continues to getPress and
	 * searchBook with no dialog. A "Canceled" error does not show the no-network panel, and any
	 * error hides the dialog spinner.
	 */
	void getGrade(final WrapLinearLayout wl, final boolean fromIntent) {
		if (rl_dialog_sync_loadding!=null) rl_dialog_sync_loadding.setVisibility(View.VISIBLE);
		String url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/grade/list?a=1";
		url += "&fileTypeId=2";
		if (!TextUtils.isEmpty(subjectName))
			url += "&subjectName=" + subjectName;
		if (!TextUtils.isEmpty(DemoApplication.customISBN))
			url += "&apkv=" + DemoApplication.customISBN;
		if (!TextUtils.isEmpty(DemoApplication.Series))
			url += "&series=" + DemoApplication.Series;
		Log.d("dz", "getGrade url =" + url);
		// Every query parameter is part of the cache name, so a change of subject, customISBN or
		// Series reads a different file.
		String jsonFileName = (url.replace("/","")+".json");
		String localJson = CacheUtil.readJsonfile(mContext,jsonFileName);
		if (!WIFI_Listener.network(mContext)&&!TextUtils.isEmpty(localJson)){
			try {
				handleGetGrade(wl, localJson,fromIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			OkHttpUtils.get().url(url).build().connTimeOut(15000L).execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					Log.e("dz", "getGrade onError =" + e.getMessage());
					if (!"Canceled".equals(e.getMessage())) {
						showNoNetUI(true);
					}
					if (rl_dialog_sync_loadding!=null) rl_dialog_sync_loadding.setVisibility(View.GONE);
				}

				@Override
				public void onResponse(String response, int id) {
					try {
						JSONObject object = new JSONObject(response);
						String msg = object.optString("msg");
						if ("执行成功".equals(msg)) {
							handleGetGrade(wl, response,fromIntent);
							CacheUtil.saveJsonfile(mContext,jsonFileName,response);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * With a layout, each grade becomes a button, skipping non-primary grades in primary mode, and
	 * the current grade (or the first entry when none is set) is preselected. Without a layout,
	 * the first pass returns on the entry equal to gradeName when intentGrade is set, or on the
	 * first unfiltered entry otherwise. If nothing matched, intentGrade is searched again and the
	 * first entry is the fallback: intentGrade "九年级" against [一年级, 二年级] ends on "一年级".
	 */
	void handleGetGrade(WrapLinearLayout wl, String response, boolean fromIntent) throws Exception {
		JSONObject object = new JSONObject(response);
		JSONArray arrContent = object.getJSONArray("data");
		if (wl != null)
			wl.removeAllViews();
		for (int i = 0; i < arrContent.length(); i++) {
			JSONObject obj = arrContent.getJSONObject(i);
			String id = obj.getString("id");
			String tmpGrade = obj.getString("name");
			if ("小学".equals(intentSection)&&findInArray(tmpGrade,XIAOXUE_GRADE)==-1) continue;
			if (wl != null) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.button_grade, null, false);
				Button tmpBtn = (Button) view.findViewById(R.id.button);
				tmpBtn.setText(tmpGrade);
				if (!TextUtils.isEmpty(this.gradeName)){
					if (this.gradeName.equals(tmpGrade)){
						tmpBtn.setSelected(true);
						tmpBtn.callOnClick();
					}
				}else {
					// When the first entry is filtered out in primary mode and no grade is set, no
					// button is preselected.
					if (i == 0) {
						tmpBtn.setSelected(true);
						tmpBtn.callOnClick();
					}
				}

				wl.addView(view);
			} else {
				if (!TextUtils.isEmpty(intentGrade)) {
					if (gradeName.equals(tmpGrade)) {
						this.gradeName = tmpGrade;
						getPress(null,fromIntent);
						return;
					}
				} else {
					this.gradeName = tmpGrade;
					getPress(null,fromIntent);
					return;
				}
			}
		}
		if (wl == null) {
			if (!TextUtils.isEmpty(intentGrade)) {
				for (int i = 0; i < arrContent.length(); i++) {
					JSONObject obj = arrContent.getJSONObject(i);
					String tmpGrade = obj.getString("name");
					if (tmpGrade.equals(intentGrade)) {
						this.gradeName = tmpGrade;
						getPress(null,fromIntent);
						return;
					}
				}
				String tmpGrade = arrContent.optJSONObject(0).optString("name");
				this.gradeName = tmpGrade;
				getPress(null,fromIntent);
			} else {
				String tmpGrade = arrContent.optJSONObject(0).optString("name");
				this.gradeName = tmpGrade;
				getPress(null,fromIntent);
			}
		}
	}
	/**
	 * Sends gradeName for headless resolution and the dialog's pending selectGradeName otherwise,
	 * so the publisher list follows the grade being chosen.
	 */
	void getPress(final WrapLinearLayout wl,final boolean fromIntent){
		String url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/publisher/list?a=1";
		url += "&fileTypeId=2";
		if (!TextUtils.isEmpty(subjectName)) {
			url += "&subjectName="+subjectName;
		}
		String gradeNameStr = wl==null?gradeName:selectGradeName;
		if (!TextUtils.isEmpty(gradeNameStr)) {
			url += "&gradeName="+gradeNameStr;
		}
		if (!TextUtils.isEmpty(DemoApplication.customISBN)) url += "&apkv=" + DemoApplication.customISBN;
		if (!TextUtils.isEmpty(DemoApplication.Series)) url += "&series=" + DemoApplication.Series;
		Log.d("dz", "getPress url =" + url);
		String jsonFileName = (url.replace("/","")+".json");
		String localJson = CacheUtil.readJsonfile(mContext,jsonFileName);
		if (!WIFI_Listener.network(mContext)&&!TextUtils.isEmpty(localJson)){
			try {
				handleGetPress(wl, localJson,fromIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			OkHttpUtils.get().url(url).build().connTimeOut(15000L).execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					Log.e("dz", "getPress onError =" + e.getMessage());
					if (!"Canceled".equals(e.getMessage())) {
						showNoNetUI(true);
					}
					if (rl_dialog_sync_loadding!=null) rl_dialog_sync_loadding.setVisibility(View.GONE);
				}

				@Override
				public void onResponse(String response, int id) {
					try {
						JSONObject object = new JSONObject(response);
						String msg = object.optString("msg");
						if ("执行成功".equals(msg)) {
							handleGetPress(wl, response,fromIntent);
                            CacheUtil.saveJsonfile(mContext,jsonFileName,response);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	/**
	 * With a layout, each publisher becomes a button tagged with its id. The button matching
	 * pressName is selected, and when that match is not the first, button 0 is selected before it.
	 * Without a layout, the first publisher is taken, the label becomes "press，grade", searchBook
	 * runs and the loop stops.
	 */
	void handleGetPress(WrapLinearLayout wl, String response, boolean fromIntent) throws Exception {
		JSONObject object = new JSONObject(response);
		JSONArray arrContent = object.getJSONArray("data");
		if (wl != null)
			wl.removeAllViews();
		for (int i = 0; i < arrContent.length(); i++) {
			JSONObject obj = arrContent.optJSONObject(i);
			String id = obj.optString("id");
			String tmpPress = obj.optString("name");
			if (wl != null) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.button_press, null, false);
				Button tmpBtn = (Button) view.findViewById(R.id.button);
				tmpBtn.setText(tmpPress);
				tmpBtn.setTag(id);
				if (!TextUtils.isEmpty(this.pressName)){
					if (this.pressName.equals(tmpPress)){
						tmpBtn.setSelected(true);
						tmpBtn.callOnClick();
					}else{
						if (i==0){
							tmpBtn.setSelected(true);
							tmpBtn.callOnClick();
						}
					}
				} else {
					if (i == 0) {
						tmpBtn.setSelected(true);
						tmpBtn.callOnClick();
					}
				}
				wl.addView(view);
			} else {
				pressName = tmpPress;
				pressId = id;
				tv_gradeName_syncvideo.setText(pressName+"，"+gradeName);
				Log.d("dz","tv_gradeName_syncvideo");
				searchBook();
				break;
			}
		}
		if (rl_dialog_sync_loadding!=null) rl_dialog_sync_loadding.setVisibility(View.GONE);
	}
	/**
	 * true swaps the data area for the no-network panel. false restores the data area and hides
	 * the loading indicator.
	 */
	public void showNoNetUI(boolean visible){
		this.rl_data.setVisibility(visible?View.GONE:View.VISIBLE);
		this.rl_nonet.setVisibility(visible?View.VISIBLE:View.GONE);
		if (!visible) {
			showLoading(false);
		}
	}
	/**
	 * Reload uses getIntent(), the intent that created the activity, not intentAll. The settings
	 * button falls back to the general settings screen when starting the Wi-Fi settings activity
	 * throws.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_reload:
				initKnowlegeOptionData(null,0);
				initDatas(getIntent());
				break;
			case R.id.bt_check:
				try {
					mContext.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
				} catch (Exception e) {
					mContext.startActivity(new Intent("android.settings.SETTINGS"));
				}
				break;
		}
	}

	/**
	 * Built on the first open and reused after that.
	 */
	Dialog  dialogSyncVideo = null;

	private RelativeLayout rl_dialog_knowledge_loadding;
	/**
	 * Null until the sync dialog is first built; loaders check it before touching it.
	 */
	private RelativeLayout rl_dialog_sync_loadding;
	/**
	 * Grades that have calligraphy content; getData checks intentGrade against them.
	 */
	private static String[] shuFaGrades={"一年级","二年级","三年级","四年级","五年级","六年级"};
	/**
	 * The first open builds the dialog, applies the height override in "znjhzrjptv5" mode and
	 * fills grades; later opens refresh both grades and publishers. Close drops the pending
	 * choice. OK commits it, updates the label, loads books and saves the choice for the subject.
	 */
	void showSyncVideoGradeDialog() {
		if (dialogSyncVideo==null) {
			dialogSyncVideo = new NoNavigatorDialog(mContext, R.style.CustomDialog);
			dialogSyncVideo.setContentView(R.layout.dialog_select_grade_syncvideo);
			RelativeLayout rl_dialog_root = (RelativeLayout) dialogSyncVideo.findViewById(R.id.rl_dialog_root);
			if (isHideHigh()){
				ViewGroup.LayoutParams lp = rl_dialog_root.getLayoutParams();
				lp.height = (int) mContext.getResources().getDimension(R.dimen.x800);
				rl_dialog_root.setLayoutParams(lp);
			}
			dialogSyncVideo.setCancelable(true);
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			dialogSyncVideo.setCancelable(true);
			dialogSyncVideo.show();
			Window dialogWindow = dialogSyncVideo.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = width; // 宽度
			lp.height = height; // 高度
			dialogWindow.setAttributes(lp);
			dialogWindow.setGravity(Gravity.BOTTOM);
			rl_dialog_sync_loadding = (RelativeLayout)dialogSyncVideo.findViewById(R.id.rl_dialog_sync_loadding);
			wl_grade = (WrapLinearLayout) dialogSyncVideo.findViewById(R.id.wl_grade);
			wl_press = (WrapLinearLayout) dialogSyncVideo.findViewById(R.id.wl_press);
			getGrade(wl_grade,false);

			dialogSyncVideo.findViewById(R.id.tv_close).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
	                        selectPressName = pressName;
	                        selectPressId = pressId;
	                        selectGradeName = gradeName;
							dialogSyncVideo.dismiss();

						}
					});
			dialogSyncVideo.findViewById(R.id.btn_ok)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							gradeName = selectGradeName;
							pressName = selectPressName;
							pressId = selectPressId;
							tv_gradeName_syncvideo.setText(pressName+"，"+gradeName);
							searchBook();
							saveSyncVideoOption(currentType,subjectName,gradeName,pressName,pressId);

							dialogSyncVideo.dismiss();

						}
					});
		} else {
			dialogSyncVideo.show();
			wl_grade = (WrapLinearLayout) dialogSyncVideo.findViewById(R.id.wl_grade);
			getGrade(wl_grade,false);
			wl_press = (WrapLinearLayout) dialogSyncVideo.findViewById(R.id.wl_press);
			getPress(wl_press,false);
		}
	}

	/**
	 * Loads up to 120 books (page 1) for the current subject, grade and publisher, and returns at
	 * once when ButtonClickUtils.isBookFastClick() is false. Requests are tagged with the activity
	 * so they can be cancelled by tag. A "Canceled" error hides loading without showing the
	 * no-network panel.
	 */
	private void searchBook() {
		Log.d("dz","searchBook time:"+System.currentTimeMillis());
		if(!ButtonClickUtils.isBookFastClick()) return;
		showLoading(true);
		String url;
		url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/filebook2?a=16";

		url += "&subjectName=" + subjectName;
		url += "&gradeName=" + gradeName;
		url += "&publisherId=" + pressId;
		if (!TextUtils.isEmpty(DemoApplication.customISBN)) url += "&apkv=" + DemoApplication.customISBN;
		if (!TextUtils.isEmpty(DemoApplication.Series)) url += "&series=" + DemoApplication.Series;

		url += "&needReturnStr=true";
		url += "&page=1&limit=120";
		String jsonFileName = (url.replace("/","")+".json");
		String localJson = CacheUtil.readJsonfile(mContext,jsonFileName);
		if (!WIFI_Listener.network(mContext)&&!TextUtils.isEmpty(localJson)){
			try {
				handleSearchBook(mContext, localJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e("dz", "searchbook = " + url);
			OkHttpUtils.getInstance();
			OkHttpUtils.get().tag(this).url(url).build().connTimeOut(15000L).execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					Log.e("dz", "searchBook onError =" + e.getMessage());
					if (!"Canceled".equals(e.getMessage())) {
						showNoNetUI(true);
					}
					showLoading(false);
				}

				@Override
				public void onResponse(String response, int id) {
					Log.e("dz", "searchBook response 1= " + response);
					try {
						JSONObject object = new JSONObject(response);
						String msg = object.optString("msg");
						if ("执行成功".equals(msg)) {
							handleSearchBook(mContext, response);
							CacheUtil.saveJsonfile(mContext,jsonFileName,response);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		}

	}

	/**
	 * Turns the book list into maps, sorts them, fills the two featured cards from the first two
	 * books and puts the rest into an extra grid. Badge text and cover cache paths come from the
	 * pressName, gradeName and subjectName fields, not from the response.
	 */
	void handleSearchBook(Context mContext1, String response) throws Exception {
		JSONObject object = new JSONObject(response);
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		JSONObject objData = object.getJSONObject("data");
		JSONArray arrContent = objData.getJSONArray("list");
		int totalCount = objData.getInt("totalCount");
		for (int i = 0; i < arrContent.length(); i++) {
			JSONObject tmpObj = arrContent.getJSONObject(i);
			String ida2a2 = tmpObj.optString("id");
			String fileName = tmpObj.optString("name");
			String fileSize = tmpObj.optString("fileSize");
			String imageUrl = tmpObj.optString("imageUrl");
			String publishStr = tmpObj.optString("publishName");
			String bookId = tmpObj.optString("bookId");
			String subjectStr = tmpObj.optString("subjectName");
			String gradeAnStr = tmpObj.optString("gradeName");
			HashMap<String, String> map = new HashMap<>();
			map.put("ida2a2", ida2a2);
			map.put("fileName", fileName);
			map.put("fileSize", fileSize);
			map.put("typeStr", "名师课堂");
			map.put("subjectStr", subjectStr);
			map.put("gradeAnStr", gradeAnStr);
			String horizontalUrl = tmpObj.optString("horizontalImageUrl");
			// Without a horizontal image, the vertical URL is reused with "vertical" replaced by
			// "horizontal".
			if (TextUtils.isEmpty(horizontalUrl))
				horizontalUrl = imageUrl.replace("vertical", "horizontal");
			map.put("imageUrl", horizontalUrl);
			map.put("publishStr", publishStr);
			// The "bookId" key holds the item's id value, which is what getSyncVideoDetail and
			// getSyncVideoCount receive.
			map.put("bookId", ida2a2);
			map.put("summary", tmpObj.optString("intro"));
			map.put("teacherName", tmpObj.optString("teacherName"));
			map.put("teacherIntro", tmpObj.optString("teacherIntro"));
			map.put("teacherTag", tmpObj.optString("teacherTag"));
			map.put("teacherPhotoUrl", tmpObj.optString("teacherPhotoUrl"));
			list.add(map);
		}

		// 非五四制在前，上册在下册前，其余按名称排序
		Collections.sort(list, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> first,
							   HashMap<String, String> second) {
				// Example: "数学下册", "数学五四制上册" and "数学上册" sort to "数学上册", "数学下册", "数学五四制上册". Pairs
				// not decided by these rules fall back to String.compareTo.
				String firstValue = first.get("fileName");
				String secondValue = second.get("fileName");

				if (!firstValue.contains("五四制") && secondValue.contains("五四制"))
					return -1;
				else if (firstValue.contains("五四制") && !secondValue.contains("五四制"))
					return 1;
				else {
					if (firstValue.contains("上册") && secondValue.contains("下册"))
						return -1;
					else if (firstValue.contains("下册")
							&& secondValue.contains("上册"))
						return 1;
					else
						return firstValue.compareTo(secondValue);
				}
			}
		});
		StrokeTextView tv_subject_0 = (StrokeTextView) lesson_root.findViewById(R.id.tv_subject_0);
		StrokeTextView tv_grade_0 = (StrokeTextView) lesson_root.findViewById(R.id.tv_grade_0);
		TextView tv_subject_knowledge_0 = (TextView) lesson_root.findViewById(R.id.tv_subject_knowledge_0);
		TextView tv_grade_knowledge_0 = (TextView) lesson_root.findViewById(R.id.tv_grade_knowledge_0);

		// Cleared first so text from a previous search does not remain on a card that stays empty.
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

		if(list.size()>0) {
			lesson_root.findViewById(R.id.ll_item_0).setVisibility(View.VISIBLE);
			((TextView) lesson_root.findViewById(R.id.tv_title_0)).setText(list.get(0).get("fileName"));
			// The cover cache path joins press, grade, subject and title, such as
			// "人教版一年级数学<title>.png" in the files directory. The local copy is shown only when it
			// exists and the device is offline; otherwise the online image is shown and saved to
			// that path.
			String localPath = mContext1.getFilesDir().getAbsolutePath() + "/" + pressName + this.gradeName + this.subjectName + list.get(0).get("fileName") + ".png";
			ImageView iv_img = (ImageView) lesson_root.findViewById(R.id.iv_img_0);
			if (new File(localPath).exists() && !WIFI_Listener.network(mContext1)) {
				ImageVideoUtil.showLocalRoundImage(mContext1, localPath, iv_img);
			} else {
				ImageVideoUtil.showOnlineRoundImage(mContext1,list.get(0).get("imageUrl"),iv_img);
				CacheUtil.saveImamge(mContext1,list.get(0).get("imageUrl"),localPath);
			}
			TextView tv_lesson_count_0 = ((TextView) lesson_root.findViewById(R.id.tv_lesson_count_0));
			TextView tv_summary_0 = ((TextView) lesson_root.findViewById(R.id.tv_summary_0));
			tv_summary_0.setText(ImageVideoUtil.getIntroString(mContext1, list.get(0).get("summary")));
			RecyclerView recycler_view_0 = (RecyclerView) lesson_root.findViewById(R.id.recycler_view_0);
			recycler_view_0.setLayoutManager(new FocusGridLayoutManager(mContext1, Constant.SMALL_GRID_COUNT));
			final QualityMainRecycleAdapter adapter_0 = new QualityMainRecycleAdapter(mContext1, null, null);
			adapter_0.setSHOW_MAX_COUNT(Constant.SMALL_GRID_COUNT);
			Log.d("dz","spaceidth:"+(recycler_view_0.getWidth() -(int)mContext1.getResources().getDimension(R.dimen.y320) * Constant.SMALL_GRID_COUNT)/((Constant.SMALL_GRID_COUNT-1) * 2));
			recycler_view_0.setAdapter(adapter_0);
			adapter_0.setTitle(list.get(0).get("fileName"));
			adapter_0.setSummary(list.get(0).get("summary"));
			adapter_0.setTeacherName(list.get(0).get("teacherName"));
			adapter_0.setTeacherIntro(list.get(0).get("teacherIntro"));
			adapter_0.setTeacherTag(list.get(0).get("teacherTag"));
			adapter_0.setTeacherPhotoUrl(list.get(0).get("teacherPhotoUrl"));

			String subjectName = this.subjectName;
			// The section prefix comes from the path text: grade "高中必修一" gives "高中数学". Grades
			// without a section word keep the bare subject.
			if(localPath.contains("小学")){
				subjectName = "小学"+this.subjectName;
			}else if(localPath.contains("初中")){
				subjectName = "初中"+this.subjectName;
			}else if(localPath.contains("高中")){
				subjectName = "高中"+this.subjectName;
			}

			int color = getBorderColorBySubject(mContext1,this.subjectName);
			tv_subject_0.setColor(color);
			tv_subject_0.setText(subjectName);

			String gradeName = this.gradeName;
			// A history title containing "高中历史必修" but none of 一, 1, 二, 2 or 三 trims the grade to
			// its first four characters, so "高中必修四" shows as "高中必修".
			if (this.subjectName.equals("历史")){
				if (localPath.contains("高中历史必修")&&
						!localPath.contains("高中历史必修一")&&
						!localPath.contains("高中历史必修1")&&
						!localPath.contains("高中历史必修二")&&
						!localPath.contains("高中历史必修2")&&
						!localPath.contains("高中历史必修三")
				){
					gradeName = this.gradeName.substring(0,4);
				}
			}

			// "上册" or "(上)" in the path appends "上册", turning "一年级" into "一年级上册"; the upper volume
			// is checked before the lower.
			if (localPath.contains("上册")||
					localPath.contains("(上)")){
				gradeName+="上册";
			}else if (localPath.contains("下册")||
					localPath.contains("(下)")){
				gradeName+="下册";
			}
			tv_grade_0.setColor(color);
			tv_grade_0.setText(gradeName);

			// The play button and the cover both start playback through this card's adapter.
			Button btn_play_0 = lesson_root.findViewById(R.id.btn_play_0);
			btn_play_0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter_0 != null)
						adapter_0.onPlayBtnClick();
				}
			});
			iv_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter_0 != null)
						adapter_0.onPlayBtnClick();
				}
			});

			// Passes the book id, the card's adapter and its count and summary views to
			// getSyncVideoDetail to fill the lesson list.
			ImageVideoUtil.getSyncVideoDetail(mContext1,list.get(0).get("bookId"),adapter_0,tv_lesson_count_0,tv_summary_0);
		}else{
			lesson_root.findViewById(R.id.ll_item_0).setVisibility(View.GONE);
		}
		// The second card mirrors the first, using the book at index 1.
		if(list.size()>1) {
			lesson_root.findViewById(R.id.ll_item_1).setVisibility(View.VISIBLE);
			((TextView) lesson_root.findViewById(R.id.tv_title_1)).setText(list.get(1).get("fileName"));
			String localPath = mContext1.getFilesDir().getAbsolutePath() + "/" + pressName + this.gradeName + this.subjectName + list.get(1).get("fileName") + ".png";
			ImageView iv_img_1 = (ImageView) lesson_root.findViewById(R.id.iv_img_1);
			if (new File(localPath).exists()&&!WIFI_Listener.network(mContext1)) {
				ImageVideoUtil.showLocalRoundImage(mContext1, localPath,iv_img_1);
			} else {
				ImageVideoUtil.showOnlineRoundImage(mContext1,list.get(1).get("imageUrl"),iv_img_1);
				CacheUtil.saveImamge(mContext1,list.get(1).get("imageUrl"),localPath);
			}
			TextView tv_lesson_count_1 = ((TextView) lesson_root.findViewById(R.id.tv_lesson_count_1));
			TextView tv_summary_1 = ((TextView) lesson_root.findViewById(R.id.tv_summary_1));
			tv_summary_1.setText(ImageVideoUtil.getIntroString(mContext1, list.get(1).get("summary")));
			RecyclerView recycler_view_1 = (RecyclerView) lesson_root.findViewById(R.id.recycler_view_1);
			recycler_view_1.setLayoutManager(new FocusGridLayoutManager(mContext1, Constant.SMALL_GRID_COUNT));
			final QualityMainRecycleAdapter adapter_1 = new QualityMainRecycleAdapter(mContext1, null, null);
			adapter_1.setSHOW_MAX_COUNT(Constant.SMALL_GRID_COUNT);
			recycler_view_1.setAdapter(adapter_1);
			adapter_1.setTitle(list.get(1).get("fileName"));
			adapter_1.setSummary(list.get(1).get("summary"));
			adapter_1.setTeacherName(list.get(1).get("teacherName"));
			adapter_1.setTeacherIntro(list.get(1).get("teacherIntro"));
			adapter_1.setTeacherTag(list.get(1).get("teacherTag"));
			adapter_1.setTeacherPhotoUrl(list.get(1).get("teacherPhotoUrl"));

			String subjectName = this.subjectName;
			if(localPath.contains("小学")){
				subjectName = "小学"+this.subjectName;
			}else if(localPath.contains("初中")){
				subjectName = "初中"+this.subjectName;
			}else if(localPath.contains("高中")){
				subjectName = "高中"+this.subjectName;
			}
			tv_subject_1.setText(subjectName);

			String gradeName = this.gradeName;
			if (this.subjectName.equals("历史")){
				if (localPath.contains("高中历史必修")&&
						!localPath.contains("高中历史必修一")&&
						!localPath.contains("高中历史必修1")&&
						!localPath.contains("高中历史必修二")&&
						!localPath.contains("高中历史必修2")&&
						!localPath.contains("高中历史必修三")
				){
					gradeName = this.gradeName.substring(0,4);
				}
			}
			if (localPath.contains("上册")||
					localPath.contains("(上)")){
				gradeName+="上册";
			}else if (localPath.contains("下册")||
					localPath.contains("(下)")){
				gradeName+="下册";
			}
			int color = getBorderColorBySubject(mContext1,this.subjectName);

			tv_subject_1.setColor(color);
			tv_subject_1.setText(subjectName);
			tv_grade_1.setColor(color);
			tv_grade_1.setText(gradeName);

			Button btn_play_1 = lesson_root.findViewById(R.id.btn_play_1);
			btn_play_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter_1 != null)
						adapter_1.onPlayBtnClick();
				}
			});
			iv_img_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter_1 != null)
						adapter_1.onPlayBtnClick();
				}
			});

				ImageVideoUtil.getSyncVideoDetail(mContext1,list.get(1).get("bookId"),adapter_1,tv_lesson_count_1,tv_summary_1);
		}else{
			lesson_root.findViewById(R.id.ll_item_1).setVisibility(View.GONE);
		}

		RecyclerView recycler_view_extra = (RecyclerView) lesson_root.findViewById(R.id.recycler_view_extra);

		// Books from index 2 on go into a two-column grid; the adapter receives the full list with
		// a begin index of 2.
		if (list.size()<=2){
			recycler_view_extra.setVisibility(View.GONE);
		}else {
			recycler_view_extra.setVisibility(View.VISIBLE);
			recycler_view_extra.setLayoutManager(new FocusGridLayoutManager(mContext1, 2));
			QualityExtraRecycleAdapter adapter_extra = new QualityExtraRecycleAdapter(mContext1, null, null);
			adapter_extra.setSmallSize(true);
			adapter_extra.setSyncVideo(true);
			recycler_view_extra.setAdapter(adapter_extra);
			adapter_extra.setAreaCateItems(list);
			adapter_extra.setBeginIndex(2);

            // The count request runs for every book in the list, including the two featured ones.
            for (int i = 0; i < list.size(); i++) {
                ImageVideoUtil.getSyncVideoCount(mContext1, list.get(i).get("bookId"), list, adapter_extra);
            }
            adapter_extra.notifyDataSetChanged();
        }
	}

	Dialog dialogShufa = null;

	public static void showLoading(boolean visible) {
	}
	/**
	 * Border color by subject; subjects not listed get border_yw, the "语文" color.
	 */
	public static int getBorderColorBySubject(Context mContext,String subjectName){
		int color = mContext.getResources().getColor(R.color.border_yw);
		switch (subjectName) {
			case "语文":
				color = mContext.getResources().getColor(R.color.border_yw);
				break;
			case "数学":
				color = mContext.getResources().getColor(R.color.border_sx);
				break;
			case "英语":
				color = mContext.getResources().getColor(R.color.border_yy);
				break;
			case "物理":
				color = mContext.getResources().getColor(R.color.border_wl);
				break;
			case "化学":
				color = mContext.getResources().getColor(R.color.border_hx);
				break;
			case "生物":
				color = mContext.getResources().getColor(R.color.border_sw);
				break;
			case "政治":
				color = mContext.getResources().getColor(R.color.border_zz);
				break;
			case "历史":
				color = mContext.getResources().getColor(R.color.border_ls);
				break;
			case "地理":
				color = mContext.getResources().getColor(R.color.border_dl);
				break;
			case "科学":
				color = mContext.getResources().getColor(R.color.border_kx);
				break;
		}
		Log.d("dz","color:"+color);
		return color;
	}
	/**
	 * Resolves the grade over the network only: the given grade if the server lists it, else the
	 * first entry. It then calls getPress(null,false), which goes on to the publisher and the
	 * books. Errors are only logged.
	 */
	void getDefaultSyncVideo(final String subjectName,final String gradeName) {
		String url;
		url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/grade/list?a=1";
		url += "&fileTypeId=2";
		if (!TextUtils.isEmpty(subjectName)){
			url += "&subjectName=" + subjectName;
		}
		if (!TextUtils.isEmpty(DemoApplication.customISBN)){
			url += "&apkv=" + DemoApplication.customISBN;
		}
		if (!TextUtils.isEmpty(DemoApplication.Series))
			url += "&series=" + DemoApplication.Series;
		Log.d("dz", "getGrade url =" + url);
		String jsonFileName = (url.replace("/","")+".json");
		String localJson = CacheUtil.readJsonfile(mContext,jsonFileName);
		OkHttpUtils.get().url(url).build().connTimeOut(15000L).execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Log.e("dz", "getGrade onError =" + e.getMessage());
			}

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject object = new JSONObject(response);
					String resCode = object.optString("msg");
					if ("执行成功".equals(resCode)) {
						JSONArray arrContent = object.getJSONArray("data");
						for (int i = 0; i < arrContent.length(); i++) {
							JSONObject obj = arrContent.getJSONObject(i);
							String id2 = obj.getString("id");
							String tmpGrade = obj.getString("name");
							if (gradeName.equals(tmpGrade)) {
								ExecellentActivity.this.gradeName = gradeName;
								getPress(null,false);
								return;
							}
						}
						String tmpGrade = arrContent.optJSONObject(0).optString("name");
						ExecellentActivity.this.gradeName = tmpGrade;
						getPress(null,false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Takes the first publisher for the given subject and grade, updates the label and loads
	 * books; an empty list changes nothing.
	 */
	void getDefaultPress(final String subjectName,final String gradeName){
		String url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/publisher/list?a=1";
		url += "&fileTypeId=2";
		if (!TextUtils.isEmpty(subjectName)) {
			url += "&subjectName="+subjectName;
		}
		if (!TextUtils.isEmpty(gradeName)) {
			url += "&gradeName="+gradeName;
		}
		if (!TextUtils.isEmpty(DemoApplication.customISBN)) url += "&apkv=" + DemoApplication.customISBN;
		if (!TextUtils.isEmpty(DemoApplication.Series)) url += "&series=" + DemoApplication.Series;
		Log.d("dz", "getPress url =" + url);
		OkHttpUtils.get().url(url).build().connTimeOut(15000L).execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Log.e("dz", "getGrade onError =" + e.getMessage());
			}

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject object = new JSONObject(response);
					String resCode = object.optString("msg");
					if ("执行成功".equals(resCode)) {
						JSONArray arrContent = object.getJSONArray("data");
						if (arrContent.length()>0){
							JSONObject obj = arrContent.optJSONObject(0);
							String id2 = obj.optString("id");
							String tmpGrade = obj.optString("name");
							pressName = tmpGrade;
							pressId = id2;
							tv_gradeName_syncvideo.setText(pressName+"，"+ExecellentActivity.this.gradeName);
							searchBook();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Same request as searchBook() but built from the arguments, with no isBookFastClick gate, and
	 * any pending request tagged with this activity is cancelled first. handleSearchBook still
	 * reads the press, grade and subject fields for badges and cover paths, so those fields should
	 * match the arguments.
	 */
	private void searchBook(final String subjectName,final String gradeName,String pressId) {
		String url;
		url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/filebook2?a=16";

		url += "&subjectName=" + subjectName;
		url += "&gradeName=" + gradeName;
		url += "&publisherId=" + pressId;
		if (!TextUtils.isEmpty(DemoApplication.customISBN)) url += "&apkv=" + DemoApplication.customISBN;
		if (!TextUtils.isEmpty(DemoApplication.Series)) url += "&series=" + DemoApplication.Series;

		url += "&needReturnStr=true";
		url += "&page=1&limit=120";
		String jsonFileName = (url.replace("/","")+".json");
		String localJson = CacheUtil.readJsonfile(mContext,jsonFileName);
		if (!WIFI_Listener.network(mContext)&&!TextUtils.isEmpty(localJson)){
			try {
				handleSearchBook(mContext, localJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			OkHttpUtils.getInstance().cancelTag(this);
			Log.e("dz", "searchbook = " + url);
			OkHttpUtils.getInstance();
			OkHttpUtils.get().tag(this).url(url).build().connTimeOut(15000L).execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					Log.e("dz", "onError =" + e.getMessage());
				}

				@Override
				public void onResponse(String response, int id) {
					Log.e("dz", "response 1= " + response);
					try {
						JSONObject object = new JSONObject(response);
						String msg = object.optString("msg");
						if ("执行成功".equals(msg)) {
							handleSearchBook(mContext, response);
                            CacheUtil.saveJsonfile(mContext,jsonFileName,response);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		}
	}

	/**
	 * Opens the download manager screen; same View-parameter handler form as moveBack.
	 */
	public void downManger(View v){
		startActivity(new Intent(this,DownManagerActivity.class));
	}

	/**
	 * Binds the calligraphy section inside shufa_root into the shared fields adapter_0, adapter_1
	 * and their card views, wires the play buttons and covers, then lets getData load content. The
	 * calligraphy handlers read these fields, so this must run before them.
	 */
	final void getChineseWord() {
		showLoading(true);
		viewShufa = findViewById(R.id.shufa_root);
		rb_type_0_0 = (RadioButton) viewShufa.findViewById(R.id.rb_type_0_0);
		rb_type_0_1 = (RadioButton) viewShufa.findViewById(R.id.rb_type_0_1);
		rb_type_1_0 = (RadioButton) viewShufa.findViewById(R.id.rb_type_1_0);
		rb_type_1_1 = (RadioButton) viewShufa.findViewById(R.id.rb_type_1_1);
		tv_gradeName = (TextView) viewShufa.findViewById(R.id.tv_gradeName);
		// ll_grade here is the shufa_root copy of ll_grade_knowledge and opens the calligraphy
		// grade dialog, not the knowledge one.
		ll_grade = (LinearLayout) viewShufa.findViewById(R.id.ll_grade_knowledge);
		ll_grade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGradeDialog();
			}
		});
		iv_img_0 = (ImageView) viewShufa.findViewById(R.id.iv_img_0);
		tv_title_0 = (TextView) viewShufa.findViewById(R.id.tv_title_0);
		tv_lesson_count_0 = (TextView) viewShufa.findViewById(R.id.tv_lesson_count_0);
		tv_summary_0 = (TextView) viewShufa.findViewById(R.id.tv_summary_0);
		tv_summary_0.setWidth((int) getResources().getDimension(R.dimen.y1000));
		btn_play_0 = (Button) viewShufa.findViewById(R.id.btn_play_0);
		recycler_view_0 = (RecyclerView) viewShufa.findViewById(R.id.recycler_view_0);
		recycler_view_0.setLayoutManager(new FocusGridLayoutManager(mContext, Constant.SMALL_GRID_COUNT));
		adapter_0 = new QualityMainRecycleAdapter(mContext, null, null);
		adapter_0.setSHOW_MAX_COUNT(Constant.SMALL_GRID_COUNT);
		recycler_view_0.setAdapter(adapter_0);
		recycler_view_0.setHasFixedSize(false);
		recycler_view_0.setNestedScrollingEnabled(false);
		recycler_view_0.setFocusable(false);
		btn_play_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter_0 != null)
					adapter_0.onPlayBtnClick();
			}
		});
		iv_img_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter_0 != null)
					adapter_0.onPlayBtnClick();
			}
		});

		iv_img_1 = (ImageView) viewShufa.findViewById(R.id.iv_img_1);
		tv_title_1 = (TextView) viewShufa.findViewById(R.id.tv_title_1);
		tv_lesson_count_1 = (TextView) viewShufa.findViewById(R.id.tv_lesson_count_1);
		tv_summary_1 = (TextView) viewShufa.findViewById(R.id.tv_summary_1);
		tv_summary_1.setWidth((int) getResources().getDimension(R.dimen.y1000));
		btn_play_1 = (Button) viewShufa.findViewById(R.id.btn_play_1);
		recycler_view_1 = (RecyclerView) viewShufa.findViewById(R.id.recycler_view_1);
		recycler_view_1.setLayoutManager(new FocusGridLayoutManager(mContext, Constant.SMALL_GRID_COUNT));
		adapter_1 = new QualityMainRecycleAdapter(mContext, null, null);
		adapter_1.setSHOW_MAX_COUNT(Constant.SMALL_GRID_COUNT);
		recycler_view_1.setAdapter(adapter_1);
		recycler_view_1.setHasFixedSize(false);
		recycler_view_1.setNestedScrollingEnabled(false);
		recycler_view_1.setFocusable(false);
		btn_play_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter_1 != null)
					adapter_1.onPlayBtnClick();
			}
		});
		iv_img_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter_1 != null)
					adapter_1.onPlayBtnClick();
			}
		});

		getData();
	}

	/**
	 * Loads two lists: the upper volume with type_0 and the lower volume with type_1. Grade "二年级"
	 * with type_0 "识字" asks for gradeVolume "二年级上册" and type "识字". An empty grade means "一年级".
	 * Summary and cover icons are requested first.
	 */
	void getChineseWordVideo(String grade,final String type_0,final String type_1) {
		String volume = grade;
		if (TextUtils.isEmpty(volume)) volume = "一年级";
		getChineseWordSummaryIcon("专区数据"+ File.separator+"学王视频"+File.separator+"书法"+File.separator+"同步书法");
		String url;
		url = Constant.PLATFORM_URL_HEADER + Constant.GET_WORD_VIDEO + "&gradeVolume=" + volume + "上册&type="+type_0 + Constant.COUNT_UNLIMIT;
		Log.d("dz","getChineseVideo url:"+url);
		final String jsonFileName = (url.replace("/","")+".json");
		String localJson = CacheUtil.readJsonfile(mContext,jsonFileName);
		// A cached response is rendered whenever present. When online, the network response then
		// renders again and refreshes the cache.
		if (!TextUtils.isEmpty(localJson)){
			try {
				handleGetChineseWordVideo1(volume,type_0,type_1,localJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (WIFI_Listener.network(mContext)){
			final String finalGrade = volume;
			OkHttpUtils.get().url(url).addHeader("token", DemoApplication.getInstance().mToken).addParams("needThumbUrl","true").build()
					.connTimeOut(15000L).execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					Log.e("dz", "getChineseVideo onError e:" + e);
					showLoading(false);
				}

				@Override
				public void onResponse(String response, int id) {
					Log.e("dz", "getChineseVideo response:" + response);
					try {
						JSONObject object = new JSONObject(response);
						String msg = object.optString("msg");
						if ("执行成功".equals(msg)) {
							handleGetChineseWordVideo1(finalGrade,type_0,type_1,response);
                            CacheUtil.saveJsonfile(mContext,jsonFileName,response);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		//---------------下册----------------------
		url = Constant.PLATFORM_URL_HEADER + Constant.GET_WORD_VIDEO + "&gradeVolume=" + volume + "下册&type="+type_1 + Constant.COUNT_UNLIMIT;
		final String jsonFileName2 = (url.replace("/","")+".json");
		String localJson2 = CacheUtil.readJsonfile(mContext,jsonFileName2);
		if (!TextUtils.isEmpty(localJson2)){
			try {
				handleGetChineseWordVideo2(volume,type_0,type_1,localJson2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (WIFI_Listener.network(mContext)){
			final String finalGrade = volume;
			OkHttpUtils.get().url(url).addHeader("token", DemoApplication.getInstance().mToken).addParams("needThumbUrl","true").build()
					.connTimeOut(15000L).execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					Log.e("dz", "getChineseVideo onError e:" + e);
					showLoading(false);
				}

				@Override
				public void onResponse(String response, int id) {
					Log.e("dz", "getChineseVideo response:" + response);
					try {
						JSONObject object = new JSONObject(response);
						String msg = object.optString("msg");
						if ("执行成功".equals(msg)) {
							handleGetChineseWordVideo2(finalGrade,type_0,type_1,response);
                            CacheUtil.saveJsonfile(mContext,jsonFileName2,response);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Builds the upper-volume lesson list. Each entry is named "courseName_word", and its video
	 * URL is decrypted, keeping the raw value if decryption throws. Entries whose URL is empty or
	 * the text "null" are dropped. The lesson count shows the server's totalCount, not the number
	 * of kept entries.
	 */
	void handleGetChineseWordVideo1(String grade, String type_0, String type_1, String response) throws Exception {
		JSONObject object = new JSONObject(response);
		JSONObject object2 = object.getJSONObject("data");
		JSONArray arrContent = object2.optJSONArray("list");
		int totalCount = object2.optInt("totalCount");
		List<HashMap<String,String>> list = new ArrayList<>();
		String volume = grade+"上册";
		for (int i = 0; i < arrContent.length(); i++) {
			HashMap<String,String> map = new HashMap<>();
			JSONObject obj = arrContent.optJSONObject(i);
			String courseName = obj.optString("courseName");
			String word = obj.optString("word");
			String gradeName = obj.optString("gradeName");

			map.put("fileName",courseName+"_"+word);
			map.put("imageUrl",obj.optString("imageUrl"));
			map.put("duration",obj.optString("videoDuration"));
			String videoUrl = "";
			try {
				videoUrl = CommonUtil.decryptUrl(obj.optString("videoUrl"));
			}catch (Exception e){
				videoUrl = obj.optString("videoUrl");
			}
			if (!TextUtils.isEmpty(videoUrl)&&!"null".equals(videoUrl)) {
				map.put("filePath", videoUrl);
				list.add(map);
			}
		}
		tv_title_0.setText(volume);
		tv_lesson_count_0.setText(totalCount+ Constant.LESSON_COUNT);
		adapter_0.setAreaCateItems(list);
		// Example sub path: grade "二年级" with type "识字" gives "二年级识字二年级上册".
		adapter_0.setSubPath(grade+type_0+volume);
		adapter_0.setVideoCount(totalCount);
		adapter_0.setTitle("语文"+volume);
		adapter_0.setSpecalData(true);
		adapter_0.notifyDataSetChanged();
		showLoading(false);
	}
	/**
	 * Same as handleGetChineseWordVideo1 for the lower volume, feeding tv_title_1,
	 * tv_lesson_count_1 and adapter_1.
	 */
	void handleGetChineseWordVideo2(String grade, String type_0, String type_1,String response) throws Exception {
		JSONObject object = new JSONObject(response);
		JSONObject object2 = object.getJSONObject("data");
		JSONArray arrContent = object2.optJSONArray("list");
		int totalCount = object2.optInt("totalCount");
		List<HashMap<String,String>> list2 = new ArrayList<>();
		String volume = grade+"下册";
		for (int i = 0; i < arrContent.length(); i++) {
			HashMap<String,String> map = new HashMap<>();
			JSONObject obj = arrContent.optJSONObject(i);
			String courseName = obj.optString("courseName");
			String word = obj.optString("word");
			String gradeName = obj.optString("gradeName");

			map.put("fileName",courseName+"_"+word);
			map.put("imageUrl",obj.optString("imageUrl"));
			map.put("duration",obj.optString("videoDuration"));
			String videoUrl = "";
			try {
				videoUrl = CommonUtil.decryptUrl(obj.optString("videoUrl"));
			}catch (Exception e){
				videoUrl = obj.optString("videoUrl");
			}
			if (!TextUtils.isEmpty(videoUrl)&&!"null".equals(videoUrl)) {
				map.put("filePath", videoUrl);
				list2.add(map);
			}
		}
		tv_title_1.setText(volume);
		tv_lesson_count_1.setText(totalCount+Constant.LESSON_COUNT);
		adapter_1.setAreaCateItems(list2);
		adapter_1.setSubPath(grade+type_1+volume);
		adapter_1.setVideoCount(totalCount);
		adapter_1.setTitle("语文"+volume);
		adapter_1.setSpecalData(true);
		adapter_1.notifyDataSetChanged();

	}

	/**
	 * Built once and reused. OK takes the selected grade, saves it as "gradeShufa", forces both
	 * type groups to "写字" for "六年级", and reloads. On every open, the last two buttons are hidden
	 * and the selection is reset to gradeNameShufa.
	 */
	void showGradeDialog(){
		if (dialogShufa==null) {
			dialogShufa = new NoNavigatorDialog(mContext, R.style.CustomDialog);
			dialogShufa.setContentView(R.layout.dialog_select_grade);
			dialogShufa.setCancelable(true);

			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			dialogShufa.setCancelable(true);
			dialogShufa.show();
			Window dialogWindow = dialogShufa.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = width; // 宽度
			lp.height = height; // 高度
			dialogWindow.setAttributes(lp);
			dialogWindow.setGravity(Gravity.BOTTOM);

			dialogShufa.findViewById(R.id.grade_7).setVisibility(View.INVISIBLE);
			dialogShufa.findViewById(R.id.grade_8).setVisibility(View.INVISIBLE);

			dialogShufa.findViewById(R.id.tv_close).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogShufa.dismiss();

						}
					});
			dialogShufa.findViewById(R.id.btn_ok)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							for (int i = 0; i < res.length; i++) {
								if (dialogShufa.findViewById(res[i]).isSelected()) {
									String tmp = ((Button)dialogShufa.findViewById(res[i])).getText().toString();
									sp.edit().putString("gradeShufa", tmp).apply();
									gradeNameShufa = tmp;

									// "六年级" has no "识字" option, so that radio is hidden and "写字"
									// is checked. When this changes the selection, the group
									// listener from getData fires and reloads as well.
									if ("六年级".equals(gradeNameShufa)) {
										rb_type_0_0.setVisibility(View.GONE);
										rb_type_0_1.setChecked(true);
										type_0 = "写字";
									} else {
										rb_type_0_0.setVisibility(View.VISIBLE);
									}
									if ("六年级".equals(gradeNameShufa)) {
										rb_type_1_0.setVisibility(View.GONE);
										rb_type_1_1.setChecked(true);
										type_1 = "写字";
									} else {
										rb_type_1_0.setVisibility(View.VISIBLE);
									}

									getChineseWordVideo(gradeNameShufa,type_0,type_1);
									tv_gradeName.setText(gradeNameShufa);
								}
							}

							dialogShufa.dismiss();
						}
					});
		} else {
			dialogShufa.show();
		}

		dialogShufa.findViewById(R.id.grade_7).setVisibility(View.INVISIBLE);
		dialogShufa.findViewById(R.id.grade_8).setVisibility(View.INVISIBLE);
		for (int i = 0; i < res.length; i++) {
			((Button)(dialogShufa.findViewById(res[i]))).setOnClickListener(onShufaClickListener);
			((Button)(dialogShufa.findViewById(res[i]))).setSelected(((Button) (dialogShufa.findViewById(res[i]))).getText().toString().equals(gradeNameShufa));
		}
	}
	/**
	 * Reads the calligraphy menu for the area. Entries whose name contains the current grade and
	 * "上册" or "下册" set the two card summaries, and every name is passed on to getIcon. A cached
	 * copy renders first, and the network refreshes it when online.
	 */
	void getChineseWordSummaryIcon(String area){
		String url = Constant.PLATFORM_URL_HEADER+Constant.GET_SPECIAL_CONTENT_DATA+area+"/"+Constant.MENU_JSON;
		Log.d("dz","getChineseWordSummaryIcon url="+url);
		final String jsonFileName = (url.replace("/","")+".json");
		String localJson = CacheUtil.readJsonfile(mContext,jsonFileName);
		if (!TextUtils.isEmpty(localJson)){
			try {
				handleGetChineseWordSummaryIcon(area,localJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (WIFI_Listener.network(mContext)) {
			OkHttpUtils.get().url(url).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15000L).execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					Log.e("dz", "getIcon onError e:" + e);
				}

				@Override
				public void onResponse(String response, int id) {
					Log.d("dz", "getIcon response:" + response);
					try {
						JSONObject object = new JSONObject(response);
						String msg = object.optString("msg");
						if ("执行成功".equals(msg)) {
							JSONArray arrContent = null;
							try {
								arrContent = object.getJSONObject("data").getJSONArray("content");
							} catch (Exception e) {
								e.printStackTrace();
								arrContent = object.getJSONArray("data");
							}
							handleGetChineseWordSummaryIcon(area,arrContent.toString());
							CacheUtil.saveJsonfile(mContext,jsonFileName,arrContent.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	void handleGetChineseWordSummaryIcon(String area,String response) throws Exception {
		JSONArray arrContent = new JSONArray(response);
		ArrayList<String> listFileName = new ArrayList<>();
		for (int i = 0; i < arrContent.length(); i++) {
			JSONObject tmpObj = arrContent.getJSONObject(i);
			String filename = tmpObj.optString("filename");
			if (filename.contains(gradeNameShufa) && filename.contains("上册")) {
				tv_summary_0.setText(ImageVideoUtil.getIntroString(mContext,tmpObj.optString("intor")));
				adapter_0.setSummary(tmpObj.optString("intor"));
			} else if (filename.contains(gradeNameShufa) && filename.contains("下册")) {
				tv_summary_1.setText(ImageVideoUtil.getIntroString(mContext,tmpObj.optString("intor")));
				adapter_1.setSummary(tmpObj.optString("intor"));
			}
			listFileName.add(filename);
		}
		getIcon(area, listFileName);
	}

	/**
	 * Requests icon URLs for every name at once. The name list must not be empty, since the first
	 * name is read unconditionally. With names a and b the cache key comes from
	 * "...&filenames=a.png", so requests that differ only in later names share one cache file.
	 */
	void getIcon(String area, ArrayList<String> listFileName) {
		StringBuilder urls = new StringBuilder(Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_URLS_DATA + area + "/&filenames=");
		urls.append(listFileName.get(0));
		urls.append(".png");
		// 缓存文件名只取第一个文件名的请求地址
		final String jsonFileName = (urls.toString().replace("/","")+".json");
		for (int i = 1; i < listFileName.size(); i++) {
			urls.append(",")
					.append(listFileName.get(i))
					.append(".png");
		}
		Log.d("dz","getIcon url="+urls);
		String localJson = CacheUtil.readJsonfile(mContext,jsonFileName);
		if (!WIFI_Listener.network(mContext)&&!TextUtils.isEmpty(localJson)){
			try {
				handleGetIcon(area, listFileName, localJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			OkHttpUtils.get().url(urls.toString()).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15000L).execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					Log.e("dz", "getIcon onError e:" + e);
				}

				@Override
				public void onResponse(String response, int id) {
					Log.d("dz", "getIcon response:" + response);
					try {
						JSONObject object = new JSONObject(response);
						String msg = object.optString("msg");
						if ("执行成功".equals(msg)) {
							JSONArray arrContent = null;
							try {
								// Tries the "data" array first and "data.content" second, the
								// reverse order of the other loaders here.
								arrContent = object.getJSONArray("data");
							}catch (Exception e){
								e.printStackTrace();
								arrContent = object.getJSONObject("data").getJSONArray("content");
							}
							handleGetIcon(area, listFileName, arrContent.toString());
							CacheUtil.saveJsonfile(mContext,jsonFileName,arrContent.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * For each response entry, any listed name that the entry's filename contains, together with
	 * the current grade and "上册" or "下册", selects card 0 or card 1. The cover comes from the
	 * cached file when it exists and the device is offline; otherwise the decrypted URL is shown
	 * and saved. Badge texts are set in a posted runnable.
	 */
	void handleGetIcon(String area, ArrayList<String> listFileName, String response) throws Exception {
		JSONArray arrContent = new JSONArray(response);
		for (int i = 0; i < arrContent.length(); i++) {
			JSONObject tmpObj = arrContent.getJSONObject(i);
			String filename = tmpObj.optString("filename");
			String name;
			for(int j=0;j<listFileName.size();j++){
				name = listFileName.get(j);
				if(filename.contains(name) && filename.contains(gradeNameShufa) && filename.contains("上册")){
					if (new File(mContext.getFilesDir().getAbsolutePath() + "/" + ImageVideoUtil.getSimpleFileName(area) + name + ".png").exists()&&!WIFI_Listener.network(mContext)) {
						ImageVideoUtil.showLocalRoundImage(mContext, mContext.getFilesDir().getAbsolutePath() + "/" + ImageVideoUtil.getSimpleFileName(area) + name + ".png",iv_img_0);
					} else {
						ImageVideoUtil.showOnlineRoundImage(mContext, CommonUtil.decryptUrl(tmpObj.optString("url")),iv_img_0);
						CacheUtil.saveImamge(mContext, CommonUtil.decryptUrl(tmpObj.optString("url")),mContext.getFilesDir().getAbsolutePath() + "/" + ImageVideoUtil.getSimpleFileName(area) + name + ".png");
					}
					viewShufa.post(new Runnable() {
						@Override
						public void run() {
							((TextView) (viewShufa.findViewById(R.id.tv_subject_0))).setText("语文");
							((TextView) (viewShufa.findViewById(R.id.tv_grade_0))).setText(gradeNameShufa+"上册");
						}
					});
				}else if(filename.contains(name) && filename.contains(gradeNameShufa) && filename.contains("下册")){
					if (new File(mContext.getFilesDir().getAbsolutePath() + "/" + ImageVideoUtil.getSimpleFileName(area) + name + ".png").exists()&&!WIFI_Listener.network(mContext)) {
						ImageVideoUtil.showLocalRoundImage(mContext, mContext.getFilesDir().getAbsolutePath() + "/" + ImageVideoUtil.getSimpleFileName(area) + name + ".png",iv_img_1);
					} else {
						ImageVideoUtil.showOnlineRoundImage(mContext, CommonUtil.decryptUrl(tmpObj.optString("url")),iv_img_1);
						CacheUtil.saveImamge(mContext, CommonUtil.decryptUrl(tmpObj.optString("url")),mContext.getFilesDir().getAbsolutePath() + "/" + ImageVideoUtil.getSimpleFileName(area) + name + ".png");
					}
					viewShufa.post(new Runnable() {
						@Override
						public void run() {
							((TextView) (viewShufa.findViewById(R.id.tv_subject_1))).setText("语文");
							((TextView) (viewShufa.findViewById(R.id.tv_grade_1))).setText(gradeNameShufa+"下册");
						}
					});
				}
			}
		}
	}

	RadioButton rb_type_0_0, rb_type_0_1, rb_type_1_0, rb_type_1_1;
	private String gradeNameShufa;


	View viewShufa;
	private LinearLayout ll_grade;
	/**
	 * MSG_GET_INIT re-checks for a real token every MSG_GET_INIT_DELAY_TIME milliseconds, 3000.
	 */
	private static final int MSG_GET_INIT = 1001;
	private static final int MSG_GET_INIT_DELAY_TIME = 3000;
	/**
	 * The calligraphy grade is intentGrade, else "一年级". A grade not found in the text "[一年级, 二年级,
	 * ...]" of shuFaGrades, such as "七年级", falls back to the saved "gradeShufa". Both types come
	 * from preferences and default to "识字".
	 */
	private void getData() {
		gradeNameShufa = intentGrade;
		if (TextUtils.isEmpty(gradeNameShufa)) gradeNameShufa = "一年级";
		if (!Arrays.toString(shuFaGrades).contains(gradeNameShufa)){
			gradeNameShufa = sp.getString("gradeShufa","一年级");
		}
		type_0 = sp.getString("type_0","识字");
		type_1 = sp.getString("type_1","识字");
		getChineseWordVideo(gradeNameShufa,type_0,type_1);
		tv_gradeName.setText(gradeNameShufa);

		// The radios are set before the group listeners are attached below, so these checks start
		// no extra loads.
		if (type_0.equals("识字")){
			rb_type_0_0.setChecked(true);
		}else{
			rb_type_0_1.setChecked(true);
		}
		if (type_1.equals("识字")){
			rb_type_1_0.setChecked(true);
		}else{
			rb_type_1_1.setChecked(true);
		}

		if("六年级".equals(gradeNameShufa)){
			rb_type_0_0.setVisibility(View.GONE);
			rb_type_0_1.setChecked(true);
			type_0 = "写字";
		}else{
			rb_type_0_0.setVisibility(View.VISIBLE);
		}
		if("六年级".equals(gradeNameShufa)){
			rb_type_1_0.setVisibility(View.GONE);
			rb_type_1_1.setChecked(true);
			type_1 = "写字";
		}else{
			rb_type_1_0.setVisibility(View.VISIBLE);
		}
		((RadioGroup) viewShufa.findViewById(R.id.rg_type_0)).setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {

			// Each radio's tag is its type string. Choosing "识字" while on "六年级" drops the grade to
			// "五年级", saves it and shows a toast; then the type is saved and both volumes reload.
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String tag = viewShufa.findViewById(checkedId).getTag().toString();
				type_0 = tag;
				if ("识字".equals(type_0)&&"六年级".equals(gradeNameShufa)){
					gradeNameShufa="五年级";
					tv_gradeName.setText(gradeNameShufa);
					sp.edit().putString("gradeShufa", gradeNameShufa).apply();
					Toast.makeText(mContext,"识字没有"+"六年级"+"的视频！",Toast.LENGTH_SHORT).show();
				}

				sp.edit().putString("type_0", tag).apply();
				getChineseWordVideo(gradeNameShufa,type_0,type_1);
			}
		});
		((RadioGroup) viewShufa.findViewById(R.id.rg_type_1)).setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String tag = viewShufa.findViewById(checkedId).getTag().toString();
				type_1 = tag;
				if ("识字".equals(type_1)&&"六年级".equals(gradeNameShufa)){
					gradeNameShufa="五年级";
					tv_gradeName.setText(gradeNameShufa);
					sp.edit().putString("gradeShufa", gradeNameShufa).apply();
					Toast.makeText(mContext,"识字没有"+"六年级"+"的视频！",Toast.LENGTH_SHORT).show();
				}

				sp.edit().putString("type_1",tag).apply();
				getChineseWordVideo(gradeNameShufa,type_0,type_1);
			}
		});
		// Extra rows: basic strokes and fun practice share one grid, while radicals and pen
		// control each get their own.
		String[] shufaArr = {"专区数据"+ File.separator+"学王视频"+File.separator+"书法"+File.separator+"基本笔画","专区数据"+ File.separator+"学王视频"+File.separator+"书法"+File.separator+"趣味练字"};
		RecyclerView recycler_view_shufa_extra = (RecyclerView)viewShufa.findViewById(R.id.recycler_view_extra);
		ImageVideoUtil.getExtraItem(mContext, shufaArr, recycler_view_shufa_extra);

		RecyclerView recycler_view_shufa_extra_1 = (RecyclerView)viewShufa.findViewById(R.id.recycler_view_extra_shufa_1);
		ImageVideoUtil.getExtraItem(mContext, "专区数据"+ File.separator+"学王视频"+File.separator+"书法"+File.separator+"偏旁部首", recycler_view_shufa_extra_1);

		RecyclerView recycler_view_shufa_extra_2 = (RecyclerView)viewShufa.findViewById(R.id.recycler_view_extra_shufa_2);
		ImageVideoUtil.getExtraItem(mContext, "专区数据"+ File.separator+"学王视频"+File.separator+"书法"+File.separator+"控笔训练", recycler_view_shufa_extra_2);
	}
	/**
	 * Single selection across the eight calligraphy grade buttons; the choice is read when OK is
	 * pressed.
	 */
	View.OnClickListener onShufaClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < res.length; i++) {
				dialogShufa.findViewById(res[i]).setSelected(false);
			}
			v.setSelected(true);
		}
	};


	/**
	 * Returns the index of item in arr, or -1. A null or empty item returns -1 without scanning.
	 */
	public static int findInArray(String item,String[] arr){
        if (TextUtils.isEmpty(item)) return -1;
		for (int i = 0; i < arr.length; i++) {
			if (item.equals(arr[i])) return i;
		}
		return  -1;
	}

	/**
	 * Hides each child whose text is not in arr. Nothing here shows a button again, so a button
	 * hidden by an earlier call stays hidden. Every child must be a RadioButton.
	 */
	public static void filterRadiobutton(String[] arr, RadioGroup rootView) {
		int count = rootView.getChildCount();
		for (int i = 0; i < count; i++) {
			RadioButton temp = (RadioButton) rootView.getChildAt(i);
			if (findInArray(temp.getText().toString(), arr) == -1) {
				temp.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Primary mode only: trims the sync and knowledge subject groups to XIAOXUE_SUBJECT.
	 */
	private void filterXiaoXueSubject() {
		if ("小学".equals(intentSection)) {
			filterRadiobutton(XIAOXUE_SUBJECT,rgSubjectSyncvideo);
			filterRadiobutton(XIAOXUE_SUBJECT,rgSubjectKnowledge);
		}
	}
	/**
	 * Primary mode only: trims the special grades to XIAOXUE_GRADE and, in "znjhzrjptv5" mode,
	 * hides the section row.
	 */
	private void filterXiaoXueSpecial() {
		if ("小学".equals(intentSection)) {
			filterRadiobutton(XIAOXUE_GRADE,rgGradeSpecial);
			if (isHideHigh()) findViewById(R.id.ll_special_section).setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the main looper so it can start verification, which touches views. It keeps
	 * re-posting MSG_GET_INIT while the token is "123" or empty and calls initPlatformSignature
	 * once a real token is present.
	 */
	private void initHandler(){
        mHandler = new Handler(mContext.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what==MSG_GET_INIT){
					if ("123".equals(DemoApplication.getInstance().mToken)||TextUtils.isEmpty(DemoApplication.getInstance().mToken)){
						sendEmptyMessageDelayed(MSG_GET_INIT,MSG_GET_INIT_DELAY_TIME);
					}else{
						initPlatformSignature();
					}
                }
            }
        };
    }
	/**
	 * True only for customISBN "znjhzrjptv5"; that mode relabels a subject, forces the "小学"
	 * section and shows a single tab.
	 */
	private boolean isHideHigh(){
    	if ("znjhzrjptv5".equals(DemoApplication.customISBN)){
    		return true;
		}
		return false;
	}
	/**
	 * In "znjhzrjptv5" mode, hides the subject scrollers, the special options and every tab except
	 * the one whose id is vId; otherwise it does nothing.
	 */
	private void hideSubject(int vId) {
    	if (isHideHigh()){
			findViewById(R.id.hs_syncvideo).setVisibility(View.GONE);
			findViewById(R.id.hs_knowledge).setVisibility(View.GONE);
			findViewById(R.id.ll_option_special).setVisibility(View.GONE);
			ll_type_0.setVisibility(View.GONE);
			ll_type_1.setVisibility(View.GONE);
			ll_type_2.setVisibility(View.GONE);
			switch (vId){
				case R.id.ll_type_0:
					ll_type_0.setVisibility(View.VISIBLE);
					break;
				case R.id.ll_type_1:
					ll_type_1.setVisibility(View.VISIBLE);
					break;
				case R.id.ll_type_2:
					ll_type_2.setVisibility(View.VISIBLE);
					break;
			}
		}
	}
	/**
	 * True only for customISBN "qsnzdxtos". With that value, home and recent-apps presses do not
	 * finish the activity, and the saved per-subject choices are switched off through their own
	 * customISBN checks.
	 */
	private boolean is360Pad(){
		if ("qsnzdxtos".equals(DemoApplication.customISBN)){
			return true;
		}
		return false;
	}
}
