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
        db.delete(tableName, null, null);
        Log.i(tableName, "删除");
    }

    /**
     * 删除一行
     */
    public void delete(String tableName, String id, String id1) {
        db = dbOpenHelper.getWritableDatabase();
        db.delete(tableName, id, new String[]{String.valueOf(id1)});
        Log.i(tableName, "删除一行");
    }

    /**
     * 删除一行
     */
    public void deletes(String tableName, String name, String id, String id1) {
        db = dbOpenHelper.getWritableDatabase();
        db.delete(tableName, name, new String[]{String.valueOf(id), String.valueOf(id1)});
        Log.i(tableName, "删除一行");
    }

    /**
     * 更新
     */
    public void update(String tableName, String name, ContentValues values, String id) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.update(tableName, values, name, new String[]{String.valueOf(id)});
        db.close();
        Log.i(tableName, "更新一行");
    }

    /**
     * 更新
     */
    public void updates(String tableName, String name, ContentValues values, String id, String id2) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.update(tableName, values, name, new String[]{String.valueOf(id), String.valueOf(id2)});
        db.close();
        Log.i(tableName, "更新一行");
    }

    /**
     * 查询
     */
    public Cursor query(String tableName, String id, String name) {
        db = dbOpenHelper.getWritableDatabase();
        System.out.println("id---->" + name);
        cursor = db.query(tableName, null, id, new String[]{String.valueOf(name)}, null, null, null);
        Log.i(tableName, "按条件查询一行");
        return cursor;
    }

    /**
     * 查询
     */
    public Cursor queryLike(String tableName, String id, String name) {
        db = dbOpenHelper.getWritableDatabase();
        System.out.println("id---->" + name);
        cursor = db.query(tableName, null, id, new String[]{"%"+name+"%"}, null, null, null);
        Log.i(tableName, "按条件查询一行");
        return cursor;
    }


    /**
     * 查询
     */
    public Cursor querys(String tableName, String id, String id1, String id2) {
        db = dbOpenHelper.getWritableDatabase();
        cursor = db.query(tableName, null, id, new String[]{String.valueOf(id1), String.valueOf(id2)}, null, null, null);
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
