/*
 * Inherits all player behaviour from QualityVideoPlayerActivity; its lifecycle overrides only
 * delegate to the superclass.
 */
package com.garsavel.newyouer.video;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class TBSPPlayerActivity extends QualityVideoPlayerActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
