/*
 * Fragment that keeps one view inflated in onCreate and returns it from each onCreateView, so the
 * content it holds outlives view destruction. getData pushes that view to
 * ImageVideoUtil.getSpecialData. It runs during onCreate only if WIFI_Listener.network returns
 * false, and afterwards from a connectivity receiver once the application's login or token check
 * has been invoked. The receiver lives from onCreate to onDestroy, and the two lifecycle calls
 * must stay paired.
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

public class MyFragment3 extends Fragment {
    private static final String TAG = "MyFragment3";
    /**
     * Holds the single view inflated in onCreate, which onCreateView, getData and onDestroy all
     * use.
     */
    private View view;
    private Context mContext;

    @Nullable
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "create");
        super.onCreate(savedInstanceState);
        // Saved for the receiver registration and for the matching unregister in onDestroy.
        mContext = getContext();
        view = getActivity().getLayoutInflater().inflate(R.layout.fg3_content, null);
        if (!WIFI_Listener.network(mContext)) {
            getData();
        }
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is sticky, so onReceive also fires right after registration with the
        // current state. This covers the case where onCreate skipped getData above.
        mContext.registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The long-lived view can still be attached. removeViewInLayout detaches only this view
        // from its parent without requesting layout.
        ViewGroup parent = (ViewGroup) (view.getParent());
        if (parent != null) {
            parent.removeViewInLayout(view);
        }
        // Unregistering must match the registration made in onCreate; without that match, this
        // call throws IllegalArgumentException.
        mContext.unregisterReceiver(networkReceiver);
        Log.d("dz", "3 onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("dz", "3 onDestroyView");
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(context.CONNECTIVITY_SERVICE);
                Logger.getLogger().d("CONNECTIVITY_ACTION");
                // When no network is active this is null, and the check below drops the broadcast.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {  //wifi连接上了

                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {

                    }

                    // A token that is exactly "123" goes to login; every other token, including
                    // null, goes to checkToekn. Both receive getData wrapped in a Runnable.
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

    /**
     * May be invoked more than once per instance: once at creation and again for each connected
     * broadcast.
     */
    void getData() {
        ImageVideoUtil.getSpecialData(mContext, view,
                null, null);
    }
}
