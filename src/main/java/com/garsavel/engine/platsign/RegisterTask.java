/*
 * Runs one registration attempt off the main thread: it asks DemoApplication to register the given
 * series, then acts on the JSON "code" of the reply. Code 0 saves the series returned by the
 * server, starts a registration check if none is running, logs in and closes the activity. Code 1
 * saves the caller's series, logs in and asks the activity to check. The canRegist flag stays
 * false while the run is in progress.
 */
package com.garsavel.engine.platsign;

import android.os.Handler;
import android.os.Looper;

import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterTask implements Runnable {
    final MainActivity activity;
    final String seriesInfo;

    RegisterTask(MainActivity activity, String seriesInfo) {
        this.activity = activity;
        this.seriesInfo = seriesInfo;
    }

    @Override
    public void run() {
        DemoApplication.getInstance().canRegist = false;

        String result = DemoApplication.getInstance().register(seriesInfo);
        if (result != null) {
            try {
                JSONObject obj = new JSONObject(result);
                final int code = obj.getInt("code");
                // Any other code, a null result or unparsable JSON leaves all state unchanged
                // apart from the canRegist reset at the end.
                switch (code) {
                    case 0:
                        JSONObject data = obj.getJSONObject("data");
                        String seri = data.getString("series");
                        if (DemoApplication.getInstance().saveCertification_new(seri)) {

                            // canReport works as a one-at-a-time gate: it is cleared here before
                            // the check starts and set back to true by CheckCallback when the
                            // reply arrives.
                            if (DemoApplication.getInstance().canReport) {

                                DemoApplication.getInstance().canReport = false;
                                DemoApplication.getInstance().checkRegister();
                            }

                            DemoApplication.getInstance().login();
                            //show toast that show register ok
                            new Handler(Looper.getMainLooper()).post(() -> ToastUtil.showTextToas(activity, "注册成功，请重新进入！"));
                            //close activity after success
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.finish();
                                }
                            }, 1000);
                        }
                        break;
                    case 1:
                        DemoApplication.getInstance().saveCertification_new(seriesInfo);
                        DemoApplication.getInstance().login();
                        activity.checkRegister();
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        DemoApplication.getInstance().canRegist = true;
    }
}
