/*
 * Menu screen for the English section. Each of its three entries opens SeyyActivity with the
 * tapped view's tag as StartArgs and a fixed mainUnit path that names the chosen sub-section.
 */
package com.garsavel.newyouer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.garsavel.newyouer.video.R;

/**
 * 英语广角
 */
public class YrgjActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yrgj);


        // The tags come from the layout; a view without one makes toString throw before the next
        // screen opens.
        findViewById(R.id.yrqm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YrgjActivity.this,SeyyActivity.class);
                intent.putExtra("StartArgs", v.getTag().toString());
                Log.i("startargs1", "" + v.getTag().toString());
                intent.putExtra("mainUnit", "英语广角/幼儿启蒙");
                startActivity(intent);
            }
        });

        // Same flow as the entry above, with a different mainUnit path.
        findViewById(R.id.seyy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YrgjActivity.this,SeyyActivity.class);
                intent.putExtra("StartArgs", v.getTag().toString());
                Log.i("startargs", "" + v.getTag().toString());
                intent.putExtra("mainUnit", "英语广角/少儿英语");
                startActivity(intent);
            }
        });
        findViewById(R.id.gjyy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YrgjActivity.this,SeyyActivity.class);
                intent.putExtra("StartArgs", v.getTag().toString());
                intent.putExtra("mainUnit", "英语广角/高阶英语");
                startActivity(intent);
            }
        });


    }

    /**
     * Closes this screen and returns to whatever launched it.
     */
    public void exit(View v) {
        finish();
    }
}
