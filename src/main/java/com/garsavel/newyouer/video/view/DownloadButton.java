package com.garsavel.newyouer.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The download button of a video row: a Button whose text the row sets to the task's state
 * (下载, a percent, 等待, 继续, 播放).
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
