/*
 * Stand-in for the FileDownloader library's record of one download (org.wlf.filedownloader,
 * not served by a registry): its id, URL, target file, sizes and status.
 */
package org.wlf.filedownloader;

public class DownloadFileInfo {
    private final int id;
    private final String url;
    private final String filePath;
    volatile long fileSize;
    volatile long downloadedSize;
    volatile int status;

    DownloadFileInfo(int id, String url, String filePath, long fileSize) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
        this.fileSize = fileSize;
    }

    public int getId() { return id; }

    public String getUrl() { return url; }

    /** The downloaded file (its bytes go to filePath + ".temp" until the download completes). */
    public String getFilePath() { return filePath; }

    public long getFileSizeLong() { return fileSize; }

    public long getDownloadedSizeLong() { return downloadedSize; }

    /** One of the Status values; Status.DOWNLOADING (4) while bytes are coming in. */
    public int getStatus() { return status; }

    public static final class Status {
        public static final int WAITING = 1, PREPARING = 2, PREPARED = 3, DOWNLOADING = 4, COMPLETED = 5,
                PAUSED = 6, ERROR = 7;
    }
}
