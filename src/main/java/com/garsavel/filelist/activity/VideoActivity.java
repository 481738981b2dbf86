/*
 * Plays the video at the path given in the "path" extra full screen, with a media controller and a
 * loading indicator that tracks preparation and buffering. Immersive full-screen flags are
 * reapplied whenever the system bars may have come back: on system UI visibility changes, focus
 * changes, resume and window focus, each time also scheduling a second pass 500 ms later through a
 * handler. A new intent replaces the playing video, and stopping the activity finishes it.
 */
package com.garsavel.filelist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garsavel.newyouer.video.R;

public class VideoActivity extends Activity {

    private VideoView urlView;
    String url;
    View showPlayerLoading;
    /**
     * Handler on the main thread that runs the delayed second application of the immersive flags;
     * its pending runnable is removed in onDestroy.
     */
    private Handler mRestoreImmersiveModeHandler = new Handler();
    private Runnable restoreImmersiveModeRunnable = new Runnable() {
        @Override
        public void run() {
            restoreTransparentBars();
        }
    };

    @SuppressLint("NewApi")
    private void restoreTransparentBars() {
        // IMMERSIVE_STICKY lets the user swipe the bars in briefly; they hide again on their own,
        // and the listeners below reapply the flags too.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any change in system UI visibility, such as bars appearing after a tap, immediately
        // reapplies the full-screen flags.
        View.OnSystemUiVisibilityChangeListener onSystemUiVisibilityChangeListener = new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                restoreTransparentBars();
            }
        };
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(onSystemUiVisibilityChangeListener);
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                restoreTransparentBars();
            }
        };
        decorView.setOnFocusChangeListener(onFocusChangeListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Transparent status bar drawn by the window itself
            Window window = getWindow();
            // Translucent flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added because
            // setStatusBarColor only takes effect under that combination.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(0x00000000);
        }
        setContentView(R.layout.activity_video_flash);

        urlView = (VideoView) findViewById(R.id.ijkPlayer);
        showPlayerLoading = findViewById(R.id.progressBar1);

        MediaController controller = new MediaController(this);
        urlView.setMediaController(controller);

        // Playback starts only once the source is prepared; the loading indicator stays visible
        // until then.
        urlView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.e("zzj", "onPrepared");
                showPlayerLoading.setVisibility(View.GONE);
                mp.start();
            }
        });

        urlView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.e("zzj", "onInfo what=" + what + ",extra=" + extra);
                // The indicator shows while the player buffers and hides at buffering end only if
                // playback has actually resumed; returning true marks the info as handled.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    showPlayerLoading.setVisibility(View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (mp.isPlaying()) {
                        showPlayerLoading.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });

        urlView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("zzj", "onError what=" + what + ",extra=" + extra);

                // Returning false leaves the error unhandled, so VideoView falls through to its
                // own default error handling after this log.
                return false;
            }
        });
        Intent intent = getIntent();
        // A missing extra gives a null path, which is passed to the player unchecked.
        url = intent.getStringExtra("path");
        Log.e("zzj", "sendShareVideo url=" + url);
        urlView.setVideoPath(url);
        urlView.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the current source; the old video stops and the new one plays once prepared.
        url = intent.getStringExtra("path");
        urlView.setVideoPath(url);
        urlView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means leaving the screen ends playback for good; coming back requires
        // a new launch.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending delayed runnable so it cannot run on a destroyed window.
        mRestoreImmersiveModeHandler.removeCallbacks(restoreImmersiveModeRunnable);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        restoreTranslucentBarsDelayed();
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        restoreTranslucentBarsDelayed();
    }

    public void restoreTranslucentBarsDelayed() {
        restoreTransparentBars();
        // Applies the flags now and again after 500 ms, in case the system shows the bars again
        // right after resume or a focus change.
        mRestoreImmersiveModeHandler.postDelayed(restoreImmersiveModeRunnable, 500);
    }
}
