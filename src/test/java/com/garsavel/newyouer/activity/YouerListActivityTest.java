/*
 * Checks YouerListActivity, the folder list screen started with a StartArgs path. It titles itself
 * with the path's last segment, asks the platform for the folder's menu.json and shows the video
 * files in a three-column grid. A second launch is served from its cache, and a tapped entry
 * starts YouerVideoPlayerActivity. A second test turns the network off and counts the no-network
 * dialogs that this screen and SeyyActivity each show on launch.
 */
package com.garsavel.newyouer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.YouerVideoPlayerActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class YouerListActivityTest extends StandInTest {
    /**
     * Path under the platform's zone data: its last segment 童话故事 becomes the screen title, and
     * MENU is the menu file the screen asks for.
     */
    private static final String ARGS = "故事天地/童话故事";
    private static final String MENU = "专区数据/" + ARGS + "/menu.json";

    /**
     * Each call builds a fresh activity through its full setup, so the second call in the first
     * test is a new screen that has to read the cache.
     */
    private YouerListActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouerListActivity.class).putExtra("StartArgs", ARGS);
        return Robolectric.buildActivity(YouerListActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheFolderFromTheStandInCachesItAndOpensTheTappedEntry() throws Exception {
        // The number prefixes set the order, 1.小红帽 before 2.三只小猪, and the grid labels drop the
        // .mp4 extension.
        write("专区数据/" + ARGS + "/1.小红帽.mp4", "video 1");
        write("专区数据/" + ARGS + "/2.三只小猪.mp4", "video 2");
        signIn();
        YouerListActivity activity = launch();
        assertEquals("童话故事", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        waitFor(() -> requested("/api/jwfd/baseapp/url?filePath=" + MENU));

        // The stand-in hands out plain URLs; the app follows only encrypted ones, through
        // CommonUtil.decryptUrl, whose key is blank. The test goes on with the URL it would decode.
        activity.getOnlineVideoItem(fileUrl(MENU), 1, -1);
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("1.小红帽", "2.三只小猪"), texts(grid));

        // next time the list comes from the cache, without asking the platform
        int asked = server.requests().size();
        YouerListActivity again = launch();
        RecyclerView cached = again.findViewById(R.id.recycler_view);
        waitFor(() -> cached.getChildCount() == 2);
        assertEquals(Arrays.asList("1.小红帽", "2.三只小猪"), texts(cached));
        assertFalse(server.requests().subList(asked, server.requests().size()).stream().anyMatch(r -> r.contains("menu.json")));

        Thread.sleep(500); // ButtonClickUtils drops a tap within 500 ms of the last one
        cached.getChildAt(1).performClick();
        Intent player = shadowOf(again).getNextStartedActivity();
        assertEquals(YouerVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The play URL joins the official domain, the StartArgs path and the file name of the
        // tapped second cell.
        assertEquals(MainActivity.DOMAIN3_OFFICIAL + ARGS + "/2.三只小猪.mp4", player.getStringExtra("url"));
        assertEquals("2.三只小猪.mp4", player.getStringExtra("fileName"));
        // Positions are zero-based, so the second cell is 1.
        assertEquals(1, player.getIntExtra("position", -1));
        assertEquals(ARGS, player.getStringExtra("subPath"));
        // The whole list, both entries, is handed to the player as JSON.
        assertEquals(2, new JSONArray(player.getStringExtra("jsonData")).length());
    }

    @Test
    public void offlineTheListsShowTheNoNetworkDialog() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes both screens see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        launch();
        assertEquals(1, noNetworkDialogs());
        Robolectric.buildActivity(SeyyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SeyyActivity.class).putExtra("StartArgs", "英语广角/少儿英语")).setup();
        // Shown dialogs accumulate across activities, so the count goes from 1 to 2 once
        // SeyyActivity is launched as well.
        assertEquals(2, noNetworkDialogs());
    }

    /** The shown dialogs that offer the network settings (WIFI_Listener's dialog_youer_net). */
    private static long noNetworkDialogs() {
        // The test holds no reference to these dialogs, so they are found by class name and their
        // positive button; a dismissed one is not counted.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.positive) != null && d.getClass().getName().contains("WIFI_Listener")).count();
    }
}
