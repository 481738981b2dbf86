package com.garsavel.newyouer.video;

/** Build settings of the default configuration. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.garsavel.newyouer.video";
    /** Whether playing a video writes the last-played record. */
    public static final boolean LAST_RECORD = true;
}
