package com.wp.jiajia.xmpp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.xmpp.model.Friend;
import com.wp.jiajia.xmpp.model.ImMsg;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.VCard;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * XMPP 连接 (单例): 登录、收发消息、好友、名片、群聊
 */
public class XmppConnection {

    /**
     * Created on the first getInstance call; getInstance is synchronized, so two threads cannot
     * create two instances.
     */
    private static XmppConnection instance;
    /**
     * Null until a connect succeeds, and again after closeConnection or a failed attempt; volatile
     * because reconnect's background thread writes it while other threads read it.
     */
    private volatile XMPPConnection connection;
    // 好友列表缓存 (可边遍历边增删)
    private List<Friend> friends = new CopyOnWriteArrayList<Friend>();
    /**
     * Joined group chats keyed by the bare room name, not the full room jid; each MultiUserChat
     * belongs to the connection that joined it.
     */
    private Map<String, MultiUserChat> rooms = new HashMap<String, MultiUserChat>();
    /**
     * Target of send: an account name for single chat, a room name when chatType is 1.
     */
    private String receiver;

    // 只收有消息体的聊天消息
    private static final PacketFilter MESSAGE_FILTER = new PacketFilter() {
        @Override
        public boolean accept(Packet packet) {
            // Messages without a body are dropped, so neither the listener nor the interceptor
            // sees them.
            return packet instanceof Message && ((Message) packet).getBody() != null;
        }
    };

    public static synchronized XmppConnection getInstance() {
        if (instance == null) {
            instance = new XmppConnection();
        }
        return instance;
    }

    // jid 的帐号部分
    public static String getUsername(String jid) {
        // Example: "user@host/res" gives "user"; a string with no '@' is returned whole.
        return jid.split("@")[0];
    }

    // 群 jid 的群名
    public static String getRoomName(String roomJid) {
        return roomJid.split("@")[0];
    }

    // 群成员 jid 的昵称部分 (room@conference.host/昵称)
    public static String getRoomUserName(String fullJid) {
        // indexOf gives -1 when there is no '/', so substring(0) returns the whole jid.
        return fullJid.substring(fullJid.indexOf('/') + 1);
    }

    /**
     * 连接并登录, 失败重试两次
     */
    public synchronized boolean login(String user, String password) {
        // IM_HOST is set to SERVER_HOST so that the service name here and the domain of every jid
        // built later match the server.
        Constract.IM_HOST = Constract.SERVER_HOST;
        // In manual mode incoming subscription requests are not accepted automatically;
        // changeFriend answers them with a subscribed presence.
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
        // Each pass builds a fresh configuration and connection, because a failed connection is
        // thrown away.
        for (int i = 0; i < 3; i++) {
            ConnectionConfiguration config = new ConnectionConfiguration(Constract.SERVER_HOST, Constract.SERVER_PORT, Constract.IM_HOST);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            config.setSelfSignedCertificateEnabled(true);
            // Automatic reconnection is off, so a new session only comes from login or reconnect.
            config.setReconnectionAllowed(false);
            XMPPConnection conn = new XMPPConnection(config);
            // 先注册监听, 才能收到离线消息
            conn.addPacketListener(new XmppMessageListener(), MESSAGE_FILTER);
            conn.addPacketInterceptor(new XmppMessageInterceptor(), MESSAGE_FILTER);
            conn.addPacketListener(new XmppPresenceListener(), new PacketTypeFilter(Presence.class));
            conn.addPacketInterceptor(new XmppPresenceInterceptor(), new PacketTypeFilter(Presence.class));
            try {
                conn.connect();
                // 登录时就会收到离线消息, 监听里要用到 connection
                connection = conn;
                conn.login(user, password);
                // Cleared so the cache is rebuilt from this login's roster; getFriendList only
                // adds names not already cached.
                friends.clear();
                getFriendList();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Resetting connection first keeps other methods off the half-opened session; that
                // session is then closed on a background thread.
                connection = null;
                disconnect(conn);
            }
        }
        return false;
    }

    // 用 Constract.USER_NAME / PWD 重新登录 (后台线程)
    public void reconnect() {
        new Thread() {
            @Override
            public void run() {
                // The old session and room cache are dropped before logging in again, so login
                // starts from a null connection.
                closeConnection();
                login(Constract.USER_NAME, Constract.PWD);
            }
        }.start();
    }

    public void closeConnection() {
        if (connection != null) {
            disconnect(connection);
            connection = null;
        }
        rooms.clear();
    }

    // 断开要收发网络 (主线程上不行), 且服务器不关流时会一直等: 放到后台线程
    private static void disconnect(final XMPPConnection conn) {
        new Thread() {
            @Override
            public void run() {
                conn.disconnect();
            }
        }.start();
    }

    // 设置接收者: 单聊为帐号, 群聊为群名
    public void setRecevier(String user, int chatType) {
        receiver = user;
    }

    public void sendMsg(String text, int chatType) throws Exception {
        send(new ImMsg(1, null, text), chatType);
    }

    // type 2 图片, 3 语音
    public void sendMsg(int type, String name, String base64, int chatType) throws Exception {
        send(new ImMsg(type, name, base64), chatType);
    }

