package com.garsavel.newyouer.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Image view of the screens' picture cards (declared in layouts). */
public class UIImageView extends ImageView {
    public UIImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
