package com.garsavel.newyouer.activity;

import android.support.v4.app.FragmentActivity;

/** Base of the learning screens; a FragmentActivity, as QualityActivity's pages need its support FragmentManager. */
public class BaseFragmentActivity extends FragmentActivity {
}
