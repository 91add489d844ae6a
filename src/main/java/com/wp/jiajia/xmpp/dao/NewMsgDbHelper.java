package com.wp.jiajia.xmpp.dao;

import android.content.Context;
import android.database.Cursor;

import com.wp.jiajia.model.Constract;

/**
 * 未读消息数: id 为会话标识, "0" 为好友请求
 */
public class NewMsgDbHelper {

    private static NewMsgDbHelper instance;
    private XmppDb db;

    private NewMsgDbHelper(Context context) {
        db = XmppDb.get(context);
    }

    public static synchronized NewMsgDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NewMsgDbHelper(context);
        } else {
            instance.db = XmppDb.get(context);
        }
        return instance;
    }

    private static String account() {
        return String.valueOf(Constract.USER_NAME);
    }

    public synchronized void saveNewMsg(String id) {
        if (getMsgCount(id) == 0) {
            db.getWritableDatabase().execSQL("insert into newmsg (account, id, count) values (?, ?, 1)", new Object[]{account(), id});
        } else {
            db.getWritableDatabase().execSQL("update newmsg set count = count + 1 where account = ? and id = ?", new Object[]{account(), id});
        }
    }

    public void delNewMsg(String id) {
        db.getWritableDatabase().delete("newmsg", "account = ? and id = ?", new String[]{account(), id});
    }

    // 会话未读总数 (不含好友请求)
    public int getMsgCount() {
        return count("select sum(count) from newmsg where account = ? and id != '0'", new String[]{account()});
    }

    public int getMsgCount(String id) {
        return count("select sum(count) from newmsg where account = ? and id = ?", new String[]{account(), id});
    }

    private int count(String sql, String[] args) {
        Cursor c = db.getReadableDatabase().rawQuery(sql, args);
        int n = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return n;
    }
}
