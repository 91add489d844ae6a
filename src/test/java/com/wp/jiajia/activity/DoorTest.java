package com.wp.jiajia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wp.jiajia.activity.wxapi.WXEntryActivity;
import com.wp.jiajia.db.DateUtil;
import com.wp.jiajia.fragment.OneKeyFrament;
import com.wp.jiajia.model.Assets;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.ParceCode;
import com.wp.jiajia.ui.Web;
import com.wp.jiajia.util.PreferencesUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
    private static StandInServer server;
    private Application app;

    @BeforeClass
    public static void startServer() {
        System.setProperty("jiajia.main", "http://127.0.0.1:8080/linphone/api/v1.0");
        System.setProperty("jiajia.host", "127.0.0.1");
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // 13800000001 (jj1001) 已登录, SIP 服务已启动并注册, 像设备上登录后那样
    @Before
    public void logIn() {
        Constract.setMAIN("x");
        Constract.setServerHost("x");
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ParceCode.class, "context", app);
        // 上一个测试的界面不再监听 SIP 回报 (新进程)
        ((List<?>) ReflectionHelpers.getField(Constract.messageStateStoreImpl, "customers")).clear();
        ((List<?>) ReflectionHelpers.getField(Constract.resStateStore, "customers")).clear();
        PreferencesUtils.putString(app, "uname", "13800000001");
        PreferencesUtils.putString(app, "password", "123456");
        PreferencesUtils.putString(app, "accountCode", "jj1001");
        PreferencesUtils.putString(app, "accountId", "1001");
        ParceCode.login();
        until(() -> PreferencesUtils.getString(app, "token") != null);
        Robolectric.buildService(squirrelCallImpl.class).create();
        LinphoneManager.instance.register("jj1001", "123456");
        idle(0);
    }

    @Test
    public void oneKeyListsOwnDoorsAndATapOpensTheDoor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OneKeyFrament oneKey = main.findFragment(OneKeyFrament.class);
        final ListView list = (ListView) oneKey.getView().findViewById(R.id.recycle_view);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4); // 下拉头 + 3 个门
        assertEquals("翠湖花园", ((TextView) oneKey.getView().findViewById(R.id.title_onekey)).getText().toString());
        assertTrue(MainActivity.sip_login);
        list.performItemClick(null, 1, 1);
        idle(1600);
        assertEquals("开门成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneKeyShowsOpenFailedWhenTheCommandIsNotDelivered() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findFragment(OneKeyFrament.class).getView().findViewById(R.id.recycle_view);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        LinphoneManager.instance.unRegister("jj1001"); // SIP 掉线, 命令送不到
        list.performItemClick(null, 1, 1);
        idle(1600);
        assertEquals("开门失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanningAKnownDoorOpensItThroughSip() {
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
        scan.onResult("{\"Tag\":\"SMKM_smkm00010003\"}");
        idle(0);
        assertEquals("没有开门权限！", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void scanningPlainTextOpensItInWeb() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.onResult("http://example.com/x");
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(Web.class.getName(), next.getComponent().getClassName());
        assertEquals("http://example.com/x", next.getStringExtra("result"));
    }

    @Test
    public void scanningACardOpensTheFriendPage() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.onResult("{\"Tag\":\"LY-Headjj1002LY-End\"}");
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(SetSecondAct.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("setsecond", 0));
        assertEquals("jj1002", next.getStringExtra("username"));
    }

    @Test
    public void doorPasswordChangeIsSavedAndSentToEachDoorOfTheHouse() {
        final List<String> sent = recordSip();
        SetAct set = Robolectric.buildActivity(SetAct.class, new Intent().putExtra("set_pos", 4)).setup().get();
        final ListView houses = (ListView) set.findViewById(R.id.passwordup_list);
        until(() -> houses.getAdapter().getCount() == 2);
        houses.performItemClick(null, 0, 0); // 翠湖花园1栋101, 密码 111111
        idle(300);
        assertEquals("翠湖花园1栋101", ((TextView) set.findViewById(R.id.password_door)).getText().toString());
        ((EditText) set.findViewById(R.id.login_oldpass)).setText("111111");
        ((EditText) set.findViewById(R.id.login_newpass)).setText("246810");
        ((EditText) set.findViewById(R.id.login_renewpass)).setText("246810");
        pause(500); // 等房子的门禁列表 (/gating/gatingList)
        set.findViewById(R.id.update).performClick();
        until(() -> sent.size() == 2);
        assertEquals("[smkm00010001/333, smkm00010002/333]", sent.toString());
    }

    @Test
    public void doorPasswordChangeWithAWrongOldPasswordIsRefused() {
        final List<String> sent = recordSip();
        SetAct set = Robolectric.buildActivity(SetAct.class, new Intent().putExtra("set_pos", 4)).setup().get();
        final ListView houses = (ListView) set.findViewById(R.id.passwordup_list);
        until(() -> houses.getAdapter().getCount() == 2);
        houses.performItemClick(null, 0, 0);
        idle(300);
        ((EditText) set.findViewById(R.id.login_oldpass)).setText("999999");
        ((EditText) set.findViewById(R.id.login_newpass)).setText("246810");
        ((EditText) set.findViewById(R.id.login_renewpass)).setText("246810");
        set.findViewById(R.id.update).performClick();
        idle(0);
        assertEquals("输入的旧密码不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());
    }

    @Test
    public void doNotDisturbIsSetThroughSip() {
        AccessActivity access = startAccess();
        access.findViewById(R.id.access_disturb).performClick();
        Intent intent = shadowOf(access).getNextStartedActivity();
        assertEquals("0101", intent.getStringExtra("buildcode"));
        DisturbAct disturb = Robolectric.buildActivity(DisturbAct.class, intent).setup().get();
        disturb.findViewById(R.id.disturb_open).performClick(); // 一直免打扰
        disturb.findViewById(R.id.disturb_submit).performClick();
        idle(1600);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(disturb.isFinishing());
    }

    @Test
    public void visitorInviteBySmsSendsTheCodeToTheDoors() {
        AccessActivity access = startAccess();
        access.findViewById(R.id.access_invite).performClick();
        WXEntryActivity invite = Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(access).getNextStartedActivity()).setup().get();
        assertEquals("翠湖花园1栋101", ((TextView) invite.findViewById(R.id.invite_door)).getText().toString());
        ((TextView) invite.findViewById(R.id.timeend)).setText("2026-12-12");
        invite.findViewById(R.id.invite_sms).performClick();
        Intent pick = shadowOf(invite).getNextStartedActivity();
        assertEquals(PhoneAdressActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(invite).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("phone", "13900000009"));
        until(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(invite.isFinishing());
    }

    @Test
    public void visitorInviteWithoutADateIsRefused() {
        AccessActivity access = startAccess();
        access.findViewById(R.id.access_invite).performClick();
        WXEntryActivity invite = Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(access).getNextStartedActivity()).setup().get();
        invite.findViewById(R.id.invite_sms).performClick();
        assertEquals("请选择有效日期", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(invite).getNextStartedActivity());
    }

    // 门禁管理里点了 1栋101 (AccessFragment 传的 door 和 asset)
    private AccessActivity startAccess() {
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
        final List<String> sent = new ArrayList<>();
        Constract.messageStateStoreImpl.addCustomer(new MessageStateCustomerImpl(new CallBack() {
            public void CallStateUpdata(int state, long duration, String from, String to, int calls) {
            }

            public void RegStateUpdata(String from, String to, int state) {
            }

            public void MessageStateUpdata(String from, String to, int state, long taskId) {
                if (state == Constract.squirrelMessageDelivered) {
                    sent.add(to + "/" + taskId);
                }
            }
        }));
        return sent;
    }

    private interface Check {
        boolean ok();
    }

    // 执行主线程队列, 直到条件成立 (等 OkHttp 线程的回复)
    private static void until(Check check) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle(0);
            if (check.ok()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
