/*
 * Creates and versions the MYDB.db SQLite file that holds the Vo_listnotice table. onCreate builds
 * the table on first open. onUpgrade drops the table and recreates it empty, so every stored
 * notice is lost.
 */
package com.telterix.CheersApp.bases.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NoticeDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes the next open run onUpgrade, which wipes all notices.
     */
    private static final int db_version = 1;
    private static final String db_name = "MYDB.db";

    public NoticeDbHelper(Context context) {
        super(context, db_name, null, db_version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE [Vo_listnotice] (");
        sql.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        // Nothing makes orderid unique, so duplicate orderids can be stored.
        sql.append("[orderid] INTEGER, ");
        sql.append("[titile] TEXT, ");
        sql.append("[time] TEXT, ");
        sql.append("[isread] TEXT, ");
        sql.append("[type] TEXT, ");
        sql.append("[level] TEXT) ");
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Vo_listnotice");
        onCreate(db);
    }
}
