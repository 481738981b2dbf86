/*
 * Robolectric tests for the registration screen of platsign MainActivity, run against a
 * PlatformServer that each test starts on a fresh temporary folder and installs as the HTTP proxy,
 * so the server records every request the activity makes. Setup builds the activity and finds the
 * serial field and the submit button, and teardown stops the server. Tests either click the button
 * or call MainActivity methods directly, reaching private ones by reflection through call. They
 * then poll the main looper with await until a dialog or an application flag appears, and check
 * the recorded traffic through registration.
 */
package com.garsavel.engine.platsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.R;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.security.Provider;
import java.security.Security;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.LegacyHttpClientShadow;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyHttpClientShadow.class)
public class RegisterActivityTest {
    /**
     * A new folder per test, removed afterwards, so one test's server data and requests never
     * reach another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PlatformServer server;
    private MainActivity activity;
    private EditText series;
    private Button go;

    @Before
    public void setUp() throws Exception {
        // The proxy is in place before the activity is built, so requests sent from the activity's
        // start-up are recorded too.
        server = PlatformServer.start(tmp.newFolder("data")).useAsProxy();
        activity = Robolectric.setupActivity(MainActivity.class);
        series = activity.findViewById(R.id.register_series);
        go = activity.findViewById(R.id.register_go);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typedSeriesWithoutWlan0EndsInMachineIdFailureAndSendsNothing() throws Exception {
        series.setText("JX2024ABCD");
        go.performClick();
        // The button is disabled while the attempt runs and enabled again once the failure dialog
        // is up, which is checked below.
        assertFalse(go.isEnabled());
        // The expected message is the failure text with the machine-id text appended directly,
        // with no separator.
        assertEquals(activity.getString(R.string.register_fail) + activity.getString(R.string.read_machineid_fail),
                message(awaitDialog()));
        assertTrue(go.isEnabled());
        // Neither the registration host nor the address lookup was contacted, so the failure
        // happens before any network step.
        assertTrue(registration().isEmpty());
    }

    @Test
    public void requestWithAnAddressIsRefusedByTheLicenceServer() throws Exception {
        String answer;
        // The device's provider takes the class's short RSA key; the JVM's Conscrypt refuses keys under 512 bits.
        Provider bc = new BouncyCastleProvider();
        // Any earlier registration under this name is removed first, because insertProviderAt
        // refuses a provider name that is already installed.
        Security.removeProvider(bc.getName());
        // Position 1 makes BouncyCastle the first provider asked, ahead of the JVM's own
        // providers.
        Security.insertProviderAt(bc, 1);
        try {
            // Arguments are version 1, the platform constant, a MAC-style address and the serial;
            // the raw server answer comes back as a String.
            answer = (String) call("register", new Class<?>[]{int.class, String.class, String.class, String.class},
                    1, MainActivity.PLATFORM, "02:00:00:aa:bb:cc", "JX2024ABCD");
        } finally {
            // Done in finally so later tests get the default provider list even if register
            // throws.
            Security.removeProvider(bc.getName());
        }
        List<String> requests = registration();
        // The request text is the assertion message, so a failure prints the URL that was actually
        // sent; the address lookup must come first and the signed registration second.
        assertTrue(requests.get(0), requests.get(0).startsWith("GET http://pv.sohu.com/cityjson"));
        assertTrue(requests.get(1), requests.get(1).matches(
                "GET http://reg3.platform.example/platform/platformsign.php\\?version=1&key=[^&]+&sign=[^&]+&vct=1.0"));
        // Element 0 of the parsed answer is the result code, which getErrorString turns into the
        // text shown to the user.
        String[] result = MainActivity.parseResult(answer);
        assertEquals("901", result[0]);
        assertEquals(activity.getString(R.string.register_error_invalid), call("getErrorString", new Class<?>[]{String.class}, result[0]));
    }

    @Test
    public void resultCodesMapToTheirTexts() throws Exception {
        // A null answer and the short answer "20" both give null rather than an array.
        assertNull(MainActivity.parseResult(null));
        assertNull(MainActivity.parseResult("20"));
        assertEquals("100", MainActivity.parseResult("2001-x")[0]);
        // Only the first dash splits the answer: everything after it stays in element 1, dashes
        // included.
        assertEquals("x-y-z", MainActivity.parseResult("201-x-y-z")[1]);
        Class<?>[] s = {String.class};
        assertEquals(activity.getString(R.string.register_error_series_used), call("getErrorString", s, "104"));
        assertEquals(activity.getString(R.string.register_error_invalid_platform), call("getErrorString", s, "107"));
    }

    @Test
    public void emptyFieldWithoutDeviceSerialShowsInvalidSeriesAndSendsNothing() throws Exception {
        // The field is left empty, and the Robolectric device has no serial to fall back on.
        go.performClick();
        assertEquals(activity.getString(R.string.invalid_series), message(awaitDialog()));
        assertTrue(go.isEnabled());
        // Gives any background request time to arrive before checking that none was sent.
        Thread.sleep(200);
        assertTrue(registration().isEmpty());
    }

    @Test
    public void registrationCheckRefusedClearsTheRegistrationAndShowsTheDialog() throws Exception {
        // The server refuses checkseries, and the activity reacts by clearing all of its saved
        // preferences.
        activity.regist_new("JX2024ABCD");
        assertEquals(activity.getString(R.string.invalid_series), message(awaitDialog()));
        assertTrue(prefs().getAll().isEmpty());
        String all = String.join("\n", registration());
        // Both calls carry an empty appIsbn, followed by the serial.
        assertTrue(all, all.contains("reg3.platform.example/api/jxwregister/register?appIsbn=&series=JX2024ABCD"));
        assertTrue(all, all.contains("reg3.platform.example/api/jxwregister/checkseries?appIsbn=&series=JX2024ABCD"));
        // After the refusal the application flags are set true again; they are set from background
        // work, hence the wait.
        await(() -> DemoApplication.getInstance().canRegist && DemoApplication.getInstance().canReport);
    }

    @Test
    public void registrationCheckNetworkFailureKeepsTheRegistrationAndAllowsReporting() throws Exception {
        // commit writes synchronously, so checkRegister is sure to read the saved serial and
        // token.
        prefs().edit().putString("series", "JX2024ABCD").putString("rToken", "t1").commit();
        // Starts false so the await below can show that checkRegister set it.
        DemoApplication.getInstance().canReport = false;
        server.stop();
        // The proxy settings still point at the closed port, so each request fails to connect
        // instead of reaching a real host.
        server.useAsProxy(); // proxy settings point at the closed port
        activity.checkRegister();
        await(() -> DemoApplication.getInstance().canReport);
        assertEquals("JX2024ABCD", prefs().getString("series", null));
        // No dialog: a network failure is not handled like a refusal, and the saved serial is
        // kept.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Requests to the registration server and the address lookup it starts with. */
    private List<String> registration() {
        List<String> r = server.requests();
        // Keeps only entries whose text names the registration host or the address lookup host;
        // anything else the server saw is dropped.
        r.removeIf(u -> !u.contains("reg3.platform.example") && !u.contains("pv.sohu.com"));
        return r;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(MainActivity.PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * getDeclaredMethod needs the exact parameter types, int.class rather than Integer.class, and
     * setAccessible lets private methods be called.
     */
    private Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = MainActivity.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(activity, args);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of idling the looper and sleeping 50 ms, about 15 s in all.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle and check, so a condition met during the final sleep still passes; a
        // timeout fails the test with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        // Waits for any dialog at all; the latest one is then assumed to be the one under test.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static String message(AlertDialog d) {
        // String.valueOf turns a null message into "null" instead of throwing.
        return String.valueOf(shadowOf(d).getMessage());
    }
}
