package com.garsavel.newyouer.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The favourite icon handed to the row adapters (only stored). */
public class UIImageView1 extends ImageView {
    public UIImageView1(Context context) {
        super(context);
    }

    public UIImageView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
