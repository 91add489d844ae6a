/*
 * Robolectric tests that drive the app's chat, contact, group, profile and search screens against
 * a server started once per class, checking both the UI and what other XMPP accounts receive. The
 * class setup makes jj1001 mutual friends with jj1002 and jj1003, so the roster of jj1001 starts
 * with those two accounts. Each test resets shared static state in setUp and drives activities
 * built with Robolectric. Because HTTP and XMPP replies arrive on background threads, tests poll
 * with await, which alternates sleeping with running the main looper. close waits for outstanding
 * requests and disconnects any second account the test logged in as peer.
 */
package com.wp.jiajia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wp.jiajia.fragment.ContactFragment;
import com.wp.jiajia.fragment.PersonalInfoFragment;
import com.wp.jiajia.fragment.SessionFragment;
import com.wp.jiajia.model.ChatRoom;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.ParceCode;
import com.wp.jiajia.okhttpfinal.HttpRequestTest;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TimeUtil;
import com.wp.jiajia.xmpp.XmppConnection;
import com.wp.jiajia.xmpp.XmppTest;
import com.wp.jiajia.xmpp.dao.MsgDbHelper;
import com.wp.jiajia.xmpp.model.ChatItem;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.squirrel.squirrelCallImpl;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;
import server.XmppStandIn;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * Shared by all tests of the class; started in startServer and stopped in stopServer. Its
     * private xmpp and db fields are read by reflection to add an account and to inspect grants.
     */
    private static StandInServer server;
    private Application app;
    /**
     * A second XMPP account that a test logs in as to observe or send traffic; it stays null
     * unless the test sets it, and close disconnects it.
     */
    private XMPPConnection peer;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("jiajia.main", "http://127.0.0.1:8080/linphone/api/v1.0");
        System.setProperty("jiajia.host", "127.0.0.1");
        server = StandInServer.start();
        // jj1001 与 jj1002 (李四)、jj1003 (王五) 互为好友
        XMPPConnection me = XmppTest.plainLogin("jj1001", "123456");
        befriend(me, XmppTest.plainLogin("jj1002", "654321"), "李四");
        befriend(me, XmppTest.plainLogin("jj1003", "wangwu88"), "王五");
        // befriend has already closed each friend's connection, so only the setup connection is
        // left to close.
        me.disconnect();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Robolectric gives each test a new Application, so static references to the old one are
        // replaced here.
        app = RuntimeEnvironment.getApplication();
        Constract.setMAIN("x");
        Constract.setServerHost("x");
        // Cleared so that await on MainActivity.xmppLogin in startMain waits for this test's
        // login, not for a flag left by an earlier test.
        MainActivity.xmppLogin = false;
        ReflectionHelpers.setStaticField(ParceCode.class, "context", app);
        // 上一个测试的界面不再收 SIP 消息 (新进程)
        ((List<?>) ReflectionHelpers.getField(Constract.messageStateStoreImpl, "customers")).clear();
    }

    @After
    public void close() throws Exception {
        // Lets pending HTTP and XMPP work finish before the next test resets the static state.
        HttpRequestTest.settle();
        XmppTest.settle();
        if (peer != null) {
            peer.disconnect();
        }
    }

    @Test
    public void chatSendsTheTypedTextToThePeerAndShowsHistory() throws Exception {
        // Logs the shared connection in directly, without MainActivity, so that ChatActivity has a
        // connection to send on.
        login("jj1001", "123456");
        peer = XmppTest.plainLogin("jj1002", "654321");
        // The collector is created before anything is sent, so no message to jj1002 is missed.
        PacketCollector inbox = peer.createPacketCollector(new PacketTypeFilter(Message.class));
        // One stored message becomes the history row at index 0 before the screen opens.
        saveMsg(0, "jj1002", "早上好", 0);
        ChatActivity chat = openChat("jj1002");
        ListView list = (ListView) chat.findViewById(R.id.listView);
        assertEquals("早上好", ((ChatItem) list.getAdapter().getItem(0)).msg);

        ((EditText) chat.findViewById(R.id.msgText)).setText("hello");
        chat.findViewById(R.id.sendBtn).performClick();
        // The typed text travels as a JSON body with type 1. nextResult waits up to 5 seconds and
        // returns null on a timeout.
        assertEquals("{\"type\":1,\"value\":\"hello\"}", ((Message) inbox.nextResult(5000)).getBody());
        // The list grows from the 1 history row to 2 once the sent message is added on the main
        // thread.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("hello", ((ChatItem) list.getAdapter().getItem(1)).msg);
    }

    @Test
    public void conversationTabShowsTheLastMessageOfEachChat() throws Exception {
        // Sets the current user before the messages are saved and read back.
        Constract.USER_NAME = "jj1001";
        saveMsg(0, "jj1002", "早上好", 0);
        // A second message for the same chat, so the row for jj1002 must show this later text
        // rather than the first one.
        saveMsg(0, "jj1002", "晚安", 1);
        // chatType 1 with a group name gives a second conversation; it is saved last, so it is
        // expected first.
        saveMsg(1, "g1ly", "大家好", 0);
        MainActivity main = startMain();
        main.findViewById(R.id.chatlayout).performClick();
        idle();
        ListView list = (ListView) last(main, SessionFragment.class).getView().findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount()); // 下拉刷新的头 + 两个会话, 新的在前
        // Rows are rendered through getView with no recycled view, so the assertions read freshly
        // bound text.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("大家好", ((TextView) row.findViewById(R.id.msgView)).getText().toString());
        row = list.getAdapter().getView(2, null, list);
        assertEquals("李四", ((TextView) row.findViewById(R.id.nickView)).getText().toString());
        assertEquals("晚安", ((TextView) row.findViewById(R.id.msgView)).getText().toString());
    }

    @Test
    public void contactTabListsRosterFriendsAndOpensTheirProfile() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.contactlayout).performClick();
        idle();
        ListView list = (ListView) last(main, ContactFragment.class).getView().findViewById(R.id.contact_list);
        Adapter adapter = list.getAdapter();
        // Five entries: positions 0 to 2 are fixed rows, with the add-friend label at 2, and
        // positions 3 and 4 are the two friends added in startServer.
        assertEquals(5, adapter.getCount());
        assertEquals("添加好友", adapter.getItem(2));
        // Roster order is not fixed, so the jj1002 row is at 3 or 4 and the other friend sits at 7
        // - lisi. For example, lisi 4 gives position 3.
        int lisi = "李四".equals(adapter.getItem(3)) ? 3 : 4;
        assertEquals("王五", adapter.getItem(7 - lisi));

        // Tapping the add-friend row opens the screen with frag_pos 5, the same value that search
        // uses for the user search page.
        list.performItemClick(null, 2, 2);
        assertEquals(5, shadowOf(main).getNextStartedActivity().getIntExtra("frag_pos", 0));
        list.performItemClick(null, lisi, lisi);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(SetSecondAct.class.getName(), profile.getComponent().getClassName());
        assertEquals("jj1002", profile.getStringExtra("username"));
    }

    @Test
    public void addingAFriendSendsTheRequestToThePeer() throws Exception {
        // Logged in as jj1002, so the request to jj1003 comes from another account of the
        // befriended set.
        login("jj1002", "654321");
        peer = XmppTest.plainLogin("jj1003", "wangwu88");
        // The collector is created before the click, so the request cannot be missed.
        PacketCollector requests = peer.createPacketCollector(new PacketTypeFilter(Presence.class));
        // setsecond 5 with a username opens that user's profile; operBtn must be visible there for
        // the add action.
        SetSecondAct profile = Robolectric.buildActivity(SetSecondAct.class, new Intent(app, SetSecondAct.class)
                .putExtra("setsecond", 5).putExtra("username", "jj1003")).setup().get();
        idle();
        View add = profile.findViewById(R.id.operBtn);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        Presence got = (Presence) requests.nextResult(5000);
        // Other presence packets, such as availability, can arrive first, and only the subscribe
        // packet is the friend request. Each wait lasts up to 5 seconds.
        while (got.getType() != Presence.Type.subscribe) {
            got = (Presence) requests.nextResult(5000);
        }
        assertEquals("jj1002", XmppConnection.getUsername(got.getFrom()));
        assertEquals("添加成功,等待通过验证", ShadowToast.getTextOfLatestToast());
        // After a successful request the profile screen finishes itself.
        assertTrue(profile.isFinishing());
    }

    @Test
    public void acceptingAFriendRequestListsTheFriendAndClearsTheBadge() throws Exception {
        ((XmppStandIn) ReflectionHelpers.getField(server, "xmpp")).addUser("jj1009", "999999"); // 新邻居
        // startMain logs jj1001 in before the new account sends its request.
        MainActivity main = startMain();
        peer = XmppTest.plainLogin("jj1009", "999999");
        peer.getRoster().createEntry("jj1001@127.0.0.1", "张三", null); // 好友请求
        TextView badge = (TextView) main.findViewById(R.id.countView1);
        // The unread badge must show exactly one pending request once the packet reaches the app.
        await(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));

        main.findViewById(R.id.contactlayout).performClick();
        idle();
        ListView contacts = (ListView) last(main, ContactFragment.class).getView().findViewById(R.id.contact_list);
        contacts.performItemClick(null, 0, 0); // 新的朋友
        // Robolectric does not launch started activities, so the intent recorded by the main
        // screen is built into ServiceAct by hand. The same pattern repeats below.
        ServiceAct requests = Robolectric.buildActivity(ServiceAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // Opening the request list clears the badge on the main screen.
        assertEquals(View.GONE, badge.getVisibility());
        ((ListView) requests.findViewById(R.id.passwordup_list)).performItemClick(null, 0, 0);
        // Tapping the first request opens the requester's profile.
        SetSecondAct profile = Robolectric.buildActivity(SetSecondAct.class, shadowOf(requests).getNextStartedActivity())
                .setup().get();
        idle();
        profile.findViewById(R.id.operBtn).performClick(); // 添加: 同意并回请
        // The friend picker then lists three accounts: the two from startServer plus jj1009.
        FriendlistActivity pick = Robolectric.buildActivity(FriendlistActivity.class,
                new Intent(app, FriendlistActivity.class).putExtra("msgint", 2)).setup().get();
        assertEquals(3, ((ListView) pick.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void searchingAUserOpensItsProfileOrSaysItDoesNotExist() throws Exception {
        // A found user and a missing user both finish the search activity, which is what search
        // waits for.
        ServiceAct act = search("wangwu");
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(SetSecondAct.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("setsecond", 0));
        assertEquals("jj1003", next.getStringExtra("username"));

        act = search("nobody");
        assertEquals("该用户不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
    }

    @Test
    public void groupCreatedFromTwoFriendsIsJoinedListedAndReachesTheMembers() throws Exception {
        // The group is created by jj1001, who is logged in through startMain.
        startMain();
        FriendlistActivity pick = Robolectric.buildActivity(FriendlistActivity.class,
                new Intent(app, FriendlistActivity.class).putExtra("msgint", 2)).setup().get();
        ListView friends = (ListView) pick.findViewById(R.id.listView);
        // Exactly the two friends from startServer are offered.
        assertEquals(2, friends.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // Both friends are selected by clicking each row, with the rendered row passed as the
            // clicked view.
            friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, i);
        }
        pick.findViewById(R.id.submit).performClick();
        Thread.sleep(3000); // Util.mucCreate 在后台线程发出

        ServiceAct groups = Robolectric.buildActivity(ServiceAct.class,
                new Intent(app, ServiceAct.class).putExtra("frag_pos", 3)).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.passwordup_list);
        // Waits until the adapter is set and holds the one new group.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ChatRoom room = (ChatRoom) list.getAdapter().getItem(0);
        // The room's natural name carries both members' nicknames, and the message argument shows
        // the actual name on failure.
        assertTrue(room.getNaturalName(), room.getNaturalName().contains("李四") && room.getNaturalName().contains("王五"));

        // 平台告诉了主界面 (加群): 群里李四的消息到了从列表打开的群聊
        list.performItemClick(null, 0, 0);
        // Builds the group chat from the intent that the group list started.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(groups).getNextStartedActivity())
                .setup().get();
        peer = XmppTest.plainLogin("jj1002", "654321");
        // The room address is the room name under the conference subdomain of 127.0.0.1.
        MultiUserChat muc = new MultiUserChat(peer, room.getName() + "@conference.127.0.0.1");
        muc.join("jj1002");
        muc.sendMessage("{\"type\":1,\"value\":\"我要两箱橙子\"}");
        muc.nextMessage(5000); // 自己的回显
        ListView messages = (ListView) chat.findViewById(R.id.listView);
        // One row: the message sent to the room from jj1002's connection.
        await(() -> messages.getAdapter().getCount() == 1);
        assertEquals("我要两箱橙子", ((ChatItem) messages.getAdapter().getItem(0)).msg);

        // 重新登录后 (不在群里了) 发的消息也到群成员
        XmppConnection.getInstance().closeConnection();
        // Logs in again through the singleton, so the same chat screen sends over a new
        // connection.
        login("jj1001", "123456");
        ((EditText) chat.findViewById(R.id.msgText)).setText("周末楼下团购水果");
        chat.findViewById(R.id.sendBtn).performClick();
        // The echo was consumed earlier, so this is the app's message, in the same JSON body
        // format as a one-to-one chat.
        Message got = muc.nextMessage(5000);
        assertEquals("{\"type\":1,\"value\":\"周末楼下团购水果\"}", got.getBody());
    }

    @Test
    public void nicknameEditedInPersonalInfoIsSavedInTheVCard() throws Exception {
        login("jj1003", "wangwu88");
        MainActivity.xmppLogin = true; // 如 XmppThread 登录成功后
        // set_pos 0 opens the personal info screen.
        SetAct set = Robolectric.buildActivity(SetAct.class, new Intent(app, SetAct.class).putExtra("set_pos", 0))
                .setup().get();
        idle();
        // The tap starts UserUpdateActivity; its recorded intent is taken and built as the next
        // activity.
        set.findViewById(R.id.nickname_layout).performClick();
        Intent edit = shadowOf(set).getNextStartedActivity();
        UserUpdateActivity update = Robolectric.buildActivity(UserUpdateActivity.class, edit).setup().get();
        ((EditText) update.findViewById(R.id.update_value)).setText("老王");
        update.findViewById(R.id.update_save).performClick();
        // Robolectric does not pass results between activities built separately, so the editor's
        // result code and intent are delivered to SetAct here, as startActivityForResult would.
        shadowOf(set).receiveResult(edit, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        await(() -> "老王".equals(((TextView) set.findViewById(R.id.tv_nickname)).getText().toString())); // 名片在后台保存

        // A second account loads the vCard from the server, so the nickname must have been saved
        // there and not only shown on screen.
        peer = XmppTest.plainLogin("jj1002", "654321");
        VCard card = new VCard();
        card.load(peer, "jj1003@127.0.0.1");
        assertEquals("老王", card.getNickName());
    }

    /**
     * Opens the user search page (frag_pos 5), submits the keyword and waits, for about 30 seconds
     * at most, until the activity finishes.
     */
    private ServiceAct search(String keyword) throws Exception {
        ServiceAct act = Robolectric.buildActivity(ServiceAct.class,
                new Intent(app, ServiceAct.class).putExtra("frag_pos", 5)).setup().get();
        ((EditText) act.findViewById(R.id.searchText)).setText(keyword);
        act.findViewById(R.id.re_search).performClick();
        await(() -> act.isFinishing());
        return act;
    }

    /**
     * Opens a one-to-one chat (chatType 0) with chatName. The display nickname is fixed for every
     * call.
     */
    private ChatActivity openChat(String chatName) {
        Intent intent = new Intent(app, ChatActivity.class).putExtra("chatName", chatName)
                .putExtra("chatNickName", "李四").putExtra("chatType", 0);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    // 像 WelcomeActivity 登录后那样打开主界面 (SIP 服务先起来), 等 XmppThread 登录完
    private MainActivity startMain() throws Exception {
        // These preferences match what StartTest finds stored after the remembered login for
        // jj1001.
        PreferencesUtils.putString(app, "uname", "13800000001");
        PreferencesUtils.putString(app, "password", "123456");
        PreferencesUtils.putString(app, "accountCode", "jj1001");
        Robolectric.buildService(squirrelCallImpl.class).create();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Blocks until MainActivity reports that its XMPP login finished; a timeout fails the
        // test.
        await(() -> MainActivity.xmppLogin);
        return main;
    }

    /**
     * Stores one chat row directly in the local message database with the current time. chatName
     * fills two fields and the nickname is fixed.
     */
    private void saveMsg(int chatType, String chatName, String text, int inOrOut) {
        MsgDbHelper.getInstance(app).saveChatMsg(new ChatItem(chatType, chatName, chatName, "李四", "", text,
                TimeUtil.now_MM_dd_HH_mm_ss(), inOrOut));
    }

    /**
     * Sets the user name and password statics first, then logs the shared XmppConnection in and
     * fails the test if login returns false.
     */
    private static void login(String user, String password) {
        Constract.USER_NAME = user;
        Constract.PWD = password;
        assertTrue(XmppConnection.getInstance().login(user, password));
    }

    /**
     * Scans every fragment in the support manager and keeps the last match, so a re-added fragment
     * of the same type yields the newest one. Returns null when none is present.
     */
    private static <T extends Fragment> T last(FragmentActivity activity, Class<T> type) {
        T found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                found = type.cast(f);
            }
        }
        return found;
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including callbacks posted there by
        // background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 等后台线程 (OkHttp, AsyncTask) 把结果放回主线程; XMPP 登录最多试三次, 每次可能等 5 秒
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 600 times, sleeping 50 ms and draining the main looper each time, for about
        // 30 seconds in all. The final assert turns a timeout into a failure.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // 互加好友: me 先请求, other 同意并回请, me 同意
    private static void befriend(XMPPConnection me, XMPPConnection other, String name) throws Exception {
        // Both collectors are created before the first request, so no presence packet is missed.
        PacketCollector toOther = other.createPacketCollector(new PacketTypeFilter(Presence.class));
        PacketCollector toMe = me.createPacketCollector(new PacketTypeFilter(Presence.class));
        // The bare address is the user string before the resource part after the slash.
        me.getRoster().createEntry(other.getUser().split("/")[0], name, null);
        // These empty loops skip presence packets until a subscribe arrives. nextResult returns
        // null after 5 seconds of silence, and the setup then ends with an exception.
        while (((Presence) toOther.nextResult(5000)).getType() != Presence.Type.subscribe) {
        }
        reply(other, me, Presence.Type.subscribed);
        other.getRoster().createEntry(me.getUser().split("/")[0], "张三", null);
        while (((Presence) toMe.nextResult(5000)).getType() != Presence.Type.subscribe) {
        }
        reply(me, other, Presence.Type.subscribed);
        // Pauses 300 ms before closing the friend's connection.
        Thread.sleep(300);
        other.disconnect();
    }

    /**
     * Sends a presence of the given type, addressed to the bare address of to.
     */
    private static void reply(XMPPConnection from, XMPPConnection to, Presence.Type type) {
        Presence p = new Presence(type);
        p.setTo(to.getUser().split("/")[0]);
        from.sendPacket(p);
    }

    @Test
    public void backWithTheEmojiPanelOpenClosesThePanelFirst() {
        ChatFActivity chat = Robolectric.buildActivity(ChatFActivity.class, new Intent(app, ChatFActivity.class)
                .putExtra("chatName", "jj1002").putExtra("chatNickName", "李四")).setup().get();
        // The same key event object is dispatched twice.
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        View panel = chat.findViewById(R.id.emotion_panel);
        chat.findViewById(R.id.emotion_btn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The first back only closes the open panel and leaves the activity running.
        chat.dispatchKeyEvent(back);
        assertEquals(View.GONE, panel.getVisibility());
        org.junit.Assert.assertFalse(chat.isFinishing());
        chat.dispatchKeyEvent(back);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void moreSettingsAndBackWorkInVoiceInputMode() {
        ChatActivity chat = openChat("jj1002");
        chat.findViewById(R.id.voiceBtn).performClick(); // 语音输入: 输入框隐藏, 没有获得焦点的 view
        chat.findViewById(R.id.moreBtn).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.moreLayout).getVisibility());
        // rightBtn opens the peer's profile and carries the chat name as username.
        chat.findViewById(R.id.rightBtn).performClick();
        assertEquals("jj1002", shadowOf(chat).getNextStartedActivity().getStringExtra("username"));
        // leftBtn finishes the chat.
        chat.findViewById(R.id.leftBtn).performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void voiceMessageShowsItsLengthAndReleasesThePlayerItReadItWith() {
        // The file need not exist, because ShadowMediaPlayer answers with the media info
        // registered for this data source.
        String voice = Constract.SAVE_SOUND_PATH + "/v1.amr";
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(voice),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0)); // 3 秒
        List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.ArrayList<>();
        // Records the shadow of every MediaPlayer created during the test.
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        saveMsg(0, "jj1002", voice, 0);
        ListView list = (ListView) openChat("jj1002").findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        // The registered 3000 ms duration is shown in whole seconds: 3000 / 1000 = 3, followed by
        // a quote mark.
        assertEquals("3\"", ((TextView) row.findViewById(R.id.soundView)).getText().toString());
        org.junit.Assert.assertFalse(players.isEmpty());
        for (org.robolectric.shadows.ShadowMediaPlayer player : players) {
            // END is the state after release, so every player used to read the length must have
            // been released.
            assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void cancelledCameraCaptureInPersonalInfoStartsNoCrop() {
        // External storage is reported as mounted before the screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SetAct set = Robolectric.buildActivity(SetAct.class, new Intent(app, SetAct.class).putExtra("set_pos", 0))
                .setup().get();
        idle();
        // 相机返回: 用户取消了拍照
        set.findFragment(PersonalInfoFragment.class).onActivityResult(PersonalInfoFragment.CAMERA_REQUEST_CODE,
                Activity.RESULT_CANCELED, null);
        // A cancelled capture with null data starts no crop or other activity.
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void deletingAFriendWithdrawsItsGrantsOnMyBuildings() throws Exception {
        startMain();
        // Holds the server's own grant list, read by reflection, so the later await sees removals
        // as they happen.
        List<?> grants = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "db"), "accredits");
        assertEquals(1, grants.size()); // 张三授权李四进 1栋101
        SetSecondAct profile = Robolectric.buildActivity(SetSecondAct.class, new Intent(app, SetSecondAct.class)
                .putExtra("setsecond", 5).putExtra("username", "jj1002")).setup().get();
        idle();
        // The delete button asks for confirmation, and the positive button is pressed below.
        profile.findViewById(R.id.deleteBtn).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        await(() -> grants.isEmpty()); // 替身的花名册仍留着李四 (Vysper 不删), 其它测试照用
    }

    @Test
    public void groupNoticeTappedWithoutGroupInfoDoesNotCrash() throws Exception {
        com.wp.jiajia.fragment.GroupDetailFragment.owners = null; // 新进程, 还没打开过群详情
        // set_pos 6 opens group details for a group name that the server does not know.
        SetAct detail = Robolectric.buildActivity(SetAct.class, new Intent(app, SetAct.class).putExtra("set_pos", 6)
                .putExtra("groupname", "g9ly")).setup().get();
        detail.findViewById(R.id.group_descrip).performClick(); // 群信息还没到
        // Lets the group info request finish.
        HttpRequestTest.settle();
        idle(); // 没有这个群: 请求失败
        // After the failed load, a second tap still answers with the owner-only toast instead of
        // failing on the null owners.
        detail.findViewById(R.id.group_descrip).performClick();
        assertEquals("只有群主可以修改群公告", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchTimeoutStaysQuietOnceTheSearchAnswered() throws Exception {
        search("wangwu");
        // Advances the main looper clock by 6 seconds, so any timeout posted there is due and
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        // A found user produces no toast at all, neither from the search nor from its timeout.
        assertEquals(0, ShadowToast.shownToastCount());
        search("nobody");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        // After a miss, the latest toast is still the not-found text.
        assertEquals("该用户不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendPickerOpensEmptyBeforeTheChatServerIsReached() {
        FriendlistActivity pick = Robolectric.buildActivity(FriendlistActivity.class,
                new Intent(app, FriendlistActivity.class).putExtra("msgint", 2)).setup().get();
        // This test does no login and setUp cleared xmppLogin, so the picker opens with an empty
        // list.
        assertEquals(0, ((ListView) pick.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
