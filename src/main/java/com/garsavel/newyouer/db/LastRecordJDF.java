/*
 * Plain holder for one last-viewed record as ZDBUtil reads it from the last-record provider; its
 * public fields are filled directly, and anything not read stays null or 0.
 */
package com.garsavel.newyouer.db;

/**
 * 最后记录
 */

public class LastRecordJDF {
    public String type;
    public String name;
    public String unit;
    public int unit_index;
    public int sentence_index;
    public String isbn;
    public byte[] image;
    public String menu;
    public String path;

    @Override
    public String toString() {
        // image is printed as the array reference, not its bytes.
        return "LastRecordJDF{" +
                "type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", unit='" + unit + '\'' +
                ", unit_index=" + unit_index +
                ", sentence_index=" + sentence_index +
                ", isbn='" + isbn + '\'' +
                ", image=" + image +
                ", menu='" + menu + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
