/*
 * Stores and reads chat messages in the shared XmppDb "msg" table, scoped to the account value
 * from Constract.USER_NAME. Every read goes through read(), which builds ChatItem objects and
 * closes the cursor. Pages are fetched newest-first in SQL and then reversed, so lists come back
 * oldest-first.
 */
package com.wp.jiajia.xmpp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.wp.jiajia.model.Constract;
import com.wp.jiajia.xmpp.model.ChatItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天记录
 */
public class MsgDbHelper {

    /**
     * Number of rows in the first page and in each older page.
     */
    private static final int PAGE = 20;
    private static MsgDbHelper instance;
    private XmppDb db;

    private MsgDbHelper(Context context) {
        db = XmppDb.get(context);
    }

    /**
     * Later calls rebind db to XmppDb.get of the newest context instead of keeping the first one.
     */
    public static synchronized MsgDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MsgDbHelper(context);
        } else {
            instance.db = XmppDb.get(context);
        }
        return instance;
    }

    private static String account() {
        // The account is read at call time, so every insert, query and delete follows whatever
        // user name is current.
        return String.valueOf(Constract.USER_NAME);
    }

    public void saveChatMsg(ChatItem item) {
        ContentValues values = new ContentValues();
        values.put("account", account());
        values.put("chatType", item.chatType);
        values.put("chatName", item.chatName);
        values.put("username", item.username);
        values.put("nickName", item.nickName);
        values.put("head", item.head);
        values.put("msg", item.msg);
        values.put("sendDate", item.sendDate);
        values.put("inOrOut", item.inOrOut);
        db.getWritableDatabase().insert("msg", null, values);
    }

    // 最近一页, 按时间先后
    public List<ChatItem> getChatMsg(String chatName) {
        return page(chatName, 0);
    }

    // offset: 已显示条数 - 1; 返回更早的一页
    public List<ChatItem> getChatMsgMore(int offset, String chatName) {
        // With 20 rows already shown, the caller passes 19, so skip is 20 and rows 21 to 40,
        // counted from the newest, come back.
        return page(chatName, offset + 1);
    }

    private List<ChatItem> page(String chatName, int skip) {
        // Rows are ordered by _id, not by sendDate, so insertion order decides which rows count as
        // newest.
        Cursor c = db.getReadableDatabase().rawQuery("select * from msg where account = ? and chatName = ? order by _id desc limit "
                + PAGE + " offset " + skip, new String[]{account(), chatName});
        List<ChatItem> list = read(c);
        // Reversing puts the page back into oldest-first order for display.
        Collections.reverse(list);
        return list;
    }

    // 每个会话的最后一条
    public List<ChatItem> getLastMsg() {
        // The subquery picks the highest _id per chatName for this account, so each conversation
        // gives one row and the most recently written conversations come first.
        Cursor c = db.getReadableDatabase().rawQuery("select * from msg where _id in (select max(_id) from msg where account = ?"
                + " group by chatName) order by _id desc", new String[]{account()});
        return read(c);
    }

    public void delChatMsg(String chatName) {
        db.getWritableDatabase().delete("msg", "account = ? and chatName = ?", new String[]{account(), chatName});
    }

    private List<ChatItem> read(Cursor c) {
        List<ChatItem> list = new ArrayList<ChatItem>();
        while (c.moveToNext()) {
            list.add(new ChatItem(c.getInt(c.getColumnIndex("chatType")), c.getString(c.getColumnIndex("chatName")),
                    c.getString(c.getColumnIndex("username")), c.getString(c.getColumnIndex("nickName")),
                    c.getString(c.getColumnIndex("head")), c.getString(c.getColumnIndex("msg")),
                    c.getString(c.getColumnIndex("sendDate")), c.getInt(c.getColumnIndex("inOrOut"))));
        }
        // read() closes the cursor itself, so callers must not use it afterwards.
        c.close();
        return list;
    }
}
