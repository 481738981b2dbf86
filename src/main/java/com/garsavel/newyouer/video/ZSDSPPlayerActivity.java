/*
 * Player screen with no behavior of its own: both lifecycle overrides only call
 * QualityVideoPlayerActivity, so everything is inherited.
 */
package com.garsavel.newyouer.video;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class ZSDSPPlayerActivity extends QualityVideoPlayerActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
