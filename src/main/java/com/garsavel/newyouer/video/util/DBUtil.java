/*
 * Reads and writes per-type last-record rows through a content provider at LAST_RECORDR_URI, using
 * the application's ContentResolver. updateLastYESPTRecord is the write entry point: it asks
 * hasLastRecocrd whether a row of that type exists, then updates that row or inserts a new one.
 * getLastRecord reads the first matching row back into a LastRecord. Provider errors are printed
 * and swallowed on the write and existence paths but propagate from getLastRecord.
 */
package com.garsavel.newyouer.video.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.garsavel.newyouer.video.DemoApplication;

public class DBUtil {

    public static final Uri LAST_RECORDR_URI = Uri.parse("content://com.garsavel.lastrecord.provider/lastrecord");
    public static final String DEFAULT_TYPE = "";
    public static final String UNIT = "unit";
    public static final String UNIT_INDEX = "unit_index";
    public static final String SENTENCE_INDEX = "sentence_index";
    public static final String ISBN = "";
    public static final String TYPE = "type";
    public static final String MENU = "menu";
    public static final String PATH = "path";
    public static final String IMAGE = "image";

    /**
     * Only non-null arguments, and a unitIndex other than -1, become columns, so null and -1 mean
     * the column is left unset.
     */
    private static void insertLastRecord(String type, String isbn, String unit, int unitIndex, String path, byte[] image) {
        ContentValues values = new ContentValues();
        if (type != null) values.put(TYPE, type);
        if (isbn != null) values.put(ISBN, isbn);
        if (unit != null) values.put(UNIT, unit);
        if (unitIndex != -1) values.put(UNIT_INDEX, unitIndex);
        if (path != null) values.put(PATH, path);
        if (image != null) values.put(IMAGE, image);

        try {
            DemoApplication.getInstance().getContentResolver().insert(LAST_RECORDR_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void updateLastRecord(String type, String isbn, String unit, int unitIndex, String path, byte[] image) {
        ContentValues values = new ContentValues();
        if (type != null) values.put(TYPE, type);
        if (isbn != null) values.put(ISBN, isbn);
        if (unit != null) values.put(UNIT, unit);
        if (unitIndex != -1) values.put(UNIT_INDEX, unitIndex);
        if (path != null) values.put(PATH, path);
        if (image != null) values.put(IMAGE, image);

        try {
            // Rows are matched by type, so every row of that type gets the same values.
            DemoApplication.getInstance().getContentResolver().update(LAST_RECORDR_URI, values, TYPE + " = ?", new String[]{type});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean hasLastRecocrd(String type) {
        boolean hasRecord = false;
        Cursor c = null;
        try {
            // Only the type column is projected because just the row count matters; a failed query
            // counts as no record.
            c = DemoApplication.getInstance().getContentResolver().query(LAST_RECORDR_URI, new String[]{TYPE}, TYPE + " = ?", new String[]{type}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (c != null && c.getCount() >= 1) {
            hasRecord = true;
        }
        if (c != null) {
            c.close();
        }

        return hasRecord;
    }



    /**
     * isbn is passed as null, so this path never writes that column.
     */
    public static void updateLastYESPTRecord(String type, String unit, int unitIndex, String path, byte[] image) {
        if (hasLastRecocrd(type)) {
            updateLastRecord(type, null, unit, unitIndex, path, image);
        } else {
            insertLastRecord(type, null, unit, unitIndex, path, image);
        }
    }

    public static LastRecord getLastRecord(String type) {

        // Returns a new object even when no row matches; its fields then keep their defaults, type
        // included, so a null type marks a missing record.
        LastRecord lastRecord = new LastRecord();

        Cursor c = DemoApplication.getInstance().getContentResolver().query
                (LAST_RECORDR_URI, null, "type = ?",
                        new String[]{type},
                        null, null);

        // Only the first matching row is read.
        if (c != null && c.moveToNext()) {
            lastRecord.path = c.getString(c.getColumnIndex(PATH));
            lastRecord.menu = c.getString(c.getColumnIndex(MENU));
            lastRecord.unit = c.getString(c.getColumnIndex(UNIT));
            lastRecord.unit_index = c.getInt(c.getColumnIndex(UNIT_INDEX));
            lastRecord.sentence_index = c.getInt(c.getColumnIndex(SENTENCE_INDEX));
            lastRecord.type = type;
        }
        if (c != null) {
            c.close();
        }

        return lastRecord;
    }
}
