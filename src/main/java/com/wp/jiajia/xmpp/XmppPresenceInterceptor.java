/*
 * Adjusts the local friend list when the local user sends presence packets about subscriptions. An
 * outgoing subscribe request updates the matching friend's relationship type and nickname. If the
 * target is not yet listed, it is added with type "to". Outgoing unsubscribe or unsubscribed
 * removes the friend from the roster and local list and deletes their chat history and unread
 * markers. It then broadcasts "friendChange". Subscribed presence is only logged.
 */
package com.wp.jiajia.xmpp;

import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.wp.jiajia.xmpp.constant.MyApplication;
import com.wp.jiajia.xmpp.dao.MsgDbHelper;
import com.wp.jiajia.xmpp.dao.NewMsgDbHelper;
import com.wp.jiajia.xmpp.model.Friend;

import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.VCard;

/**
 * 发送出席状态包的
 * 拦截器
 */
public class XmppPresenceInterceptor implements PacketInterceptor {
    @Override
    public void interceptPacket(Packet packet) {
        Presence presence = (Presence) packet;
        String to = presence.getTo();
        // 发出添加好友请求
        if (presence.getType().equals(Presence.Type.subscribe)) {
            // A listed friend whose type is already "from" (they asked first) becomes "both"; any
            // other match becomes "to". Either way the nickname is refreshed from the server
            // vCard.
            for(Friend friend : XmppConnection.getInstance().getFriendList()){
                if (friend.username.equals(XmppConnection.getUsername(to)) && friend.type == RosterPacket.ItemType.from) {
                    XmppConnection.getInstance().changeFriend(friend, RosterPacket.ItemType.both);
                    VCard vCard = XmppConnection.getInstance().getUserInfo(friend.username);
                    XmppConnection.getInstance().changeNickname(friend, vCard.getNickName());
                } else if (friend.username.equals(XmppConnection.getUsername(to))) {
                    XmppConnection.getInstance().changeFriend(friend, RosterPacket.ItemType.to);
                    VCard vCard = XmppConnection.getInstance().getUserInfo(friend.username);
                    XmppConnection.getInstance().changeNickname(friend, vCard.getNickName());
                }
            }
            // Membership is tested with a Friend built from the username alone, so the result
            // depends on how Friend defines equality.
            if (!XmppConnection.getInstance().getFriendList().contains(new Friend(XmppConnection.getUsername(to)))) {
                Friend f = new Friend(XmppConnection.getUsername(to));
                f.type = RosterPacket.ItemType.to;
                XmppConnection.getInstance().getFriends().add(f);
            }
        }

        // 同意添加好友
        else if (presence.getType().equals(Presence.Type.subscribed)) {
            // Nothing changes locally when the local user accepts a request.
            Logger.e("同意添加好友");
        }
        // 删除好友
        else if (presence.getType().equals(Presence.Type.unsubscribe) || presence.getType().equals(Presence.Type.unsubscribed)) {

            Logger.e("拒绝添加好友 删除好友");
            // For each friend matching the target, the server roster entry is removed. The friend
            // is then dropped from the local list, and their chat history and unread marker are
            // deleted.
            for (Friend friend : XmppConnection.getInstance().getFriends()) {
                if (friend.username.equals(XmppConnection.getUsername(to))) {
                    XmppConnection.getInstance().changeFriend(friend, RosterPacket.ItemType.remove);
                    XmppConnection.getInstance().getFriends().remove(friend);
                    MsgDbHelper.getInstance(MyApplication.getInstance()).delChatMsg(XmppConnection.getUsername(to));
                    MyApplication.getInstance().sendBroadcast(new Intent("ChatNewMsg"));
                    NewMsgDbHelper.getInstance(MyApplication.getInstance()).delNewMsg(XmppConnection.getUsername(to));
                }
            }
            // Sent even when no friend matched, so friend screens always refresh after an
            // unsubscribe.
            MyApplication.getInstance().sendBroadcast(new Intent("friendChange"));
        }
    }
}
