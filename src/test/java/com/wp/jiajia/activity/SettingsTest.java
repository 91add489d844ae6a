/*
 * Robolectric tests for the settings screens. They cover offering and downloading an update from
 * the about page, applying the chosen chat text size and background in a chat, keeping one
 * fragment when SetAct or ServiceAct is recreated, and logging out with an expired token. Tests
 * that need the network start a StandInServer through startServer and stop it in a finally block.
 * Server state is seeded by reflection on its fields, and await idles the main looper until an
 * asynchronous result appears.
 */
package com.wp.jiajia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wp.jiajia.fragment.AboutFragment;
import com.wp.jiajia.fragment.AddFriendFragment;
import com.wp.jiajia.fragment.CommonSettingFragment;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.ParceCode;
import com.wp.jiajia.okhttpfinal.HttpRequestTest;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TimeUtil;
import com.wp.jiajia.xmpp.dao.MsgDbHelper;
import com.wp.jiajia.xmpp.model.ChatItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void aboutShowsTheVersionAndANewerOneIsOfferedAndDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = startServer(app);
        try {
            ParceCode.login();
            // Login counts as done once a token is stored in preferences.
            await(() -> PreferencesUtils.getString(app, "token") != null);
            // 服务器发布 2.0, 安装包放在 :8372
            File apk = new File((File) ReflectionHelpers.getField(server, "uploads"), "jiajia.apk");
            Files.write(apk.toPath(), "jiajia 2.0".getBytes("UTF-8"));
            JsonObject update = new JsonObject();
            update.addProperty("currVersion", "2.0");
            update.addProperty("status", "1");
            update.addProperty("packageUrl", "http://127.0.0.1:8372/downloadGliImg/jiajia.apk");
            update.addProperty("force", false);
            update.addProperty("versionDescription", "修复若干问题");
            // The md5 field holds Decodeutils.getFile of the written file, so it matches the bytes
            // the download returns.
            update.addProperty("md5", Decodeutils.getFile(apk.getPath()));
            // Replaces the update record on the server's db object, so the version check now
            // answers with version 2.0.
            ReflectionHelpers.setField(ReflectionHelpers.getField(server, "db"), "update", update);

            SetAct set = Robolectric.buildActivity(SetAct.class, new Intent(app, SetAct.class).putExtra("set_pos", 1))
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The about page shows the installed version 1.0, which is older than the offered 2.0.
            assertEquals("邻音1.0", ((TextView) set.findViewById(R.id.about_version)).getText().toString());
            set.findViewById(R.id.about_check).performClick();
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("修复若干问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The positive button starts the download, and the install intent is started only
            // after it finishes, hence the wait.
            await(() -> shadowOf(set).peekNextStartedActivity() != null);
            Intent install = shadowOf(set).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The install intent is ACTION_VIEW with the APK package MIME type.
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            HttpRequestTest.settle();
            server.stop();
        }
    }

    // 起替身服务器, 应用指向它, 账号 13800000001 (未登录)
    private static StandInServer startServer(Application app) {
        System.setProperty("jiajia.main", "http://127.0.0.1:8080/linphone/api/v1.0");
        System.setProperty("jiajia.host", "127.0.0.1");
        StandInServer server = StandInServer.start();
        Constract.setMAIN("x");
        Constract.setServerHost("x");
        // Robolectric makes a new application for every test, so ParceCode's static context is
        // pointed at the current one.
        ReflectionHelpers.setStaticField(ParceCode.class, "context", app);
        PreferencesUtils.putString(app, "uname", "13800000001");
        PreferencesUtils.putString(app, "password", "123456");
        return server;
    }

    // 执行主线程队列, 直到 done (HTTP 回调由 OkHttp 线程放进队列)
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before every round, so it returns at once when already true.
        // Otherwise it asserts the ten-second deadline, idles the looper and sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void textSizeAndBackgroundChosenInSettingsApplyToTheChat() {
        Application app = RuntimeEnvironment.getApplication();
        // 设置 → 通用设置 (SetAct 2)
        SetAct set = Robolectric.buildActivity(SetAct.class, new Intent(app, SetAct.class).putExtra("set_pos", 2))
                .setup().get();
        ListView menu = (ListView) set.findViewById(R.id.passwordup_list);
        // Position 0 is the font item, and the seek bar belongs to the page it opens.
        menu.performItemClick(null, 0, 0); // 字体设置
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = (SeekBar) set.findViewById(R.id.seekBar);
        bar.setProgress(50);
        // setProgress does not call onStopTrackingTouch, so the listener is invoked directly to
        // apply the size as releasing a drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Back returns to the menu so that the second item can be opened.
        set.onBackPressed();
        menu.performItemClick(null, 1, 1); // 聊天背景
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) set.findViewById(R.id.grid)).performItemClick(null, 3, 3);

        Constract.USER_NAME = "jj1001";
        // A saved message gives the chat list a row whose text view carries the chosen size.
        MsgDbHelper.getInstance(app).saveChatMsg(new ChatItem(0, "jj1002", "jj1002", "李四", "", "早上好",
                TimeUtil.now_MM_dd_HH_mm_ss(), 0));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("chatName", "jj1002").putExtra("chatType", 0)).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.listView);
        TextView msg = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.msgView);
        // 进度 50 → 13 + (50 - 10) * 0.2 = 21sp
        float sp21 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21, app.getResources().getDisplayMetrics());
        assertEquals(sp21, msg.getTextSize(), 0.01);
        // Grid position 3 chosen above must become the list background chat_bg3.
        assertEquals(R.drawable.chat_bg3, shadowOf(list.getBackground()).getCreatedFromResId());
    }

    @Test
    public void settingsAndServiceScreensKeepOneFragmentWhenRecreated() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SetAct> set = Robolectric.buildActivity(SetAct.class,
                new Intent(app, SetAct.class).putExtra("set_pos", 2)).setup();
        set.recreate();
        assertEquals(1, set.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommonSettingFragment).count());
        ActivityController<ServiceAct> service = Robolectric.buildActivity(ServiceAct.class,
                new Intent(app, ServiceAct.class).putExtra("frag_pos", 5)).setup();
        service.recreate();
        assertEquals(1, service.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AddFriendFragment).count());
    }

    @Test
    public void logoutWithAnExpiredTokenIsSentOnceAndLogsInAgainOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = startServer(app);
        try {
            PreferencesUtils.putString(app, "token", "expired"); // 两小时后 token 已失效
            AboutFragment.logout();
            await(() -> !"expired".equals(PreferencesUtils.getString(app, "token"))); // 100001 -> 重新登录
            // Three rounds give any repeated logout or login a chance to reach the server and be
            // handled before the count is taken.
            for (int i = 0; i < 3; i++) {
                HttpRequestTest.settle();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The server's issued map must hold a single entry, which is the one new login.
            assertEquals(1, ((Map<?, ?>) ReflectionHelpers.getField(server, "issued")).size());
        } finally {
            HttpRequestTest.settle();
            server.stop();
        }
    }
}
