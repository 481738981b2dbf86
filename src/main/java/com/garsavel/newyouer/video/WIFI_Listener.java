/*
 * Offers several ways for an Activity to send the user to network settings. As a dialog listener
 * it opens the system Wi-Fi settings component on a positive click. show builds an AlertDialog
 * that opens Wi-Fi or general settings and finishes the activity. Two inner Dialog classes inflate
 * custom layouts with similar settings and finish behaviour. All paths share the held activity,
 * which every finishing button closes. network reports whether a connected active network exists,
 * and showYouerNoNetworkDialog shows its dialog only when it does not.
 */
package com.garsavel.newyouer.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class WIFI_Listener implements android.content.DialogInterface.OnClickListener {
	/**
	 * Request code for the settings activity started in onClick; the activity's onActivityResult
	 * receives it.
	 */
	private final int REQUEST = 5;
	private final String PACKAGE = "com.android.settings";
	/**
	 * Appended to PACKAGE to form the fully qualified settings class name.
	 */
	private final String NAME_XHDPI = ".Settings$WifiSettingsActivity";
	private final String NAME_DEFULT = ".WirelessSettings";

	Activity context = null;

	public WIFI_Listener(Activity activity) {
		context = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is cancelled before the check, so every button closes it, but only
		// BUTTON_POSITIVE launches settings. A failure to start the component is logged, and the
		// activity stays open.
		dialog.cancel();
		if (which == AlertDialog.BUTTON_POSITIVE) {
			Intent intent = new Intent();
			intent.setClassName(PACKAGE, PACKAGE + NAME_XHDPI);
			try {
				context.startActivityForResult(intent, REQUEST);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void show() {
		Resources resources = context.getResources();
		// Captures the calling thread's Looper so the dismiss listener can quit the loop that
		// showAlertDialog starts.
		final Looper looper = Looper.myLooper();
		new AlertDialog.Builder(context)
				.setTitle(resources.getString(R.string.notify))// 标题
				.setMessage(resources.getString(R.string.to_setting))// 内容
				.setPositiveButton(resources.getString(R.string.wifi_set), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// If nothing handles the Wi-Fi settings action, startActivity throws
							// ActivityNotFoundException and general settings opens instead. Either
							// way the activity then finishes.
							context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						} catch (Exception e) {
							context.startActivity(new Intent(Settings.ACTION_SETTINGS));
						}
						context.finish();
					}
				}).setNegativeButton(resources.getString(R.string.wifi_exit), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.finish();
					}
				}).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// A Looper prepared for this dialog quits with it; the main Looper is left running.
						if (looper != null && looper != Looper.getMainLooper())
							looper.quit();
					}
				});
	}

	public void showAlertDialog() {
		// 在没有 Looper 的线程上先准备 Looper；失败时直接显示
		try {
			Looper.prepare();
			show();
			// Blocks the worker thread until the dismiss listener quits this Looper, so
			// showAlertDialog returns only after the dialog closes.
			Looper.loop();
		} catch (Exception e) {
			// On the main thread Looper.prepare throws because a Looper already exists. The dialog
			// is then shown on the running loop, and the call returns at once.
			e.printStackTrace();
			show();
		}
	}

    /**
     * closeActivity stays false here, so the exit button only cancels the dialog. Back and outside
     * taps also close it.
     */
    void showNoNetworkDialog() {
        MyDialog dialog = new MyDialog(context, true, "通知",
                "无网络连接，是否进行网络设置", "退出", "设置");
        // getIdentifier returns 0 when the platform has no such id, and the lookup then yields
        // null, hence the check below.
        int dividerID = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerID);
        if (divider != null) {
                // 0x00000 has alpha 0, so the divider becomes fully transparent rather than black.
                divider.setBackgroundColor(0x00000);
        }
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Unlike the no-argument form, this dialog cannot be closed with the back key. needFinish
     * decides whether the exit button also finishes the activity. The returned dialog lets the
     * caller dismiss it later.
     */
    public MyDialog showNoNetworkDialog(boolean needFinish) {
        MyDialog dialog = new MyDialog(context, true, "通知",
                "无网络连接，是否进行网络设置", "退出", "设置");
        dialog.setCloseActivity(needFinish);
        int dividerID = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerID);
        if (divider != null) {
            divider.setBackgroundColor(0x00000);
        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        return dialog;
    }

    /**
     * A two-button dialog that keeps its texts from the constructor and applies them in onCreate,
     * which runs on the first show.
     */
    class MyDialog extends Dialog implements View.OnClickListener {
        private TextView title;
        private TextView message;
        private Button yes;
        private Button no;
        private String titletx;
        private String messagetx;
        private String yestx;
        private String notx;
        private boolean closeActivity;

        public void setCloseActivity(boolean needFinish) {
            this.closeActivity = needFinish;
        }

        public MyDialog(Context context, boolean canceable, String title, String message, String yes, String no) {
            super(context);
            this.setCanceledOnTouchOutside(canceable);
            this.titletx = title;
            this.messagetx = message;
            this.yestx = yes;
            this.notx = no;
        }

        @Override
        public void show() {
            super.show();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            this.setContentView(R.layout.dialog_hint);
            title = (TextView) this.findViewById(R.id.title);
            message = (TextView) this.findViewById(R.id.message);
            // The field yes is bound to R.id.negtive and no to R.id.positive. With the texts
            // passed above, negtive shows "退出" and positive shows "设置", which matches what onClick
            // does for each id.
            yes = (Button) this.findViewById(R.id.negtive);
            no = (Button) this.findViewById(R.id.positive);
            title.setText(titletx);
            message.setText(messagetx);
            yes.setText(yestx);
            no.setText(notx);
            yes.setOnClickListener(this);
            no.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // positive opens settings and always finishes the activity. negtive cancels the dialog
            // and finishes only when closeActivity is set.
            switch (v.getId()) {
                case R.id.positive:
                    try {
                        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } catch (Exception e) {
                        context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                    context.finish();
                    break;
                case R.id.negtive:
                    this.cancel();
                    if (closeActivity)
                        context.finish();
                    break;
            }
        }
    }

    /**
     * Returns at once when a network is connected, so this dialog appears only while offline.
     */
    public void showYouerNoNetworkDialog() {
        if (network())
            return;

        MyYouerDialog dialog = new MyYouerDialog(context, true, "通知",
                "无网络连接，是否进行网络设置", "退出", "设置");
        int dividerID = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerID);
        if (divider != null) {
            divider.setBackgroundColor(0x00000);
        }
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    class MyYouerDialog extends Dialog implements View.OnClickListener {
        private TextView title;
        private TextView message;
        private Button yes;
        private Button no;
        private String titletx;
        private String messagetx;
        private String yestx;
        private String notx;

        public MyYouerDialog(Context context, boolean canceable, String title, String message, String yes, String no) {
            super(context);
            this.setCanceledOnTouchOutside(canceable);
            this.titletx = title;
            this.messagetx = message;
            this.yestx = yes;
            this.notx = no;
        }

        @Override
        public void show() {
            super.show();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // This layout supplies its own text; only the two buttons are bound, so the strings
            // given to the constructor are not displayed.
            this.setContentView(R.layout.dialog_youer_net);
            yes = (Button) this.findViewById(R.id.positive);
            no = (Button) this.findViewById(R.id.negtive);
            yes.setOnClickListener(this);
            no.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.positive:
                    try {
                        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } catch (Exception e) {
                        context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                    context.finish();
                    break;
                case R.id.negtive:
                    // There is no closeActivity flag here, so the exit button always finishes the
                    // activity. Back and outside taps still only close the dialog.
                    context.finish();
                    break;
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports connected. For example, with no
     * active network getActiveNetworkInfo gives null and the result is false.
     */
    private boolean network() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
        connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNetInfo == null)
            return false;
        if (!activeNetInfo.isConnected())
            return false;
        return true;
    }

    /**
     * Gets the service through DemoApplication's instance rather than context1, so it can be
     * called statically without an Activity.
     */
    public static boolean network(Context context1) {
        ConnectivityManager connectivity = (ConnectivityManager) DemoApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
        connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNetInfo == null)
            return false;
        if (!activeNetInfo.isConnected())
            return false;
        return true;
    }
}
