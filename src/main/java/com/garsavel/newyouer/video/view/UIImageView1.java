package com.garsavel.newyouer.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Image view of the players' favourite icon; the list adapters only keep a reference to it. */
public class UIImageView1 extends ImageView {
    public UIImageView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
