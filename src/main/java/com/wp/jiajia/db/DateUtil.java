/*
 * Wraps DBHelper with helpers, keyed by table name, for inserting, updating, deleting and querying
 * rows. Insert and update open the writable database, act and close it at once. The delete and
 * query methods keep the database in the db field, and the queries also keep their result in
 * cursor, leaving both open until close(). Read a returned Cursor before calling close(). Each new
 * query replaces the cursor field, so close() only releases the latest one.
 */
package com.wp.jiajia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DateUtil {

    private DBHelper dbOpenHelper;

    private SQLiteDatabase db = null;

    private Cursor cursor = null;

    public DateUtil(Context context) {
        dbOpenHelper = new DBHelper(context);

    }

    /**
     * 添加一行
     */
    public void insert(String tableName, ContentValues values) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.insert(tableName, null, values);
        Log.i(tableName, "增加一行");
        db.close();
    }

    /**
     * 删除所有
     */
    public void delete(String tableName) {
        db = dbOpenHelper.getWritableDatabase();
        // A null whereClause deletes every row in the table.
        db.delete(tableName, null, null);
        Log.i(tableName, "删除");
    }

    /**
     * 删除一行
     */
    public void delete(String tableName, String whereClause, String whereArg) {
        db = dbOpenHelper.getWritableDatabase();
        // String.valueOf turns a null whereArg into the text "null". Such a call therefore matches
        // rows whose column holds the string "null", not SQL NULL; the same holds for every
        // argument bound this way below.
        db.delete(tableName, whereClause, new String[]{String.valueOf(whereArg)});
        Log.i(tableName, "删除一行");
    }

    /**
     * 删除一行
     */
    public void deletes(String tableName, String whereClause, String firstArg, String secondArg) {
        db = dbOpenHelper.getWritableDatabase();
        db.delete(tableName, whereClause, new String[]{String.valueOf(firstArg), String.valueOf(secondArg)});
        Log.i(tableName, "删除一行");
    }

    /**
     * 更新
     */
    public void update(String tableName, String whereClause, ContentValues values, String whereArg) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // whereClause must contain exactly one ? for whereArg to bind to. The affected-row count
        // that update returns is not passed back.
        db.update(tableName, values, whereClause, new String[]{String.valueOf(whereArg)});
        db.close();
        Log.i(tableName, "更新一行");
    }

    /**
     * 更新
     */
    public void updates(String tableName, String whereClause, ContentValues values, String firstArg, String secondArg) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.update(tableName, values, whereClause, new String[]{String.valueOf(firstArg), String.valueOf(secondArg)});
        db.close();
        Log.i(tableName, "更新一行");
    }

    /**
     * 查询
     */
    public Cursor query(String tableName, String selection, String selectionArg) {
        db = dbOpenHelper.getWritableDatabase();
        System.out.println("id---->" + selectionArg);
        cursor = db.query(tableName, null, selection, new String[]{String.valueOf(selectionArg)}, null, null, null);
        Log.i(tableName, "按条件查询一行");
        return cursor;
    }

    /**
     * 查询
     */
    public Cursor queryLike(String tableName, String selection, String part) {
        db = dbOpenHelper.getWritableDatabase();
        System.out.println("id---->" + part);
        // The argument is wrapped in % on both sides, so part "ab" binds "%ab%". A selection
        // written as col LIKE ? then matches any value containing ab.
        cursor = db.query(tableName, null, selection, new String[]{"%"+part+"%"}, null, null, null);
        Log.i(tableName, "按条件查询一行");
        return cursor;
    }


    /**
     * 查询
     */
    public Cursor querys(String tableName, String selection, String firstArg, String secondArg) {
        db = dbOpenHelper.getWritableDatabase();
        // The two arguments bind to the placeholders in order: firstArg to the first ? in
        // selection and secondArg to the second.
        cursor = db.query(tableName, null, selection, new String[]{String.valueOf(firstArg), String.valueOf(secondArg)}, null, null, null);
        Log.i(tableName, "按多条件查询");
        return cursor;
    }

    /**
     * 查询
     */
    public Cursor queryAll(String tableName) {
        db = dbOpenHelper.getWritableDatabase();
        if (db != null) {
            cursor = db.query(tableName, null, null, null, null, null, null);
            Log.i(tableName, "查询所有");
        } else {
            cursor = null;
        }
        return cursor;
    }

    /**
     * 释放资源
     */
    public void close() {
        // The database is closed before the cursor, so any cursor returned earlier must already be
        // fully read when close() runs.
        if (db != null) {
            db.close();
            db = null;
        }
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

}
