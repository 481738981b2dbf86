/*
 * Runs one of the app's activities under Robolectric at a 1024×600 landscape size and taps views
 * found by their text. When a tap starts another activity of this app, it builds and shows that
 * one instead. It then prints the visible texts of the final window and of any showing dialog, and
 * draws the window to target/start.png. The server started from stubs/sample-data and the content
 * providers are set up before the activity is built, and the finally block stops the server.
 */
package com.garsavel.newyouer.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.garsavel.newyouer.service.MusicService;

import java.io.File;
import java.io.FileOutputStream;

import standin.LastRecordProvider;
import standin.LegacyHttpClientShadow;
import standin.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): runs an activity in Robolectric as the tablet would, with the servers'
 * stand-in on loopback serving stubs/sample-data, prints what the window and any dialog show and
 * saves target/start.png. Properties: activity (class name; default the launcher), args (the
 * StartArgs extra), click (the texts of views to tap, in order, separated by commas; a screen of
 * this app that a tap opens is shown then).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi", shadows = LegacyHttpClientShadow.class)
public class StartApp {

    /**
     * This is a test only so that the Robolectric runner can host it; system properties choose
     * what it does.
     */
    @Test
    public void start() throws Exception {
        PlatformServer server = PlatformServer.start(new File("stubs/sample-data")).useAsProxy();
        // The provider is registered under each listed authority so that every lookup by authority
        // resolves.
        for (String authority : LastRecordProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(LastRecordProvider.class, authority);
        }
        // Android runs the music service that the music screen starts and binds; Robolectric runs none itself
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(BuildConfig.APPLICATION_ID, MusicService.class.getName()),
                Robolectric.buildService(MusicService.class).create().get().onBind(new Intent()));
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(BuildConfig.APPLICATION_ID,
                    System.getProperty("activity", "com.garsavel.newyouer.activity.MainActivity")));
            if (System.getProperty("args") != null) {
                intent.putExtra("StartArgs", System.getProperty("args"));
            }
            // An unknown class name fails in forName, and a class that isn't an Activity fails in
            // asSubclass.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Three seconds give the activity's first requests time to be answered before anything
            // is tapped.
            run(3);
            // Splitting an empty string yields one empty string, and the isEmpty check skips it.
            // "A,,B" taps A, then B.
            for (String click : System.getProperty("click", "").split(",")) {
                if (click.isEmpty()) {
                    continue;
                }
                // The search runs in the current activity's window, which changes after a tap
                // opens one of this app's screens.
                View view = find(activity.getWindow().getDecorView(), click);
                if (view == null) {
                    System.out.println("nothing shows \"" + click + "\"");
                    // The remaining taps are abandoned once a text isn't found.
                    break;
                }
                view.performClick();
                run(1);
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    System.out.println("started: " + next);
                }
                // Only intents naming this app's package are built; the rest, and intents with no
                // component, are just printed.
                if (next != null && next.getComponent() != null
                        && BuildConfig.APPLICATION_ID.equals(next.getComponent().getPackageName())) {
                    activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                    run(3);
                }
            }
            System.out.println("== " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
            // This is the latest dialog the app created, printed only while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
            View root = activity.getWindow().getDecorView();
            // createBitmap rejects a zero width or height, so a window that was never laid out
            // still gets a 1×1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/start.png");
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper for about the given seconds, so that the stand-in's answers arrive. */
    private static void run(int seconds) throws InterruptedException {
        // seconds × 10 rounds of running the main looper's queued tasks, each followed by a 100 ms
        // sleep so that background threads can post their answers. For example, 3 gives 30 rounds.
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    /**
     * A depth-first search that returns the first visible TextView, in child order, whose
     * characters equal the text. A view that isn't VISIBLE hides its whole subtree from the
     * search.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Prints the non-empty texts in depth-first order, each indented by two spaces, skipping every
     * subtree under a view that isn't VISIBLE.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
