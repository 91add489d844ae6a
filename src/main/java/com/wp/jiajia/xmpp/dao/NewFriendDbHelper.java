/*
 * Keeps pending friend requests in the shared XmppDb "newfriend" table, one row per account and
 * username. Saving a request replaces any earlier row for the same user and also records a
 * new-message mark through NewMsgDbHelper.
 */
package com.wp.jiajia.xmpp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.wp.jiajia.model.Constract;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到的好友请求
 */
public class NewFriendDbHelper {

    private static NewFriendDbHelper instance;
    private XmppDb db;

    private NewFriendDbHelper(Context context) {
        db = XmppDb.get(context);
    }

    /**
     * Later calls rebind db to XmppDb.get of the newest context.
     */
    public static synchronized NewFriendDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NewFriendDbHelper(context);
        } else {
            instance.db = XmppDb.get(context);
        }
        return instance;
    }

    public void saveNewFriend(String username) {
        // Deleting first keeps repeated requests from the same user down to a single row.
        delFriend(username);
        ContentValues values = new ContentValues();
        values.put("account", String.valueOf(Constract.USER_NAME));
        values.put("username", username);
        db.getWritableDatabase().insert("newfriend", null, values);
        // 好友通知角标 (id "0")
        NewMsgDbHelper.getInstance(db.app).saveNewMsg("0");
    }

    public void delFriend(String username) {
        db.getWritableDatabase().delete("newfriend", "account = ? and username = ?",
                new String[]{String.valueOf(Constract.USER_NAME), username});
    }

    // 未处理的好友请求 (NewFriendFragment)
    public List<String> getNewFriends() {
        List<String> list = new ArrayList<String>();
        // No ordering is given, so the list comes back in whatever order SQLite returns.
        Cursor cursor = db.getReadableDatabase().query("newfriend", new String[]{"username"}, "account = ?",
                new String[]{String.valueOf(Constract.USER_NAME)}, null, null, null);
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }
}
