package com.garsavel.newyouer.video;

import android.database.sqlite.SQLiteDatabase;

/**
 * Called by DownloaderManager when the version of its task database (the configuration's
 * getDbVersion) is raised, so the application can move its extra fields.
 */
public interface DbUpgradeListener {

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
