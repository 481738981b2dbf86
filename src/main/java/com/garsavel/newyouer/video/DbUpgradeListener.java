package com.garsavel.newyouer.video;

import android.database.sqlite.SQLiteDatabase;

/** Called when the download database's version grows. */
public interface DbUpgradeListener {
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
