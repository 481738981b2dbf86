/*
 * Fragment that inflates its content layout once in onCreate and returns that single view from
 * every onCreateView, so loaded content survives view recreation. getData fills the view through
 * ImageVideoUtil.getSpecialData. onCreate calls getData only when WIFI_Listener.network returns
 * false. A connectivity receiver, registered in onCreate and removed in onDestroy, triggers
 * further loads after each connected broadcast, routed through the application's login or token
 * check.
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

public class MyFragment2 extends Fragment {
    private static final String TAG = "MyFragment2";
    /**
     * Created in onCreate with a null parent and kept for the fragment's whole life. onCreateView,
     * getData and onDestroy all share it.
     */
    private View view;
    private Context mContext;

    @Nullable
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "create");
        super.onCreate(savedInstanceState);
        // Kept so that onDestroy unregisters on the same context that was used to register.
        mContext = getContext();
        view = getActivity().getLayoutInflater().inflate(R.layout.fg2_content, null);
        if (!WIFI_Listener.network(mContext)) {
            getData();
        }
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Because CONNECTIVITY_ACTION is sticky, this registration at once delivers the current
        // network state to onReceive. That handler can then load even when the network check above
        // skipped getData.
        mContext.registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reused view may still sit in a parent here. Only this view is removed from that
        // parent, without requesting layout.
        ViewGroup parent = (ViewGroup) (view.getParent());
        if (parent != null) {
            parent.removeViewInLayout(view);
        }
        // Must pair with the registration in onCreate, because an unmatched unregister throws
        // IllegalArgumentException.
        mContext.unregisterReceiver(networkReceiver);
        Log.d("dz", "2 onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("dz", "2 onDestroyView");
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(context.CONNECTIVITY_SERVICE);
                Logger.getLogger().d("CONNECTIVITY_ACTION");
                // If the network info is null or not connected, the handler ends without a reload.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {  //wifi连接上了

                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {

                    }

                    // Only a token that is exactly "123" leads to login; other tokens, null
                    // included, go to checkToekn. In both branches getData is passed along as a
                    // Runnable callback.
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
     * Can run several times per fragment instance: once from onCreate and again for every
     * connected broadcast.
     */
    void getData() {
        ImageVideoUtil.getSpecialData(mContext, view,
                null, null);
    }
}
