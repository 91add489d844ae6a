package com.wp.jiajia.xmpp.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天记录、未读数、好友请求的数据库, 每行带登录帐号 account
 */
class XmppDb extends SQLiteOpenHelper {

    private static XmppDb instance;
    Context app;

    // 换了 Application (如测试) 时重新打开
    static synchronized XmppDb get(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new XmppDb(app);
        }
        return instance;
    }

    private XmppDb(Context context) {
        super(context, "xmpp_msg.db", null, 1);
        app = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table msg (_id integer primary key autoincrement, account varchar, chatType integer, chatName varchar,"
                + " username varchar, nickName varchar, head varchar, msg varchar, sendDate varchar, inOrOut integer)");
        db.execSQL("create table newmsg (account varchar, id varchar, count integer)");
        db.execSQL("create table newfriend (account varchar, username varchar)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
