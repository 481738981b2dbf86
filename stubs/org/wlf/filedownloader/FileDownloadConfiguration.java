/*
 * Stand-in for the FileDownloader library's settings (org.wlf.filedownloader, not served by a
 * registry): the default download folder and the connect timeout; the other settings are kept only.
 */
package org.wlf.filedownloader;

import android.content.Context;

public class FileDownloadConfiguration {
    final String fileDownloadDir;
    final int connectTimeout;

    private FileDownloadConfiguration(Builder b) {
        fileDownloadDir = b.fileDownloadDir;
        connectTimeout = b.connectTimeout;
    }

    public static class Builder {
        private String fileDownloadDir;
        private int connectTimeout = 15 * 1000;

        public Builder(Context context) {
            fileDownloadDir = context.getExternalFilesDir(null) + "/download";
        }

        public Builder configFileDownloadDir(String dir) { fileDownloadDir = dir; return this; }

        public Builder configDownloadTaskSize(int size) { return this; }

        public Builder configRetryDownloadTimes(int times) { return this; }

        public Builder configDebugMode(boolean debug) { return this; }

        public Builder configConnectTimeout(int millis) { connectTimeout = millis; return this; }

        public FileDownloadConfiguration build() { return new FileDownloadConfiguration(this); }
    }
}
