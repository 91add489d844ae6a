/*
 * Reacts to presence packets received from other users about subscriptions. On a subscribe, it
 * first ensures the sender is in the friend list with type "from". It then checks
 * FriendFragment.add_friends. A sender not in that list is treated as a new request: the request
 * is saved and "FriendNewMsg" is broadcast. A sender already in it is removed from it, marked
 * "both", and triggers a reconnect before "friendChange" is broadcast. On unsubscribe or
 * unsubscribed, it removes the roster entry and the chat history. Subscribed and available
 * presences do nothing.
 */
package com.wp.jiajia.xmpp;

import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.wp.jiajia.fragment.FriendFragment;
import com.wp.jiajia.xmpp.constant.MyApplication;
import com.wp.jiajia.xmpp.dao.MsgDbHelper;
import com.wp.jiajia.xmpp.dao.NewFriendDbHelper;
import com.wp.jiajia.xmpp.model.Friend;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 *
 * 接受出席 监听
 */

public class XmppPresenceListener implements PacketListener {
    public static final String TAG = "XmppPresenceListener";

    @Override
    public void processPacket(Packet packet) {
        Presence presence = (Presence) packet;
        String from = presence.getFrom();

        if (presence.getType().equals(Presence.Type.subscribe)) {
            //判断是否为好友，如果不为好友保存为好友
            if (!XmppConnection.getInstance().getFriendList().contains(new Friend(XmppConnection.getUsername(from)))) {
                Friend f = new Friend(XmppConnection.getUsername(from));
                f.type = RosterPacket.ItemType.from;
                XmppConnection.getInstance().getFriends().add(f);

            }
            for (Friend friend : XmppConnection.getInstance().getFriendList()) {
                if (friend.username.equals(XmppConnection.getUsername(from))) {
                    Logger.e("friend==" + from + "我收到好友请求+type==" + friend.type);
                    // Only broadcast in the second branch below; the first branch uses
                    // "FriendNewMsg" instead.
                    Intent intent = new Intent("friendChange");
                    // When FriendFragment.add_friends is null, neither branch runs and the request
                    // is only logged.
                    if (FriendFragment.add_friends != null && !FriendFragment.add_friends.contains(friend)) {
                        XmppConnection.getInstance().changeFriend(friend, RosterPacket.ItemType.from);
                        NewFriendDbHelper.getInstance(MyApplication.getInstance()).saveNewFriend(XmppConnection.getUsername(from));
                        MyApplication.getInstance().sendBroadcast(new Intent("FriendNewMsg"));
                    } else if (FriendFragment.add_friends != null && FriendFragment.add_friends.contains(friend)) {
                        FriendFragment.add_friends.remove(friend);
                        XmppConnection.getInstance().changeFriend(friend, RosterPacket.ItemType.both);
                        // The reconnect comes after the roster change, and the friend is added to
                        // the local list after it.
                        XmppConnection.getInstance().reconnect();
                        XmppConnection.getInstance().getFriends().add(friend);
                        MyApplication.getInstance().sendBroadcast(intent);
                    }

                }
            }
        }
        // 同意添加好友
        else if (presence.getType().equals(Presence.Type.subscribed)) {

        }
        // 删除好友
        else if (presence.getType().equals(Presence.Type.unsubscribe) || presence.getType().equals(Presence.Type.unsubscribed)) {
            // Each matching friend loses its roster entry and chat history. Unlike the presence
            // interceptor, the local list and unread markers are left as they are.
            for (Friend friend : XmppConnection.getInstance().getFriends()) {
                if (friend.equals(new Friend(XmppConnection.getUsername(from)))) {
                    XmppConnection.getInstance().changeFriend(friend, RosterPacket.ItemType.remove);
                    MsgDbHelper.getInstance(MyApplication.getInstance()).delChatMsg(friend.getUsername());
                    MyApplication.getInstance().sendBroadcast(new Intent("ChatNewMsg"));
                }
            }
            // Broadcast even when no friend matched.
            MyApplication.getInstance().sendBroadcast(new Intent("friendChange"));
        }
        // 接收状态变化
        else if (presence.getType().equals(Presence.Type.available)) {

        }
    }
}
