/*
 * Robolectric tests of the house screens, water and electricity readings, and granting functions
 * of a house to friends. Each test starts its own StandInServer and logs in the first account
 * through ParceCode.login, waiting for the token; after the test the HTTP and XMPP helpers settle
 * before the server stops. Grant tests also log into XMPP and then read the messages stored by
 * MsgDbHelper to check what the friend was told. waitFor runs the main looper without moving its
 * clock until an HTTP callback has changed the screen. addGrantFor is package-visible and static
 * so DoorTest can make a grant with the same steps.
 */
package com.wp.jiajia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wp.jiajia.db.DateUtil;
import com.wp.jiajia.fragment.AccreditFragment;
import com.wp.jiajia.fragment.AssetDetailFragment;
import com.wp.jiajia.fragment.AssetsFrament;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Owners;
import com.wp.jiajia.model.ParceCode;
import com.wp.jiajia.okhttpfinal.HttpRequestTest;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.xmpp.XmppConnection;
import com.wp.jiajia.xmpp.XmppTest;
import com.wp.jiajia.xmpp.dao.MsgDbHelper;
import com.wp.jiajia.xmpp.model.ChatItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

// 资产、水电表读数和授权 (每个测试一份新的 estate.json 数据)
@RunWith(RobolectricTestRunner.class)
public class PropertyTest {
    /**
     * Unlike in DoorTest, the server is per test: it is started in logIn and stopped in stop.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void logIn() {
        System.setProperty("jiajia.main", "http://127.0.0.1:8080/linphone/api/v1.0");
        System.setProperty("jiajia.host", "127.0.0.1");
        server = StandInServer.start();
        // The system properties are set before the server starts and before login runs.
        Constract.setMAIN("x");
        Constract.setServerHost("x");
        app = RuntimeEnvironment.getApplication();
        // ParceCode holds its context statically, so it is replaced with this test's Application.
        ReflectionHelpers.setStaticField(ParceCode.class, "context", app);
        PreferencesUtils.putString(app, "uname", "13800000001");
        PreferencesUtils.putString(app, "password", "123456");
        PreferencesUtils.putString(app, "accountCode", "jj1001");
        PreferencesUtils.putString(app, "accountId", "1001");
        ParceCode.login();
        // Waiting for the token ensures every test starts fully logged in.
        waitFor(() -> PreferencesUtils.getString(app, "token") != null);
    }

    @After
    public void stop() throws Exception {
        // Settling comes before server.stop, so pending requests finish while the server is still
        // running.
        HttpRequestTest.settle();
        XmppTest.settle();
        server.stop();
    }

    @Test
    public void myHousesComeFromTheServerIntoAssetDbAndATapShowsTheHouseAndItsOwners() {
        // A stale row for another account, used to check that the query afterwards holds only this
        // account's houses.
        ContentValues old = new ContentValues();
        old.put("loginname", "13800000002");
        old.put("buildingId", "B0102");
        new DateUtil(app).insert("asset_db", old);
        ServiceAct activity = Robolectric.buildActivity(ServiceAct.class, new Intent().putExtra("frag_pos", 0)).setup().get();
        AssetsFrament assets = fragment(activity, AssetsFrament.class);
        ListView list = (ListView) assets.getView().findViewById(R.id.listView);
        // Three entries: the pull-down header plus the two houses from the server.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // 下拉头 + 两套房
        Cursor cursor = new DateUtil(app).queryAll("asset_db");
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(cursor.getColumnIndex("loginname")) + " " + cursor.getString(cursor.getColumnIndex("buildingId")));
        }
        // The rows are exactly this account's two houses; the other account's stale row is no
        // longer there.
        assertEquals(Arrays.asList("13800000001 B0101", "13800000001 B0201"), rows);

        // Position 2 is the second house, because position 0 is the header.
        list.performItemClick(null, 2, 2);
        // The detail fragment is replaced asynchronously, so the test waits for a fragment with a
        // view whose third field shows the expected value.
        waitFor(() -> fragment(activity, AssetDetailFragment.class) != null
                && text(fragment(activity, AssetDetailFragment.class), R.id.asset_text3).equals("201"));
        Fragment detail = fragment(activity, AssetDetailFragment.class);
        assertEquals("翠湖花园2栋201", text(detail, R.id.asset_text2));
        assertEquals("105.2", text(detail, R.id.asset_text5));
        ListView owners = (ListView) detail.getView().findViewById(R.id.asset_list);
        // The owner list is expected to hold two owners; item 1 is the second of them.
        assertEquals(2, owners.getAdapter().getCount());
        assertEquals("王五", ((Owners) owners.getAdapter().getItem(1)).getName());
    }

    @Test
    public void waterMetersOfAHouseOpenTheReadingsOfTheYear() {
        // Function 0 selects water meters.
        readings(0, "W0101");
    }

    @Test
    public void electricityReadingsComeFromTheElectricityMeterService() {
        // Function 1 selects electricity meters.
        readings(1, "E0101");
    }

    @Test
    public void grantsOnAHouseAreListedAndOpenForEditingOrAdding() {
        xmppLogin();
        ServiceAct activity = Robolectric.buildActivity(ServiceAct.class, new Intent().putExtra("frag_pos", 0)).setup().get();
        ListView houses = (ListView) fragment(activity, AssetsFrament.class).getView().findViewById(R.id.listView);
        waitFor(() -> houses.getAdapter() != null && houses.getAdapter().getCount() == 3);
        // Position 1 is the first house.
        houses.performItemClick(null, 1, 1);
        waitFor(() -> fragment(activity, AssetDetailFragment.class) != null);
        fragment(activity, AssetDetailFragment.class).getView().findViewById(R.id.title_righttext).performClick();
        waitFor(() -> fragment(activity, AccreditFragment.class) != null);
        ListView grants = (ListView) fragment(activity, AccreditFragment.class).getView().findViewById(R.id.listview);
        // One grant exists on this house; this list has no header, so it sits at position 0.
        waitFor(() -> grants.getAdapter() != null && grants.getAdapter().getCount() == 1);

        grants.performItemClick(null, 0, 0);
        assertEquals(AccreditDetailact.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Clicking a grant hands its data to AccreditDetailact through static fields of
        // AccreditFragment rather than intent extras.
        assertEquals("jj1002", AccreditFragment.authcode);
        assertEquals(3, AccreditFragment.accreditCode);
        assertEquals("2026-01-01~2027-12-31", AccreditFragment.Periodsdoor);

        fragment(activity, AccreditFragment.class).getView().findViewById(R.id.title_add).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccreditAddact.class.getName(), add.getComponent().getClassName());
        // The add screen receives the codes of friends who already hold a grant on this house.
        assertEquals(Arrays.asList("jj1002"), add.getStringArrayListExtra("listauthor"));
    }

    @Test
    public void aGrantForAFriendIsAddedAndTheFriendIsTold() {
        xmppLogin();
        AccreditAddact activity = addGrantFor("B0201", "2026-12-20", "2027-01-31", "jj1003");
        // The screen finishes only after the grant is saved.
        waitFor(activity::isFinishing);
        // The notice is sent over XMPP and stored under the friend's account code, so the test
        // polls until it arrives.
        waitFor(() -> !MsgDbHelper.getInstance(app).getChatMsg("jj1003").isEmpty());
        assertEquals("授权提示：您已被手机号为13800000001的业主授权使用放行条功能，授权开始时间：2026-12-20，授权截止时间：2027-01-31",
                MsgDbHelper.getInstance(app).getChatMsg("jj1003").get(0).msg);
    }

    @Test
    public void aGrantForAnUnknownFriendShowsTheServersReason() {
        // No XMPP login is needed, because the grant is refused before anyone is told.
        AccreditAddact activity = addGrantFor("B0201", "2026-12-20", "2027-01-31", "jj9999");
        waitFor(() -> "授权失败，被授权用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the screen stays open so the user can correct the entry.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aGrantNeedsDatesInOrderAndAFunction() {
        AccreditAddact activity = Robolectric.setupActivity(AccreditAddact.class);
        // Checks run in order: missing dates, then start after end, then no function turned on.
        activity.findViewById(R.id.accredit_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择授权日期", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.begin_date1)).setText("2027-02-01");
        ((TextView) activity.findViewById(R.id.end_date1)).setText("2027-01-31");
        activity.findViewById(R.id.accredit_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开始时间不可以晚于截止时间", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.end_date1)).setText("2027-03-31");
        activity.findViewById(R.id.accredit_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请打开授权功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swappingTheSlipRightForTheDoorRightTellsTheFriendBoth() {
        xmppLogin();
        // 如 AccreditFragment 点开一条只有放行条的授权
        AssetsFrament.buildid = "B0101";
        // These static fields are the ones AccreditFragment sets when a grant is tapped;
        // accreditCode 1 and a null Periodsdoor describe a grant with only the slip right.
        AccreditFragment.authcode = "jj1002";
        AccreditFragment.accreditCode = 1;
        AccreditFragment.Periods = "2026-01-01~2027-12-31";
        AccreditFragment.Periodsdoor = null;
        AccreditDetailact activity = Robolectric.setupActivity(AccreditDetailact.class);
        // The end date shown comes from the part of Periods after the tilde.
        assertEquals("2027-12-31", ((TextView) activity.findViewById(R.id.end_date)).getText().toString());
        // Switches the slip right off and the door right on before the door dates are set.
        activity.findViewById(R.id.acc_choose).performClick();
        activity.findViewById(R.id.acc_choose1).performClick();
        ((TextView) activity.findViewById(R.id.begin_date1)).setText("2026-12-20");
        ((TextView) activity.findViewById(R.id.end_date1)).setText("2027-06-30");
        activity.findViewById(R.id.accredit_save).performClick();
        waitFor(activity::isFinishing);
        // Two notices are expected, one for each right that changed.
        waitFor(() -> MsgDbHelper.getInstance(app).getChatMsg("jj1002").size() == 2);
        List<String> told = new ArrayList<>();
        for (ChatItem item : MsgDbHelper.getInstance(app).getChatMsg("jj1002")) {
            told.add(item.msg);
        }
        // The removal notice is stored before the addition notice.
        assertEquals(Arrays.asList("您已被手机号为13800000001的业主删除放行条授权。", "您已被手机号为13800000001的业主增加门禁授权。"), told);
    }

    // BillActivity: 点第一套房 (1栋101) 得表号, 点表号打开 BillDeatilActivity, 显示今年的读数
    private void readings(int function, String meter) {
        BillActivity bills = Robolectric.buildActivity(BillActivity.class, new Intent().putExtra("function", function)).setup().get();
        ListView list = (ListView) bills.findViewById(R.id.listview);
        // Two entries, one for each house; this list has no header.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        // After the house is clicked, the same list shows that house's meters, with the expected
        // meter code first.
        waitFor(() -> list.getAdapter().getItem(0).equals(meter));
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(bills).getNextStartedActivity();
        // The meter code is passed to the readings screen as the billnumber extra.
        assertEquals(meter, next.getStringExtra("billnumber"));
        BillDeatilActivity detail = Robolectric.buildActivity(BillDeatilActivity.class, next).setup().get();
        assertEquals("翠湖花园1栋101", ((TextView) detail.findViewById(R.id.num_dec)).getText().toString());
        LinearLayout rows = (LinearLayout) detail.findViewById(R.id.wr_areas);
        // The reading rows are added after an HTTP reply, so the test waits for at least one.
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals("1月", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_month)).getText().toString());
    }

    // 房子 buildingId 的放行条 begin~end 授给 friend, FriendlistActivity 选回 friend (DoorTest 也用)
    static AccreditAddact addGrantFor(String buildingId, String begin, String end, String friend) {
        // Set before the activity is created, so it is already in place when the grant screen
        // starts.
        AssetsFrament.buildid = buildingId;
        AccreditAddact activity = Robolectric.setupActivity(AccreditAddact.class);
        ((TextView) activity.findViewById(R.id.begin_date)).setText(begin);
        ((TextView) activity.findViewById(R.id.end_date)).setText(end);
        // Turns on the release-slip function, whose dates are the begin_date and end_date fields
        // set above.
        activity.findViewById(R.id.acc_choose).performClick();
        // The next button starts FriendlistActivity for a result, which the test answers in place
        // of the friend picker.
        activity.findViewById(R.id.accredit_next).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FriendlistActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("name", new ArrayList<>(Arrays.asList(friend))));
        // Returns without waiting; callers wait for the screen to finish or for a toast.
        return activity;
    }

    private void xmppLogin() {
        // USER_NAME is set before the login, and the login must succeed for the test to go on.
        Constract.USER_NAME = "jj1001";
        assertTrue(XmppConnection.getInstance().login("jj1001", "123456"));
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // The activity passed in must be a ServiceAct; any other type throws ClassCastException.
        for (Fragment f : ((ServiceAct) activity).getSupportFragmentManager().getFragments()) {
            // Only fragments with a view count, so a fragment whose view is not built yet is
            // skipped and null is returned.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    // 执行主线程队列, 直到 done (HTTP 回调由 OkHttp 线程放进队列)
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs every task due now without moving the clock, unlike DoorTest.until, which
            // also advances the clock.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The 10 s limit is real time, checked after each round that did not meet the
            // condition.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void aGrantNeedsTheDatesOfEachFunctionItOpens() {
        AccreditAddact activity = Robolectric.setupActivity(AccreditAddact.class);
        ((TextView) activity.findViewById(R.id.begin_date1)).setText("2026-12-20");
        ((TextView) activity.findViewById(R.id.end_date1)).setText("2027-01-31");
        activity.findViewById(R.id.acc_choose).performClick(); // 放行条打开, 只有门禁日期
        activity.findViewById(R.id.accredit_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择授权日期", ShadowToast.getTextOfLatestToast());
        // No activity may start when a turned-on function has no dates.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    // AccreditaddAdapter: 每行的勾选和日期属于该行, 复用的行视图显示它的新行
    @Test
    public void eachRowOfTheGrantListKeepsItsOwnCheckAndDates() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ListView list = new ListView(activity);
        com.wp.jiajia.adapter.AccreditaddAdapter adapter = new com.wp.jiajia.adapter.AccreditaddAdapter(activity, Arrays.asList(
                new com.wp.jiajia.bean.Acc_item(), new com.wp.jiajia.bean.Acc_item(), new com.wp.jiajia.bean.Acc_item()));
        list.setAdapter(adapter);
        // A null convertView makes the adapter inflate a new row view.
        android.view.View row0 = adapter.getView(0, null, list);
        row0.findViewById(R.id.acc_choose).performClick();
        row0.findViewById(R.id.begin_date).performClick();
        // Confirming the date dialog writes a date into row 0's begin field.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ui_tv_select).performClick();
        assertFalse(text(row0, R.id.begin_date).isEmpty());
        android.view.View row1 = adapter.getView(1, null, list);
        row1.findViewById(R.id.acc_choose).performClick();
        assertEquals(R.drawable.check_on, checkImage(row1));
        // Passing row 0's view as convertView checks that a reused view shows row 2's own state,
        // not row 0's check and date.
        android.view.View row2 = adapter.getView(2, row0, list); // 第一行的视图复用给第三行
        assertEquals(R.drawable.check_off, checkImage(row2));
        assertEquals("", text(row2, R.id.begin_date));
        // Row 0 keeps its check after its view has been reused for another row.
        assertEquals(R.drawable.check_on, checkImage(adapter.getView(0, null, list)));
    }

    private static int checkImage(android.view.View row) {
        // Compares drawables by the resource id they were created from.
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.acc_choose)).getDrawable()).getCreatedFromResId();
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theReadingsYearPickerOffersAndReturnsTheYearItShows() {
        BillDeatilActivity detail = Robolectric.buildActivity(BillDeatilActivity.class, new Intent().putExtra("billnumber", "W0101")).setup().get();
        List<String> picked = new ArrayList<>();
        // 起止在同一年: 这一年可选
        new com.wp.jiajia.dialog.YearSelector(detail, picked::add, "2030-01-01 00:00", "2030-12-01 00:00").show();
        android.view.View years = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.year_pv);
        assertEquals(Arrays.asList("2030"), ReflectionHelpers.getField(years, "mDataList"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_select).performClick();
        // 截止年不是今年, 不滚动就确定: 得到选中显示的截止年
        new com.wp.jiajia.dialog.YearSelector(detail, picked::add, "1980-01-01 00:00", "2031-06-01 00:00").show();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_select).performClick();
        // The picks are recorded in the order the two dialogs were confirmed.
        assertEquals(Arrays.asList("2030", "2031"), picked);
    }
}
