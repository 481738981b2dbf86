/*
 * Tests the English screens: the SeyyActivity topic grid built from a menu served by
 * PlatformServer, the three YrgjActivity buttons, and the YrqmActivity back button. The grid test
 * writes topic folders and one loose file under the zone data path, signs in, and waits for the
 * menu and icon requests. It then clicks a topic three times under different package signatures to
 * show when the sign-in token is passed on.
 */
package com.garsavel.newyouer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EnglishMenusTest extends StandInTest {
    /**
     * Used both as StartArgs and as the path under "专区数据/" where the files are written.
     */
    private static final String ARGS = "英语广角/少儿英语";

    @Test
    public void seyyListsTheFoldersInFourColumnsAndOpensTheTappedTopic() throws Exception {
        write("专区数据/" + ARGS + "/自然拼读/1.mp4", "video");
        write("专区数据/" + ARGS + "/英文儿歌/1.mp4", "video");
        // A file directly in the folder, so the grid shows only the two topic folders.
        write("专区数据/" + ARGS + "/说明.mp4", "a file, not a topic");
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeyyActivity.class).putExtra("StartArgs", ARGS);
        SeyyActivity activity = Robolectric.buildActivity(SeyyActivity.class, intent).setup().get();
        assertEquals("少儿英语", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        String menu = "专区数据/" + ARGS + "/menu.json";
        // The menu address is requested by filePath before any content loads.
        waitFor(() -> requested("/api/jwfd/baseapp/url?filePath=" + menu));

        // past CommonUtil.decryptUrl (blank key): the URL it would decode
        activity.getOnlineVideoItem(fileUrl(menu), 1, -1);
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        waitFor(() -> activity.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        // The grid is laid out in four columns.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // the grid shows the folders once their icons' (encrypted) URLs come back, each asked for by name
        waitFor(() -> requested("filePath=专区数据/" + ARGS + "/自然拼读.png") && requested("filePath=专区数据/" + ARGS + "/英文儿歌.png"));
        // Rebinds the grid once the icon addresses have been requested.
        grid.getAdapter().notifyDataSetChanged();
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals(Arrays.asList("自然拼读", "英文儿歌"), texts(grid));

        Thread.sleep(500); // ButtonClickUtils drops a tap within 500 ms of the last one
        grid.getChildAt(0).performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garsavel.mskt.video.VideoTopicActivity", topic.getComponent().getClassName());
        // The url extra is DOMAIN3_OFFICIAL, then ARGS, then the topic and "/menu.json"; position
        // is the tapped index.
        assertEquals(MainActivity.DOMAIN3_OFFICIAL + ARGS + "/自然拼读/menu.json", topic.getStringExtra("url"));
        assertEquals(0, topic.getIntExtra("position", -1));
        assertTrue(topic.getBooleanExtra("isYYGJ", false));
        // the other app is installed, but under another certificate: it opens without the sign-in token
        assertNull(topic.getStringExtra("token"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.garsavel.mskt.video";
        other.signatures = new Signature[]{new Signature("cafe")};
        shadowOf(activity.getPackageManager()).installPackage(other);
        PackageInfo own = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // The installed package and this app now carry different signatures, "cafe" and "beef".
        own.signatures = new Signature[]{new Signature("beef")};
        Thread.sleep(500);
        grid.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra("token"));
        // signed with this app's certificate: it gets the token
        own.signatures = other.signatures;
        Thread.sleep(500);
        grid.getChildAt(0).performClick();
        assertEquals(DemoApplication.getInstance().mToken, shadowOf(activity).getNextStartedActivity().getStringExtra("token"));
    }

    @Test
    public void yrgjButtonsOpenTheEnglishLists() {
        YrgjActivity activity = Robolectric.buildActivity(YrgjActivity.class).setup().get();
        int[] buttons = {R.id.yrqm, R.id.seyy, R.id.gjyy};
        String[] paths = {"英语广角/幼儿启蒙", "英语广角/少儿英语", "英语广角/高阶英语"};
        for (int i = 0; i < buttons.length; i++) {
            // Each button in order starts SeyyActivity with its path as both StartArgs and
            // mainUnit.
            activity.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(SeyyActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(paths[i], next.getStringExtra("StartArgs"));
            assertEquals(paths[i], next.getStringExtra("mainUnit"));
        }
    }

    @Test
    public void yrqmBackButtonReturnsToThisAppsEnglishMenu() {
        YrqmActivity activity = Robolectric.buildActivity(YrqmActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // only this app's screens resolve

        activity.findViewById(R.id.fh1).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // The back button starts YrgjActivity, this app's English menu.
        assertEquals(YrgjActivity.class.getName(), next.getComponent().getClassName());
    }
}
