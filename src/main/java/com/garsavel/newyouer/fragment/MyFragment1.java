/*
 * Shows two lists of Chinese-character videos for one grade, one for the 上册 volume and one for the
 * 下册 volume, each with a cover image, a summary and play controls. getData reads the saved grade
 * and the two types from the "chinese_word" preferences. getChineseWordVideo then requests both
 * volume lists and the summary menu, which chains into getIcon for the covers, and fills the two
 * QualityMainRecycleAdapter instances. Each request either reads a JSON file cached under a name
 * built from its URL, or fetches over OkHttp and rewrites that file on success. The grade dialog
 * and the two radio groups change the grade or type, save it and reload. A connectivity receiver,
 * registered in onCreate and removed in onDestroy, reloads after a login or token check.
 */
package com.garsavel.newyouer.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.newyouer.adapter.QualityMainRecycleAdapter;
import com.garsavel.newyouer.video.Constant;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.WIFI_Listener;
import com.garsavel.newyouer.video.util.CacheUtil;
import com.garsavel.newyouer.video.util.CommonUtil;
import com.garsavel.newyouer.video.view.FocusGridLayoutManager;
import com.garsavel.newyouer.view.NoNavigatorDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The layout is inflated once in onCreate and kept in view, so the widgets and adapters outlive
 * any re-creation of the fragment's view; onCreateView only hands that same tree back.
 */
public class MyFragment1 extends Fragment{

    private static final String TAG = "MyFragment1";
    /**
     * Taken once in onCreate and reused for the receiver, the caches, the adapters and the toasts;
     * onDestroy unregisters the receiver through this same Context.
     */
    private Context mContext;
    private View view;

    RecyclerView recycler_view_0, recycler_view_1;
    private QualityMainRecycleAdapter adapter_0, adapter_1;
    private Button btn_play_0, btn_play_1;
    private TextView tv_title_0, tv_lesson_count_0, tv_summary_0;
    private TextView tv_title_1, tv_lesson_count_1, tv_summary_1;
    private ImageView iv_img_0, iv_img_1;
    private TextView tv_gradeName;
    /**
     * Preferences named "chinese_word" holding the keys grade, type_0 and type_1, which are read
     * in getData and written by the dialog and the radio groups.
     */
    private SharedPreferences sp;
    private RadioButton rb_type_0_0,rb_type_0_1;
    private RadioButton rb_type_1_0,rb_type_1_1;
    private String moduleName;
    private String resourceName;
    private String gradeName, unitName, titleName;
    /**
     * type_0 picks the videos for the 上册 list and type_1 those for the 下册 list; their values come
     * from the radio buttons' tags, and the code checks for 识字 and 写字.
     */
    private String type_0, type_1;
    private LinearLayout ll_grade;
    /**
     * Raised once per getChineseWordVideo call, and both volume requests of that call capture the
     * new value. Example: two grade changes in quick succession give seq 1 and then 2, so a late
     * reply tagged 1 no longer equals the field and is dropped.
     */
    private int videoRequestSeq;

