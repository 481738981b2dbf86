/*
 * Plain holder for one last-record row. DBUtil.getLastRecord fills type, path, menu, unit,
 * unit_index and sentence_index, and leaves name, isbn and image at their defaults.
 */
package com.garsavel.newyouer.video.util;

public class LastRecord {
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
        // image prints as an array reference, not as its bytes.
        return "LastRecord{" +
                "type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", unit='" + unit + '\'' +
                ", unit_index=" + unit_index +
                ", sentence_index=" + sentence_index +
                "" + isbn  + '\'' +
                ", image=" + image + '\'' +
                ", menu='" + menu + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
