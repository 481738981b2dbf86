/*
 * Fragment that inflates its content layout once in onCreate and returns that same view from every
 * onCreateView, so anything loaded into it survives view recreation. getData loads content into
 * that view through ImageVideoUtil.getSpecialData. When WIFI_Listener.network returns false,
 * onCreate calls getData and then also calls getSpecialData directly, so the load runs twice. A
 * connectivity receiver, registered in onCreate and unregistered in onDestroy, reloads after each
 * connected broadcast, first going through the application's login or token check.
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

import com.ethanhua.skeleton.SkeletonScreen;
import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.WIFI_Listener;

public class MyFragment0 extends Fragment {
    private static final String TAG = "MyFragment0";
    private SkeletonScreen skeletonScreen;
    /**
     * Inflated once, then shared by onCreateView, getData and onDestroy, and non-null from
     * onCreate on.
     */
    private View view;
    private Context mContext;

    @Nullable
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "create");
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // A null root leaves the view unattached, so the fragment container can adopt it later;
        // layout_ attributes on the layout's root element are ignored.
        view = getActivity().getLayoutInflater().inflate(R.layout.fg0_content, null);
        if (!WIFI_Listener.network(mContext)) {
            getData();
        }
        ImageVideoUtil.getSpecialData(getContext(), view,
                null, null);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering also delivers the current
        // network state to onReceive right away. onDestroy must undo this registration on the same
        // context.
        mContext.registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view outlives onDestroyView, so it may still be attached here.
        // removeViewInLayout detaches only this view from that parent without requesting a layout
        // pass.
        ViewGroup parent = (ViewGroup) (view.getParent());
        if (parent != null) {
            parent.removeViewInLayout(view);
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // depends on onCreate having registered it.
        mContext.unregisterReceiver(networkReceiver);
        Log.d("dz", "0 onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("dz", "0 onDestroyView");
    }


    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(context.CONNECTIVITY_SERVICE);
                Logger.getLogger().d("CONNECTIVITY_ACTION");
                // Null when there is no active network, so broadcasts for a lost connection end
                // here without loading.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {  //wifi连接上了

                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {

                    }

                    // A token equal to the literal "123" goes through login, and any other value,
                    // null included, goes through checkToekn with that token. In both cases
                    // getData is only handed over as a Runnable, so whether it runs depends on
                    // those calls.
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
        ImageVideoUtil.getSpecialData(mContext, view,
                null, null);
    }
}
