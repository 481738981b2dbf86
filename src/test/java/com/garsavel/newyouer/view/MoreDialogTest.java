/*
 * Robolectric tests of MoreDialog opened over a plain Activity with a type string. Confirm either
 * opens the app market's detail screen naming the app for that type, or starts the app itself when
 * it is installed with a launcher activity. Cancel calls the dialog's listener, closes the dialog
 * and starts nothing.
 */
package com.garsavel.newyouer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.garsavel.newyouer.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreDialogTest {
    /**
     * JUnit makes a new test object for each test method, so each test gets a fresh activity and
     * an empty record of started intents.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private MoreDialog open(String type) {
        MoreDialog dialog = new MoreDialog(activity, type);
        dialog.show();
        // Runs what show left queued on the main looper before callers look up the dialog's views.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void opensWithItsTypeAndConfirmLooksTheAppUpInTheMarket() {
        MoreDialog dialog = open("喜马拉雅 更多内容");
        assertEquals("喜马拉雅 更多内容", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Confirm dismisses the dialog as well as starting the market.
        assertFalse(dialog.isShowing());
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garsavel.JXWAppMarket.ui.DetailActivity", market.getComponent().getClassName());
        assertEquals("喜马拉雅儿童", market.getStringExtra("name"));
        assertEquals("com.ximalayaos.pad.tingkid", market.getStringExtra("package"));
    }

    @Test
    public void confirmOpensAnInstalledAppAndCancelCallsBack() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = "air.com.bbfriend.ddsx";
        // Installs the package and gives it a MAIN/LAUNCHER activity, so a launch intent for the
        // package resolves in the shadow package manager.
        shadowOf(activity.getPackageManager()).installPackage(app);
        Intent launch = new Intent(Intent.ACTION_MAIN).setClassName(app.packageName, app.packageName + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launch.getComponent());
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launch.getComponent(),
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        open("数学启蒙").findViewById(R.id.tv_confirm).performClick();
        assertEquals(app.packageName, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        boolean[] called = {false};
        MoreDialog dialog = open("识字");
        dialog.setOnItemClickListener(() -> called[0] = true);
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(called[0]);
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
