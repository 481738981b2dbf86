/*
 * Handles the asynchronous reply to the check that MainActivity.checkRegister enqueues, reading
 * the registered flag, disabled flag and token from the JSON "data" object. A rejected or
 * token-less reply wipes the stored registration preferences and shows an error dialog, while a
 * reply with a token stores it as "rToken" and finishes the activity. OkHttp calls back off the
 * main thread, so UI work is posted to a main-looper Handler, and both callbacks reopen
 * DemoApplication's canReport gate at the end.
 */
package com.garsavel.engine.platsign;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.newyouer.video.util.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class CheckCallback implements Callback {
    final MainActivity activity;
    final SharedPreferences preferences;

    CheckCallback(MainActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.getLogger().d("check onFailure=" + e.getMessage());
        DemoApplication.getInstance().canReport = true;
    }

        /*
         * query 请求的响应
         * @param call  请求实体
         * @param response  请求响应的结果
         */

    @Override
    public void onResponse(Call call, Response r) throws IOException {
        Logger.getLogger().d("check r =" + r);
        if (r.isSuccessful()) {
            String result = r.body().string();
            try {
                JSONObject obj = new JSONObject(result);
                Logger.getLogger().d("json=" + obj);
                JSONObject data = obj.getJSONObject("data");
                // Absent keys default to registered and not disabled, so only explicit server
                // values can trigger the reset below.
                boolean b = data.optBoolean("registed", true);
                boolean disableUse = data.optBoolean("disabled", false);
                String token = data.optString("token");
                Logger.getLogger().d("dz:token=" + (TextUtils.isEmpty(token) ? "" : "***"));
                // Clears every key in the preference file with a synchronous commit, including the
                // saved series and certificate; the dialog only tells an unregistered series apart
                // from a disabled device or missing token.
                if (!b || disableUse || TextUtils.isEmpty(token)) {
                    activity.getSharedPreferences(MainActivity.PREFERENCE, Activity.MODE_PRIVATE).edit().clear().commit();

                    if (!b) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            activity.showDialog(activity.getString(R.string.invalid_series));
                            activity.mRegister.setEnabled(true);
                        });

                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            activity.showDialog(activity.getString(R.string.register_error_invalid));
                            activity.mRegister.setEnabled(true);
                        });

                    }
                } else if (!TextUtils.isEmpty(token)) {
                    preferences.edit().putString("rToken", token).apply();
                    //show regist ok in toast
                    new Handler(Looper.getMainLooper()).post(() -> ToastUtil.showTextToas(activity, "注册成功，请重新进入！"));
                    // Waits one second so the toast is visible before the activity closes.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> activity.finish(), 1000L);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Reached on every non-throwing path, including a non-2xx status or malformed JSON, so a
        // later check is not blocked.
        DemoApplication.getInstance().canReport = true;
    }

}
