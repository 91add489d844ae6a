/*
 * Robolectric tests for the release-slip screens, run against a local StandInServer on 127.0.0.1.
 * Each test logs an account in and opens the slip list inside ServiceAct. It then drives the
 * detail, add, house-chooser and grant activities by clicking views and handing started-activity
 * intents back through receiveResult. HTTP replies reach the main looper from other threads, so
 * waitFor and awaitReply idle that looper until a condition holds or a reply has run, with a
 * ten-second limit. setUp rebuilds the server and the static ParceCode context before every test.
 */
package com.wp.jiajia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.wp.jiajia.fragment.AssetsFrament;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.GetRelease;
import com.wp.jiajia.model.ParceCode;
import com.wp.jiajia.okhttpfinal.HttpRequestTest;
import com.wp.jiajia.util.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {
    /**
     * Started in setUp and stopped in tearDown; one test stops it early so that the next request
     * fails.
     */
    private StandInServer server;
    private Application app;

    // 每个测试都从 estate.json 的数据开始
    @Before
    public void setUp() throws Exception {
        System.setProperty("jiajia.main", "http://127.0.0.1:8080/linphone/api/v1.0");
        System.setProperty("jiajia.host", "127.0.0.1");
        server = StandInServer.start();
        Constract.setMAIN("x");
        Constract.setServerHost("x");
        app = RuntimeEnvironment.getApplication();
        // ParceCode keeps its context in a static field. Robolectric makes a new application for
        // every test, so the field is pointed at this test's application.
        ReflectionHelpers.setStaticField(ParceCode.class, "context", app);
    }

    @After
    public void tearDown() throws Exception {
        HttpRequestTest.settle();
        server.stop();
    }

    @Test
    public void listShowsTheSlipsOfMyHousesNewestFirstWithTheirStates() throws Exception {
        logIn("13800000001", "123456", "jj1001", "1001");
        ListView list = openList();
        // The logged-in account's houses hold two slips in the server's starting data.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("待审批", state(list, 0)); // 李四 12-09 申请, 等业主审批
        assertEquals("已放行", state(list, 1));
    }

    @Test
    public void ownerApprovesAPendingSlipAndTheListReloads() throws Exception {
        logIn("13800000001", "123456", "jj1001", "1001");
        ListView list = openList();
        // The list sits in a fragment of ServiceAct, so the hosting activity is taken from the
        // view's context to read the intents it starts.
        Activity host = (Activity) list.getContext();
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(host).getNextStartedActivity();
        // The detail intent carries the slip's goods text as release_smthing, which shows that the
        // row 0 slip was the one opened.
        assertEquals("纸箱三个", open.getStringExtra("release_smthing"));
        ReleaseDetailActivity detail = Robolectric.buildActivity(ReleaseDetailActivity.class, open).setup().get();
        assertEquals("待审批", ((TextView) detail.findViewById(R.id.release_state)).getText().toString());
        View verify = detail.findViewById(R.id.detail_verify);
        assertEquals(View.VISIBLE, verify.getVisibility()); // 申请人不是自己

        verify.performClick();
        // Verify opens a popup window rather than a dialog, so the agree button is found through
        // the application's latest popup.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ui_pop_agree).performClick();
        // The approval reply is asynchronous; the state label changes only once that reply is
        // handled on the main looper.
        waitFor(() -> "已审批".equals(((TextView) detail.findViewById(R.id.release_state)).getText().toString()));
        assertEquals(1016, shadowOf(detail).getResultCode());
        assertEquals("uuId", shadowOf(detail).getResultIntent().getStringExtra("UUID"));

        // Robolectric does not pass results between separately built activities, so the detail's
        // result is handed to the host by hand, and that is what reloads the list.
        shadowOf(host).receiveResult(open, 1016, shadowOf(detail).getResultIntent());
        // After the reload there are still two slips, and the approved one now shows the
        // awaiting-release state at the top.
        waitFor(() -> list.getAdapter().getCount() == 2 && "待放行".equals(state(list, 0)));
    }

    @Test
    public void applicantCannotApproveTheirOwnPendingSlip() throws Exception {
        logIn("13800000002", "654321", "jj1002", "1002");
        ListView list = openList(); // 李四: 被授权的 1栋101 上自己申请的那张
        Activity host = (Activity) list.getContext();
        list.performItemClick(null, 0, 0);
        ReleaseDetailActivity detail = Robolectric.buildActivity(ReleaseDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("待审批", ((TextView) detail.findViewById(R.id.release_state)).getText().toString());
        // The verify button is hidden when the applicant is the logged-in account.
        assertEquals(View.GONE, detail.findViewById(R.id.detail_verify).getVisibility());
    }

    @Test
    public void ownerCreatesASlipWithGoodsEndDateAndPhoto() throws Exception {
        logIn("13800000001", "123456", "jj1001", "1001");
        ListView list = openList(); // 列表页先把房产存进本地库
        Activity host = (Activity) list.getContext();
        host.findViewById(R.id.title_add).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        // Built from the intent the list page started, so the extras it set reach the add page.
        ReleaseAddActivity add = Robolectric.buildActivity(ReleaseAddActivity.class, open).setup().get();
        TextView house = (TextView) add.findViewById(R.id.release_one);
        // The default house is filled in asynchronously, so the test waits for non-empty text
        // before checking it.
        waitFor(() -> house.getText().length() > 0);
        assertEquals("翠湖花园1栋101", house.getText().toString());

        // 右侧抽屉: 沙发 +1, 确定
        add.findViewById(R.id.tv_addpage).performClick();
        ListView goods = (ListView) add.findViewById(R.id.ui_goods_list);
        // One plus click on goods row 0 followed by OK yields the content 沙发1: the item name
        // followed by its count of 1.
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.ui_goods_plus).performClick();
        add.findViewById(R.id.ui_goods_ok).performClick();
        String content = ((TextView) add.findViewById(R.id.release_smthing1)).getText().toString();
        assertEquals("沙发1", content);
        pickEndDate(add);

        // 照片: 点 "plus", 选图页返回一张图, 上传到 :8372/batchUpload
        GridView grid = (GridView) add.findViewById(R.id.gridView);
        // With no photo chosen yet, the grid's first cell opens the picker; the started intent is
        // kept so that it can be answered.
        grid.performItemClick(null, 0, 0);
        Intent picker = shadowOf(add).getNextStartedActivity();
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8×8 PNG is enough to be a real image file for the upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The picker answers with a select_result list of file paths; the page uploads them, and
        // awaitReply runs the upload reply.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        awaitReply();

        add.findViewById(R.id.release_add).performClick();
        // The add page finishes only after the create request succeeds, so isFinishing is polled
        // while the looper is idled.
        waitFor(add::isFinishing);
        assertEquals(1016, shadowOf(add).getResultCode());
        assertEquals("uuId", shadowOf(add).getResultIntent().getStringExtra("UUID"));

        shadowOf(host).receiveResult(open, 1016, shadowOf(add).getResultIntent());
        // The new slip brings the list to three rows, and as the newest it is item 0.
        waitFor(() -> list.getAdapter().getCount() == 3);
        GetRelease created = (GetRelease) list.getAdapter().getItem(0);
        assertEquals(content, created.getContent());
        assertEquals("待放行", state(list, 0)); // 业主自己申请, 不用审批
        // The image field must hold a download URL from the upload, which shows the photo was
        // attached; the field itself is the failure message.
        assertTrue(created.getImage(), created.getImage().contains("/downloadGliImg/"));
    }

    @Test
    public void houseInArrearsCannotGetASlip() throws Exception {
        // This account's assets include the house in arrears.
        logIn("13800000002", "654321", "jj1002", "1002");
        ListView list = openList();
        Activity host = (Activity) list.getContext();
        host.findViewById(R.id.title_add).performClick();
        ReleaseAddActivity add = Robolectric.buildActivity(ReleaseAddActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> ((TextView) add.findViewById(R.id.release_one)).getText().length() > 0);
        awaitReply(); // 欠费额度 /fee/buildingArrearsQuota

        // 选自己欠费的 1栋102
        add.findViewById(R.id.release_one).performClick();
        Intent choose = shadowOf(add).getNextStartedActivity();
        // OpenAct lists houses from the mapKeyList extra; the row index is looked up by name, so
        // list order does not matter.
        OpenAct openAct = Robolectric.buildActivity(OpenAct.class, choose).setup().get();
        ArrayList<String> houses = choose.getStringArrayListExtra("mapKeyList");
        ((ListView) openAct.findViewById(R.id.open_list)).performItemClick(null, houses.indexOf("翠湖花园1栋102"), 0);
        openAct.findViewById(R.id.open_confirm).performClick();
        shadowOf(add).receiveResult(choose, Activity.RESULT_OK, shadowOf(openAct).getResultIntent());
        assertEquals("翠湖花园1栋102", ((TextView) add.findViewById(R.id.release_one)).getText().toString());

        ((TextView) add.findViewById(R.id.release_smthing)).setText("纸箱");
        pickEndDate(add);
        add.findViewById(R.id.release_add).performClick();
        // No reply is awaited here: the refusal must come from the quota fetched earlier, so a
        // single idle is enough to show the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该资产欠费，无法创建放行条，请联系管理处！", ShadowToast.getTextOfLatestToast());
        // The page must stay open after the refusal.
        assertFalse(add.isFinishing());
    }

    /**
     * Stores the credentials and account ids in preferences, calls ParceCode.login, then runs the
     * login reply on the main looper.
     */
    private void logIn(String phone, String password, String accountCode, String accountId) {
        PreferencesUtils.putString(app, Constract.UNAME, phone);
        PreferencesUtils.putString(app, Constract.PASSWORD, password);
        PreferencesUtils.putString(app, Constract.ACCOUNTCODE, accountCode);
        PreferencesUtils.putString(app, Constract.ACCOUNTID, accountId);
        ParceCode.login();
        awaitReply();
    }

    // 服务页 frag_pos 1 = 放行条列表; 等到列表出来
    private ListView openList() throws Exception {
        // Returns only after the adapter has rows, so callers can index them; it times out if the
        // account has no slips.
        ServiceAct act = Robolectric.buildActivity(ServiceAct.class,
                new Intent(app, ServiceAct.class).putExtra("frag_pos", 1)).setup().get();
        ListView list = (ListView) act.findViewById(R.id.release_listview);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    // 截止日期: 日期对话框默认今天, 点 "确定"
    private void pickEndDate(Activity add) {
        add.findViewById(R.id.release_enddate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_tv_select).performClick();
        // Only non-empty text is required, so the check holds whatever date format the page
        // writes.
        assertTrue(((TextView) add.findViewById(R.id.release_enddate)).getText().length() > 0);
    }

    private static String state(ListView list, int position) {
        // Builds a fresh row from the adapter instead of reading the ListView's children, which
        // need not be laid out under Robolectric.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.ui_rel_state)).getText().toString();
    }

    /**
     * Idles the main looper before each check so queued callbacks run. A condition that is already
     * true returns at once; after ten seconds the loop fails with "timed out". Exceptions from the
     * condition propagate.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    // 等一个 HTTP 回复进入主线程队列, 然后执行
    private static void awaitReply() {
        long end = System.currentTimeMillis() + 10000;
        // Loops while nothing is queued. If ten seconds pass with no reply it does not fail; it
        // idles once and returns, so a missing reply shows up in a later assertion.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs only what is queued now; a second reply that arrives later needs another call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSlipThatCannotBeSentKeepsThePageOpenAndSaysWhy() throws Exception {
        logIn("13800000001", "123456", "jj1001", "1001");
        ReleaseAddActivity add = openAdd(openList());
        ((TextView) add.findViewById(R.id.release_smthing)).setText("纸箱");
        pickEndDate(add);
        server.stop(); // 网络断了: 查房屋信息失败
        add.findViewById(R.id.release_add).performClick();
        // The failure toast comes from a network callback, so it is polled for.
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // Moving the looper clock six seconds forward lets any delayed task posted after the
        // failure run before the page is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(add.isFinishing());
        // The last dialog shown must be closed once the failure has been reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theNextHouseIsNotHeldToTheGrantPeriodOfTheLastOne() throws Exception {
        // Grant start and end are both today, which gives a one-day window.
        String today = LocalDate.now().toString();
        logIn("wangwu", "wangwu88", "jj1003", "1003"); // 王五 把 2栋201 的放行条授给同为业主的张三, 只到今天
        // The grantor grants building B0201 to account jj1001 from the grantor's own session.
        AccreditAddact grant = PropertyTest.addGrantFor("B0201", today, today, "jj1001");
        waitFor(grant::isFinishing);
        logIn("13800000001", "123456", "jj1001", "1001");
        ReleaseAddActivity add = openAdd(openList());
        chooseHouse(add, "翠湖花园2栋201");
        ((TextView) add.findViewById(R.id.release_smthing)).setText("纸箱");
        ((TextView) add.findViewById(R.id.release_enddate)).setText("2099-12-31");
        add.findViewById(R.id.release_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast embeds the grant's start and end joined by a tilde; here both are today.
        assertEquals("创建时间在" + today + "~" + today + "之间", ShadowToast.getTextOfLatestToast());

        // The page still holds the far end date, yet it must accept an own house, because the
        // granted house's window must not carry over to the next choice.
        chooseHouse(add, "翠湖花园1栋101"); // 自己的房子, 没有授权时间
        add.findViewById(R.id.release_add).performClick();
        waitFor(add::isFinishing);
        assertEquals(1016, shadowOf(add).getResultCode());
    }

    @Test
    public void anOwnHouseWithADoorOnlyGrantStillGetsASlip() throws Exception {
        logIn("wangwu", "wangwu88", "jj1003", "1003"); // 王五 只把 2栋201 的门禁授给同为业主的张三
        // Set before the activity is built, so the grant is made for building B0201.
        AssetsFrament.buildid = "B0201";
        AccreditAddact grant = Robolectric.setupActivity(AccreditAddact.class);
        ((TextView) grant.findViewById(R.id.begin_date1)).setText(LocalDate.now().toString());
        ((TextView) grant.findViewById(R.id.end_date1)).setText("2099-12-31");
        grant.findViewById(R.id.acc_choose1).performClick();
        grant.findViewById(R.id.accredit_next).performClick();
        // The grantee picker is started for a result; answering with a name list holding jj1001
        // sends the grant to that account.
        ShadowActivity.IntentForResult pick = shadowOf(grant).getNextStartedActivityForResult();
        shadowOf(grant).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("name", new ArrayList<>(Arrays.asList("jj1001"))));
        waitFor(grant::isFinishing);

        logIn("13800000001", "123456", "jj1001", "1001");
        ReleaseAddActivity add = openAdd(openList());
        // The account is itself an owner of this house, so the door-only grant must neither impose
        // a date window nor block the slip.
        chooseHouse(add, "翠湖花园2栋201");
        ((TextView) add.findViewById(R.id.release_smthing)).setText("纸箱");
        pickEndDate(add);
        add.findViewById(R.id.release_add).performClick();
        waitFor(add::isFinishing);
        assertEquals(1016, shadowOf(add).getResultCode());
    }

    @Test
    public void aPhotoRemovedInThePreviewIsNotSentWithTheSlip() throws Exception {
        logIn("13800000001", "123456", "jj1001", "1001");
        ListView list = openList();
        Activity host = (Activity) list.getContext();
        ReleaseAddActivity add = openAdd(list);
        // openAdd only peeked at the add intent, so it is still queued; it is taken now so that it
        // can be answered later.
        Intent open = shadowOf(host).getNextStartedActivity();
        ((TextView) add.findViewById(R.id.release_smthing)).setText("纸箱");
        pickEndDate(add);

        GridView grid = (GridView) add.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        Intent picker = shadowOf(add).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(photo(), photo()));
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        awaitReply();
        // 预览里删掉第一张
        grid.performItemClick(null, 0, 0);
        Intent preview = shadowOf(add).getNextStartedActivity();
        ArrayList<String> kept = new ArrayList<>(Arrays.asList(picked.get(1)));
        // The preview answers with the kept paths under preview_result; only the second photo
        // remains.
        shadowOf(add).receiveResult(preview, Activity.RESULT_OK, new Intent().putStringArrayListExtra("preview_result", kept));
        awaitReply();

        add.findViewById(R.id.release_add).performClick();
        waitFor(add::isFinishing);
        shadowOf(host).receiveResult(open, 1016, shadowOf(add).getResultIntent());
        waitFor(() -> list.getAdapter().getCount() == 3);
        String image = ((GetRelease) list.getAdapter().getItem(0)).getImage();
        // split with limit -1 keeps trailing empty parts, so parts minus one counts every marker,
        // even one at the end. For example, "a/downloadGliImg/b" gives 2 parts, so the count is 1.
        assertEquals(image, 1, image.split("/downloadGliImg/", -1).length - 1);
    }

    // 列表页 "新建" 打开的 ReleaseAddActivity, 等默认房子和欠费额度都回来; 其 Intent 留在 host 的队列里
    private ReleaseAddActivity openAdd(ListView list) throws Exception {
        Activity host = (Activity) list.getContext();
        host.findViewById(R.id.title_add).performClick();
        Intent open = shadowOf(host).peekNextStartedActivity();
        ReleaseAddActivity add = Robolectric.buildActivity(ReleaseAddActivity.class, open).setup().get();
        // The house text filling in shows that the default house has arrived before the quota
        // reply is awaited.
        waitFor(() -> ((TextView) add.findViewById(R.id.release_one)).getText().length() > 0);
        awaitReply(); // 欠费额度 /fee/buildingArrearsQuota
        return add;
    }

    // 点 "对象", 在 OpenAct 里选 house 并确定
    private void chooseHouse(ReleaseAddActivity add, String house) {
        add.findViewById(R.id.release_one).performClick();
        Intent choose = shadowOf(add).getNextStartedActivity();
        OpenAct openAct = Robolectric.buildActivity(OpenAct.class, choose).setup().get();
        ArrayList<String> houses = choose.getStringArrayListExtra("mapKeyList");
        ((ListView) openAct.findViewById(R.id.open_list)).performItemClick(null, houses.indexOf(house), 0);
        openAct.findViewById(R.id.open_confirm).performClick();
        shadowOf(add).receiveResult(choose, Activity.RESULT_OK, shadowOf(openAct).getResultIntent());
        // The add page must show the chosen name after it receives OpenAct's result.
        assertEquals(house, ((TextView) add.findViewById(R.id.release_one)).getText().toString());
    }

    /**
     * Writes an 8×8 PNG to a new temp file that is deleted when the JVM exits, and returns its
     * path; every call makes a separate file.
     */
    private static String photo() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        photo.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo.getPath();
    }
}
