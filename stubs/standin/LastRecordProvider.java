/*
 * Stand-in for the "last record" content providers that other apps on the tablet hold and that
 * DBUtil (content://com.garsavel.lastrecord.provider/lastrecord) and ZDBUtil
 * (content://com.garsavel.mskt.video.DB.lastrecord.provider/lastrecord) write and read: one SQLite
 * table "lastrecord" per authority with the columns the code names. Not in the app's manifest (it
 * belongs to another app); the tests and the start register it under each authority.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class LastRecordProvider extends ContentProvider {
    public static final String[] AUTHORITIES = {"com.garsavel.lastrecord.provider", "com.garsavel.mskt.video.DB.lastrecord.provider"};
    private static final String TABLE = "lastrecord";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        helper = new SQLiteOpenHelper(context, "lastrecord-" + info.authority + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, isbn TEXT, unit TEXT,"
                        + " unit_index INTEGER, sentence_index INTEGER, path TEXT, image BLOB, menu TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
