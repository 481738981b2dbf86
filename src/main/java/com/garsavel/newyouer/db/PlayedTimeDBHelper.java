/*
 * Creates and upgrades the local SQLite file that PlayerTimeDBController uses to store played-time
 * rows, keyed by type and file name. The table is created with IF NOT EXISTS, and onUpgrade drops
 * it and creates it again.
 */
package com.garsavel.newyouer.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

public class PlayedTimeDBHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "playertime";
    /**
     * played_time is a text column, so callers pass and receive it as a String.
     */
    public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "typeStr VARCHAR(10), " +
            "fileName VARCHAR(50), " +
            "played_time VARCHAR(10) " +//时长
            ")";
    private static final String DB_NAME = "PlayedTime.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which discards all
     * saved played times.
     */
    private static final int VERSION = 3;


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);

    }

    /**
     * This is the constructor the controller uses; the other constructors pass the name and
     * version through unchanged.
     */
    public PlayedTimeDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    public PlayedTimeDBHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public PlayedTimeDBHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version, @Nullable DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    public PlayedTimeDBHelper(@Nullable Context context, @Nullable String name, int version, @NonNull SQLiteDatabase.OpenParams openParams) {
        super(context, name, version, openParams);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // Both version numbers are ignored: any upgrade empties the table rather than migrating
        // its rows.
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }
}
