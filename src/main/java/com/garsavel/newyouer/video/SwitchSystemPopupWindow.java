/*
 * Shows a small popup with three buttons that stand for modes 0, 1 and 2, and marks the button of
 * the current mode as selected. A click on any button stores that mode, passes it to the
 * registered callback, then dismisses the popup. setCallback must be called before the user can
 * tap a button, because each listener calls the callback directly.
 */
package com.garsavel.newyouer.video;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

public class SwitchSystemPopupWindow extends PopupWindow {
    private Button button_0, button_1, button_2;
    private int language_mode = 0;
    private onCallback callback;
    public SwitchSystemPopupWindow(Context context) {
        super(context);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // A fully transparent background, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        LayoutInflater inflater = LayoutInflater.from(context);
        View mview = inflater.inflate(R.layout.popup_switch_system, null, false);
        setContentView(mview);
        button_0 = (Button) mview.findViewById(R.id.button_0);
        button_1 = (Button) mview.findViewById(R.id.button_1);
        button_2 = (Button) mview.findViewById(R.id.button_2);

        // language_mode is set to 0 just before the switch, so each new popup opens with button_0
        // selected.
        language_mode = 0;
        switch (language_mode){
            case 0:
                button_0.setSelected(true);
                break;
            case 1:
                button_1.setSelected(true);
                break;
            case 2:
                button_2.setSelected(true);
                break;
        }

        button_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners never call setSelected, so the highlighted button changes only
                // when a new popup is built.
                language_mode = 0;
                callback.setMode(language_mode);
                SwitchSystemPopupWindow.this.dismiss();
            }
        });

        button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                language_mode = 1;
                callback.setMode(language_mode);
                SwitchSystemPopupWindow.this.dismiss();
            }
        });

        button_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                language_mode = 2;
                callback.setMode(language_mode);
                SwitchSystemPopupWindow.this.dismiss();
            }
        });
    }

    /**
     * Receives the chosen mode: 0 from button_0, 1 from button_1, 2 from button_2.
     */
    public interface onCallback{
        void setMode(int mode_);
    }

    public void setCallback(onCallback callback_){
        this.callback = callback_;
    }
}
