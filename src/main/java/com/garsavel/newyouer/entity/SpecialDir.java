/*
 * Plain mutable holder for six values (a file name, a file flag, an etag, a size and two URL
 * strings), each read and written through its own getter and setter with no checks, so fields
 * never set keep Java's defaults of null, false and 0.
 */
package com.garsavel.newyouer.entity;

public class SpecialDir {
    private String filename;
    private boolean isfile;
    private String etag;
    /**
     * An int, so sizes above 2147483647 cannot be stored.
     */
    private int filesize;
    private String iconUrl;
    private String videoUrl;

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return this.filename;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public boolean getIsfile() {
        return this.isfile;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getEtag() {
        return this.etag;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public int getFilesize() {
        return this.filesize;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
