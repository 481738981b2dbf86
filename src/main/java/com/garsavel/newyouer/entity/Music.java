package com.garsavel.newyouer.entity;

import java.io.Serializable;

/**
 * One audio story of a list: its name, the URL it plays from and its length in milliseconds.
 * Serializable, so a list of them travels as an Intent extra.
 */
public class Music implements Serializable {
    private String name;
    private String url;
    private int time;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return this.time;
    }

    @Override
    public String toString() {
        return "Music{name=" + name + ", url=" + url + ", time=" + time + "}";
    }
}
