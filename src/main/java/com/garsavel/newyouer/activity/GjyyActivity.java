/*
 * Screen that only shows the activity_gjyy layout and closes itself when exit is called with a
 * view.
 */
package com.garsavel.newyouer.activity;

import android.os.Bundle;
import android.view.View;

import com.garsavel.newyouer.video.R;

public class GjyyActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gjyy);
	}

	public void exit(View v) {
		finish();
	}
}
