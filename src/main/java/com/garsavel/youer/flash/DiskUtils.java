package com.garsavel.youer.flash;

import android.os.Environment;

import java.text.DecimalFormat;

/**
 * Where the online list saves its files, and how it shows a file size.
 */
public class DiskUtils {
    /** The folder the browser modules list (filelist ModuleFactory.ROOT_PATH); a server path "/a/b.mp4" is appended. */
    public static final String DOWNLOAD_FOLDER = "幼儿早教";

    public static String getDownloadDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DOWNLOAD_FOLDER;
    }

    public static String forFromatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.0");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024f) + "K";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / 1024f / 1024f) + "M";
        }
        return df.format(size / 1024f / 1024f / 1024f) + "G";
    }
}
