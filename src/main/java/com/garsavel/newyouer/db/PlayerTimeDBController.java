/*
 * Stores and looks up how long each file has been played, keyed by the pair typeStr and fileName,
 * in the table owned by PlayedTimeDBHelper. Callers pass HashMaps whose keys are the column names
 * typeStr, fileName and played_time. refreshPlayedTime ties the methods together: it counts
 * matching rows and then updates or inserts. Each method opens the database, runs one statement
 * and closes it again, so no connection is kept between calls.
 */
package com.garsavel.newyouer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerTimeDBController {
    /**
     * Created once per controller; after each close, the next getWritableDatabase or
     * getReadableDatabase call opens the file again.
     */
    private PlayedTimeDBHelper mDBHelper;


    public PlayerTimeDBController(Context context) {
        mDBHelper = new PlayedTimeDBHelper(context);
    }

    /**
     * A key missing from the map gives a null argument, which is stored as NULL in that column.
     */
    public void insertData(HashMap<String, String> hashMap) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.execSQL("insert into " +
                PlayedTimeDBHelper.TABLE_NAME +
                "(" +
                "typeStr" + "," +
                "fileName" + "," +
                "played_time" +
                ")" +
                "values(?,?,?)", new String[]{
                hashMap.get("typeStr"),
                hashMap.get("fileName"),
                hashMap.get("played_time")

        });
        db.close();
    }


    /**
     * Deletes every row with this file name, whatever its typeStr.
     */
    public void del(String keyword) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        db.execSQL("delete from  " + PlayedTimeDBHelper.TABLE_NAME + " where fileName = ?", new Object[]{keyword});
        db.close();
    }

    public void delAll() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.execSQL("delete from  " + PlayedTimeDBHelper.TABLE_NAME);
        db.close();
    }


    /**
     * Returns one map per row in table order; an empty table gives an empty list.
     */
    public ArrayList<HashMap<String, String>> query() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        Cursor cursor;
        HashMap<String, String> hashMap;
        cursor = db.rawQuery("select * from " + PlayedTimeDBHelper.TABLE_NAME, null);
        while (cursor.moveToNext()) {
            hashMap = new HashMap<>();
            hashMap.put("typeStr", cursor.getString(cursor.getColumnIndex("typeStr")));
            hashMap.put("fileName", cursor.getString(cursor.getColumnIndex("fileName")));
            // the table has no "duration" column; the played time is stored in played_time
            hashMap.put("duration", cursor.getString(cursor.getColumnIndex("played_time")));
            list.add(hashMap);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Counts all rows; the ordering has no effect on the count.
     */
    public int queryCount() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        Cursor cursor;
        cursor = db.rawQuery("select _id from " + PlayedTimeDBHelper.TABLE_NAME + " order by _id desc ", null);
        int count = cursor.getCount();

        cursor.close();
        db.close();
        return count;
    }

    /**
     * Counts the rows that match both typeStr and fileName from the map; refreshPlayedTime treats
     * any count above 0 as an existing entry.
     */
    public int queryCount(HashMap<String, String> map) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery("select _id from " + PlayedTimeDBHelper.TABLE_NAME +
                " where " + "typeStr" + "=? and " +
                "fileName" + "=? ", new String[]{
                map.get("typeStr"),
                map.get("fileName")});
        int count = cursor.getCount();

        cursor.close();
        db.close();
        return count;
    }

    public void update(HashMap<String, String> map) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        db.execSQL("update " +
                PlayedTimeDBHelper.TABLE_NAME + " set "
                + "played_time" + "= ? where " + "typeStr" + " = ? and " + "fileName" + " =?"
                , new Object[]{map.get("played_time"), map.get("typeStr"), map.get("fileName")});
        db.close();

    }

    /**
     * Insert or update: for example, a map with typeStr video and fileName a.mp4 overwrites
     * played_time on the rows that already match that pair, and otherwise inserts a new row, so
     * each pair normally keeps a single row.
     */
    public void refreshPlayedTime(HashMap<String, String> hashMap) {
        int count = queryCount(hashMap);
        if (count > 0) {
            update(hashMap);
        } else {
            insertData(hashMap);
        }
    }

    /**
     * Returns played_time from the first matching row, or null when no row matches or the stored
     * value is NULL.
     */
    public String queryPlayedTime(HashMap<String, String> map) {
        String playedTime = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery("select * from " + PlayedTimeDBHelper.TABLE_NAME +
                " where " + "typeStr" + "=? and " +
                "fileName" + "=? ", new String[]{
                map.get("typeStr"),
                map.get("fileName")});
        if (cursor.moveToNext()) {
            playedTime = cursor.getString(cursor.getColumnIndex("played_time"));

        }
        cursor.close();
        db.close();
        return playedTime;
    }

    /**
     * Same lookup as the map overload, taking the two key values directly.
     */
    public String queryPlayedTime(String type, String fileName) {
        String playedTime = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery("select * from " + PlayedTimeDBHelper.TABLE_NAME +
                " where " + "typeStr" + "=? and " +
                "fileName" + "=? ", new String[]{
                type,
                fileName});
        if (cursor.moveToNext()) {
            playedTime = cursor.getString(cursor.getColumnIndex("played_time"));

        }
        cursor.close();
        db.close();
        return playedTime;
    }

}
