/* Stand-in for the called members of the com.zzj file downloader (not served): its folders. */
package com.zzj.filedownloader.download.dbcontrol;

import android.os.Environment;

public class FileHelper {
    /** Where finished files go. */
    public static String baseFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appResource/";

    /** Where files are written while they download. */
    public static String getTempDirPath() {
        return baseFilePath + "temp/";
    }
}
