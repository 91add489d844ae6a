/*
 * Tests XmppConnection's singleton under Robolectric against a local XMPP server. Before each test
 * the singleton logs in as jj1001 and a separate plain Smack connection logs in as jj1002 to act
 * as the peer. Chats, subscription requests and group messages exchanged with the peer are checked
 * in MsgDbHelper and NewMsgDbHelper, and in the broadcast intents recorded by the shadow
 * application. Delivery is asynchronous, so waitFor polls for results. After each test, settle
 * waits for any background XmppConnection.login to finish, closes the singleton, and then the peer
 * disconnects.
 */
package com.wp.jiajia.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.wp.jiajia.activity.ChatActivity;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.activity.SetAct;

import com.wp.jiajia.model.Constract;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.xmpp.dao.MsgDbHelper;
import com.wp.jiajia.xmpp.dao.NewMsgDbHelper;
import com.wp.jiajia.xmpp.model.ChatItem;
import com.wp.jiajia.xmpp.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class XmppTest {
    private static StandInServer server;
    private Application app;
    /**
     * The peer's connection, opened in login and disconnected in close.
     */
    private XMPPConnection other;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void login() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // System properties and Constract's static fields live for the whole JVM, so every test
        // sets them again before the singleton logs in.
        System.setProperty("jiajia.host", "127.0.0.1");
        Constract.setServerHost("x");
        Constract.USER_NAME = "jj1001";
        Constract.PWD = "123456";
        ((List<?>) ReflectionHelpers.getField(Constract.messageStateStoreImpl, "customers")).clear(); // 上一个测试的界面
        assertTrue(XmppConnection.getInstance().login("jj1001", "123456"));
        other = plainLogin("jj1002", "654321");
    }

    @After
    public void close() throws Exception {
        // settle closes the singleton first, and only then is the peer disconnected.
        settle();
        other.disconnect();
    }

    @Test
    public void incomingChatIsStoredCountedAndBroadcast() throws Exception {
        Message m = new Message("jj1001@127.0.0.1", Message.Type.chat);
        // The body is a JSON envelope; the stored item keeps only its value.
        m.setBody("{\"type\":1,\"value\":\"你好\"}");
        other.sendPacket(m);

        // Stored messages are looked up by the peer's bare user name, not its full JID.
        waitFor(() -> !MsgDbHelper.getInstance(app).getChatMsg("jj1002").isEmpty());
        ChatItem item = MsgDbHelper.getInstance(app).getChatMsg("jj1002").get(0);
        assertEquals("你好", item.msg);
        // 0 here and 1 in the sent-message test tell incoming from outgoing; chatType 0 is
        // one-to-one, against 1 in the group test.
        assertEquals(0, item.inOrOut);
        assertEquals(0, item.chatType);
        // Exactly one unread message is counted for the peer.
        assertEquals(1, NewMsgDbHelper.getInstance(app).getMsgCount("jj1002"));
        waitFor(() -> actions().contains("ChatNewMsg"));
    }

    @Test
    public void sentMessageIsStoredAsOutgoingAndDelivered() throws Exception {
        // The collector is created before sending so the peer cannot miss the message.
        PacketCollector inbox = other.createPacketCollector(new PacketTypeFilter(Message.class));
        XmppConnection.getInstance().setRecevier("jj1002", 0);
        XmppConnection.getInstance().sendMsg("hello", 0);

        // There is no waitFor, so the outgoing item must already be stored when sendMsg returns.
        ChatItem item = MsgDbHelper.getInstance(app).getChatMsg("jj1002").get(0);
        assertEquals("hello", item.msg);
        assertEquals(1, item.inOrOut);
        // Waits up to 5 s. A null result would fail at getBody on the next line.
        Message got = (Message) inbox.nextResult(5000);
        // The text goes out wrapped in the same JSON envelope, with type 1.
        assertEquals("{\"type\":1,\"value\":\"hello\"}", got.getBody());
    }

    @Test
    public void friendRequestIsStoredAsNewFriend() throws Exception {
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo("jj1001@127.0.0.1");
        other.sendPacket(subscribe);

        // Friend requests are counted under the key "0", not under the sender's name.
        waitFor(() -> NewMsgDbHelper.getInstance(app).getMsgCount("0") == 1);
        waitFor(() -> actions().contains("FriendNewMsg"));
    }

    @Test
    public void groupMessageBecomesGroupChatItem() throws Exception {
        Util.mucCreate("g1ly", new ArrayList<>(Arrays.asList("李四", "王五")), "", "jj1001@127.0.0.1",
                new ArrayList<>(Arrays.asList("jj1002", "jj1003")));
        // Waits until the room's info reports a natural name before anyone joins.
        waitFor(() -> Util.mucGetinfo("g1ly").getNaturalName() != null);
        // MainActivity 的加群写法: 昵称 accountCode@IM_HOST
        XmppConnection.getInstance().joinMultiUserChat("jj1001@" + Constract.IM_HOST, "g1ly", false);
        MultiUserChat muc = new MultiUserChat(other, "g1ly@conference.127.0.0.1");
        muc.join("jj1002");
        muc.sendMessage("{\"type\":1,\"value\":\"大家好\"}");

        waitFor(() -> !MsgDbHelper.getInstance(app).getChatMsg("g1ly").isEmpty());
        ChatItem item = MsgDbHelper.getInstance(app).getChatMsg("g1ly").get(0);
        assertEquals(1, item.chatType);
        assertEquals("jj1002", item.username);
        // nickName is the member name list given to mucCreate, joined with a comma.
        assertEquals("李四,王五", item.nickName);
        assertEquals("大家好", item.msg);
    }

    @Test
    public void afterLeavingAGroupItsMessagesAreNotStored() throws Exception {
        Util.mucCreate("g2ly", new ArrayList<>(Arrays.asList("张三", "王五")), "", "jj1002@127.0.0.1",
                new ArrayList<>(Arrays.asList("jj1001", "jj1003")));
        waitFor(() -> Util.mucGetinfo("g2ly").getNaturalName() != null);
        XmppConnection.getInstance().joinMultiUserChat("jj1001", "g2ly", false);
        MultiUserChat muc = new MultiUserChat(other, "g2ly@conference.127.0.0.1");
        muc.join("jj1002");
        // 群详情 → 删除并退出
        PreferencesUtils.putString(app, "accountCode", "jj1001");
        SetAct detail = Robolectric.buildActivity(SetAct.class, new Intent(app, SetAct.class).putExtra("set_pos", 6)
                .putExtra("groupname", "g2ly")).setup().get();
        detail.findViewById(R.id.deleteBtn).performClick();
        // Each poll runs queued main-looper work so the click's follow-up steps and finish() can
        // complete.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return detail.isFinishing();
        });

        muc.sendMessage("{\"type\":1,\"value\":\"还在吗\"}");
        // The peer receiving its own copy shows the room delivered the message; the 500 ms sleep
        // then gives the app side time to store anything it wrongly kept.
        muc.nextMessage(5000); // 房间已发给在场的人
        Thread.sleep(500);
        assertTrue(MsgDbHelper.getInstance(app).getChatMsg("g2ly").isEmpty());
    }

    @Test
    public void groupSendFailsWhenJoiningTheRoomTimesOut() throws Exception {
        ChatActivity.chatnickname = "李四,王五"; // 群聊界面开着
        XmppConnection.getInstance().setRecevier("g3ly", 1);
        int timeout = SmackConfiguration.getPacketReplyTimeout();
        SmackConfiguration.setPacketReplyTimeout(1); // 服务器没及时应答加群 (这里一次加群约 9 ms)
        try {
            XmppConnection.getInstance().sendMsg("大家好", 1);
            // fail throws AssertionError, an Error rather than an Exception, so the catch below
            // does not swallow it.
            fail("sent to a room not joined");
        } catch (Exception expected) {
        } finally {
            // The reply timeout is global, so it is restored in finally to keep later tests from
            // inheriting 1 ms.
            SmackConfiguration.setPacketReplyTimeout(timeout);
        }
        assertTrue(MsgDbHelper.getInstance(app).getChatMsg("g3ly").isEmpty());
    }

    // 等后台的聊天登录 (XmppThread, reconnect) 做完再断开, 免得它登到下一个测试的服务器上
    public static void settle() throws InterruptedException {
        // Polls every 50 ms for up to 60 s, then closes the singleton whether or not the login has
        // ended.
        long end = System.currentTimeMillis() + 60000;
        while (loggingIn() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        XmppConnection.getInstance().closeConnection();
    }

    /**
     * Scans every live thread's stack for a frame in XmppConnection's login; any method with that
     * name matches.
     */
    private static boolean loggingIn() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals(XmppConnection.class.getName()) && e.getMethodName().equals("login")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static XMPPConnection plainLogin(String user, String password) throws Exception {
        // Manual mode is a static default, set before the connection is built so the peer does not
        // handle subscriptions automatically.
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "127.0.0.1");
        // TLS is required, and a self-signed certificate is accepted.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        config.setSelfSignedCertificateEnabled(true);
        // Vysper 的 STARTTLS 偶尔不应答: 同 XmppConnection.login 重试两次
        for (int i = 0; ; i++) {
            XMPPConnection conn = new XMPPConnection(config);
            try {
                conn.connect();
                conn.login(user, password);
                return conn;
            } catch (Exception e) {
                conn.disconnect();
                if (i > 1) {
                    throw e;
                }
            }
        }
    }

    private List<String> actions() {
        List<String> list = new ArrayList<>();
        // Collects the action of every broadcast the shadow application has recorded in this test.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            list.add(i.getAction());
        }
        return list;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 checks, 100 ms apart (about 10 s), then one last check that must pass, so a
        // success just after the final sleep still counts.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }
}
