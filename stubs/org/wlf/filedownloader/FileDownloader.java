/*
 * Stand-in for the called members of org.wlf FileDownloader (not served): holds the configuration
 * that init() is given.
 */
package org.wlf.filedownloader;

public class FileDownloader {
    private static FileDownloadConfiguration configuration;

    public static synchronized void init(FileDownloadConfiguration config) {
        configuration = config;
    }

    public static synchronized FileDownloadConfiguration getConfiguration() {
        return configuration;
    }
}