    private void send(ImMsg msg, int chatType) throws Exception {
        Message message;
        if (chatType == 1) {
            // For group chat the user must be in the room: a cached, still-joined room returns at
            // once, otherwise the room is joined without history, and a null result aborts the
            // send.
            if (joinMultiUserChat(Constract.USER_NAME, receiver, false) == null) { // 已在群里时立即返回
                throw new Exception("join " + receiver + " failed");
            }
            // Example: receiver "r1" gives the address r1@conference.<IM_HOST>.
            message = new Message(receiver + "@conference." + Constract.IM_HOST, Message.Type.groupchat);
        } else {
            message = new Message(receiver + "@" + Constract.IM_HOST, Message.Type.chat);
        }
        // The body is the ImMsg as JSON, with type 1 for plain text and a name plus base64 payload
        // for media, so the receiving side parses JSON rather than plain text.
        message.setBody(new Gson().toJson(msg));
        connection.sendPacket(message);
    }

    // user 为 null 时取自己的名片
    public VCard getUserInfo(String user) {
        try {
            VCard vCard = new VCard();
            if (user == null) {
                // load without a jid fetches the logged-in user's own vCard.
                vCard.load(connection);
            } else {
                vCard.load(connection, user + "@" + Constract.IM_HOST);
            }
            return vCard;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Bitmap getUserImage(String user) {
        VCard vCard = getUserInfo(user);
        // No vCard or no avatar gives null; decodeByteArray also returns null if the bytes are not
        // an image.
        if (vCard == null || vCard.getAvatar() == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(vCard.getAvatar(), 0, vCard.getAvatar().length);
    }

    public boolean changeVcard(VCard vCard) {
        try {
            vCard.save(connection);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 上传头像
    public boolean changeImage(VCard vCard, File file) {
        try {
            // The buffer is sized from the file length cast to int, and one read call fills it
            // before the bytes are set as the avatar and saved.
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                in.read(bytes);
            } finally {
                in.close();
            }
            vCard.setAvatar(bytes);
            vCard.save(connection);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 好友请求 (加入花名册并订阅)
    public boolean addUser(String username) {
        try {
            // createEntry adds the roster item and sends a subscription request; the display name
            // is the username and no groups are given.
            connection.getRoster().createEntry(username + "@" + Constract.IM_HOST, username, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean removeUser(String username) {
        try {
            RosterEntry entry = connection.getRoster().getEntry(username + "@" + Constract.IM_HOST);
            if (entry != null) {
                connection.getRoster().removeEntry(entry);
            }
            // The cache is updated even when the roster had no entry. This removal, like the
            // contains check in getFriendList, depends on Friend equality between two objects
            // built from the same username.
            friends.remove(new Friend(username));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 好友缓存 (含未通过的请求)
    public List<Friend> getFriends() {
        return friends;
    }

    // 好友缓存, 先补上花名册里新有的
    public List<Friend> getFriendList() {
        if (connection != null) {
            for (RosterEntry entry : connection.getRoster().getEntries()) {
                Friend friend = new Friend(getUsername(entry.getUser()));
                // Friends already cached keep their own type and nickname; only new roster entries
                // copy the roster's type and name.
                if (!friends.contains(friend)) {
                    friend.type = entry.getType();
                    friend.setNickName(entry.getName());
                    friends.add(friend);
                }
            }
        }
        return friends;
    }

    // 互为好友的 (both): 按好友缓存里 changeFriend 记下的状态, 花名册的 getEntries() 会留着旧的 none
    public List<Friend> getFriendBothList() {
        if (connection == null) {
            return null;
        }
        List<Friend> list = new ArrayList<Friend>();
        for (Friend friend : getFriendList()) {
            if (friend.type == RosterPacket.ItemType.both) {
                list.add(friend);
            }
        }
        return list;
    }

    // 改好友状态: both 同意对方的请求, remove 删除
    public void changeFriend(Friend friend, RosterPacket.ItemType type) {
        // The cached type changes before any packet is sent, so it stays changed even if sending
        // fails.
        friend.type = type;
        try {
            if (type == RosterPacket.ItemType.both) {
                // A subscribed presence accepts the other side's pending request.
                Presence subscribed = new Presence(Presence.Type.subscribed);
                subscribed.setTo(friend.username + "@" + Constract.IM_HOST);
                connection.sendPacket(subscribed);
            } else if (type == RosterPacket.ItemType.remove) {
                // Removed from the cache first, then from the server roster if an entry exists.
                friends.remove(friend);
                RosterEntry entry = connection.getRoster().getEntry(friend.username + "@" + Constract.IM_HOST);
                if (entry != null) {
                    connection.getRoster().removeEntry(entry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeNickname(Friend friend, String nickName) {
        friend.setNickName(nickName);
        RosterEntry entry = connection.getRoster().getEntry(friend.username + "@" + Constract.IM_HOST);
        if (entry != null) {
            entry.setName(nickName);
        }
    }

    /**
     * 加入群聊 (群不存在时由第一次加入创建); history 为 false 时不要历史消息
     */
    public MultiUserChat joinMultiUserChat(String nick, String roomName, boolean history) {
        // A cached room that is no longer joined is replaced by a new MultiUserChat below.
        MultiUserChat muc = rooms.get(roomName);
        if (muc != null && muc.isJoined()) {
            return muc;
        }
        try {
            muc = new MultiUserChat(connection, roomName + "@conference." + Constract.IM_HOST);
            DiscussionHistory h = new DiscussionHistory();
            if (!history) {
                // Zero stanzas asks the room to send no earlier messages; with history true the
                // room's default history is used.
                h.setMaxStanzas(0);
            }
            // 昵称有 accountCode 和 accountCode@IM_HOST 两种写法, 统一用帐号
            muc.join(nick.split("@")[0], null, h, SmackConfiguration.getPacketReplyTimeout());
            // Reached only after join returns, which waits at most Smack's packet reply timeout; a
            // failed join leaves rooms unchanged and returns null.
            rooms.put(roomName, muc);
            return muc;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
