/*
 * Handles incoming chat and groupchat messages and turns each into a stored, announced chat item.
 * Messages whose sender matches Constract.USER_NAME are dropped. For the rest, it finds a display
 * nickname and takes the timestamp from the delayed-delivery stamp or the current time. It decodes
 * the JSON ImMsg body and writes base64 image or voice payloads to disk. It then marks the
 * conversation unread, saves a ChatItem, broadcasts "ChatNewMsg" and shows a notification. In
 * one-to-one chat, a body containing "[RoomChange" makes the connection reconnect instead of being
 * stored.
 */
package com.wp.jiajia.xmpp;

import android.content.Intent;
import android.database.Cursor;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.wp.jiajia.db.DateUtil;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.util.FileUtils;
import com.wp.jiajia.util.TimeUtil;
import com.wp.jiajia.xmpp.constant.MyApplication;
import com.wp.jiajia.xmpp.dao.MsgDbHelper;
import com.wp.jiajia.xmpp.dao.NewMsgDbHelper;
import com.wp.jiajia.xmpp.model.ChatItem;
import com.wp.jiajia.xmpp.model.ImMsg;
import com.wp.jiajia.xmpp.util.MyAndroidUtil;
import com.wp.jiajia.xmpp.util.Util;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.VCard;

import java.io.File;

/**
 * 接受消息的监听器
 */

public class XmppMessageListener implements PacketListener {
    /**
     * Replaced with a fresh DateUtil on every packet.
     */
    DateUtil dateUtil;

    /**
     * Keeps only the last path component of name, so the file always lands directly in dir. For
     * example, dir "/img" with name "../a/x.png" gives "/img/x.png". A name of "." or ".." becomes
     * "_", giving "/img/_". A null name becomes the literal file name "null".
     */
    private static String filePath(String dir, String name) {
        String fileName = new File(String.valueOf(name)).getName();
        if (fileName.equals("..") || fileName.equals(".")) {
            fileName = "_";
        }
        return dir + "/" + fileName;
    }

