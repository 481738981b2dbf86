/*
 * Holds the download manager's settings, which are set only through the nested Builder. The
 * builder starts from defaults of 2 concurrent downloads, database version 1, 5 automatic retries,
 * debug off and no headers. build() passes the builder to the private constructor, which copies
 * each value once, and headers are frozen into an OkHttp Headers object at that point. A
 * non-positive download count is ignored and the default of 2 kept.
 */
package com.garsavel.newyouer.video;

import android.app.Application;

import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;

import java.util.Map;

import okhttp3.Headers;

public class DownloaderManagerConfiguration {

    private Application mContext;
    private String mDownloadStorePath;
    /**
     * Default kept when the builder supplies zero or a negative count.
     */
    private int mMaxDownloadingCount = 2;
    private Map<String, String> mDbExtFieldMap;
    private int mDbVersion;
    private int mAutoRetryTimes;
    private DbUpgradeListener mDbUpgradeListener;
    private boolean mDebug;
    private Headers mHeaders;
    private DownloadMgrInitialParams.InitCustomMaker mOkHttpClientCustomMaker;


    private DownloaderManagerConfiguration(Builder builder) {
        this.mContext = builder.mContext;
        this.mDownloadStorePath = builder.mDownloadStorePath;
        this.mDbExtFieldMap = builder.mDbExtFieldMap;
        this.mDbVersion = builder.mDbVersion;
        this.mDbUpgradeListener = builder.mDbUpgradeListener;
        this.mDebug = builder.mDebug;
        // For example, setMaxDownloadingCount(0) or (-3) leaves 2, while (4) gives 4.
        if (builder.mMaxDownloadingCount > 0) {
            mMaxDownloadingCount = builder.mMaxDownloadingCount;
        }
        this.mOkHttpClientCustomMaker = builder.mOkHttpClientCustomMaker;
        this.mAutoRetryTimes = builder.mAutoRetryTimes;
        // Headers.Builder.build() makes an immutable Headers, so headers added to the builder
        // afterwards don't reach this configuration.
        this.mHeaders = builder.mHeaders.build();
    }

    public Application getContext() {
        return mContext;
    }

    public String getDownloadStorePath() {
        return mDownloadStorePath;
    }

    public int getMaxDownloadingCount() {
        return mMaxDownloadingCount;
    }

    public Map<String, String> getDbExtField() {
        return mDbExtFieldMap;
    }

    public DbUpgradeListener getDbUpgradeListener() {
        return mDbUpgradeListener;
    }

    public int getDbVersion() {
        return mDbVersion;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public DownloadMgrInitialParams.InitCustomMaker getOkHttpClientCustomMaker() {
        return mOkHttpClientCustomMaker;
    }

    public int getAutoRetryTimes() {
        return mAutoRetryTimes;
    }

    public Headers getHeaders() {
        return mHeaders;
    }

    public static class Builder {

        private Application mContext;
        private String mDownloadStorePath;
        private int mMaxDownloadingCount = 2;
        private Map<String, String> mDbExtFieldMap;
        private int mDbVersion = 1;
        private int mAutoRetryTimes = 5;
        private DbUpgradeListener mDbUpgradeListener;
        /**
         * Collects headers in insertion order; repeated names are kept as separate entries.
         */
        private Headers.Builder mHeaders;
        private boolean mDebug;
        private DownloadMgrInitialParams.InitCustomMaker mOkHttpClientCustomMaker;

        public Builder(Application context) {
            mContext = context;
            mHeaders = new Headers.Builder();
        }

        public Builder setDownloadStorePath(String downloadStorePath) {
            mDownloadStorePath = downloadStorePath;
            return this;
        }

        public Builder setMaxDownloadingCount(int maxDownloadingCount) {
            mMaxDownloadingCount = maxDownloadingCount;
            return this;
        }

        public Builder setDbExtField(Map<String, String> dbExtFieldMap) {
            mDbExtFieldMap = dbExtFieldMap;
            return this;
        }

        public Builder setDbVersion(int dbVersion) {
            mDbVersion = dbVersion;
            return this;
        }

        public Builder setAutoRetryTimes(int autoRetryTimes) {
            mAutoRetryTimes = autoRetryTimes;
            return this;
        }

        public Builder setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            mDbUpgradeListener = dbUpgradeListener;
            return this;
        }

        /**
         * Takes a single "Name: value" line; OkHttp splits it at the colon and throws
         * IllegalArgumentException when there is none.
         */
        public Builder addHeader(String value) {
            mHeaders.add(value);
            return this;
        }

        public Builder addHeader(String name, String value) {
            mHeaders.add(name, value);
            return this;
        }

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Builder setOkHttpClientCustomMaker(DownloadMgrInitialParams.InitCustomMaker okHttpClientCustomMaker) {
            mOkHttpClientCustomMaker = okHttpClientCustomMaker;
            return this;
        }

        /**
         * Each call makes a new configuration from the builder's current values, so one builder
         * can produce several of them.
         */
        public DownloaderManagerConfiguration build() {
            return new DownloaderManagerConfiguration(this);
        }
    }

}
