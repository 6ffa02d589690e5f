/*
 * Reads and writes notices in the Vo_listnotice table that NoticeDbHelper creates. The constructor
 * opens one writable database, which every method then shares until close(). Inserts run in a
 * single transaction. Updates and deletes match rows on orderid, and queries return rows ordered
 * by orderid descending. Almost every method swallows exceptions, so failures leave no trace and
 * queries may return a partial or empty list.
 */
package com.telterix.CheersApp.bases.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telterix.CheersApp.models.home.network.respmodel.NoticeListVO;

import java.util.ArrayList;
import java.util.List;

public class NoticeDao {

    private SQLiteDatabase database;
    private NoticeDbHelper dbHelper;

    public NoticeDao(Context context) {
        dbHelper = new NoticeDbHelper(context);
        // The first open creates the table through the helper's onCreate.
        database = dbHelper.getWritableDatabase();
    }

    public void insertNotices(List<NoticeListVO> notices) {
        //开启事务
        database.beginTransaction();
        try {
            for (NoticeListVO notice : notices) {
                int orderId = notice.orderId;
                String title = notice.title;
                String NoticeTime = notice.time;
                String isRead = notice.isRead;
                // The null lets AUTOINCREMENT assign _id. The six placeholders bind in column
                // order: orderid, titile, time, isread, type, level.
                database.execSQL("INSERT INTO Vo_listnotice VALUES(null,?,?,?,?,?,?)",
                        new Object[]{orderId, title, NoticeTime, isRead, notice.type, notice.level});
            }
            database.setTransactionSuccessful();
        }catch(Exception e){
        }finally {
            //结束事务
            database.endTransaction();
        }
    }

    public void markNoticeRead(NoticeListVO notice) {
        try {
            ContentValues newValue = new ContentValues();
            // Stores whatever isRead the notice already carries. orderid is not unique, so every
            // row with that orderid is updated.
            newValue.put("isread", notice.isRead);
            String[] args = {notice.orderId + ""};
            database.update("Vo_listnotice", newValue, "orderid = ?", args);
        }catch (Exception e){
        }

    }

    public void markNoticeReadById(String id, String readOrUnread) {
        try {
            ContentValues newValue = new ContentValues();
            newValue.put("isread", readOrUnread);
            String[] args = {id};
            database.update("Vo_listnotice", newValue, "orderid = ?", args);
        }catch (Exception e){
        }
    }

    public void deleteNoticesFrom(String id) {
        try {
            // Deletes every row whose orderid is at or above id. The column's INTEGER affinity
            // makes the comparison numeric, so "10" removes 10, 11, 250 and so on.
            database.delete("Vo_listnotice", "orderid >= ?", new String[]{id});
        }catch (Exception e){
        }
    }
    public void deleteNotices(List<NoticeListVO> notices) {
        // Rows are deleted one at a time outside a transaction, so an exception partway through
        // keeps the deletes already done.
        try {
            for (NoticeListVO notice : notices) {
                String orderId = notice.orderId + "";
                database.delete("Vo_listnotice", "orderid = ?", new String[]{orderId});
            }
        }catch (Exception e){
        }
    }

    public List<NoticeListVO> queryNotices() {
        List<NoticeListVO> notices = new ArrayList<NoticeListVO>();
        try {
            Cursor cursor = queryAllCursor();
            while (cursor.moveToNext()) {
                NoticeListVO notice = new NoticeListVO();
                notice.id = cursor.getInt(cursor.getColumnIndex("_id"));
                notice.isRead = cursor.getString(cursor.getColumnIndex("isread"));
                notice.orderId = cursor.getInt(cursor.getColumnIndex("orderid"));
                notice.time = cursor.getString(cursor.getColumnIndex("time"));
                // The column name "titile" matches the spelling in the schema.
                notice.title = cursor.getString(cursor.getColumnIndex("titile"));
                notice.type = cursor.getString(cursor.getColumnIndex("type"));
                notice.level = cursor.getString(cursor.getColumnIndex("level"));
                notices.add(notice);
            }
            cursor.close();
        }catch (Exception e){
        }
        // On failure, returns the notices read so far, or an empty list.
        return notices;
    }

    // 按orderid倒序查询全部通知
    public Cursor queryAllCursor() {
        // The caller owns the returned cursor and must close it.
        String sql = "SELECT * FROM Vo_listnotice order by orderid desc";
        Cursor cursor = database.rawQuery(sql, null);
        return cursor;
    }

    public void close() {
        database.close();
    }
}
