/*
 * Checks the home screen without any server. On open it shows the licence refusal dialog over five
 * tabs, with only the first scroll page visible. Checking a tab swaps the visible page, and an
 * item there starts the list screen with the item's tag as StartArgs and the tab title as
 * mainUnit. An item tagged with another app's package starts that app, and a StartArgs extra shows
 * its tab's page alone with the tab bar hidden. Each test builds a fresh MainActivity through
 * open, so no screen state passes between them.
 */
package com.garsavel.newyouer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.garsavel.newyouer.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static MainActivity open(Intent intent) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs whatever setup posted to the main looper, so the dialog and the tab pages are
        // settled before any assertion reads them.
        ShadowLooper.idleMainLooper();
        return home;
    }

    @Test
    public void homeOpensWithItsTabsBehindTheLicenceDialog() {
        MainActivity home = open(new Intent());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("系统未注册授权，请注册正版软件", shadowOf(dialog).getMessage().toString());
        // The tab titles in bar order; texts flattens every TextView under the RadioGroup, so any
        // extra view with text there would break this equality.
        assertEquals(Arrays.asList("学前课堂", "故事启蒙", "艺术天地", "生活百科", "科普精华"),
                StandInTest.texts(home.findViewById(R.id.rg_tab_bar)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.Scroll0).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.Scroll1).getVisibility());
    }

    @Test
    public void aTabsItemOpensItsListWithTheTab() {
        MainActivity home = open(new Intent());
        ((RadioGroup) home.findViewById(R.id.rg_tab_bar)).check(R.id.rb_channe1);
        // Checking rb_channe1, the second button, hides Scroll0 and shows Scroll1, so pages follow
        // the tab index.
        assertEquals(View.GONE, home.findViewById(R.id.Scroll0).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.Scroll1).getVisibility());

        // Item tags are folder paths, and the same string comes back unchanged as StartArgs below.
        home.findViewById(R.id.Scroll1).findViewWithTag("故事天地/童话故事").performClick();

        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(YouerListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("故事天地/童话故事", list.getStringExtra("StartArgs"));
        // mainUnit carries the title of the tab the item sits under, 故事启蒙 for the second tab.
        assertEquals("故事启蒙", list.getStringExtra("mainUnit"));
    }

    @Test
    public void anItemOfAnotherAppStartsThatAppWithItsArgs() {
        MainActivity home = open(new Intent());

        // Robolectric starts activities of packages that are not installed unless checkActivities
        // is turned on, so here the tap launches the app instead of asking to download it.
        home.getWindow().getDecorView().findViewWithTag(
                "com.garsavel.letterstudynew,com.garsavel.letterstudynew.MainActivity,字母,letterstudynew,字母学习").performClick();

        Intent app = shadowOf(home).getNextStartedActivity();
        assertEquals("com.garsavel.letterstudynew", app.getComponent().getPackageName());
        assertEquals("com.garsavel.letterstudynew.MainActivity", app.getComponent().getClassName());
        // The third tag field, 字母, becomes the other app's StartArgs.
        assertEquals("字母", app.getStringExtra("StartArgs"));
    }

    @Test
    public void startArgsOpenThatTabAlone() {
        // 艺术天地 is the third tab title, so its page Scroll2 is expected to show while the first
        // page and the tab bar are hidden.
        MainActivity home = open(new Intent().putExtra("StartArgs", "艺术天地"));

        assertEquals(View.VISIBLE, home.findViewById(R.id.Scroll2).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.Scroll0).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rg_tab_bar).getVisibility());
    }
}
