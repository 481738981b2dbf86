/*
 * Saves and reads one last-viewed record per type through the content provider at
 * LAST_RECORDR_URI. updateLastMSKTRecord asks hasLastRecocrd whether a row for the type exists,
 * then updates it or inserts a new one. getLastRecord and clearLastRecord read and delete by the
 * same type column. Exceptions from the provider calls themselves are caught and then printed or
 * ignored.
 */
package com.garsavel.newyouer.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.garsavel.newyouer.video.DemoApplication;

public class ZDBUtil {
    public static final String TYPE = "type";
    public static final String ISBN = "isbn";
    public static final String IMAGE = "image";
    public static final String UNIT = "unit";
    public static final String SENTENCE_INDEX = "sentence_index";
    public static final String UNIT_INDEX = "unit_index";
    public static final String PATH = "path";
    public static final String MENU = "menu";
    public static final String DEFAULT_TYPE = "名师课堂";

    public static final Uri LAST_RECORDR_URI = Uri.parse("content://com.garsavel.mskt.video.DB.lastrecord.provider/lastrecord");


    /**
     * Only non-null arguments, and a unitIndex other than -1, are put into the values; anything
     * else is left out of the inserted row.
     */
    private static void insertLastRecord(String type, String isbn, String unit, int unitIndex, String path, byte[] image) {
        ContentValues values = new ContentValues();
        if (type != null) {
            values.put(TYPE, type);
        }
        if (isbn != null) {
            values.put(ISBN, isbn);
        }
        if (unit != null) {
            values.put(UNIT, unit);
        }

        if (unitIndex != -1) {
            values.put(UNIT_INDEX, unitIndex);
        }

        if (path != null) {
            values.put(PATH, path);
        }

        if (image != null) {
            values.put(IMAGE, image);
        }

        try {
            DemoApplication.getInstance().getContentResolver().insert(LAST_RECORDR_URI, values);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same filtering as insert, so a null argument or -1 leaves that column's stored
     * value unchanged; rows are matched on type.
     */
    private static void updateLastRecord(String type, String isbn, String unit, int unitIndex, String path, byte[] image) {
        ContentValues values = new ContentValues();
        if (type != null) {
            values.put(TYPE, type);
        }
        if (isbn != null) {
            values.put(ISBN, isbn);
        }
        if (unit != null) {
            values.put(UNIT, unit);
        }


        if (unitIndex != -1) {
            values.put(UNIT_INDEX, unitIndex);
        }

        if (path != null) {
            values.put(PATH, path);
        }

        if (image != null) {
            values.put(IMAGE, image);
        }

        try {

            DemoApplication.getInstance().getContentResolver().update(LAST_RECORDR_URI, values, TYPE + " = ?", new String[]{type});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when at least one row has this type; a failed query or a null cursor counts as
     * no row, which sends updateLastMSKTRecord down the insert path.
     */
    private static boolean hasLastRecocrd(String type) {
        boolean hasLast = false;
        Cursor c = null;

        try {
            c = DemoApplication.getInstance().getContentResolver().query(LAST_RECORDR_URI, new String[]{TYPE}, TYPE + " = ?", new String[]{type}, null, null);

        } catch (Exception e) {
        }

        if (c != null && c.getCount() >= 1)
            hasLast = true;

        if (c != null)
            c.close();

        return hasLast;
    }

    /**
     * 按类型插入或更新最后记录
     *
     * @param type
     * @param isbn
     * @param unit
     * @param unitIndex
     * @param path
     * @param image
     */
    public static void updateLastMSKTRecord(String type, String isbn, String unit, int unitIndex, String path, byte[] image) {
        // For example, a second call for the same type changes only the columns it passes as
        // non-null and does not add a new row.
        if (hasLastRecocrd(type)) {
            updateLastRecord(type, isbn, unit, unitIndex, path, image);
        } else {
            insertLastRecord(type, isbn, unit, unitIndex, path, image);
        }
    }

    /**
     * 获得指定类型的最后记录
     */
    public static LastRecordJDF getLastRecord(String type) {
        Cursor c = null;
        // The object is returned even when nothing matches, with null strings, zero indices and a
        // null type, so callers cannot test for null to detect a missing record.
        LastRecordJDF lastRecordJDF = new LastRecordJDF();
        try {
            c = DemoApplication.getInstance().getContentResolver().query(LAST_RECORDR_URI, null, TYPE + " = ?", new String[]{type}, null, null);
        } catch (Exception e) {
        }
        // Only the first matching row is read; isbn and image are not copied back, and menu and
        // sentence_index are read here but never written by this class.
        if (c != null && c.moveToNext()) {
            lastRecordJDF.path = c.getString(c.getColumnIndex(PATH));
            lastRecordJDF.menu = c.getString(c.getColumnIndex(MENU));
            lastRecordJDF.unit = c.getString(c.getColumnIndex(UNIT));
            lastRecordJDF.unit_index = c.getInt(c.getColumnIndex(UNIT_INDEX));
            lastRecordJDF.sentence_index = c.getInt(c.getColumnIndex(SENTENCE_INDEX));
            lastRecordJDF.type = type;
        }
        if (c != null)
            c.close();
        return lastRecordJDF;
    }

    /**
     * 删除指定记录
     */
    public static void clearLastRecord(String type) {
        LastRecordJDF lastRecordJDF = new LastRecordJDF();
        try {
            // Removes every row of this type; provider errors are ignored without any output.
            DemoApplication.getInstance().getContentResolver().delete(LAST_RECORDR_URI, TYPE + " = ?", new String[]{type});
        } catch (Exception e) {
        }
    }


}
