/*
 * A plain bean for one poem video: values go in and come out unchanged. fileSize is kept as text,
 * while duration is an int whose unit this class does not fix.
 */
package com.garsavel.newyouer.entity;

/** One poem video of the 古诗词专项 grid. */
public class PoetryBean {
    private String fileName;
    private String fileSize;
    private String thumbUrl;
    private String videoUrl;
    /**
     * Reads 0 until setDuration is called.
     */
    private int duration;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
