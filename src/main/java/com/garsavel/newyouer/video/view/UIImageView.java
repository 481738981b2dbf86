package com.garsavel.newyouer.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The story cover image of the audio-story screen (only its size is read). */
public class UIImageView extends ImageView {
    public UIImageView(Context context) {
        super(context);
    }

    public UIImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
