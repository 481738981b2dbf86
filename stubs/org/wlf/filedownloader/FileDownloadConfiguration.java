/*
 * Stand-in for the called members of org.wlf FileDownloader (not served): the downloader's settings;
 * it keeps the download folder and the connect timeout, the ones the stand-in downloader uses.
 */
package org.wlf.filedownloader;

import android.content.Context;

public class FileDownloadConfiguration {
    private final String fileDownloadDir;
    private final int connectTimeout;

    private FileDownloadConfiguration(Builder builder) {
        fileDownloadDir = builder.fileDownloadDir;
        connectTimeout = builder.connectTimeout;
    }

    public String getFileDownloadDir() {
        return fileDownloadDir;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public static class Builder {
        private String fileDownloadDir;
        private int connectTimeout = 15000;

        public Builder(Context context) {
        }

        public Builder configFileDownloadDir(String dir) {
            this.fileDownloadDir = dir;
            return this;
        }

        public Builder configDownloadTaskSize(int size) {
            return this;
        }

        public Builder configRetryDownloadTimes(int times) {
            return this;
        }

        public Builder configDebugMode(boolean debug) {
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
