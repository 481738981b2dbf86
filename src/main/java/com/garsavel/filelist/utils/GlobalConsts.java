package com.garsavel.filelist.utils;

/**
 * Values shared by the folder browser screens.
 */
public class GlobalConsts {
    /** Root of the removable card, with a trailing "/" (set by the browser screens). */
    public static String mSdRoot;
}
