/*
 * Robolectric tests of the door paths: the one-key door list in MainActivity, QR codes fed to
 * ScanActivity as results or as raw preview frames, door password changes in SetAct,
 * do-not-disturb, and visitor invites sent from AccessActivity. A single StandInServer on
 * localhost serves the whole class, and setUp logs each test in and starts and registers SIP
 * before any screen is built. Replies from OkHttp threads are posted to the paused main looper, so
 * tests poll with until, which sleeps real time and advances the looper clock. After each test the
 * HTTP and XMPP helpers settle before the next test starts.
 */
package com.wp.jiajia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wp.jiajia.activity.wxapi.WXEntryActivity;
import com.wp.jiajia.bean.NetEvent;
import com.wp.jiajia.db.DateUtil;
import com.wp.jiajia.fragment.OneKeyFrament;
import com.wp.jiajia.model.Assets;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Gate;
import com.wp.jiajia.model.ParceCode;
import com.wp.jiajia.okhttpfinal.HttpRequestTest;
import com.wp.jiajia.ui.Web;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.xmpp.XmppTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.observer.CallBack;
import org.linphone.observer.customer.impl.MessageStateCustomerImpl;
import org.linphone.squirrel.LinphoneManager;
import org.linphone.squirrel.squirrelCallImpl;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DoorTest {
    /**
     * Static because it is started once in startServer and stopped once in stopServer, so every
     * test in the class talks to the same server instance.
     */
    private static StandInServer server;
    private Application app;

    @BeforeClass
    public static void startServer() {
        // Both properties are set before the server starts and before any test logs in.
        System.setProperty("jiajia.main", "http://127.0.0.1:8080/linphone/api/v1.0");
        System.setProperty("jiajia.host", "127.0.0.1");
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void settleRequests() throws Exception {
        // Runs after every test so that outstanding HTTP and XMPP work finishes before the next
        // setUp starts.
        HttpRequestTest.settle();
        XmppTest.settle();
    }

    @Before
    public void setUp() {
        Constract.setMAIN("x");
        Constract.setServerHost("x");
        app = RuntimeEnvironment.getApplication();
        // ParceCode keeps its context in a static field, so it is pointed at this test's fresh
        // Robolectric Application.
        ReflectionHelpers.setStaticField(ParceCode.class, "context", app);
        // 上一个测试的界面不再监听 SIP 回报 (新进程)
        ((List<?>) ReflectionHelpers.getField(Constract.messageStateStoreImpl, "customers")).clear();
        ((List<?>) ReflectionHelpers.getField(Constract.resStateStore, "customers")).clear();
        // Every test starts logged in as the first account; tests that need another account call
        // logIn again on top of this one.
        logIn("13800000001", "123456", "jj1001", "1001");
    }

    // 已登录, SIP 服务已启动并注册, 像设备上登录后那样
    private void logIn(String phone, String password, String accountCode, String accountId) {
        pause(500); // 先让上一个测试的界面发出的登录 (ParceCode.login) 落地, 免得它的 token 被当成这次的
        PreferencesUtils.putString(app, "uname", phone);
        PreferencesUtils.putString(app, "password", password);
        PreferencesUtils.putString(app, "accountCode", accountCode);
        PreferencesUtils.putString(app, "accountId", accountId);
        // Clearing the token makes the wait below end only when this login stores a new token, not
        // when a value from an earlier login is still present.
        PreferencesUtils.putString(app, "token", null);
        ParceCode.login();
        until(() -> PreferencesUtils.getString(app, "token") != null);
        // Creates the SIP call service, which must exist before LinphoneManager.instance is used
        // to register the account.
        Robolectric.buildService(squirrelCallImpl.class).create();
        LinphoneManager.instance.register(accountCode, password);
        // idle(0) runs only main-looper tasks that are already due, without moving the clock
        // forward.
        idle(0);
    }

    // 主界面中间的开门页, 等门禁列表 (下拉头 + doors 个门)
    private ListView openOneKey(int doors) {
        // setup() takes the activity through create, start and resume, so the one-key fragment has
        // its view when it is looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findFragment(OneKeyFrament.class).getView().findViewById(R.id.recycle_view);
        // The adapter counts the pull-down header as well, so openOneKey(3) waits for 4 entries
        // and the first door sits at position 1.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == doors + 1);
        return list;
    }

    @Test
    public void oneKeyListsOwnDoorsAndATapOpensTheDoor() {
        ListView list = openOneKey(3);
        assertEquals("东大门", ((Gate) list.getItemAtPosition(1)).getGatingAddress());
        assertTrue(MainActivity.sip_login);
        // Position 1 is the first door, because position 0 is the header.
        list.performItemClick(null, 1, 1);
        // Advances the main-looper clock by 1600 ms, so tasks posted with delays up to that length
        // run before the toast is checked.
        idle(1600);
        assertEquals("开门成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneKeyShowsOpenFailedWhenTheCommandIsNotDelivered() {
        ListView list = openOneKey(3);
        // With the account unregistered the open command is never delivered, and the same click
        // must now end in the failure toast.
        LinphoneManager.instance.unRegister("jj1001"); // SIP 掉线, 命令送不到
        list.performItemClick(null, 1, 1);
        idle(1600);
        assertEquals("开门失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneKeyListsTheDoorsOfAnAuthorisedHouse() {
        // 13800000002 被 jj1001 授权了 1栋101: 列表要等授权房子的门禁查完才显示
        logIn("13800000002", "654321", "jj1002", "1002");
        // Two doors are expected for this account; position 2 is the second door, which the test
        // expects to come from the authorised house.
        ListView list = openOneKey(2);
        assertEquals("1栋单元门", ((Gate) list.getItemAtPosition(2)).getGatingAddress());
    }

    @Test
    public void oneKeyListsOwnDoorsWhenTheOnlyGrantIsForReleaseSlips() {
        // 张三 只把 1栋101 的放行条授给王五 (AccreditAddact 只勾放行条)
        AccreditAddact grant = PropertyTest.addGrantFor("B0101", "2026-01-01", "2099-12-31", "jj1003");
        // Waiting for the grant screen to finish ensures the grant is saved before the third
        // account logs in.
        until(grant::isFinishing);
        logIn("wangwu", "wangwu88", "jj1003", "1003");
        ListView list = openOneKey(2); // 自己 2栋201 的东大门和 2栋单元门
        assertEquals("2栋单元门", ((Gate) list.getItemAtPosition(2)).getGatingAddress());
    }

    @Test
    public void scanningAKnownDoorOpensItThroughSip() {
        // Puts one door for the logged-in account into opendoor_db; the tag below carries the code
        // in uppercase while the stored gatingCode is lowercase, and the test expects them to
        // match.
        ContentValues door = new ContentValues();
        door.put("loginname", "13800000001");
        door.put("gatingId", "G01");
        door.put("gatingCode", "smkm00010001");
        new DateUtil(app).insert("opendoor_db", door);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.onResult("{\"Tag\":\"SMKM_SMKM00010001\"}");
        idle(0);
        assertEquals("开门成功", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void scanningADoorNotInTheListIsRefused() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // No row with this code is inserted in this test, so the scan must be refused.
        scan.onResult("{\"Tag\":\"SMKM_smkm00010003\"}");
        idle(0);
        assertEquals("没有开门权限！", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void scanningPlainTextOpensItInWeb() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // A result that is not JSON with a Tag is passed unchanged to Web as the "result" extra.
        scan.onResult("http://example.com/x");
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(Web.class.getName(), next.getComponent().getClassName());
        assertEquals("http://example.com/x", next.getStringExtra("result"));
    }

    @Test
    public void scanningACardOpensTheFriendPage() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The account code is wrapped between the LY-Head and LY-End markers; the test expects it
        // back as the "username" extra with setsecond set to 5.
        scan.onResult("{\"Tag\":\"LY-Headjj1002LY-End\"}");
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(SetSecondAct.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("setsecond", 0));
        assertEquals("jj1002", next.getStringExtra("username"));
    }

    @Test
    public void doorPasswordChangeIsSavedAndSentToEachDoorOfTheHouse() {
        // 我的房产已把两套房和当时的密码存进本地库
        String[][] rows = {{"B0101", "CH-01-0101", "翠湖花园1栋101", "111111"}, {"B0201", "CH-02-0201", "翠湖花园2栋201", "333333"}};
        // Stores both houses with their current door passwords for the logged-in account, as the
        // house screen would have done.
        for (String[] row : rows) {
            ContentValues house = new ContentValues();
            house.put("loginname", "13800000001");
            house.put("buildingId", row[0]);
            house.put("buildingCode", row[1]);
            house.put("buildingFullName", row[2]);
            house.put("password", row[3]);
            new DateUtil(app).insert("asset_db", house);
        }
        // Registered before the change, so every delivered SIP command is recorded.
        final List<String> sent = recordSip();
        changeDoorPassword("111111", "246810");
        until(() -> sent.size() == 2);
        // Each entry is target/taskId, and the test expects one delivery for each of the two
        // doors.
        assertEquals("[smkm00010001/333, smkm00010002/333]", sent.toString());
        // Using the first new password as the old one shows that the first change was saved
        // locally; a stale password would be refused.
        changeDoorPassword("246810", "135790"); // 再改一次, 旧密码是刚改的
        until(() -> sent.size() == 4);
    }

    @Test
    public void doorPasswordChangeWithAWrongOldPasswordIsRefused() {
        List<String> sent = recordSip();
        // No houses are inserted here and the old password is wrong, so no command may be
        // delivered and only the refusal toast appears.
        changeDoorPassword("999999", "246810");
        idle(0);
        assertEquals("输入的旧密码不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());
    }

    // 设置 → 门禁密码: 选 1栋101, 旧密码 → 新密码
    private void changeDoorPassword(String oldPassword, String newPassword) {
        // set_pos 4 selects the door-password page of SetAct.
        SetAct set = Robolectric.buildActivity(SetAct.class, new Intent().putExtra("set_pos", 4)).setup().get();
        final ListView houses = (ListView) set.findViewById(R.id.passwordup_list);
        // The house list has no header row, so the first house is at position 0.
        until(() -> houses.getAdapter().getCount() == 2);
        houses.performItemClick(null, 0, 0);
        idle(0);
        // Confirms that the click filled in the chosen house before the passwords are typed.
        assertEquals("翠湖花园1栋101", ((TextView) set.findViewById(R.id.password_door)).getText().toString());
        ((EditText) set.findViewById(R.id.login_oldpass)).setText(oldPassword);
        ((EditText) set.findViewById(R.id.login_newpass)).setText(newPassword);
        ((EditText) set.findViewById(R.id.login_renewpass)).setText(newPassword);
        pause(500); // 等房子的门禁列表 (/gating/gatingList)
        // Submits the change; callers wait on the recorded SIP deliveries or on the toast.
        set.findViewById(R.id.update).performClick();
    }

    @Test
    public void doNotDisturbIsSetThroughSip() {
        AccessActivity access = startAccess();
        access.findViewById(R.id.access_disturb).performClick();
        Intent intent = shadowOf(access).getNextStartedActivity();
        // The code passed on is the houseAccount set on the Assets in startAccess.
        assertEquals("0101", intent.getStringExtra("buildcode"));
        // Builds DisturbAct from the intent AccessActivity started, as the system would.
        DisturbAct disturb = Robolectric.buildActivity(DisturbAct.class, intent).setup().get();
        disturb.findViewById(R.id.disturb_open).performClick(); // 一直免打扰
        disturb.findViewById(R.id.disturb_submit).performClick();
        idle(1600);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(disturb.isFinishing());
    }

    @Test
    public void visitorInviteBySmsSendsTheCodeToTheDoors() {
        WXEntryActivity invite = openInvite();
        assertEquals("翠湖花园1栋101", ((TextView) invite.findViewById(R.id.invite_door)).getText().toString());
        ((TextView) invite.findViewById(R.id.timeend)).setText("2026-12-12");
        invite.findViewById(R.id.invite_sms).performClick();
        Intent pick = shadowOf(invite).getNextStartedActivity();
        assertEquals(PhoneAdressActivity.class.getName(), pick.getComponent().getClassName());
        // Delivers the contact picker's result carrying the chosen phone number, which starts the
        // invite request.
        shadowOf(invite).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("phone", "13900000009"));
        // The success toast comes from an HTTP reply, so the test polls until it appears.
        until(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(invite.isFinishing());
    }

    @Test
    public void visitorInviteWithoutADateIsRefused() {
        WXEntryActivity invite = openInvite();
        invite.findViewById(R.id.invite_sms).performClick();
        assertEquals("请选择有效日期", ShadowToast.getTextOfLatestToast());
        // With no date chosen, the contact picker must not be started at all.
        assertNull(shadowOf(invite).getNextStartedActivity());
    }

    private WXEntryActivity openInvite() {
        AccessActivity access = startAccess();
        access.findViewById(R.id.access_invite).performClick();
        // Builds the invite screen from the intent AccessActivity started when the invite button
        // was clicked.
        return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(access).getNextStartedActivity()).setup().get();
    }

    // 门禁管理里点了 1栋101 (AccessFragment 传的 door 和 asset)
    private AccessActivity startAccess() {
        // The Assets fields are the ones the tests read back: houseAccount comes out as buildcode
        // and the full name as the door label.
        Assets asset = new Assets();
        asset.setBuildingId("B0101");
        asset.setBuildingCode("CH-01-0101");
        asset.setProjectName("翠湖花园");
        asset.setHouseAccount("0101");
        Intent intent = new Intent().putExtra("door", "翠湖花园1栋101").putExtra("asset", asset);
        return Robolectric.buildActivity(AccessActivity.class, intent).setup().get();
    }

    // 记下送达的 SIP 命令: 目标/taskId
    private List<String> recordSip() {
        // Filled from the SIP message callback; setUp clears the store's customers before each
        // test, so recorders from earlier tests do not add entries.
        final List<String> sent = new ArrayList<>();
        Constract.messageStateStoreImpl.addCustomer(new MessageStateCustomerImpl(new CallBack() {
            public void CallStateUpdata(int state, long duration, String from, String to, int calls) {
            }

            public void RegStateUpdata(String from, String to, int state) {
            }

            public void MessageStateUpdata(String from, String to, int state, long taskId) {
                // Only delivered messages are recorded, so commands that fail to reach a door
                // never appear in the list.
                if (state == Constract.squirrelMessageDelivered) {
                    sent.add(to + "/" + taskId);
                }
            }
        }));
        return sent;
    }

    // 执行主线程队列 (时钟跟着走), 直到条件成立 (等 OkHttp 线程的回复)
    private static void until(BooleanSupplier check) {
        // Each round checks the condition, fails once 10 s of real time have passed, and otherwise
        // pauses 20 ms; the condition is checked before the first pause.
        for (long end = System.currentTimeMillis() + 10000; !check.getAsBoolean(); pause(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static void pause(long millis) {
        try {
            // Sleeping lets OkHttp and other background threads make progress in real time.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Advances the main-looper clock by the same amount that was slept, so delayed posts keep
        // pace with real time.
        idle(millis);
    }

    private static void idle(long millis) {
        // idleFor runs every task due within the given span and moves the looper clock forward by
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aDoorCodeInsideTheScanFrameIsDecodedFromThePreview() throws Exception {
        ContentValues door = new ContentValues();
        door.put("loginname", "13800000001");
        door.put("gatingCode", "smkm00010001");
        new DateUtil(app).insert("opendoor_db", door);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        idle(0);
        // The camera opened by ScanActivity is read by reflection, so the frame matches its real
        // preview size.
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // 横向的预览帧 (NV21, 白底), 二维码在正中, 落在扫描框里
        int side = Math.min(size.width, size.height) / 2;
        BitMatrix qr = new QRCodeWriter().encode("{\"Tag\":\"SMKM_SMKM00010001\"}", BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a width*height luma plane followed by interleaved chroma at half that size,
        // so 640x480 needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Value 255 is white luma, giving the white background around the code.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Writes only into the luma plane, with the square centred; for 640x480 and side
                // 240 the top row is 120 and the left column 200, so module (0,0) lands at index
                // 120*640+200 = 77000.
                frame[(size.height - side) / 2 * size.width + y * size.width + (size.width - side) / 2 + x] = qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        // Calls the activity's preview callback directly, as the camera would when a frame
        // arrives.
        scan.previewCb.onPreviewFrame(frame, camera);
        idle(0);
        assertEquals("开门成功", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void oneKeyStillHearsTheNetworkStateAfterItsViewIsRebuilt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OneKeyFrament oneKey = main.findFragment(OneKeyFrament.class);
        // 视图重建 (如从返回栈回来): 同一个 Fragment 再建一次视图
        main.getSupportFragmentManager().beginTransaction().detach(oneKey).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(oneKey).commitNow();
        // A network-down event sent through EventBus after the rebuild must still reach the
        // fragment and show the status view.
        EventBus.getDefault().post(new NetEvent(false));
        idle(0);
        assertEquals(View.VISIBLE, oneKey.getView().findViewById(R.id.onkey_status).getVisibility());
    }

    @Test
    public void oneKeyShowsOwnDoorsAndTheErrorWhenAnAuthorisedHousesDoorsFail() {
        logIn("13800000002", "654321", "jj1002", "1002");
        // The account's own door is stored locally, so it can still be listed when the server
        // request fails.
        ContentValues own = new ContentValues(); // 上次存下的自己的门禁
        own.put("loginname", "13800000002");
        own.put("projectName", "翠湖花园");
        own.put("gatingId", "G01");
        own.put("gatingAddress", "东大门");
        own.put("gatingCode", "smkm00010001");
        new DateUtil(app).insert("opendoor_db", own);
        // Changed after login, so only requests made from here on go to the failing path.
        Constract.MAIN = "http://127.0.0.1:8080/down"; // 授权房子 1栋101 的门禁列表请求失败
        // Only the header and the stored own door are expected, and the failure shows up as the
        // server error toast.
        ListView list = openOneKey(1);
        assertEquals("东大门", ((Gate) list.getItemAtPosition(1)).getGatingAddress());
        assertEquals("服务器返回错误", ShadowToast.getTextOfLatestToast());
    }
}
