/*
 * Keeps JSON text and downloaded images as files in the app's private files directory so screens
 * can read them without a network. JSON is written and read as UTF-8 in a name.json file, on the
 * calling thread. Images are fetched on a new thread into a .tmp file that is then renamed onto
 * the target. Both paths stream through copy. Failures never reach the caller: reads return "",
 * and writes only print the stack trace.
 */
package com.garsavel.newyouer.video.util;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Offline cache: JSON answers and images in the app's files folder. */
public class CacheUtil {

    /**
     * Maps a cache name to filesDir/name.json, for example "home" to files/home.json. Read and
     * save both go through here, so they always agree on the path.
     */
    private static File jsonFile(Context context, String name) {
        return new File(context.getFilesDir(), name + ".json");
    }

    /** The cached JSON saved under name, or "" when there is none. */
    public static String readJsonfile(Context context, String name) {
        File file = jsonFile(context, name);
        // A missing file gives "" rather than an exception. Callers check for an empty string to
        // spot a cache miss, and read errors below also give "".
        if (!file.exists()) {
            return "";
        }
        try {
            InputStream in = new java.io.FileInputStream(file);
            try {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                copy(in, out);
                // All bytes are collected before decoding, so a multi-byte UTF-8 character split
                // across two 8192-byte chunks still decodes correctly.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static void saveJsonfile(Context context, String name, String json) {
        try {
            // FileOutputStream truncates the file, so each save replaces the previous content
            // stored under that name.
            OutputStream out = new FileOutputStream(jsonFile(context, name));
            try {
                out.write(json.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads url in the background to filePath; a name that is not a path is saved as
     * filesDir/name.png.
     */
    public static void saveImamge(Context context, final String url, String filePath) {
        if (url == null || filePath == null) {
            return;
        }
        // A leading "/" marks an absolute path, which is used as it is. Anything else becomes
        // filesDir/<name>.png, for example "cover1" becomes files/cover1.png.
        final File file = filePath.startsWith("/") ? new File(filePath) : new File(context.getFilesDir(), filePath + ".png");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    // Only status 200 is saved. Any other status ends the download without writing
                    // a file.
                    if (conn.getResponseCode() != 200) {
                        conn.disconnect();
                        return;
                    }
                    // The body is copied to a sibling .tmp file first, and the target path only
                    // receives it after the whole copy has finished.
                    File tmp = new File(file.getPath() + ".tmp");
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                        out.close();
                    }
                    tmp.renameTo(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static boolean isDestroy(Activity activity) {
        // Returns true for a null activity or one that is finishing or destroyed. Callbacks can
        // check this before touching the activity's UI.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        // The loop stops at end of stream, where read returns -1, and writes each chunk of up to
        // 8192 bytes.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
