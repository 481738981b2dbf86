/*
 * Covers DemoApplication's start-up and device-registration logic against the platform server that
 * StandInTest provides. The tests check the token it starts with, the token check made for a
 * stored token, a registration retry set off by a connectivity broadcast, and the periodic report
 * that wipes the preferences of a device the server no longer knows. The retry counter regNum is
 * static, so the tests that depend on it set it before acting.
 */
package com.garsavel.newyouer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.garsavel.newyouer.activity.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DemoApplicationTest extends StandInTest {

    @Test
    public void startUpWithTheDefaultTokenWaitsForTheLicenceBeforeSigningIn() throws Exception {
        DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
        // With no stored token the field keeps its default.
        assertEquals("123", app.mToken);
        // One virtual second lets posted start-up work run; the empty request log shows nothing
        // was sent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aStoredTokenIsCheckedWithTheSignInServer() throws Exception {
        DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
        // commit writes at once, so the value is there before onCreate reads it.
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putString("tk", "stored").commit();

        // Called again by hand because Robolectric created the application before this preference
        // existed.
        app.onCreate();

        assertEquals("stored", app.mToken);
        waitFor(() -> requested("/api/jxwuser/checktoken?token=stored"));
        // the sign-in server doesn't know the token (401): login waits for the licence, which refuses
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("stored", app.mToken);
        assertFalse(requested("/api/jxwuser/login"));
    }

    @Test
    public void anUnregisteredDeviceRegistersWhenTheNetworkComesUpAndShowsTheRefusalAfterItsRetries() throws Exception {
        DemoApplication.regNum = 4; // three tries have failed: one more retry, then the refusal
        // The same broadcast the system sends on a network change reaches the application's
        // receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The one remaining try raised the counter from 4 to 5.
        assertEquals(5, DemoApplication.regNum);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("注册失败："));
        waitFor(() -> requested("/api/jxwuser/status?apkIsbn=&series="));
    }

    @Test
    public void theReportOfADeviceTheServerNoLongerKnowsClearsThePreferencesAndRegistersAgain() throws Exception {
        DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putString("series", "SN1").putString("tk", "stored").commit();
        DemoApplication.regNum = 5; // the last try: the refusal comes at once

        app.reportTask.run(); // what the timer the start set runs after 20 s, then every 10 minutes

        waitFor(() -> requested("/api/jxwregister/checkseries?isbn=null&series=SN1&ts="));
        // An empty map means every preference, series and tk included, was removed.
        waitFor(() -> app.getSharedPreferences("preference", Context.MODE_PRIVATE).getAll().isEmpty());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("注册失败："));
    }
}
