/*
 * Opens the app's SQLite file and runs its schema lifecycle. On first open, onCreate runs the
 * seven CREATE TABLE statements held in CreateDb. When the stored version is lower than version,
 * onUpgrade drops those tables and recreates them empty.
 */
package com.wp.jiajia.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用来创建DB
 */
public class DBHelper extends SQLiteOpenHelper {
    private static String dbName = "liny_sqlite.db";
    /**
     * Raise this after changing any statement in CreateDb. Existing installs only get the new
     * schema through onUpgrade, which discards all local rows whatever the old and new numbers
     * are.
     */
    private static int version = 4; // 版本号随着表结构的更改要做相应的更改

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version, DatabaseErrorHandler errorHandler) {
        super(context, name, null, version, errorHandler);
    }

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, null, version);
    }

    public DBHelper(Context context) {
        super(context, dbName, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CreateDb.subscribe_db);
        db.execSQL(CreateDb.appointment_db);
        db.execSQL(CreateDb.release_db);
        db.execSQL(CreateDb.enterrelease_db);
        db.execSQL(CreateDb.asset_db);
        db.execSQL(CreateDb.opendoor_db);
        db.execSQL(CreateDb.friend_db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // IF EXISTS lets each drop succeed even when an older schema lacked that table.
        db.execSQL("DROP TABLE IF EXISTS subscribe_db");
        db.execSQL("DROP TABLE IF EXISTS appointment_db");
        db.execSQL("DROP TABLE IF EXISTS release_db");
        db.execSQL("DROP TABLE IF EXISTS enterrelease_db");
        db.execSQL("DROP TABLE IF EXISTS asset_db");
        db.execSQL("DROP TABLE IF EXISTS opendoor_db");
        db.execSQL("DROP TABLE IF EXISTS friend_db");

        onCreate(db);
    }

}
