/*
 * Holds shared constants: host prefixes, path fragments that callers join to them, an intent
 * action, a local port and grid column counts. Most query fragments end in "=" or "?" so that the
 * value or parameters can be appended directly.
 */
package com.garsavel.newyouer.video;

/**
 * Server addresses and shared constants. The hosts are the platform's; in this build they are
 * answered by the servers' stand-in (see README).
 */
public class Constant {
    public static final String PLATFORM_URL_HEADER = "http://api.platform.example";
    public static final String REGISTER_URL_HEADER = "http://reg3.platform.example";
    /**
     * Joined from REGISTER_URL_HEADER when the class loads. It ends in "?" so that parameters
     * follow with no separator.
     */
    public static final String CHECK_SERIES_URL = REGISTER_URL_HEADER + "/api/jxwregister/checkseries?";
    public static final String SIGN_KEY = "newyouer";
    public static final String ACTION_REGISTER = "com.garsavel.newyouer.video.ACTION_REGISTER";
    public static final int SELF_DECRYPT_PORT = 18081;

    public static final String MENU_JSON = "menu.json";
    /**
     * The three special-data paths end in "=", so the caller appends the path or paths value.
     */
    public static final String GET_SPECIAL_CONTENT_DATA = "/api/jwfd/special/content?path=";
    public static final String GET_SPECIAL_CONTENTS_DATA = "/api/jwfd/special/contents?paths=";
    public static final String GET_SPECIAL_URLS_DATA = "/api/jwfd/special/urls?path=";
    /**
     * Already carries a query ("a=1"), which is why COUNT_UNLIMIT can be appended with a leading
     * "&".
     */
    public static final String GET_WORD_VIDEO = "/api/jxwdownload/wordvideo/list?a=1";
    /**
     * Asks for rows 0 to 999 in one page.
     */
    public static final String COUNT_UNLIMIT = "&start=0&limit=1000";
    public static final String KNOWLEDGE_ADDRESS = "专区数据/学王视频/知识点视频";

    public static final String LESSON_COUNT = "课时";
    public static final String SMALL_SIZE = "small";
    /**
     * MAIN_GRID_COUNT and SMALL_GRID_COUNT are column counts for the large and small grid layouts.
     */
    public static final int MAIN_GRID_COUNT = 4;
    public static final int SMALL_GRID_COUNT = 3;
}
