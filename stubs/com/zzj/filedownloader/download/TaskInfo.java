/* Stand-in for the called members of the com.zzj file downloader (not served): a task's state. */
package com.zzj.filedownloader.download;

public class TaskInfo {
    private String taskID;
    private long fileSize;
    private long downFileSize;
    private boolean onDownloading;

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDownFileSize(long downFileSize) {
        this.downFileSize = downFileSize;
    }

    public boolean isOnDownloading() {
        return onDownloading;
    }

    public void setOnDownloading(boolean onDownloading) {
        this.onDownloading = onDownloading;
    }

    /** Percent done, 0-100. */
    public int getProgress() {
        return fileSize <= 0 ? 0 : (int) (downFileSize * 100 / fileSize);
    }
}
