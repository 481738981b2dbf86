/*
 * Reads the current child profile from another app's content provider and copies its columns into
 * a JdfUserInfo. Every value is looked up by column name, so these constants must match the
 * provider's columns. getLastRecocrd is the only reader, and it takes the ContentResolver from
 * DemoApplication, so the application instance must already exist.
 */
package com.garsavel.newyouer.db;

import android.database.Cursor;
import android.net.Uri;

import com.garsavel.newyouer.video.DemoApplication;

public class JdfReceiverUtil {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_SEX = "sex";
    public static final String COLUMN_NICK_NAME = "nickName";
    public static final String COLUMN_HEAD_PHOTO = "headPhoto";
    public static final String COLUMN_SLOGAN = "slogan";
    public static final String COLUMN_BIRTH = "birth";
    public static final String COLUMN_CREATE_UID = "createUid";
    public static final String COLUMN_PARENT_PHONE = "parentPhone";
    public static final String COLUMN_GRADE = "grade";
    public static final String COLUMN_HEAD_PHOTO_URL = "headPhotoUrl";
    public static final String LAUNCHER_SN = "launcherSN";
    public static final String LAUNCHER_MAC = "launcherMac";

    /**
     * Content URI for the current item; the query passes no projection, selection or sort order,
     * so the provider decides which rows and columns come back.
     */
    public  static final Uri LAST_RECORDR_URI = Uri.parse("content://com.boe.homeworklauncher.childprovider/child/currentItem");


    /**
     * 获得当前用户信息，没有记录时返回 null
     *
     * @return
     */
    public static JdfUserInfo getLastRecocrd() {
        Cursor c = null;
        JdfUserInfo lastRecordJDF = null;
        try {
            c = DemoApplication.getInstance().getContentResolver().query(LAST_RECORDR_URI, null, null, null, null);
            // Null is returned when the provider gives no cursor or no rows; a non-empty cursor
            // always yields an object.
            if (c != null && c.getCount() > 0) {
                lastRecordJDF = new JdfUserInfo();
                // Each row overwrites the same object, so when there are several rows the values
                // of the last one are returned.
                while (c.moveToNext()) {
                    lastRecordJDF.setId(c.getInt(c.getColumnIndex(COLUMN_ID)));
                    lastRecordJDF.setSex(c.getInt(c.getColumnIndex(COLUMN_SEX)));
                    lastRecordJDF.setNickName(c.getString(c.getColumnIndex(COLUMN_NICK_NAME)));
                    lastRecordJDF.setHeadPhoto(c.getString(c.getColumnIndex(COLUMN_HEAD_PHOTO)));
                    lastRecordJDF.setSlogan(c.getString(c.getColumnIndex(COLUMN_SLOGAN)));
                    lastRecordJDF.setBirth(c.getString(c.getColumnIndex(COLUMN_BIRTH)));
                    lastRecordJDF.setCreateUid(c.getString(c.getColumnIndex(COLUMN_CREATE_UID)));
                    lastRecordJDF.setParentPhone(c.getString(c.getColumnIndex(COLUMN_PARENT_PHONE)));
                    lastRecordJDF.setGrade(c.getString(c.getColumnIndex(COLUMN_GRADE)));
                    lastRecordJDF.setHeadPhotoUrl(c.getString(c.getColumnIndex(COLUMN_HEAD_PHOTO_URL)));
                    lastRecordJDF.setLauncherSN(c.getString(c.getColumnIndex(LAUNCHER_SN)));
                    lastRecordJDF.setLauncherMac(c.getString(c.getColumnIndex(LAUNCHER_MAC)));
                }
            }
        } catch (Exception e) {
            // An exception from the query or from a column read is printed, not rethrown, and the
            // object created before it, possibly only partly filled, is still returned.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return lastRecordJDF;
    }
}
