/*
 * Shows a fixed-width confirmation dialog that cannot be cancelled and whose message is the type
 * string passed in. On confirm it maps that string to an app, which it either launches or looks up
 * in a market app. The constructor stores the type and casts the context to an Activity, onCreate
 * sizes and dims the window, and initView then binds the text and both buttons. Cancel dismisses
 * the dialog and notifies the optional listener. Confirm dismisses it and picks a package by
 * checking substrings in a fixed order.
 */
package com.garsavel.newyouer.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavel.newyouer.activity.MainActivity;
import com.garsavel.newyouer.video.R;

public class MoreDialog extends Dialog {
    String type;
    private Activity activity;
    private TextView message, tv_confirm, tv_cancel;
    private OnItemClickListener listener;

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException when the
     * dialog is constructed.
     */
    public MoreDialog(Context context, String type) {
        super(context, R.style.Theme_Transparent);
        activity = (Activity) context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载布局
        setContentView(R.layout.dialog_more);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        // 获得对话框的布局参数
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        Point out = new Point();
        // 获得屏幕尺寸
        display.getSize(out);

        // The width is 80% of the display width in pixels, so a 1920-px-wide screen gives a
        // 1536-px dialog, and the height stays as the layout defines it.
        lp.width = (int) (0.8 * out.x); // 宽度为屏幕宽度 0.8
        getWindow().setAttributes(lp);
        // With both outside taps and the back key disabled, the dialog can only close through its
        // two buttons.
        setCanceledOnTouchOutside(false);//设置点击外部是否dismiss
        setCancelable(false);//设置点击返回按钮是否dismiss
        getWindow().setDimAmount(0.3f);//设置背景暗度0.3值越大越暗

        // initView must run after setContentView, because the views it looks up exist only once
        // the layout is inflated.
        initView();

    }

    private void initView() {
        message = findViewById(R.id.message);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_cancel = findViewById(R.id.tv_cancel);
        message.setText(type);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is optional and fires only on cancel, never on confirm.
                if (listener != null) {
                    listener.onCallback();
                }
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                String appName, pkName;
                // The checks run top to bottom using contains, so a type holding several keywords
                // takes the first branch that matches.
                if (type.contains("喜马")) {
                    appName = "喜马拉雅儿童";
                    pkName = "com.ximalayaos.pad.tingkid";
                } else if (type.contains("Kada")) {
                    appName = "KaDa阅读HD";
                    pkName = "com.hhdd.kadahd";
                } else if (type.contains("益智") || type.contains("家庭教育") || type.contains("火花编程")) {
                    appName = "火花编程";
                    pkName = "cn.huohua.programming";
                } else if (type.contains("洪恩")) {
                    appName = "洪恩十万问";
                    pkName = "com.ihuman.ibaike";
                } else if (type.contains("数学")) {
                    appName = "哆哆数学";
                    pkName = "air.com.bbfriend.ddsx";
                } else if (type.contains("识字")) {
                    appName = "哆哆识字";
                    pkName = "air.com.bbfriend.ddsz";
                } else if (type.contains("早教")) {
                    appName = "哆哆早教";
                    pkName = "com.bbfriend.duoduopinyin";
                } else if (type.contains("趣味乐园")) {
                    appName = "小酷成长乐园";
                    pkName = "com.coocaa.educate";
                } else {
                    appName = "";
                    pkName = "";
                }
                // 已安装则直接打开，否则跳转到应用市场详情页
                if (MainActivity.checkApkExist(getContext(), pkName)) {
                    Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(pkName);
                    getContext().startActivity(intent);
                } else {
                    // This explicit intent names another app's detail activity by package and
                    // class, and passes the display name and package as the extras "name" and
                    // "package".
                    Intent intent = new Intent();
                    intent.setClassName("com.garsavel.JXWAppMarket", "com.garsavel.JXWAppMarket.ui.DetailActivity");
                    intent.putExtra("name", appName);
                    intent.putExtra("package", pkName);
                    // A failure to start the market activity is caught so the click does not
                    // crash, and a short message is shown to the user.
                    try {
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        String msg = e.getMessage();
                        Toast.makeText(getContext(), "无法打开应用市场", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * The listener may be set before or after the dialog is shown, and a null listener simply
     * skips the cancel callback.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public interface OnItemClickListener {
        void onCallback();
    }

}