    @Override
    public void processPacket(Packet packet) {
        // The cast fails with ClassCastException if a non-Message packet reaches this listener.
        Message msg = (Message) packet;
        Message.Type type = msg.getType();
        //如果不是聊天消息类型 或者消息为空就返回
        if ((!type.equals(Message.Type.chat) && !type.equals(Message.Type.groupchat)) || msg.getBody() == null || msg.getBody().equals("")) {
            return;
        }
        String username = "";
        String nickName = "";
        // Needed before either branch, since both look up friend_db.
        dateUtil = new DateUtil(MyApplication.getInstance());
        if (type.equals(Message.Type.chat)) {
            username = XmppConnection.getUsername(msg.getFrom());
            if (!username.equals(Constract.USER_NAME)) {
                Cursor cursor = dateUtil.query("friend_db", "username = ?", username);
                if (cursor.getCount() > 0) {
                    // 查询选中的好友
                    while (cursor.moveToNext()) {
                        nickName = cursor.getString(cursor.getColumnIndex("nickName"));
                    }
                } else {
                    // 从服务器获取用户信息
                    VCard vCard = XmppConnection.getInstance().getUserInfo(username);
                    nickName = vCard.getNickName();
                }
                // A message held by the server, such as one received while offline, carries this
                // legacy delay extension; its stamp keeps the original send time rather than the
                // moment of delivery.
                DelayInformation inf = (DelayInformation) msg.getExtension("x", "jabber:x:delay");
                String time;
                if (inf == null) {
                    time = TimeUtil.now_MM_dd_HH_mm_ss();
                } else {
                    time = TimeUtil.dateToStr_MM_dd_HH_mm_ss(inf.getStamp());
                }
                Gson gson = new Gson();
                // A body that is not valid ImMsg JSON makes Gson throw and aborts handling of this
                // packet.
                ImMsg bean = gson.fromJson(msg.getBody(), ImMsg.class);
                String body;
                // 2: image, 3: voice
                if (bean.getType() == 2) {
                    body = filePath(Constract.SAVE_IMG_PATH, bean.getName());
                    // The file is written before the RoomChange check, so a media payload is saved
                    // even when that message then only triggers a reconnect.
                    FileUtils.saveFileByBase64(bean.getValue(), body);
                } else if (bean.getType() == 3) {
                    body = filePath(Constract.SAVE_SOUND_PATH, bean.getName());
                    FileUtils.saveFileByBase64(bean.getValue(), body);
                } else {
                    body = bean.getValue();
                }

                if (msg.getBody().contains("[RoomChange")) {
                    XmppConnection.getInstance().reconnect();
                } else {
                    // Kind 0 marks one-to-one chat; the room key is the sender's username,
                    // matching what the interceptor uses for the same peer.
                    ChatItem chatItem = new ChatItem(0, username, username, nickName, "", body, time, 0);
                    // The unread marker and the history row are both saved before the broadcast,
                    // so receivers that reload find the new data.
                    NewMsgDbHelper.getInstance(MyApplication.getInstance()).saveNewMsg(username);
                    MsgDbHelper.getInstance(MyApplication.getInstance()).saveChatMsg(chatItem);
                    MyApplication.getInstance().sendBroadcast(new Intent("ChatNewMsg"));
                    MyAndroidUtil.showNoti(body);
                }
            }
        } else if (type.equals(Message.Type.groupchat)) {
            // username is the room name, while userid is the occupant part of the sender address,
            // cut at the first '@'.
            username = XmppConnection.getRoomName(msg.getFrom());
            String userid = XmppConnection.getRoomUserName(msg.getFrom());
            userid = userid.split("@")[0];
            String reci = userid+"/*/*/*/*/*---- ";

            // Logs the sender and room at error level for debugging only.
            Logger.e(reci+username);
            // Own echoes are detected by occupant id, not by room name.
            if (!userid.equals(Constract.USER_NAME)) {
                // The lookup uses the room name, so a friend_db row under that name supplies the
                // nickname; otherwise the room's natural name is used.
                Cursor cursor = dateUtil.query("friend_db", "username = ?", username);
                if (cursor.getCount() > 0) {
                    // 查询选中的好友
                    while (cursor.moveToNext()) {
                        nickName = cursor.getString(cursor.getColumnIndex("nickName"));
                    }
                } else {
                    nickName = Util.mucGetinfo(username).getNaturalName();
                }
                DelayInformation inf = (DelayInformation) msg.getExtension("x", "jabber:x:delay");
                String time;
                if (inf == null) {
                    time = TimeUtil.now_MM_dd_HH_mm_ss();
                } else {
                    time = TimeUtil.dateToStr_MM_dd_HH_mm_ss(inf.getStamp());
                }
                Gson gson = new Gson();
                ImMsg bean = gson.fromJson(msg.getBody(), ImMsg.class);
                String body;
                if (bean.getType() == 2) {
                    body = filePath(Constract.SAVE_IMG_PATH, bean.getName());
                    FileUtils.saveFileByBase64(bean.getValue(), body);
                } else if (bean.getType() == 3) {
                    body = filePath(Constract.SAVE_SOUND_PATH, bean.getName());
                    FileUtils.saveFileByBase64(bean.getValue(), body);
                } else {
                    body = bean.getValue();
                }
                // Kind 1 marks group chat. Here the room field gets the sender's occupant id,
                // while the outgoing interceptor stores the full room address there.
                ChatItem chatItem = new ChatItem(1, username, userid, nickName, "", body, time, 0);
                NewMsgDbHelper.getInstance(MyApplication.getInstance()).saveNewMsg(username);
                MsgDbHelper.getInstance(MyApplication.getInstance()).saveChatMsg(chatItem);
                MyApplication.getInstance().sendBroadcast(new Intent("ChatNewMsg"));
                MyAndroidUtil.showNoti(body);
            }
        }
    }
}
