package com.garsavel.newyouer.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/** A dialog that keeps the system navigation bar hidden while it shows. */
public class NoNavigatorDialog extends Dialog {

    public NoNavigatorDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        // not focusable while showing, so the window's immersive flags are not reset by the dialog
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
