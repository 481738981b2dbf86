/*
 * Sends the user to Wi-Fi settings. As a dialog click listener, onClick opens settings for a
 * result when the positive button is pressed. showAlertDialog shows a notice whose settings button
 * opens a settings screen (a device-specific one when MainActivity.customIsbn matches a code) and
 * whose buttons both finish the activity. To block a thread that has no looper, showAlertDialog
 * prepares one and loops until the dialog is dismissed; the dismiss listener quits that looper.
 */
package com.garsavel.youer.flash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.garsavel.filelist.activity.MainActivity;
import com.garsavel.newyouer.video.R;

/**
 * 设置WIFI:没有开启则打开
 */
public class WIFI_Listener implements DialogInterface.OnClickListener {
    /**
     * Request code shared by all three startActivityForResult calls in onClick.
     */
    private final int REQUEST = 5;
    private final String PACKAGE = "com.android.settings";
    /**
     * Appended to the settings package name to form the full class name of its Wi-Fi settings
     * activity.
     */
    private final String NAME_XHDPI = ".Settings$WifiSettingsActivity";
    private final String NAME_DEFULT = ".WirelessSettings";

    Activity context = null;
    /**
     * Holds the looper prepared by showAlertDialog until show takes it. show clears the field, so
     * only the dialog shown at that moment can quit that looper.
     */
    private Looper dialogLooper = null;

    public WIFI_Listener(Activity context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is cancelled for any button, and only the positive button opens settings.
        dialog.cancel();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent();
            intent.setClassName(PACKAGE, "com.android.settings" + NAME_XHDPI);
            // The cast is inside the try, so a context that is not a FragmentActivity falls back
            // to the standard Wi-Fi settings, then the general settings.
            try {
                ((FragmentActivity) context).startActivityForResult(intent, REQUEST);
            } catch (Exception e) {
                // Falls back first to the standard Wi-Fi settings action, then to general
                // settings.
                e.printStackTrace();
                try {
                    context.startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), REQUEST);
                } catch (Exception e1) {
                    // This last fallback is not wrapped, so its exception propagates out of
                    // onClick.
                    context.startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), REQUEST);
                }
            }

        }
    }

    private void show() {
        Resources resources = context.getResources();
        // The looper is copied into a final local so the dismiss listener can quit the loop
        // started for this particular dialog.
        final Looper looper = dialogLooper;
        dialogLooper = null;
        new AlertDialog.Builder(context)
                                       .setTitle(resources.getString(R.string.notify))
                                       .setMessage(resources.getString(R.string.to_setting))
                                       .setPositiveButton(resources.getString(R.string.wifi_set),
                                               new DialogInterface.OnClickListener() {

                                               @Override
                                               public void onClick(DialogInterface dialog, int which) {
                                                   // Calling equals on the constant means a null
                                                   // customIsbn just takes the standard branch.
                                                   if ("djgdzd" .equals(MainActivity.customIsbn)) {
                                                        // 定制设备的网络设置
                                                        try{
                                                            Intent intent = new Intent();
                                                            intent.setComponent(new ComponentName("com.djgd.setting", "com.djgd.setting.widget.activity.NetworkActivity"));
                                                            context.startActivity(intent);
                                                        } catch(Exception e) {
                                                            try {
                                                                context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                                                            } catch (Exception e1) {
                                                                // 打不开则跳转到总设置界面
                                                                context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                                                            }
                                                        }
                                                    } else {
                                                       try {
                                                            context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                                                        } catch (Exception e) {
                                                            context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                                                        }
                                                    }
                                                    // The activity finishes after the settings launch,
                                                    // whichever screen was opened.
                                                    context.finish();
                                               }
                                           })
                                              .setNegativeButton(resources.getString(R.string.wifi_exit),
                                                      new DialogInterface.OnClickListener() {
                                                      @Override
                                                      public void onClick(DialogInterface dialog,
                                                                          int which) {
                                                          // The exit button finishes the activity without
                                                          // opening settings.
                                                          context.finish();
                                                      }
                                                  }).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                      @Override
                                                      public void onDismiss(DialogInterface dialog) {
                                                          // Quitting makes Looper.loop in showAlertDialog
                                                          // return. The looper is null when the dialog was
                                                          // shown without a loop of its own.
                                                          if (looper != null) {
                                                              looper.quit();
                                                          }
                                                      }
                                                  });

    }

    public void showAlertDialog() {
        try {
            // Looper.prepare throws if this thread already has a looper, for example the main
            // thread. dialogLooper then stays null, and the catch shows the dialog without
            // looping.
            Looper.prepare();
            dialogLooper = Looper.myLooper();
            show();
            // Blocks this thread until the dialog's dismiss listener quits the looper.
            Looper.loop();
        }catch (Exception e ) {
            e.printStackTrace();
            show();
        }

    }
}
