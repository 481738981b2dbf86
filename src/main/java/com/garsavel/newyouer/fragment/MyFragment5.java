/*
 * Shows a layout inflated once at creation and fills it through ImageVideoUtil.getSpecialData. The
 * fill runs at creation when WIFI_Listener.network returns false, and again each time a
 * connectivity broadcast reports a connected network. On the broadcast path, DemoApplication first
 * runs login or checkToekn, depending on the stored token, and each is handed a Runnable that
 * performs the reload. The receiver is registered in onCreate and unregistered in onDestroy, and
 * the one view is reused by onCreateView and detached from its parent on destroy.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.WIFI_Listener;

public class MyFragment5 extends Fragment {
    private static final String TAG = "MyFragment5";
    private Context mContext;
    /**
     * Inflated in onCreate and kept for the fragment's whole life, so every onCreateView call
     * returns this same instance and getData always writes into it.
     */
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "create");
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // Inflated with a null parent, so no container layout params are applied; the view is
        // attached later by whatever container receives it from onCreateView.
        view = getActivity().getLayoutInflater().inflate(R.layout.fg5_content,null);
        if (!WIFI_Listener.network(mContext))
            getData();
        // 动态注册广播接收者
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Built by the field initializer when the fragment is constructed, so it already exists when
     * onCreate registers it even though it is declared below.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                Logger.getLogger().d("CONNECTIVITY_ACTION");
                NetworkInfo info = manager.getActiveNetworkInfo();
                // 判断网络是否已连接
                if (info != null && info.isConnected()) {
                    int networkType = info.getType();
                    if (networkType == ConnectivityManager.TYPE_WIFI) {
                        // wifi网络
                    } else {// 手机自带网络
                        networkType = info.getType();
                        if (networkType == ConnectivityManager.TYPE_ETHERNET) {
                            // 以太网
                        }
                    }

                    // A token equal to the literal "123" takes the login path; any other value,
                    // null included, is passed to checkToekn. Both calls receive a Runnable that
                    // reloads content through getData.
                    if ("123".equals(DemoApplication.getInstance().mToken)){
                        DemoApplication.getInstance().login(new Runnable() {
                            @Override
                            public void run() {
                                getData();
                            }
                        });
                    }else {
                        DemoApplication.getInstance().
                                checkToekn(DemoApplication.getInstance().mToken, new Runnable() {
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the view inflated in onCreate instead of inflating a new one, so the same view
        // may be handed out more than once and is only detached from its parent in onDestroy.
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewGroup parent = (ViewGroup) view.getParent();
        // Parent is null if the view was never attached. This detaches only this view from the
        // parent without requesting a layout pass.
        if (parent != null)
            parent.removeViewInLayout(view);
        // Pairs with the registration in onCreate; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so this must run once
        // per onCreate.
        mContext.unregisterReceiver(networkReceiver);
        Log.d("dz", "5 onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("dz", "5 onDestroyView");
    }

    /**
     * Loads content into the retained view, passing null for the last two arguments; it is called
     * from onCreate and from the Runnables given to login and checkToekn.
     */
    void getData(){
        ImageVideoUtil.getSpecialData(mContext,view,null,null);
    }
}
