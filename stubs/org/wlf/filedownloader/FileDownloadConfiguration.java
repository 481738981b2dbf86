/*
 * Stand-in for the called members of org.wlf FileDownloader (not served): the downloader's settings.
 */
package org.wlf.filedownloader;

import android.content.Context;

public class FileDownloadConfiguration {
    private final Context context;
    private final String fileDownloadDir;
    private final int downloadTaskSize;
    private final int retryDownloadTimes;
    private final boolean debugMode;
    private final int connectTimeout;

    private FileDownloadConfiguration(Builder builder) {
        context = builder.context;
        fileDownloadDir = builder.fileDownloadDir;
        downloadTaskSize = builder.downloadTaskSize;
        retryDownloadTimes = builder.retryDownloadTimes;
        debugMode = builder.debugMode;
        connectTimeout = builder.connectTimeout;
    }

    public Context getContext() {
        return context;
    }

    public String getFileDownloadDir() {
        return fileDownloadDir;
    }

    public int getDownloadTaskSize() {
        return downloadTaskSize;
    }

    public int getRetryDownloadTimes() {
        return retryDownloadTimes;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public static class Builder {
        private final Context context;
        private String fileDownloadDir;
        private int downloadTaskSize = 2;
        private int retryDownloadTimes;
        private boolean debugMode;
        private int connectTimeout = 15000;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder configFileDownloadDir(String dir) {
            this.fileDownloadDir = dir;
            return this;
        }

        public Builder configDownloadTaskSize(int size) {
            this.downloadTaskSize = size;
            return this;
        }

        public Builder configRetryDownloadTimes(int times) {
            this.retryDownloadTimes = times;
            return this;
        }

        public Builder configDebugMode(boolean debug) {
            this.debugMode = debug;
            return this;
        }

        public Builder configConnectTimeout(int millis) {
            this.connectTimeout = millis;
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
