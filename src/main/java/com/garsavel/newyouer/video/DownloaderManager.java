package com.garsavel.newyouer.video;

/** The app's download manager (the download-manager part completes it). */
public class DownloaderManager {
    private static DownloaderManager instance;
    private DownloaderManagerConfiguration configuration;

    public static synchronized DownloaderManager getInstance() {
        if (instance == null) {
            instance = new DownloaderManager();
        }
        return instance;
    }

    public void init(DownloaderManagerConfiguration configuration) {
        this.configuration = configuration;
    }
}
