package com.garsavel.newyouer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garsavel.newyouer.activity.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DemoApplicationTest extends StandInTest {

    @Test
    public void startUpWithTheDefaultTokenWaitsForTheLicenceBeforeSigningIn() throws Exception {
        DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
        assertEquals("123", app.mToken);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aStoredTokenIsCheckedWithTheSignInServer() throws Exception {
        DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putString("tk", "stored").commit();

        app.onCreate();

        assertEquals("stored", app.mToken);
        waitFor(() -> requested("/api/jxwuser/checktoken?token=stored"));
        // the sign-in server doesn't know the token (401): login waits for the licence, which refuses
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("stored", app.mToken);
        assertFalse(requested("/api/jxwuser/login"));
    }
}
