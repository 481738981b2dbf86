/*
 * Stand-in for the maker's licence library (com.jht.engine.platsign), which can't be had here.
 * It always refuses: start() reports "not verified" on the main thread and the getters have no
 * certificate to read (the certificate is empty). showDialog shows the given title, text and button as a plain dialog.
 */
package com.jht.engine.platsign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class PlatSignatureWrapper {

    public interface OnVerify {
        void onError(boolean verified);
    }

    public interface OnInitFinishCallback {
        void initFinish();
    }

    public PlatSignatureWrapper(Context context) {
    }

    public void start(final OnVerify onVerify) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onVerify.onError(false);
            }
        });
    }

    public void start(final OnInitFinishCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.initFinish();
            }
        });
    }

    public String getCustomIsbn() {
        return null;
    }

    public String getSeries() {
        return null;
    }

    /** No certificate: an empty one, which names no licensed feature. */
    public String getCertification() {
        return "";
    }

    public void release() {
    }

    public static void showDialog(Activity activity, String title, String message, String button, final Runnable onConfirm) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onConfirm != null) {
                            onConfirm.run();
                        }
                    }
                }).show();
    }
}
