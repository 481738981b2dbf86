package com.garsavel.newyouer.video;

/**
 * What DownloaderManager tells about one task; every method is empty, callers override what they
 * need. Progress is 0..100, speed is in bytes per second. Called on the main thread.
 */
public abstract class FileDownloaderCallback {

    /** The task was handed to the downloader (also when it resumes). */
    public void onStart(int downloadId, long soFarBytes, long totalBytes, int preProgress) {
    }

    public void onProgress(int downloadId, long soFarBytes, long totalBytes, long speed, int progress) {
    }

    /** The task was paused, or failed. */
    public void onStop(int downloadId, long soFarBytes, long totalBytes, int progress) {
    }

    /** The task waits in the queue because the maximum number of downloads already run. */
    public void onWait(int downloadId) {
    }

    public void onFinish(int downloadId, String path) {
    }
}
