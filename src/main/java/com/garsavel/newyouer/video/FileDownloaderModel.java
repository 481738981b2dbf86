/*
 * Holds one download task as plain fields with getters and setters, plus a string map for extra
 * columns. The id setter and the map accessor are package-private, so only classes in this package
 * can change the id or reach the map itself.
 */
package com.garsavel.newyouer.video;

import java.util.HashMap;
import java.util.Map;

/**
 * One download task as DownloaderManager stores it. The id is given by addTask (from url and
 * path); the extra fields are the configuration's getDbExtField columns (downloadId, orderid).
 */
public class FileDownloaderModel {

    private int id;
    private String url;
    private String path;
    private String fileName;
    private String category;
    private String subject;
    private String grade;
    private long beginTime;
    /**
     * Created once and never reassigned. A repeated key replaces its earlier value, and a key
     * never put reads back as null.
     */
    private final Map<String, String> extFields = new HashMap<>();

    public int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void putExtField(String key, String value) {
        extFields.put(key, value);
    }

    public String getExtFieldValue(String key) {
        return extFields.get(key);
    }

    /**
     * Returns the live map rather than a copy, so writes through it change this model.
     */
    Map<String, String> getExtFieldMap() {
        return extFields;
    }
}
