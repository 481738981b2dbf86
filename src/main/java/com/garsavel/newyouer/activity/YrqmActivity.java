/*
 * Shows the English starter layout. Its back control starts YrgjActivity by explicit package and
 * class name, and exit simply finishes the screen.
 */
package com.garsavel.newyouer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.garsavel.newyouer.video.R;

/**
 * 英语启蒙
 */
public class YrqmActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yrqm);

        findViewById(R.id.fh1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is named by strings, so renaming that class or package fails only at
                // run time, with ActivityNotFoundException.
                Intent intent=new Intent();
                Log.i("111111111111","返回");
                // This screen stays on the back stack.
                intent.setClassName("com.garsavel.newyouer.video","com.garsavel.newyouer.activity.YrgjActivity");
                startActivity(intent);
            }
        });
    }

    public void exit(View v){
        finish();
    }
}
