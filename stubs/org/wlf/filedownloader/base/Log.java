/*
 * Stand-in for the FileDownloader library's logger (org.wlf.filedownloader, not served by a
 * registry): hands on to android.util.Log.
 */
package org.wlf.filedownloader.base;

public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
