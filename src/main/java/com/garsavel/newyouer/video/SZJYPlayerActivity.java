package com.garsavel.newyouer.video;

/**
 * The player as started for its own entry (ImageVideoUtil starts it by class); all behaviour comes
 * from QualityVideoPlayerActivity, like TBSPPlayerActivity.
 */
public class SZJYPlayerActivity extends QualityVideoPlayerActivity {
}
