package com.garsavel.newyouer.activity;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/** Base of the list screens' tests: the servers' stand-in on a data folder the test writes. */
public abstract class StandInTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File data;
    protected PlatformServer server;

    @Before
    public void startStandIn() throws Exception {
        data = tmp.newFolder("data");
        server = PlatformServer.start(data).useAsProxy();
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    protected void write(String path, String text) throws Exception {
        File f = new File(data, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The JSON answer of the stand-in to a GET. */
    protected static JSONObject get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Signs in as the licensed app's login does (the licence stand-in refuses it) and stores the token where the app keeps it. */
    protected void signIn() throws Exception {
        String token = get("http://api.platform.example/api/jxwuser/login").getJSONObject("data").getString("token");
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putString("tk", token).commit();
    }

    /** The URL the stand-in hands out for a file of its data folder (what the app decodes from the platform's answer). */
    protected static String fileUrl(String path) throws Exception {
        return get("http://api.platform.example/api/jwfd/baseapp/url?filePath=" + java.net.URLEncoder.encode(path, "UTF-8"))
                .getJSONObject("data").getString("url");
    }

    /** Whether the stand-in got a request whose decoded URL contains part. */
    protected boolean requested(String part) {
        for (String r : server.requests()) {
            if (URLDecoder.decode(r, StandardCharsets.UTF_8).contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The texts shown under view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
