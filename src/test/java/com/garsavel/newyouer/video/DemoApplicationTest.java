package com.garsavel.newyouer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DemoApplicationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start(tmp.newFolder("data")).useAsProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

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
        assertTrue(waitForRequest("/api/jxwuser/checktoken?token=stored"));
        // the sign-in server doesn't know the token (401): login waits for the licence, which refuses
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("stored", app.mToken);
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("/api/jxwuser/login")));
    }

    private boolean waitForRequest(String part) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (server.requests().stream().anyMatch(r -> r.contains(part))) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
