/*
 * Robolectric tests of app start-up: the first-run guide, automatic login with a remembered
 * account, leaving the start screen before that login answers, and switching tabs on the main
 * screen. A server is started once per class with the same properties as the other test classes.
 * After every test, outstanding HTTP and XMPP work is allowed to finish. Background replies are
 * collected by polling loops that sleep and then run the main looper.
 */
package com.wp.jiajia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.wp.jiajia.fragment.ContactFragment;
import com.wp.jiajia.fragment.SessionFragment;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.okhttpfinal.HttpRequestTest;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.xmpp.XmppTest;

import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.squirrel.squirrelCallImpl;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static StandInServer server;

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

    @After
    public void settleRequests() throws Exception {
        HttpRequestTest.settle();
        XmppTest.settle();
    }

    @Test
    public void firstStartShowsTheGuideWhoseLastButtonOpensLogin() {
        // With no stored preferences, the start screen shows the guide pager.
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Three pages, so index 2 is the last one, where the login button appears.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        View button = activity.findViewById(R.id.btn_im_exp);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // 引导看过, 记住了账号 13800000001 和密码
    private static Application rememberAccount() {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesUtils.putInt(app, "isguider", 1);
        PreferencesUtils.putBoolean(app, "Memory", true);
        PreferencesUtils.putString(app, "uname", "13800000001");
        PreferencesUtils.putString(app, "password", "123456");
        return app;
    }

    @Test
    public void rememberedAccountLogsInAndMainActivityOpens() throws Exception {
        Application app = rememberAccount();
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        // Advances the main looper by one second before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = null;
        // Polls up to 200 times every 50 ms, about 10 seconds, for the next started activity.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The login reply stored the account code for the remembered account.
        assertEquals("jj1001", PreferencesUtils.getString(app, "accountCode"));

        // 像设备一样运行 GuideFragment 启动的 SIP 服务, 然后打开主界面
        Intent service = null;
        // Up to 100 polls of 20 ms, about 2 seconds, for the started service intent.
        for (int i = 0; i < 100 && service == null; i++) {
            Thread.sleep(20);
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull(service);
        Robolectric.buildService(squirrelCallImpl.class, service).create();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The main screen stays open once the SIP service and the stored account are in place.
        assertFalse(main.isFinishing());
    }

    @Test
    public void leavingTheStartBeforeTheRememberedLoginAnswersDoesNotCrash() throws Exception {
        Application app = rememberAccount();
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Destroys the start screen while the login reply is still pending.
        controller.pause().stop().destroy();
        HttpRequestTest.settle(); // 回调已放进主线程队列
        // Runs the callback after destroy. The test passes if it does not throw and the account
        // code is still stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jj1001", PreferencesUtils.getString(app, "accountCode"));
    }

    @Test
    public void tappingTabsAgainShowsTheLoadedTabsWithoutStackingNewOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesUtils.putString(app, "uname", "13800000001");
        PreferencesUtils.putString(app, "password", "123456");
        PreferencesUtils.putString(app, "accountCode", "jj1001");
        Constract.setMAIN("x");
        Constract.setServerHost("x");
        // Cleared so that the wait below sees this test's login.
        MainActivity.xmppLogin = false;
        Robolectric.buildService(squirrelCallImpl.class).create();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to about 5 seconds for the XMPP login and, unlike the other waits, does not
        // fail on a timeout.
        for (int i = 0; i < 100 && !MainActivity.xmppLogin; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each tab is tapped twice, ending on the contact tab.
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.chatlayout).performClick();
            main.findViewById(R.id.contactlayout).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = main.getSupportFragmentManager();
        // Tab switches add nothing to the back stack, only one ContactFragment exists, and the
        // last tapped tab is shown while the other is hidden.
        assertEquals(0, fm.getBackStackEntryCount());
        assertEquals(1, fm.getFragments().stream().filter(f -> f instanceof ContactFragment).count());
        assertFalse(main.findFragment(ContactFragment.class).isHidden());
        assertTrue(main.findFragment(SessionFragment.class).isHidden());
    }
}
