/*
 * Fragment that inflates its content layout once, returns that view from each onCreateView, and
 * fills it in getData with two featured sections and a grid of extra categories. Each featured
 * section binds a header image, title, lesson count, summary and a grid backed by its own
 * QualityMainRecycleAdapter. Clicks on its play button and on its image both go to that adapter.
 * The extra grid gets a list of path and name maps built from fixed folder paths, and
 * ImageVideoUtil fills in details per path. getData runs from onCreate when WIFI_Listener.network
 * returns false, and from the connectivity receiver after the login or token check.
 */
package com.garsavel.newyouer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.newyouer.adapter.QualityExtraRecycleAdapter;
import com.garsavel.newyouer.adapter.QualityMainRecycleAdapter;
import com.garsavel.newyouer.video.Constant;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.WIFI_Listener;
import com.garsavel.newyouer.video.view.FocusGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MyFragment4 extends Fragment {
    private static final String TAG = "MyFragment4";
    private View view;
    private Context mContext;
    /**
     * These view and adapter fields stay null until getData first runs. Each later call replaces
     * them with fresh objects.
     */
    RecyclerView recycler_view_0;
    QualityMainRecycleAdapter adapter_0;
    RecyclerView recycler_view_1;
    QualityMainRecycleAdapter adapter_1;
    ImageView iv_img_0, iv_img_1;
    TextView tv_title_0, tv_lesson_count_0, tv_summary_0, tv_title_1, tv_lesson_count_1, tv_summary_1;
    Button btn_play_0, btn_play_1;
    @Nullable
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "create");
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // With a null root the view is not attached anywhere yet; the container attaches it after
        // onCreateView returns it.
        view = getActivity().getLayoutInflater().inflate(R.layout.fg4_content, null);
        if (!WIFI_Listener.network(mContext)) {
            getData();
        }
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Because CONNECTIVITY_ACTION is sticky, onReceive runs once right after this registration
        // with the current network state.
        mContext.registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view outlives onDestroyView and may still be attached. removeViewInLayout detaches
        // only this fragment's view from the parent.
        ViewGroup parent = (ViewGroup) (view.getParent());
        if (parent != null) {
            parent.removeViewInLayout(view);
        }
        // Must pair with the registration in onCreate; an unmatched unregister throws
        // IllegalArgumentException.
        mContext.unregisterReceiver(networkReceiver);
        Log.d("dz", "4 onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("dz", "4 onDestroyView");
    }





    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(context.CONNECTIVITY_SERVICE);
                Logger.getLogger().d("CONNECTIVITY_ACTION");
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {  //wifi连接上了

                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {

                    }

                    // Only an exact "123" token leads to login; every other token, null included,
                    // goes to checkToekn. Each receives getData as a Runnable.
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

    void getData() {
        //绘本动画
        iv_img_0 = view.findViewById(R.id.iv_img_0);
        tv_title_0 = view.findViewById(R.id.tv_title_0);
        tv_lesson_count_0 = view.findViewById(R.id.tv_lesson_count_0);
        tv_summary_0 = view.findViewById(R.id.tv_summary_0);
        recycler_view_0 = view.findViewById(R.id.recycler_view_0);
        recycler_view_0.setLayoutManager(new FocusGridLayoutManager(mContext, Constant.MAIN_GRID_COUNT));
        // Built with null for both remaining arguments. The getDetail and getItemMessage calls
        // below are then handed this adapter.
        adapter_0 = new QualityMainRecycleAdapter(mContext, null, null);
        adapter_0.setTitle("传统文化");
        recycler_view_0.setAdapter(adapter_0);
        btn_play_0 = view.findViewById(R.id.btn_play_0);
        // The play button and the header image both forward to adapter_0.onPlayBtnClick, so either
        // one starts the same action.
        btn_play_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter_0 != null)
                    adapter_0.onPlayBtnClick();
            }
        });
        iv_img_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter_0 != null)
                    adapter_0.onPlayBtnClick();
            }
        });
        tv_title_0.setText("传统文化");
        adapter_0.setTitle("传统文化");
        adapter_0.setSummary("传统文化");
        // Both calls use the same folder path. getDetail receives the adapter and the lesson-count
        // label; getItemMessage receives the summary label, the header image and the adapter.
        ImageVideoUtil.getDetail(mContext, "专区数据/绘本动画/少儿/传统文化", adapter_0, tv_lesson_count_0);
        ImageVideoUtil.getItemMessage(mContext, "专区数据/绘本动画/少儿/传统文化", tv_summary_0, iv_img_0, adapter_0);

        //绘本动画
        iv_img_1 = view.findViewById(R.id.iv_img_1);
        tv_title_1 = view.findViewById(R.id.tv_title_1);
        tv_lesson_count_1 = view.findViewById(R.id.tv_lesson_count_1);
        tv_summary_1 = view.findViewById(R.id.tv_summary_1);
        recycler_view_1 = view.findViewById(R.id.recycler_view_1);
        recycler_view_1.setLayoutManager(new FocusGridLayoutManager(mContext, Constant.MAIN_GRID_COUNT));
        adapter_1 = new QualityMainRecycleAdapter(mContext, null, null);
        adapter_1.setTitle("古诗诵读");
        recycler_view_1.setAdapter(adapter_1);
        btn_play_1 = view.findViewById(R.id.btn_play_1);
        btn_play_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter_1 != null)
                    adapter_1.onPlayBtnClick();
            }
        });
        iv_img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter_1 != null)
                    adapter_1.onPlayBtnClick();
            }
        });
        tv_title_1.setText("古诗诵读");
        ImageVideoUtil.getDetail(mContext, "专区数据/绘本动画/少儿/最美古诗/（古诗）诵读", adapter_1, tv_lesson_count_1);
        ImageVideoUtil.getItemMessage(mContext, "专区数据/绘本动画/少儿/最美古诗/（古诗）诵读", tv_summary_1, iv_img_1, adapter_1);

        //绘本动画 extra
        String[] extraPaths = {"专区数据/绘本动画/少儿/传统文化", "专区数据/绘本动画/少儿/最美古诗/（古诗）诵读", "专区数据/绘本动画/少儿/最美古诗/（古诗）新唱", "专区数据/绘本动画/少儿/最美古诗/（古诗）讲解", "专区数据/动漫学习/动漫学成语"};
        ArrayList<HashMap<String , String>> extra_category = new ArrayList<HashMap<String , String>>();
        for(String path : extraPaths) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("filePath", path);
            // Takes the text after the last slash. For "a/b/c", lastIndexOf returns 3 and
            // substring(4) gives "c". A path with no slash gives -1 + 1 = 0, so the whole string
            // is kept.
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            item.put("fileName", fileName);
            extra_category.add(item);
        }
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_extra);
        recyclerView.setLayoutManager(new FocusGridLayoutManager(mContext, 2));
        // Set up with begin index 2 and the special-data flag before it is attached and given the
        // category list.
        QualityExtraRecycleAdapter extraRecycleAdapter = new QualityExtraRecycleAdapter(mContext, null, null);
        extraRecycleAdapter.setBeginIndex(2);
        extraRecycleAdapter.setSpecalData(true);
        recyclerView.setAdapter(extraRecycleAdapter);
        // The same extra_category list instance goes to the adapter, to every getItem call and to
        // getVideoCount.
        extraRecycleAdapter.setAreaCateItems(extra_category);

        // Indices line up with extraPaths because the list was filled in that order, so this
        // issues one getItem per path, five in all.
        for(int i = 0; i < extraPaths.length; i++) {
            ImageVideoUtil.getItem(mContext , extra_category.get(i).get("filePath"), extra_category, extraRecycleAdapter);
        }

        // Uses only the second path, together with the shared list, the extra adapter and the root
        // view.
        ImageVideoUtil.getVideoCount(mContext, extra_category, "专区数据/绘本动画/少儿/最美古诗/（古诗）诵读", extraRecycleAdapter, view);
    }
}
