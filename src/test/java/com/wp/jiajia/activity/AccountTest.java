/*
 * Drives the account screens end to end against StandInServer: login, registration, phone binding,
 * password recovery, password change and logout. Each test checks toasts, the next started
 * activity and values stored through PreferencesUtils. Server replies arrive on other threads, so
 * the await helper alternates short real sleeps with advancing the main looper until a condition
 * holds. Each test gets its own server from setUp, and tearDown settles pending HTTP and XMPP work
 * before stopping it.
 */
package com.wp.jiajia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceCode;
import com.wp.jiajia.model.ParceRec;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.HttpRequestTest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.xmpp.XmppConnection;
import com.wp.jiajia.xmpp.XmppTest;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.runner.RunWith;
import org.linphone.squirrel.squirrelCallImpl;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StandInServer server;
    private Application app;

    // 每个测试一份新数据 (改密码/绑定手机会改动账户)
    @Before
    public void setUp() {
        // The properties are set before StandInServer.start() and before any app code reads them.
        System.setProperty("jiajia.main", "http://127.0.0.1:8080/linphone/api/v1.0");
        System.setProperty("jiajia.host", "127.0.0.1");
        server = StandInServer.start();
        Constract.setMAIN("x");
        Constract.setServerHost("x");
        app = RuntimeEnvironment.getApplication();
        // ParceCode's static context field is set by reflection to the test application before any
        // screen or ParceCode.login() runs.
        ReflectionHelpers.setStaticField(ParceCode.class, "context", app);
    }

    @After
    public void tearDown() throws Exception {
        // Pending HTTP and XMPP work is settled first, while the server is still up.
        HttpRequestTest.settle();
        XmppTest.settle();
        server.stop();
    }

    @Test
    public void loginWithThePhoneStoresTheAccountAndOpensMain() {
        LoginActivity activity = login("13800000001", "123456");
        // awaitStart waits until a started activity is recorded; a successful login must also
        // store the account code, the typed password and a token.
        Intent next = awaitStart(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("jj1001", PreferencesUtils.getString(app, "accountCode"));
        assertEquals("123456", PreferencesUtils.getString(app, "password"));
        assertNotNull(PreferencesUtils.getString(app, "token"));
    }

    @Test
    public void loginWithAWrongPasswordShowsTheServersMessage() {
        LoginActivity activity = login("13800000001", "000000");
        // The toast text is the message sent by the server; a failed login starts no activity and
        // stores no token.
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("帐号或者密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(PreferencesUtils.getString(app, "token"));
    }

    @Test
    public void registerRejectsAWrongCodeThenRegistersWithTheSmsCodeAndOpensMain() {
        Intent intent = new Intent(app, WelcomeActivity.class).putExtra("welcome", 1);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        type(activity, R.id.regist_account, "13800000009");
        type(activity, R.id.register_pass, "abc12345");
        type(activity, R.id.register_code, "000000");
        activity.findViewById(R.id.register).performClick();
        // A wrong code fails first, before any code has been requested.
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("注册失败，手机验证码错误", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.getcode).performClick();
        // Two conditions must hold: the server has recorded a code for this number, and a second
        // toast, the send confirmation, has appeared.
        await(() -> server.lastCode("13800000009") != null && ShadowToast.shownToastCount() > 1);
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        // The code the server recorded is typed back, as a user would read it from the SMS.
        type(activity, R.id.register_code, server.lastCode("13800000009"));
        activity.findViewById(R.id.register).performClick();
        Intent next = awaitStart(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000009", PreferencesUtils.getString(app, "uname"));
        assertNotNull(PreferencesUtils.getString(app, "token"));
        // The welcome screen finishes itself after opening the main screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginNameWithoutPhoneBindsAPhoneThenLogsInWithIt() {
        LoginActivity login = login("wangwu", "wangwu88");
        // An account without a phone is sent to the phone-binding screen instead of the main
        // screen.
        assertEquals(GetPhoneActivity.class.getName(), awaitStart(login).getComponent().getClassName());

        // Kept to show later that a new token was obtained after binding.
        String token = PreferencesUtils.getString(app, "token");
        GetPhoneActivity activity = Robolectric.setupActivity(GetPhoneActivity.class);
        type(activity, R.id.getphone_num, "13800000008");
        activity.findViewById(R.id.getcode).performClick();
        await(() -> server.lastCode("13800000008") != null);
        type(activity, R.id.getphone_code, server.lastCode("13800000008"));
        activity.findViewById(R.id.getphone).performClick();
        Intent next = awaitStart(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000008", PreferencesUtils.getString(app, "uname"));
        // 用新手机号重新登录换到了新 token (登录失败时也会打开主界面)
        assertNotEquals(token, PreferencesUtils.getString(app, "token"));
    }

    @Test
    public void retrievePasswordRejectsAWrongCodeThenSetsTheNewPassword() {
        RetrievePasswordActivity activity = Robolectric.setupActivity(RetrievePasswordActivity.class);
        type(activity, R.id.retrieve_phone, "13800000002");
        type(activity, R.id.retrieve_code, "000000");
        type(activity, R.id.retrieve_pass, "newpass2");
        activity.findViewById(R.id.retrieve_submit).performClick();
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("找回密码失败，验证码输入错误", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.retrieve_getcode).performClick();
        await(() -> server.lastCode("13800000002") != null);
        type(activity, R.id.retrieve_code, server.lastCode("13800000002"));
        activity.findViewById(R.id.retrieve_submit).performClick();
        // Finishing the screen is the only success signal here; the login below proves the new
        // password works.
        await(activity::isFinishing);

        // 新密码可以登录
        PreferencesUtils.putString(app, "uname", "13800000002");
        PreferencesUtils.putString(app, "password", "newpass2");
        // ParceCode.login() reads the stored name and password, so the new ones are stored before
        // calling it.
        ParceCode.login();
        await(() -> PreferencesUtils.getString(app, "token") != null);
    }

    @Test
    public void changeLoginPasswordChecksTheOldOneThenStoresTheNewAndLogsInWithIt() {
        loggedIn();
        String oldToken = PreferencesUtils.getString(app, "token");
        Robolectric.buildService(squirrelCallImpl.class).create();
        Constract.USER_NAME = "jj1001"; // 如 MainActivity.onCreate
        Intent intent = new Intent(app, SetSecondAct.class).putExtra("setsecond", 3);
        SetSecondAct activity = Robolectric.buildActivity(SetSecondAct.class, intent).setup().get();
        type(activity, R.id.login_oldpass, "654321");
        type(activity, R.id.login_newpass, "abcdef");
        type(activity, R.id.login_renewpass, "abcdef");
        activity.findViewById(R.id.update).performClick();
        // Only idle() and no await: the wrong old password is expected to be rejected without
        // waiting for a server reply.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("输入旧密码不正确", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.login_oldpass, "123456");
        activity.findViewById(R.id.update).performClick();
        await(activity::isFinishing);
        assertEquals("abcdef", PreferencesUtils.getString(app, "password"));
        // 改完后 ParceCode.login() 用新密码换到新 token, 聊天也用新密码重新登录
        await(() -> !oldToken.equals(PreferencesUtils.getString(app, "token")));
        // The private connection field is read by reflection; it must be non-null and
        // authenticated again after the password change.
        await(() -> {
            XMPPConnection c = ReflectionHelpers.getField(XmppConnection.getInstance(), "connection");
            return c != null && c.isAuthenticated();
        });
    }

    @Test
    public void logoutEndsTheTokenAndOpensLogin() {
        loggedIn();
        Robolectric.buildService(squirrelCallImpl.class).create();
        Intent intent = new Intent(app, SetAct.class).putExtra("set_pos", 1);
        SetAct activity = Robolectric.buildActivity(SetAct.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.logout).performClick();
        // The logout choice is the first item of the bottom-sheet dialog.
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ui_sheet_content);
        items.getChildAt(0).performClick();
        // The login screen opens right away, before the logout request reaches the server.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // 服务器不再认这个 token (等 /loginout 到达)
        String token = PreferencesUtils.getString(app, "token");
        // Polls with the old token until the server answers 100001, which shows the token has been
        // ended.
        await(() -> reply("/checkUpdate", token) == 100001);
    }

    private LoginActivity login(String name, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.username, name);
        type(activity, R.id.password, password);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    // 像登录后一样: prefs 里有账户和 token
    private void loggedIn() {
        PreferencesUtils.putString(app, "uname", "13800000001");
        PreferencesUtils.putString(app, "password", "123456");
        PreferencesUtils.putString(app, "accountCode", "jj1001");
        PreferencesUtils.putString(app, "accountId", "1001");
        // A real login against the server, so the stored token is one the server knows.
        ParceCode.login();
        await(() -> PreferencesUtils.getString(app, "token") != null);
    }

    // 带 token 的请求: 0 = 成功, 否则是 onResponse 收到的码
    private static int reply(String op, String token) {
        // A one-element array lets the anonymous callback write the result; it stays null until a
        // callback runs.
        final Integer[] code = new Integer[1];
        ParceSend<Object> send = new ParceSend<>();
        send.setTimestamp(Long.toString(System.currentTimeMillis()));
        send.setToken(token);
        // onSuccess reports 0; onResponse reports the code it receives.
        HttpRequest.post(Constract.MAIN + op, RequestParams.getParams(send), new BaseHttpRequestCallback<Packet>() {
            @Override
            public void onSuccess(ParceRec rec) {
                code[0] = 0;
            }

            @Override
            public void onResponse(int c) {
                code[0] = c;
            }
        });
        // await idles the main looper, which is where the callback is delivered.
        await(() -> code[0] != null);
        return code[0];
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Intent awaitStart(Activity activity) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes what it returns, so the intent is kept from the same call
        // that found it.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    // 让主线程处理 OkHttp 线程送回的回调 (时钟每次走 20ms), 直到 done, 最多 40 秒 (聊天登录一次连不上要等 15 秒)
    private static void await(BooleanSupplier done) {
        // The condition is checked once before any sleep, so an already-true condition returns at
        // once; 2000 rounds of 20 ms make the 40 s limit.
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 2000 && !ok; i++) {
            try {
                // The real sleep gives the network threads time, and idleFor then runs whatever
                // they posted to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ok = done.getAsBoolean();
        }
        // Fails the test with this message if the condition never held.
        assertTrue("waited 40 s", ok);
    }

    @Test
    public void leavingTheChangePasswordScreenBeforeTheReplyStillStoresTheNewPassword() throws Exception {
        loggedIn();
        Robolectric.buildService(squirrelCallImpl.class).create();
        Constract.USER_NAME = "jj1001";
        Intent intent = new Intent(app, SetSecondAct.class).putExtra("setsecond", 3);
        ActivityController<SetSecondAct> controller = Robolectric.buildActivity(SetSecondAct.class, intent).setup();
        SetSecondAct activity = controller.get();
        type(activity, R.id.login_oldpass, "123456");
        type(activity, R.id.login_newpass, "abcdef");
        type(activity, R.id.login_renewpass, "abcdef");
        activity.findViewById(R.id.update).performClick();
        // The screen is paused, stopped and destroyed right after the click, before any reply
        // arrives.
        controller.pause().stop().destroy();
        HttpRequestTest.settle(); // 回调已放进主线程队列
        shadowOf(Looper.getMainLooper()).idle();
        // The new password is stored even though the screen that asked for it no longer exists.
        assertEquals("abcdef", PreferencesUtils.getString(app, "password"));
    }
}
