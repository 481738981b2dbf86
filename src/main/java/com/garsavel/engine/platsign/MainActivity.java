/*
 * Registers the device with a remote platform and checks existing registrations. Pressing the
 * register button gathers identifiers on the UI thread: the entered or default series, a storage
 * or flash serial, the CPU serial and the wlan0 MAC. A worker thread then builds an encrypted
 * request in register, sends it and posts the reply back to the UI thread, where parseResult
 * splits it and saveCertification stores the certificate in the "preference" file. checkRegister
 * signs a query with server time and a nonce and hands the reply to CheckCallback, while
 * regist_new runs RegisterTask on its own thread. The fields mSeries, mcpuid and mMac carry
 * identifiers from the click handler through register to saveCertification.
 */
package com.garsavel.engine.platsign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jht.engine.platsign.LoginService;
import com.garsavel.newyouer.video.Constant;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.newyouer.video.util.SignUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private static final String TAG = "zzj_PlatformSign";
    public static final String PLATFORM = "A89S";
    public static final String APKV = "";
    public static final String CERTIFICATION = "cert";
    public static final String APKISBN = "apkIsbn";
    public static final String PREFERENCE = "preference";
    public static final String SERIS = "seris";
    public static final String CUSTOMISBN = "customIsbn";
    public static final String REGISTFLAG = "";
    public static final String FLAG = "";
    public static final String CHECKURL = "http://reg3.platform.example/api/jxwregister/checkseries?";
    public static final String RegistURL = "http://reg3.platform.example/api/jxwregister/register?";

    public static final int ERROR_OK = 200;
    public static final int ERROR_ALREADY_REGISTERD = 201;
    public static final int ERROR_SERVER_ERROR = 100;

    private static final int ERROR_INVALID_PLATFORM = 101;
    private static final int ERROR_INVALID_SERIES = 102;
    private static final int ERROR_INVALID_DEVICE = 103;
    private static final int ERROR_SERIES_ALREADY_USED = 104;
    private static final int ERROR_DEVICE_ALREADY_USED = 105;

    /**
     * Indexed by server error code minus 100, wrapped by the array length, so code 100 maps to the
     * server-error string and codes 101 to 105 map to the next five entries in order; see
     * getErrorString.
     */
    public static final int[] ERROR_STRING = { R.string.register_error_server_error,
            R.string.register_error_invalid_platform, R.string.register_error_invalid_series,
            R.string.register_error_invalid_device, R.string.register_error_series_used,
            R.string.register_error_device_used, };

    private boolean mUseJHTServer = false;

    /**
     * Written by the click handler and by register and read later by saveCertification, so the
     * identifier fields only hold meaningful values after a register call on this activity
     * instance.
     */
    Button mRegister;
    String mcpuid;
    String mMac;
    String mSeries;
    String seriesSN;
    private EditText mInputSeries;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_register);
        mInputSeries = (EditText) findViewById(R.id.register_series);
        mRegister = (Button) findViewById(R.id.register_go);

        if ("wyydptxt".equals("")) {
            DemoApplication.getInstance().registDevice();
            finish();
        } else {
            // Disables the button first so a second tap cannot start a parallel registration; each
            // exit path below re-enables it.
            mRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRegister.setEnabled(false);
                    seriesSN = mInputSeries.getText().toString();
                    Logger.getLogger().e("zzj--------------series1:" + seriesSN);
                    // Prefers the first line of the MMC host serial file; getUserInfo returns an
                    // empty string when that file cannot be read, which triggers the flash-ID
                    // fallback.
                    mSeries = getUserInfo();
                    if ("".equals(mSeries)) {
                        mSeries = getRKSerial();
                    }
                    mcpuid = getCPUSerial();
                    Log.e(TAG, "serial=:" + mSeries + ",cpuid=" + mcpuid);
                    // A CPU serial containing fifteen consecutive zeros is treated as absent, so
                    // register will neither send it as cpuid nor use it as the serial.
                    if (mcpuid != null && mcpuid.contains("000000000000000")) {
                        mcpuid = null;
                    }
                    // An empty input falls back to DemoApplication's device serial; if that is
                    // empty too, registration stops before any network work.
                    if (seriesSN == null || seriesSN.isEmpty()) {//get default
                        String seri = DemoApplication.getDeviceSerial(MainActivity.this);
                        Logger.getLogger().e("zzj_PlatformSign-------------" + seri);
                        if (TextUtils.isEmpty(seri)) {
                            showDialog(getString(R.string.invalid_series));
                            mRegister.setEnabled(true);
                            return;
                        }
                        seriesSN = seri;
                    }

                    // Interface and network work run on a worker thread; results come back through
                    // mInputSeries.post because dialogs and the button must be touched on the UI
                    // thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            String mac = null;
                            // Tries up to five times to read the wlan0 MAC and stops at the first
                            // non-null value; an enumeration exception just counts as a failed
                            // attempt.
                            for (int i = 0; i < 5; i++) {
                                try {
                                    mac = macAddress();
                                } catch (SocketException e) {
                                    e.printStackTrace();
                                }
                                if (mac != null) {
                                    break;
                                }
                            }

                            if (mac == null) {
                                mInputSeries.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        showDialog(getString(R.string.register_fail)
                                                + getString(R.string.read_machineid_fail));
                                        mRegister.setEnabled(true);
                                    }
                                });
                                return;
                            }

                            // Blocks this worker thread for the IP lookup and the registration
                            // request; null means invalid input or a failed request.
                            final String cert = register(1, PLATFORM, mac, seriesSN);

                            mInputSeries.post(new Runnable() {

                                @Override
                                public void run() {
                                    mRegister.setEnabled(true);
                                    // For example, a reply "200-abc" yields code "200" and payload
                                    // "abc"; a null reply or one shorter than four characters
                                    // gives null and the network-error dialog.
                                    String[] result = parseResult(cert);

                                    if (result != null) {
                                        try {
                                            int errcode = Integer.parseInt(result[0], 10);
                                            // Both 200 (new registration) and 201 (already
                                            // registered) count as success and store the returned
                                            // certificate.
                                            if (errcode >= ERROR_OK && errcode <= ERROR_ALREADY_REGISTERD) {
                                                if (saveCertification(result[1])) {
                                                    // The broadcast goes out only after the preferences
                                                    // commit succeeds, and the success dialog then
                                                    // finishes the activity when it is dismissed.
                                                    sendBroadcast(new Intent("com.zzj.regist_success"));
                                                    showDialog();
                                                } else {
                                                    showDialog(getString(R.string.register_fail)
                                                            + getString(R.string.save_cert_fail));
                                                }
                                            } else {
                                                // Shows the raw code followed by its mapped message,
                                                // so "102" is followed by the invalid-series text.
                                                showDialog(getString(R.string.register_fail) + result[0] + "("
                                                        + getErrorString(result[0]) + ")");
                                            }
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        showDialog(getString(R.string.register_fail)
                                                + getString(R.string.network_error));
                                    }
                                }
                            });
                        }
                    }).start();
                }
            });
        }

    }

    /**
     * Code 901 has its own message; other codes are shifted by 100 and wrapped by the table
     * length, so 102 gives index 2 (invalid series) and 106 wraps to index 0 (server error).
     */
    private String getErrorString(String err) {
        int errcode = Integer.parseInt(err);
        if (errcode == 901) {
            return getString(R.string.register_error_invalid);
        } else {
            errcode -= 100;
            errcode = errcode % ERROR_STRING.length;
            return getString(ERROR_STRING[errcode]);
        }
    }

    /**
     * Expects the reply to begin with a three-character code and a dash. If the fourth character
     * is "-", the first three become the code; otherwise the code is forced to 100 so the caller
     * reports a server error. The payload is always everything after the fourth character, so
     * "2010xyz" gives {"100", "xyz"}.
     */
    public static String[] parseResult(String result) {
        if (result == null) {
            return null;
        }
        if (result != null && result.length() >= 4) {
            String errorCode = result.substring(0, 4);
            if (errorCode.endsWith("-"))
                errorCode = errorCode.substring(0, 3);
            else
                errorCode = Integer.toString(ERROR_SERVER_ERROR);

            return new String[]{errorCode, result.substring(4)};
        }
        return null;
    }

    /**
     * Plain informational dialog with no buttons, shown from the click flow and from
     * CheckCallback's posted Runnables, both on the UI thread.
     */
    void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle("提示");
        builder.create().show();
    }

    /**
     * Success dialog: closing it in any way fires onDismiss, which finishes the activity.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.register_success));
        builder.setTitle("提示");
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Produces a fresh 16-byte random session key for each register call; each byte is drawn from
     * 0 to 255 and cast to a signed byte.
     */
    private byte[] genrateKey() {
        Random sr = new SecureRandom();
        byte[] input = new byte[16];
        for (int i = 0; i < input.length; i++) {
            input[i] = (byte) sr.nextInt(256);
        }
        return input;
    }

    /**
     * XORs source in place with the key repeated cyclically, so with a 16-byte key source byte 17
     * uses key byte 1; applying it twice with the same key restores the original bytes.
     */
    private void encodeXor(byte[] source, byte[] key) {
        int len = key.length;
        for (int i = 0; i < source.length; i++) {
            source[i] ^= key[i % len];
        }
    }

    /**
     * Encrypts the session key with an embedded X.509-encoded RSA public key using PKCS#1 padding;
     * any listed crypto exception is printed and null is returned.
     */
    private byte[] encodeRSA(byte[] input) {
        try {
            String key = "MDwwDQYJKoZIhvcNAQEBBQADKwAwKAIhAMRl646CuwCkA+kU3dvp5slwT7thqDGlKi6ar83bcMRzAgMBAAE=";
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            KeySpec keyspec = new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT));
            KeyFactory keyfactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyfactory.generatePublic(keyspec);
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            return cipher.doFinal(input);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the Wi-Fi MAC reported by WifiManager. If Wi-Fi is off, it registers the receiver
     * before enabling Wi-Fi so the broadcast cannot be missed, then blocks the calling thread
     * until a Wi-Fi CONNECTED broadcast arrives or 120 seconds pass.
     */
    private String getMac() {
        WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
        if (wifiMgr.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            ConnectivityActionReceiver receiver = new ConnectivityActionReceiver(ConnectivityManager.TYPE_WIFI);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(receiver, filter);
            wifiMgr.setWifiEnabled(true);
            try {
                receiver.waitForConnection();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Unregistered whether the wait succeeded, timed out or was interrupted.
            unregisterReceiver(receiver);
        }

        WifiInfo info = ((wifiMgr == null) ? null : wifiMgr.getConnectionInfo());

        return (info != null) ? info.getMacAddress() : null;
    }


    /**
     * Walks every network interface, formats each non-empty hardware address as lowercase
     * colon-separated hex and keeps only the one named wlan0; returns null when no wlan0 interface
     * exists.
     */
    public String macAddress() throws SocketException {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        String macSerial = null;
        while (interfaces.hasMoreElements()) {
            NetworkInterface nif = interfaces.nextElement();
            byte[] macBytes = nif.getHardwareAddress();
            if (macBytes == null || macBytes.length == 0) {
                continue;
            }

            StringBuilder res = new StringBuilder();
            for (byte b : macBytes) {
                // %02x prints a byte as its unsigned value, so -1 becomes "ff"; the trailing colon
                // is removed afterwards, giving six bytes as "aa:bb:cc:dd:ee:ff".
                res.append(String.format("%02x:", b));
            }
            if (res.length() > 0) {
                res.deleteCharAt(res.length() - 1);
            }
            String mac = res.toString();
            Log.e("mac", "interfaceName=" + nif.getName() + ", mac=" + mac);
            if (nif.getName().equals("wlan0")) {
                macSerial = mac;
                Log.e("mac", " interfaceName =" + nif.getName() + ", mac=" + macSerial);
            }
        }
        return macSerial;
    }

    /**
     * Performs a blocking GET and returns the body with line breaks dropped, since lines are
     * concatenated without separators. An unknown host is rethrown so the caller can tell it
     * apart, and any other failure yields null.
     */
    private static String getRemoteRequest(String apiURL) throws UnknownHostException {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(apiURL);
        HttpEntity httpEntity = null;
        try {
            HttpResponse response = httpClient.execute(httpGet);
            httpEntity = response.getEntity();
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
            StringBuffer sb = new StringBuffer();
            String str = "";
            while (null != (str = reader.readLine())) {
                sb.append(str);
            }
            reader.close();
            return sb.toString();
        } catch (UnknownHostException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lets getMac wait for a connectivity broadcast of one network type; the latch starts at one,
     * so the first matching CONNECTED event releases the waiter and later ones have no effect.
     */
    private class ConnectivityActionReceiver extends BroadcastReceiver {

        private final CountDownLatch mReceiveLatch = new CountDownLatch(1);

        private final int mNetworkType;

        ConnectivityActionReceiver(int type) {
            mNetworkType = type;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            NetworkInfo info = (NetworkInfo) extras.getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO);
            if ((info.getType() == mNetworkType)
                    && (info.getState() == NetworkInfo.State.CONNECTED)) {
                mReceiveLatch.countDown();
            }
        }

        /**
         * Returns true if the connection came up and false after the 120-second timeout.
         */
        public boolean waitForConnection() throws InterruptedException {
            return mReceiveLatch.await(120, TimeUnit.SECONDS);
        }
    }

    /**
     * Builds the registration payload and returns the server's raw reply, or null on invalid
     * arguments or failure. Its side effects matter to saveCertification: mMac is set to the given
     * MAC, and mSeries becomes the CPU serial when no storage serial was found.
     */
    private String register(int version, String platform, String mac, String seriesSN) {
        Log.e(TAG, "platform=" + platform + ",mac=" + mac + ",series=" + seriesSN + ",serial=" + mSeries);
        if (version < 0 || platform == null || platform.isEmpty() || mac == null || mac.isEmpty()) {
            return null;
        }
        // The public IP is looked up first from an external JSON endpoint; on a network failure
        // oIP stays empty and registration continues without it.
        String oIP = "";
        try {
            URL url = new URL("http://pv.sohu.com/cityjson?ie=utf-8");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(input, "utf-8"));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                input.close();

                // The reply wraps a JSON object in other text, so the span from the first "{" to
                // the first "}" is cut out before the "cip" field is read.
                String json = sb.substring(sb.indexOf("{"), sb.indexOf("}") + 1);
                if (json != null) {
                    try {
                        oIP = new JSONObject(json).optString("cip");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONObject obj = new JSONObject();
        try {
            mMac = mac;
            String macStr = Base64.encodeToString(mac.getBytes("utf8"), Base64.NO_WRAP);
            obj.put("version", version);
            obj.put("platform", platform);
            obj.put("apkIsbn", "");
            obj.put("extraIsbn", "");
            obj.put("IP", oIP);
            obj.put("series", seriesSN);
            obj.put("type", "wifi");
            obj.put("content", macStr);
            // The serial field prefers the storage or flash serial and falls back to the CPU
            // serial; cpuid is added whenever a CPU serial exists, so the same value can appear
            // under both keys.
            if (!TextUtils.isEmpty(mSeries)) {
                obj.put("serial", mSeries);
            } else {
                if (!TextUtils.isEmpty(mcpuid)) {
                    obj.put("serial", mcpuid);
                    mSeries = mcpuid;
                }
            }
            if (!TextUtils.isEmpty(mcpuid)) {
                obj.put("cpuid", mcpuid);
            }


            String jsonString = obj.toString();
            // The JSON bytes are XORed with a random 16-byte key and that key is sent
            // RSA-encrypted, so the receiver must recover the key first and then undo the XOR on
            // the sign bytes.
            byte[] key = genrateKey();
            byte[] encryptedKey = encodeRSA(key);
            byte[] sign = jsonString.getBytes("utf8");
            encodeXor(sign, key);
            String skey = new String(Base64.encode(encryptedKey, Base64.NO_WRAP), "utf8");
            String ssign = new String(Base64.encode(sign, Base64.NO_WRAP), "utf8");
            // Base64 output can contain '+', '/' and '=', so both values are URL-encoded before
            // they enter the query string.
            skey = URLEncoder.encode(skey, "utf8");
            ssign = URLEncoder.encode(ssign, "utf8");

            
            StringBuilder str = new StringBuilder();
            str.append(Constant.REGISTER_URL_HEADER);
            str.append("/platform/platformsign.php?");
            str.append("version=1");
            str.append("&key=");
            str.append(skey);
            str.append("&sign=");
            str.append(ssign);
            str.append("&vct=1.0");
            String url = str.toString();
            Log.e(TAG, "url=======================:" + url);

            // Runs on the calling worker thread; an UnknownHostException from here is caught below
            // and turned into a null result.
            String result = getRemoteRequest(url);
            Log.e(TAG, "getRemoteRequest, result=======================:" + result);

            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Splits the payload on "-": part 0 is the certificate and part 2, when present, is the series
     * that checkRegister reads later, so "c1-x-S9" stores cert "c1" and series "S9". Returns the
     * commit result, which decides whether the click handler reports success.
     */
    private boolean saveCertification(String result) {
        String split[] = result.split("-");
        SharedPreferences preferences = getSharedPreferences(PREFERENCE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CERTIFICATION, split[0]);
        try {
            editor.putString(APKISBN, PLATFORM);
            editor.putString(CUSTOMISBN, "");
            editor.putString("registFlag", FLAG);

            // mSeries and mMac come from the register call that produced this payload.
            editor.putString(SERIS, mSeries);
            editor.putString("registMac", mMac + "-xskypc-xwzdxx-tuling-online-znkypc-keda-ocrcd-disread");

            if (split.length > 2) {
                editor.putString("series", split[2]);
            }
            startService(new Intent(this, LoginService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return editor.commit();
    }

    public boolean saveFile(String content) {
        OutputStream os = null;
        try {
            File outprof = new File("/data/jxw/info.txt");
            File parent = outprof.getParentFile();
            if (null != parent && !parent.exists()) {
                parent.mkdirs();
            }
            os = new FileOutputStream(outprof);
            os.write(content.getBytes());
            os.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the first line of the MMC host serial file; any read failure returns an empty string.
     */
    public String getUserInfo() {
        String line = "";
        File ff = null;
        FileInputStream fis = null;
        BufferedReader reader = null;
        ff = new File("/sys/class/mmc_host/mmc0/mmc0:0001/serial");
        try {
            fis = new FileInputStream(ff);
            reader = new BufferedReader(new InputStreamReader(fis));
            line = reader.readLine();
            reader.close();
        } catch (Exception ioe) {
            ioe.printStackTrace();
            return "";
        }
        return line;
    }

    /**
     * Scans at most 99 lines of /proc/cpuinfo for the first line containing "Serial" and returns
     * the trimmed text after its first colon, so "Serial : 00ab12" gives "00ab12". Returns null
     * when no such line exists or the file cannot be read.
     */
    public static String getCPUSerial() {
        String str = "", cpuAddress = null;
        LineNumberReader input = null;
        try {
            File ff = new File("/proc/cpuinfo");
            FileInputStream fis = new FileInputStream(ff);
            input = new LineNumberReader(new InputStreamReader(fis));
            for (int i = 1; i < 100; i++) {
                str = input.readLine();
                if (str != null) {
                    if (str.indexOf("Serial") > -1) {
                        //获取CPU序列号
                        cpuAddress = str.substring(str.indexOf(":") + 1, str.length());
                        break;
                    }
                } else {
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (cpuAddress != null) {
            cpuAddress = cpuAddress.trim();
        }
        return cpuAddress;
    }

    /**
     * Runs the same scan over /proc/rknand for a "FLASH ID" line, but returns an empty string
     * instead of null when nothing is found.
     */
    public static String getRKSerial() {
        String str = "", cpuAddress = "";
        LineNumberReader input = null;
        try {
            File ff = new File("/proc/rknand");
            FileInputStream fis = new FileInputStream(ff);
            input = new LineNumberReader(new InputStreamReader(fis));
            for (int i = 1; i < 100; i++) {
                str = input.readLine();
                if (str != null) {
                    if (str.indexOf("FLASH ID") > -1) {
                        //获取FLASH ID
                        cpuAddress = str.substring(str.indexOf(":") + 1, str.length());
                        break;
                    }
                } else {
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        cpuAddress = cpuAddress.trim();
        return cpuAddress;
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0) {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
            }
        }
    }

    /**
     * Hands the series to RegisterTask on a new thread, so the blocking registration call and its
     * JSON handling stay off the calling thread.
     */
    public void regist_new(String serial) {
        Thread thread = new Thread(new RegisterTask(this, serial));
        thread.start();

    }

    /**
     * Sends a signed check of the stored series and token. It reads both from the "preference"
     * file, fetches server time, builds the query string and a sorted parameter map side by side,
     * and enqueues the request so CheckCallback handles the reply on OkHttp's thread. canReport is
     * set true here only on the early return; otherwise CheckCallback does it.
     */
    public void checkRegister() {
        String series;
        SharedPreferences preferences = getSharedPreferences(MainActivity.PREFERENCE, Activity.MODE_PRIVATE);

        series = preferences.getString("series", null);
        String token = preferences.getString("rToken", null);
        Log.e("zzj", "series=" + series);
        // Without a saved series nothing is sent, and canReport is reopened here because
        // CheckCallback will never run.
        if (series == null) {
            DemoApplication.getInstance().canReport = true;
            return;
        }

        // A fresh nonce per check, sent with the timestamp below and included in the signature.
        String nonce = SignUtil.genrateKey();

        String timestamp = System.currentTimeMillis() + "";//use server time
        try {
            URL url = new URL(Constant.PLATFORM_URL_HEADER + "/api/jxwuser/timestamp");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(input, "utf-8"));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                input.close();

                // The "data" field of the first "{" to "}" span replaces the local clock value; if
                // "data" is absent the timestamp becomes an empty string, and if the request fails
                // the device time in milliseconds stays.
                String json = sb.substring(sb.indexOf("{"), sb.indexOf("}") + 1);
                Logger.getLogger().e("timestamp=" + timestamp);
                if (json != null) {
                    try {
                        timestamp = new JSONObject(json).optString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // The map mirrors the query parameters in sorted key order for SignUtil.signature; it also
        // holds appsecret, which enters the signature but is never appended to the URL.
        SortedMap map = new TreeMap();
        map.put("appIsbn", "");
        StringBuilder sb = new StringBuilder(CHECKURL + "appIsbn=" + "");
        if (!TextUtils.isEmpty(series)) {
            map.put("series", series);
            sb.append("&series=" + series);
        }
        if (!TextUtils.isEmpty(token)) {
            map.put("token", token);
            sb.append("&token=" + token);
        }
        if (!TextUtils.isEmpty(REGISTFLAG)) {
            map.put("flag", FLAG);
            sb.append("&flag=" + FLAG);
        }
        map.put("extraIsbn", "");
        sb.append("&extraIsbn=");

        map.put("timestamp", timestamp);
        sb.append("&timestamp=" + timestamp);

        map.put("nonce", nonce);
        sb.append("&nonce=" + nonce);

        map.put("appsecret", Constant.SIGN_KEY);
        sb.append("&signature=" + SignUtil.signature(map));


        String checkUrl = sb.toString();
        // the token is masked in the log
        Logger.getLogger().d("check url =" + (TextUtils.isEmpty(token) ? checkUrl : checkUrl.replace(token, "***")));

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(sb.toString())
                .build();

        // enqueue returns at once; the reply is handled later by CheckCallback, which gets the
        // same preferences instance so it can store the token.
        Call call = okHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new CheckCallback(this, preferences));


    }

}
