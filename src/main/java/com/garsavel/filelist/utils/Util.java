package com.garsavel.filelist.utils;

import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.garsavel.filelist.fileinfo.FileInfo;

import java.io.File;

/**
 * File and storage helpers for the folder browser.
 */
public class Util {

    public static void LOG(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static boolean isSDCardReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Whether the storage holding path is there: the internal storage when mounted, any other
     * volume when the path exists. A relative path (such as "null/..." when no card is reported)
     * is never mounted.
     */
    public static boolean isMounted(String path) {
        if (path == null || !path.startsWith("/")) {
            return false;
        }
        if (path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            return isSDCardReady();
        }
        return new File(path).exists();
    }

    /** A plain file or folder (no device node or broken link). */
    public static boolean isNormalFile(String path) {
        File f = new File(path);
        return f.isFile() || f.isDirectory();
    }

    /** Hidden entries (names starting with ".") are not shown. */
    public static boolean shouldShowFile(String path) {
        return !new File(path).getName().startsWith(".");
    }

    public static FileInfo GetFileInfo(File f) {
        if (!f.exists()) {
            return null;
        }
        FileInfo info = new FileInfo();
        info.fileName = f.getName();
        info.filePath = f.getAbsolutePath();
        info.IsDir = f.isDirectory();
        info.ModifiedDate = f.lastModified();
        return info;
    }

    public static String getExtFromFilename(String filename) {
        int dot = filename.lastIndexOf('.');
        return dot < 0 ? "" : filename.substring(dot + 1);
    }

    public static String getNameFromFilename(String filename) {
        int dot = filename.lastIndexOf('.');
        return dot < 0 ? filename : filename.substring(0, dot);
    }

    /** Dims a view while it is pressed. */
    public static final View.OnTouchListener pressTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.6f);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1.0f);
            }
            return false;
        }
    };
}
