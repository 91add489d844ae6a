/*
 * Records messages the local user sends in chat and group chat into the local chat history. Each
 * outgoing chat or groupchat message with a non-empty body is handled. It works out the
 * conversation key and display nickname, then decodes the JSON body into an ImMsg and turns it
 * into text or a media file path. It saves a ChatItem and broadcasts "ChatNewMsg" so open screens
 * can reload.
 */
package com.wp.jiajia.xmpp;

import android.content.Intent;
import android.database.Cursor;

import com.google.gson.Gson;
import com.wp.jiajia.activity.ChatActivity;
import com.wp.jiajia.db.DateUtil;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.util.TimeUtil;
import com.wp.jiajia.xmpp.constant.MyApplication;
import com.wp.jiajia.xmpp.dao.MsgDbHelper;
import com.wp.jiajia.xmpp.model.ChatItem;
import com.wp.jiajia.xmpp.model.ImMsg;
import com.wp.jiajia.xmpp.util.Util;

import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.VCard;

public class XmppMessageInterceptor implements PacketInterceptor {

    /**
     * Rebuilt on every intercepted message, so it holds no state between packets.
     */
    DateUtil dateUtil;

    @Override
    public void interceptPacket(Packet packet) {
        // The cast throws ClassCastException for any non-Message packet, so this interceptor must
        // only be registered for Message packets.
        Message message = (Message) packet;
        // Any other message type, or a null or empty body, passes through without being recorded.
        if ((message.getType() == Message.Type.groupchat || message.getType() == Message.Type.chat) && message.getBody() != null && !message.getBody().equals("")) {
            String username = "";
            String room = "";
            String nickName = "";
            dateUtil = new DateUtil(MyApplication.getInstance());
            boolean isGroup = false;
            if (message.getType() == Message.Type.groupchat) {
                isGroup = true;
                username = XmppConnection.getRoomName(message.getTo());
                room = message.getTo();
                // Group nickname comes from the static nickname ChatActivity keeps; when that is
                // empty, the room's natural name fetched through Util.mucGetinfo is used.
                nickName = ChatActivity.chatnickname;
                if(nickName.equals("")){
                    nickName = Util.mucGetinfo(room).getNaturalName();
                }
            } else {
                username = XmppConnection.getUsername(message.getTo());
                // If friend_db has several rows for the user, the loop keeps the last row's
                // nickname; with no rows, the server vCard is asked instead.
                Cursor cursor = dateUtil.query("friend_db", "username = ?", username);
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        nickName = cursor.getString(cursor.getColumnIndex("nickName"));
                    }
                } else {
                    VCard vCard = XmppConnection.getInstance().getUserInfo(username);
                    nickName = vCard.getNickName();
                }
                // For one-to-one chat the room key is just the peer's username, so both fields
                // name the same conversation.
                room = username;
            }
            Gson gson = new Gson();
            // The body must be ImMsg JSON; Gson throws JsonSyntaxException on a malformed body.
            ImMsg bean = gson.fromJson(message.getBody(), ImMsg.class);
            // Stays null for any ImMsg type other than 1, 2 or 3.
            String body = null;
            // 1: text, 2: image, 3: voice
            if (bean.getType() == 1) {
                body = bean.getValue();
            } else if (bean.getType() == 2) {
                // Only the path is built here; unlike the receiving listener, no file is written
                // from the payload.
                body = Constract.SAVE_IMG_PATH + "/" + bean.getName();
            } else if (bean.getType() == 3) {
                body = Constract.SAVE_SOUND_PATH + "/" + bean.getName();
            }
            // Bodies carrying the "[RoomChange" marker are sent but never stored or broadcast.
            if(!message.getBody().contains("[RoomChange")){
                // The last argument is 1 here, whereas XmppMessageListener passes 0 for messages
                // it receives.
                ChatItem chatItem = new ChatItem(isGroup ? 1 : 0, username, room, nickName, "", body, TimeUtil.now_MM_dd_HH_mm_ss(), 1);
                MsgDbHelper.getInstance(MyApplication.getInstance()).saveChatMsg(chatItem);
                MyApplication.getInstance().sendBroadcast(new Intent("ChatNewMsg"));
            }
        }
    }
}
