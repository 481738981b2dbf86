package com.garsavel.newyouer.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The button of a download row; its label tells the row's state (download, pause, go on, open...).
 */
public class DownloadButton extends Button {

    public DownloadButton(Context context) {
        super(context);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
