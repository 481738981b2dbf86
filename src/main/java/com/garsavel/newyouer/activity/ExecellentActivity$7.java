package com.garsavel.newyouer.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.jht.engine.platsign.PlatSignatureWrapper;
import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.video.BuildConfig;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.WIFI_Listener;
import com.garsavel.newyouer.video.util.TokenUpdate;

/**
 * Signature-check callback for ExecellentActivity. A true verified sets the screen up; false shows
 * a dialog whose confirm action finishes the activity.
 */
class ExecellentActivity$7 implements PlatSignatureWrapper.OnVerify {
    final /* synthetic */ ExecellentActivity activity;

    ExecellentActivity$7(ExecellentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(boolean verified) {
        if (verified) {
            String customISBN = activity.mPlatformSignature.getCustomIsbn();
            String series = activity.mPlatformSignature.getSeries();
            String certification = activity.mPlatformSignature.getCertification();
            // A certification containing "-disZSDSP" hides ll_type_1 and one containing "-disZTSP"
            // hides ll_type_2. A null certification hides neither.
            if (certification != null && certification.contains("-disZSDSP")) {
                activity.ll_type_1.setVisibility(View.GONE);
            }
            if (certification != null && certification.contains("-disZTSP")) {
                activity.ll_type_2.setVisibility(View.GONE);
            }
            // Kept both in DemoApplication statics and in the "preference" file under the same key
            // names.
            DemoApplication.customISBN = customISBN;
            DemoApplication.Series = series;
            activity.getSharedPreferences("preference", 0).edit().putString("customISBN", customISBN).apply();
            activity.getSharedPreferences("preference", 0).edit().putString("Series", series).apply();
            if ("znkhrsptv5".equals(DemoApplication.customISBN) || "zntblrptv5".equals(DemoApplication.customISBN)) {
                activity.findViewById(R.id.ll_downloadmanager).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(customISBN)) {
                // For "jdfyyzdxta1" the ll_type_0 row is hidden and ll_type_1 is clicked 500 ms
                // later rather than at once.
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
            activity.sp = activity.mContext.getSharedPreferences("excellent", 0);
            activity.getOption();
            activity.gradeName = "一年级";
            activity.subjectName = "数学";
            activity.pressName = "人教版";
            activity.pressId = "1";
            activity.intentAll = activity.getIntent();
            // firstRun defaults to true and "tk" defaults to "123", so a missing token reads as
            // "123". Only a later run with a stored token loads data directly.
            final boolean firstRun = activity.getSharedPreferences("preference", 0).getBoolean("firstRun", true);
            DemoApplication.getInstance().mToken = activity.getSharedPreferences("preference", 0).getString("tk", "123");
            if (!firstRun && !"123".equals(DemoApplication.getInstance().mToken)) {
                activity.initKnowlegeOptionData(null, 0);
                activity.initDatas(activity.intentAll);
            } else {
                // firstRun is cleared before the token check runs, so the next launch skips this
                // path only if a token has been stored by then.
                activity.getSharedPreferences("preference", 0).edit().putBoolean("firstRun", false).apply();
                activity.showNoNetUI(!WIFI_Listener.network(activity.mContext));
                Handler handler = new Handler();
                // Timing: the token check starts 2000 ms later. Once its callback runs, initDatas
                // waits another 1000 ms when StartArgs contains "同步视频", else 5000 ms.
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

            // Runs on both paths right after scheduling, not after the delayed loading.
            TokenUpdate.update(activity.mContext);
        } else {
            // Unverified: the dialog's confirm button closes this activity.
            PlatSignatureWrapper.showDialog(activity, "提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {
                public void run() {
                    activity.finish();
                }
            });
        }

    }
}