    /**
     * Ids of the eight grade buttons in the grade dialog; every loop over the dialog's buttons
     * walks this array.
     */
    int[] res = {R.id.grade_1, R.id.grade_2, R.id.grade_3, R.id.grade_4, R.id.grade_5, R.id.grade_6, R.id.grade_7, R.id.grade_8};


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG,"create");
        super.onCreate(savedInstanceState);
        mContext = getContext();

        // Inflated with no parent because this one tree is returned from onCreateView every time;
        // onDestroy detaches it from its container.
        view = getActivity().getLayoutInflater().inflate(R.layout.fg1_content, null);

        // Mode 0 is Context.MODE_PRIVATE.
        sp = getContext().getSharedPreferences("chinese_word", 0);

        view.findViewById(R.id.shufa_root).setVisibility(View.VISIBLE);

        rb_type_0_0 = view.findViewById(R.id.rb_type_0_0);
        rb_type_0_1 = view.findViewById(R.id.rb_type_0_1);

        rb_type_1_0 = view.findViewById(R.id.rb_type_1_0);
        rb_type_1_1 = view.findViewById(R.id.rb_type_1_1);

        tv_gradeName = view.findViewById(R.id.tv_gradeName);

        ll_grade = view.findViewById(R.id.ll_grade_knowledge);
        ll_grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGradeDialog();
            }
        });

        iv_img_0 = view.findViewById(R.id.iv_img_0);
        tv_title_0 = view.findViewById(R.id.tv_title_0);
        tv_lesson_count_0 = view.findViewById(R.id.tv_lesson_count_0);
        tv_summary_0 = view.findViewById(R.id.tv_summary_0);
        tv_summary_0.setWidth((int)getResources().getDimension(R.dimen.y1000));
        btn_play_0 = view.findViewById(R.id.btn_play_0);
        recycler_view_0 = (RecyclerView)view.findViewById(R.id.recycler_view_0);
        recycler_view_0.setLayoutManager(new FocusGridLayoutManager(mContext, Constant.MAIN_GRID_COUNT));
        // Both adapters start with no items; handleGetChineseWordVideo1 and
        // handleGetChineseWordVideo2 later fill them and call notifyDataSetChanged.
        adapter_0 = new QualityMainRecycleAdapter(mContext, null, null);
        recycler_view_0.setAdapter(adapter_0);
        recycler_view_0.setHasFixedSize(false);
        recycler_view_0.setNestedScrollingEnabled(false);
        recycler_view_0.setFocusable(false);
        // The play button and the cover image of each volume both start playback through that
        // volume's adapter.
        btn_play_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter_0 != null) {
                    adapter_0.onPlayBtnClick();
                }
            }
        });
        iv_img_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter_0 != null) {
                    adapter_0.onPlayBtnClick();
                }
            }
        });

        iv_img_1 = view.findViewById(R.id.iv_img_1);
        tv_title_1 = view.findViewById(R.id.tv_title_1);
        tv_lesson_count_1 = view.findViewById(R.id.tv_lesson_count_1);
        tv_summary_1 = view.findViewById(R.id.tv_summary_1);
        tv_summary_1.setWidth((int) getResources().getDimension(R.dimen.y1000));
        btn_play_1 = view.findViewById(R.id.btn_play_1);
        recycler_view_1 = (RecyclerView)view.findViewById(R.id.recycler_view_1);
        recycler_view_1.setLayoutManager(new FocusGridLayoutManager(mContext, Constant.MAIN_GRID_COUNT));
        adapter_1 = new QualityMainRecycleAdapter(mContext, null, null);
        recycler_view_1.setAdapter(adapter_1);
        recycler_view_1.setHasFixedSize(false);
        recycler_view_1.setNestedScrollingEnabled(false);
        recycler_view_1.setFocusable(false);
        btn_play_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter_1 != null) {
                    adapter_1.onPlayBtnClick();
                }
            }
        });
        iv_img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter_1 != null) {
                    adapter_1.onPlayBtnClick();
                }
            }
        });

        // The first load runs here only when WIFI_Listener.network returns false; otherwise
        // loading is left to networkReceiver's callbacks.
        if (!WIFI_Listener.network(mContext)) {

            getData();
        }

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy; the receiver reloads the data whenever a
        // connected network is reported.
        mContext.registerReceiver(networkReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return view;
    }

    /**
     * Loads both volume lists for one grade: the 上册 list with type_0 into adapter_0 and the 下册
     * list with type_1 into adapter_1. The summary and cover request is started first and does not
     * check the sequence number.
     */
    void getChineseWordVideo(String gradeName, final String type_0, final String type_1) {
        if (TextUtils.isEmpty(gradeName)) {
            // An empty grade, such as one not yet read from preferences, falls back to 一年级.
            gradeName = "一年级";
        }
        getChineseWordSummaryIcon("专区数据/学王视频/书法/同步书法");

        final String finalGradeName = gradeName;
        // Both requests of this call share one sequence number, so a later call makes both of
        // their replies stale at once.
        final int seq = ++videoRequestSeq;
        // Example: grade 二年级 with type_0 识字 gives "...&gradeVolume=二年级上册&type=识字" followed by
        // COUNT_UNLIMIT.
        String baseUrl = Constant.PLATFORM_URL_HEADER + Constant.GET_WORD_VIDEO + "&gradeVolume=" + gradeName + "上册&type=" +
                type_0 + Constant.COUNT_UNLIMIT;
        Log.d("dz", "getChineseVideo url:" + baseUrl);
        // The cache key is the full URL with every "/" removed plus ".json", so each grade, volume
        // and type pair has its own file.
        final String jsonFileName = baseUrl.replace("/", "") + ".json";
        String jsonStr = CacheUtil.readJsonfile(mContext, jsonFileName);
        // The cached copy is used only when WIFI_Listener.network returns false and a cache file
        // exists; it is applied at once without a sequence check, and a parse failure leaves the
        // list as it was.
        if (!WIFI_Listener.network(mContext) && !TextUtils.isEmpty(jsonStr)) {

            try {
                handleGetChineseWordVideo1(gradeName, type_0, type_1, jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Sends the application's token as a header and asks for thumbnail URLs, with a
            // 15-second connect timeout.
            OkHttpUtils.get()
                    .url(baseUrl)
                    .addHeader("token", DemoApplication.getInstance().mToken)
                    .addParams("needThumbUrl", "true")
                    .build()
                    .connTimeOut(15 * 1000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed request is only logged; the list keeps whatever it showed
                            // before.
                            Log.e("dz", "getChineseVideo onError e:"+e);

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("dz", "getChineseVideo response:"+response);

                            try {
                                JSONObject obj = new JSONObject(response);
                                String msg = obj.optString("msg");
                                // Only a response whose msg is the success string and that
                                // belongs to the latest load is shown and cached. Any other msg,
                                // a request error or a parse failure leaves the current list as
                                // it is.
                                if ("执行成功".equals(msg) && seq == videoRequestSeq) {
                                    handleGetChineseWordVideo1(finalGradeName, type_0, type_1, response);
                                    // The whole response is cached, in the same shape the offline
                                    // branch above hands to handleGetChineseWordVideo1.
                                    CacheUtil.saveJsonfile(mContext, jsonFileName, response);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

        // Same steps for the 下册 volume, using type_1 and its own cache file.
        baseUrl = Constant.PLATFORM_URL_HEADER + Constant.GET_WORD_VIDEO + "&gradeVolume=" + gradeName + "下册&type=" +
                type_1 + Constant.COUNT_UNLIMIT;
        final String jsonFileName2 = baseUrl.replace("/", "") + ".json";
        jsonStr = CacheUtil.readJsonfile(mContext, jsonFileName2);
        if (!WIFI_Listener.network(mContext) && !TextUtils.isEmpty(jsonStr)) {

            try {
                handleGetChineseWordVideo2(gradeName, type_0, type_1, jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            OkHttpUtils.get()
                    .url(baseUrl)
                    .addHeader("token", DemoApplication.getInstance().mToken)
                    .addParams("needThumbUrl", "true")
                    .build()
                    .connTimeOut(15 * 1000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("dz", "getChineseVideo onError e:"+e);

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("dz", "getChineseVideo response:"+response);

                            try {
                                JSONObject obj = new JSONObject(response);
                                String msg = obj.optString("msg");
                                // Same rule as the 上册 request: only a success msg that still
                                // matches the latest sequence number is shown and cached.
                                if ("执行成功".equals(msg) && seq == videoRequestSeq) {
                                    handleGetChineseWordVideo2(finalGradeName, type_0, type_1, response);

                                    CacheUtil.saveJsonfile(mContext, jsonFileName2, response);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Turns a video-list response into the items of adapter_0 and fills the 上册 header. It throws
     * when data is missing, or when data has no list array, because optJSONArray then returns null
     * and length() fails; every caller catches this.
     */
    void handleGetChineseWordVideo1(String gradeName, String type_0, String type_1, String response) throws Exception {
        JSONObject obj = new JSONObject(response);
        JSONObject dataObj = obj.getJSONObject("data");
        JSONArray list = dataObj.optJSONArray("list");
        int totalCount = dataObj.optInt("totalCount");
        List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

        String volumeName = gradeName + "上册";
        for (int j = 0; j < list.length(); ++j) {
            HashMap<String, String> item = new HashMap<String, String>();
            JSONObject listObj = list.optJSONObject(j);
            String category = listObj.optString("courseName");
            String h_title = listObj.optString("word");
            listObj.optString("gradeName");

            // Example: courseName 第一课 with word 天 gives the fileName "第一课_天".
            item.put("fileName", category + "_" + h_title);
            item.put("imageUrl", listObj.optString("imageUrl"));
            item.put("duration", listObj.optString("videoDuration"));

            String filePath = null;
            try {
                // A videoUrl that CommonUtil.decryptUrl cannot handle is kept as it came.
                filePath = CommonUtil.decryptUrl(listObj.optString("videoUrl"));
            } catch (Exception e) {
                filePath = listObj.optString("videoUrl");
            }
            // Entries whose path is empty or the literal text "null" are left out, while the
            // header below still shows the server's totalCount.
            if (!TextUtils.isEmpty(filePath) && !"null".equals(filePath)) {
                item.put("filePath", filePath);
                items.add(item);
            }
        }
        tv_title_0.setText(volumeName);
        tv_lesson_count_0.setText(totalCount + Constant.LESSON_COUNT);
        adapter_0.setAreaCateItems(items);
        // Example: grade 一年级 with type_0 识字 gives the sub path "一年级识字一年级上册".
        adapter_0.setSubPath(gradeName + type_0 + volumeName);
        adapter_0.setVideoCount(totalCount);
        adapter_0.setTitle("语文" + volumeName);
        adapter_0.setSpecalData(true);
        // Called after all the setters, so the grid redraws once with the new items, count and
        // title.
        adapter_0.notifyDataSetChanged();
    }

    /**
     * Mirrors handleGetChineseWordVideo1 for the 下册 volume: same parsing and filtering, but into
     * adapter_1 and the _1 views, with type_1 in the sub path.
     */
    void handleGetChineseWordVideo2(String gradeName, String type_0, String type_1, String response2) throws Exception {
        JSONObject response = new JSONObject(response2);
        JSONObject dataObj2 = response.getJSONObject("data");
        JSONArray list2 = dataObj2.optJSONArray("list");
        int totalCount2 = dataObj2.optInt("totalCount");
        List<HashMap<String, String>> items2 = new ArrayList<HashMap<String, String>>();

        String volumeName = gradeName + "下册";
        for (int j = 0; j < list2.length(); ++j) {
            HashMap<String, String> item = new HashMap<String, String>();
            JSONObject listObj = list2.optJSONObject(j);
            String category = listObj.optString("courseName");
            String h_title = listObj.optString("word");
            listObj.optString("gradeName");

            item.put("fileName", category + "_" + h_title);
            item.put("imageUrl", listObj.optString("imageUrl"));
            item.put("duration", listObj.optString("videoDuration"));

            String filePath = null;
            try {
                filePath = CommonUtil.decryptUrl(listObj.optString("videoUrl"));
            } catch (Exception e) {
                filePath = listObj.optString("videoUrl");
            }
            if (!TextUtils.isEmpty(filePath) && !"null".equals(filePath)) {
                item.put("filePath", filePath);
                items2.add(item);
            }
        }
        tv_title_1.setText(volumeName);
        tv_lesson_count_1.setText(totalCount2 + Constant.LESSON_COUNT);
        adapter_1.setAreaCateItems(items2);
        adapter_1.setSubPath(gradeName + type_1 + volumeName);
        adapter_1.setVideoCount(totalCount2);
        adapter_1.setTitle("语文" + volumeName);
        adapter_1.setSpecalData(true);
        adapter_1.notifyDataSetChanged();
    }

    /**
     * Built on the first showGradeDialog call and reused afterwards, so its listeners are attached
     * only once.
     */
    Dialog dialog = null;

    /**
     * Shows the grade picker, creating and sizing it on first use. Every call marks the button
     * whose label equals the current gradeName as selected.
     */
    void showGradeDialog() {

        if (dialog == null) {
            dialog = new NoNavigatorDialog(getActivity(), R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_select_grade);
            dialog.setCancelable(true);

            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            // Screen width and height in pixels, used to stretch the dialog window over the whole
            // screen.
            wm.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels; // 屏幕宽度（像素）
            int screenHeight = dm.heightPixels; // 屏幕高度（像素）
            dialog.setCancelable(true);

            // The dialog is shown first and its window attributes are set afterwards, sizing it to
            // the full screen and anchoring it to the bottom.
            dialog.show();
            Window window = dialog.getWindow();

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = screenWidth;
            params.height = screenHeight;
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);

            // grade_7 and grade_8 are made INVISIBLE rather than GONE, so they keep their place in
            // the layout; the same step repeats after every show below.
            dialog.findViewById(R.id.grade_7).setVisibility(View.INVISIBLE);
            dialog.findViewById(R.id.grade_8).setVisibility(View.INVISIBLE);

            dialog.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a selected button acts. onClickListener keeps at most one selected, so
                    // at most one grade is applied, and with none selected the dialog just closes.
                    for (int _res : res) {
                        if (dialog.findViewById(_res).isSelected()) {
                            gradeName = ((Button) dialog.findViewById(_res)).getText().toString();
                            // Saved under "grade" so that getData restores it on the next load.
                            sp.edit().putString("grade", gradeName).apply();

                            // For 六年级 the 识字 buttons are hidden and 写字 is forced in both groups.
                            // If getData has already attached the group listeners, setChecked can
                            // fire them, and they save the type and reload as well.
                            if("六年级".equals(gradeName)){
                                rb_type_0_0.setVisibility(View.GONE);
                                rb_type_0_1.setChecked(true);
                                type_0="写字";
                            }else {
                                rb_type_0_0.setVisibility(View.VISIBLE);
                            }

                            if("六年级".equals(gradeName)){
                                rb_type_1_0.setVisibility(View.GONE);
                                rb_type_1_1.setChecked(true);
                                type_1="写字";
                            }else {
                                rb_type_1_0.setVisibility(View.VISIBLE);
                            }

                            // Reloads both lists and the covers for the new grade; the sequence
                            // number drops replies still pending for the old grade.
                            getChineseWordVideo(gradeName, type_0, type_1);
                            tv_gradeName.setText(gradeName);
                        }
                    }
                    dialog.dismiss();
                }
            });
        } else {
            dialog.show();
        }
        dialog.findViewById(R.id.grade_7).setVisibility(View.INVISIBLE);
        dialog.findViewById(R.id.grade_8).setVisibility(View.INVISIBLE);
        // The shared click listener is attached on every show, and the selection is reset from the
        // current gradeName, so choices left unconfirmed the last time are discarded.
        for (int _res : res) {
            Button btn = ((Button) dialog.findViewById(_res));
            btn.setOnClickListener(onClickListener);
            btn.setSelected(btn.getText().toString().equals(gradeName));
        }
    }

    /**
     * Single choice among the grade buttons: every button in res is cleared and then the tapped
     * one is selected; btn_ok reads this state.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int _res : res) {
                dialog.findViewById(_res).setSelected(false);
            }
            v.setSelected(true);
        }
    };


    /**
     * Fetches the menu JSON for a content path. Each entry's intro becomes a volume's summary, and
     * the file names are passed on to getIcon for the cover images.
     */
    void getChineseWordSummaryIcon(String type) {
        // URL shape: GET_SPECIAL_CONTENT_DATA, then the path, "/", and MENU_JSON, all after
        // PLATFORM_URL_HEADER.
        String urlPath = Constant.GET_SPECIAL_CONTENT_DATA + type + "/" + Constant.MENU_JSON;

        final String baseUrl = Constant.PLATFORM_URL_HEADER + urlPath;
        Log.d("dz", "getChineseWordSummaryIcon url=" + baseUrl);
        final String path = type;
        final String jsonFileName = baseUrl.replace("/", "") + ".json";
        String jsonStr = CacheUtil.readJsonfile(mContext, jsonFileName);

        // This cache holds only the extracted array, not the whole response, which is what
        // handleGetChineseWordSummaryIcon parses.
        if (!WIFI_Listener.network(mContext) && !TextUtils.isEmpty(jsonStr)) {
            try {
                handleGetChineseWordSummaryIcon(path, jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            OkHttpUtils.get()
                    .url(baseUrl)
                    .addHeader("token", DemoApplication.getInstance().mToken)
                    .build()
                    .connTimeOut(15 * 1000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("dz", "getIcon onError e:" + e);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.d("dz", "getIcon response:" + response);

                            try {
                                JSONObject obj = new JSONObject(response);
                                String msg = obj.optString("msg");
                                if ("执行成功".equals(msg)) {
                                    JSONArray array = null;
                                    try {
                                        // data.content is tried first and data itself as an array
                                        // second; if both fail, the outer catch drops the reply.
                                        array = obj.getJSONObject("data").getJSONArray("content");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        array = obj.getJSONArray("data");
                                    }
                                    handleGetChineseWordSummaryIcon(path, array.toString());
                                    // Caching array.toString() keeps the cached and the online
                                    // path feeding the same array text into the handler.
                                    CacheUtil.saveJsonfile(mContext, jsonFileName, array.toString());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Fills the two summaries from the menu array and collects every entry's filename for getIcon.
     * Matching uses the gradeName field, so it must already hold the grade being shown.
     */
    void handleGetChineseWordSummaryIcon(String path, String response) throws Exception {
        JSONArray array = new JSONArray(response);
        ArrayList<String> mFileList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj2 = array.getJSONObject(i);
            String filename = obj2.optString("filename");

            // An entry counts for a volume when its filename contains both the grade and 上册 or 下册.
            // Example: "三年级上册..." with gradeName 三年级 sets the first summary.
            if (filename.contains(gradeName) && filename.contains("上册")) {
                tv_summary_0.setText(ImageVideoUtil.getIntroString(mContext, obj2.optString("intor")));
                adapter_0.setSummary(obj2.optString("intor"));
            } else if (filename.contains(gradeName) && filename.contains("下册")) {
                tv_summary_1.setText(ImageVideoUtil.getIntroString(mContext, obj2.optString("intor")));
                adapter_1.setSummary(obj2.optString("intor"));
            }
            // Each filename is collected whether or not it matched, so the icon request asks for
            // every menu entry.
            mFileList.add(filename);
        }

        getIcon(path, mFileList);
    }

    /**
     * Requests the cover URLs for the listed file names, each with ".png" added and joined by
     * commas. An empty list makes get(0) throw, which the caller's catch absorbs.
     */
    void getIcon(String type, final ArrayList<String> listFileName) {
        StringBuilder url = new StringBuilder(Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_URLS_DATA + type + "/&filenames=");
        url.append(listFileName.get(0)).append(".png");
        // baseUrl is captured before the other names are added, so the cache key depends on the
        // first file name only. Example: names [A, B] request "...&filenames=A.png,B.png", but
        // cache under the key of "...&filenames=A.png".
        final String baseUrl = url.toString();
        for (int i = 1; i < listFileName.size(); ++i) {
            url.append(",");
            url.append(listFileName.get(i)).append(".png");
        }
        final String path = type;
        Log.d("dz", "getIcon url=" + url);
        final String jsonFileName = baseUrl.replace("/", "") + ".json";
        String jsonStr = CacheUtil.readJsonfile(mContext, jsonFileName);
        if (!WIFI_Listener.network(mContext) && !TextUtils.isEmpty(jsonStr)) {
            try {
                handleGetIcon(path, listFileName, jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            OkHttpUtils.get()
                    .url(url.toString())
                    .addHeader("token", DemoApplication.getInstance().mToken)
                    .build()
                    .connTimeOut(15 * 1000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("dz", "getIcon onError e:"+e);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.d("dz", "getIcon response:"+response);
                            try {
                                JSONObject obj = new JSONObject(response);
                                String msg = obj.optString("msg");
                                if ("执行成功".equals(msg)) {
                                    JSONArray array = null;
                                    try {
                                        // The order here is the reverse of
                                        // getChineseWordSummaryIcon: data as an array first, then
                                        // data.content.
                                        array = obj.getJSONArray("data");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        array = obj.getJSONObject("data").getJSONArray("content");
                                    }
                                    handleGetIcon(path, listFileName, array.toString());
                                    CacheUtil.saveJsonfile(mContext, jsonFileName, array.toString());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Shows each volume's cover by matching the response entries against the requested names, the
     * grade and the volume, with a local image file standing in for the online one when it
     * applies.
     */
    void handleGetIcon(String path, ArrayList<String> fileNames, String response) throws Exception {
        JSONArray array = new JSONArray(response);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj2 = array.getJSONObject(i);
            String filename = obj2.optString("filename");
            // Every response entry is compared with every requested name by substring, so one
            // entry can match several names and set the same image more than once.
            for (String fileName : fileNames) {
                if (filename.contains(fileName) && filename.contains(gradeName) && filename.contains("上册")) {
                    // Example: a filename "X" under a path whose simple name is "P" gives filesDir
                    // + "/PX.png".
                    final String localImagePath = mContext.getFilesDir().getAbsolutePath() + "/" + ImageVideoUtil.getSimpleFileName(path) + fileName + ".png";
                    // The local file is used only when it exists and WIFI_Listener.network returns
                    // false; otherwise the decrypted URL is loaded and saved to that same path.
                    if (new File(localImagePath).exists() && !WIFI_Listener.network(mContext)) {
                        ImageVideoUtil.showLocalRoundImage(mContext, localImagePath, iv_img_0);
                    } else {
                        ImageVideoUtil.showOnlineRoundImage(mContext, CommonUtil.decryptUrl(obj2.optString("url")), iv_img_0);
                        CacheUtil.saveImamge(mContext, CommonUtil.decryptUrl(obj2.optString("url")), localImagePath);
                    }
                    // Posted to the view's queue so the subject and grade labels are set on the UI
                    // thread.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) view.findViewById(R.id.tv_subject_0)).setText("语文");
                            ((TextView) view.findViewById(R.id.tv_grade_0)).setText(gradeName + "上册");
                        }
                    });
                } else if (filename.contains(fileName) && filename.contains(gradeName) && filename.contains("下册")) {
                    final String localImagePath = mContext.getFilesDir().getAbsolutePath() + "/" + ImageVideoUtil.getSimpleFileName(path) + fileName + ".png";
                    if (new File(localImagePath).exists() && !WIFI_Listener.network(mContext)) {
                        ImageVideoUtil.showLocalRoundImage(mContext, localImagePath, iv_img_1);
                    } else {
                        ImageVideoUtil.showOnlineRoundImage(mContext, CommonUtil.decryptUrl(obj2.optString("url")), iv_img_1);
                        CacheUtil.saveImamge(mContext, CommonUtil.decryptUrl(obj2.optString("url")), localImagePath);
                    }
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) view.findViewById(R.id.tv_subject_1)).setText("语文");
                            ((TextView) view.findViewById(R.id.tv_grade_1)).setText(gradeName + "下册");
                        }
                    });
                }
            }

        }

    }

    /**
     * Reacts to connectivity broadcasts. Once a network reports connected, it refreshes the
     * session and reloads through getData; the wifi and mobile branches do nothing.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                //获得ConnectivityManager对象
                ConnectivityManager connMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                Logger.getLogger().d("CONNECTIVITY_ACTION");
                //获取ConnectivityManager对象对应的NetworkInfo对象
                NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    }

                    // Token "123" triggers a fresh login and any other token is checked; in both
                    // cases getData runs in the callback.
                    if ("123".equals(DemoApplication.getInstance().mToken)) {
                        DemoApplication.getInstance().login(new Runnable() {
                            @Override
                            public void run() {
                                getData();
                            }
                        });
                    } else {
                        DemoApplication.getInstance().checkToekn(DemoApplication.getInstance().mToken, new Runnable() {
                            @Override
                            public void run() {
                                getData();
                            }
                        });
                    }

                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the kept view from its container, then unregisters the receiver through the
        // same Context that registered it.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeViewInLayout(view);
        }

        mContext.unregisterReceiver(networkReceiver);

        Log.d("dz", "1 onDestroy");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("dz", "1 onDestroyView");
    }

    /**
     * Restores the grade and both types from preferences and starts the loads. It then syncs the
     * radio buttons, applies the 六年级 rule, attaches the type listeners and fills the three fixed
     * extra rows.
     */
    void getData() {
        // Defaults: 一年级 for the grade and 识字 for both types.
        gradeName = sp.getString("grade", "一年级");
        type_0 = sp.getString("type_0", "识字");

        type_1 = sp.getString("type_1", "识字");
        // The request is sent with the saved types before the 六年级 rule below can switch them to
        // 写字.
        getChineseWordVideo(gradeName, type_0, type_1);
        tv_gradeName.setText(gradeName);

        // On the first call no group listener exists yet; on later calls, such as those from
        // networkReceiver, the listeners from the previous call are still attached and a check
        // change fires them.
        if(type_0.equals("识字")){
            rb_type_0_0.setChecked(true);
        }else {
            rb_type_0_1.setChecked(true);
        }

        if(type_1.equals("识字")){
            rb_type_1_0.setChecked(true);
        }else {
            rb_type_1_1.setChecked(true);
        }

        // 六年级 has no 识字 videos, so the 识字 choice is hidden and 写字 is forced for both volumes.
        if("六年级".equals(gradeName)){
            rb_type_0_0.setVisibility(View.GONE);
            rb_type_0_1.setChecked(true);
            type_0="写字";
        }else {
            rb_type_0_0.setVisibility(View.VISIBLE);
        }

        //根据年级显示隐藏单选按钮
        if("六年级".equals(gradeName)){
            rb_type_1_0.setVisibility(View.GONE);
            rb_type_1_1.setChecked(true);
            type_1="写字";
        }else {
            rb_type_1_0.setVisibility(View.VISIBLE);
        }

        // The checked button's tag becomes the type; it is saved and both volumes reload, the
        // untouched one with its current type.
        RadioGroup rg = view.findViewById(R.id.rg_type_0);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                String type = view.findViewById(i).getTag().toString();
                type_0=type;
                //识字没有六年级 就自动切回到5年级 并且给出提示
                if("识字".equals(type_0)&&"六年级".equals(gradeName)){
                    gradeName = "五年级";
                    tv_gradeName.setText(gradeName);
                    sp.edit().putString("grade", gradeName).apply();
                    Toast.makeText(mContext, "识字没有六年级的视频！", Toast.LENGTH_SHORT).show();
                }
                sp.edit().putString("type_0", type).apply();
                getChineseWordVideo(gradeName ,type_0, type_1);
            }
        });

        rg = view.findViewById(R.id.rg_type_1);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                String type = view.findViewById(i).getTag().toString();
                type_1=type;
                //识字没有六年级 就自动切回到5年级 并且给出提示
                if("识字".equals(type_1)&&"六年级".equals(gradeName)){
                    gradeName = "五年级";
                    tv_gradeName.setText(gradeName);
                    sp.edit().putString("grade", gradeName).apply();
                    Toast.makeText(mContext, "识字没有六年级的视频！", Toast.LENGTH_SHORT).show();
                }
                sp.edit().putString("type_1", type).apply();
                getChineseWordVideo(gradeName ,type_0, type_1);
            }
        });

        // Three extra rows with fixed content paths are filled by ImageVideoUtil.getExtraItem: the
        // first from two paths, the other two from one path each.
        String[] urls = new String[]{"专区数据/学王视频/书法/基本笔画", "专区数据/学王视频/书法/趣味练字"};
        RecyclerView mRecyclerView_extra1 = (RecyclerView) view.findViewById(R.id.recycler_view_extra);
        ImageVideoUtil.getExtraItem(mContext, urls, mRecyclerView_extra1);

        RecyclerView mRecyclerView_1 = (RecyclerView) view.findViewById(R.id.recycler_view_extra_1);
        ImageVideoUtil.getExtraItem(mContext, "专区数据/学王视频/书法/偏旁部首", mRecyclerView_1);

        RecyclerView mRecyclerView_2 = (RecyclerView) view.findViewById(R.id.recycler_view_extra_2);
        ImageVideoUtil.getExtraItem(mContext, "专区数据/学王视频/书法/控笔训练", mRecyclerView_2);
    }

}
