/*
 * Robolectric tests of the HTTP layer: login storing a token in preferences, and how
 * BaseHttpRequestCallback routes a reply by its code to onSuccess, onResponse or onFailure. Before
 * each test, setUp stores an account and a stale token, so each result is checked by whether the
 * token changed. Requests go through the real HttpRequest client. awaitReply waits for the reply
 * callback to be posted to the main looper and then runs it.
 */
package com.wp.jiajia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.okhttpfinal.HttpRequestTest;
import com.wp.jiajia.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ParceCodeTest {
    private static StandInServer server;
    private Context context;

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
    }

    @Before
    public void setUp() {
        Constract.setMAIN("x");
        Constract.setServerHost("x");
        context = RuntimeEnvironment.getApplication();
        // ParceCode 在类加载时记下那时的 Application; 每个测试都有新的 Application
        ReflectionHelpers.setStaticField(ParceCode.class, "context", context);
        // estate.json 的账户 13800000001 / 123456
        PreferencesUtils.putString(context, Constract.UNAME, "13800000001");
        PreferencesUtils.putString(context, Constract.PASSWORD, "123456");
        // A known old token; a test detects a successful login by the token no longer having this
        // value.
        PreferencesUtils.putString(context, Constract.TOKEN, "stale");
    }

    @Test
    public void loginWithTheRememberedPasswordStoresTheNewToken() {
        // Logs in with the stored account and password, then waits for the reply to be handled.
        ParceCode.login();
        awaitReply();
        String token = PreferencesUtils.getString(context, Constract.TOKEN);
        assertNotNull(token);
        assertNotEquals("stale", token);
    }

    @Test
    public void loginWithAWrongPasswordStoresNothing() {
        // With a wrong password, the login reply leaves the stale token in place.
        PreferencesUtils.putString(context, Constract.PASSWORD, "000000");
        ParceCode.login();
        awaitReply();
        assertEquals("stale", PreferencesUtils.getString(context, Constract.TOKEN));
    }

    @Test
    public void codeZeroReachesOnSuccessWithNumbersAsDouble() {
        // Logs in first, so that envelope carries a token the server accepts.
        ParceCode.login();
        awaitReply();
        Map<String, String> data = new HashMap<>();
        data.put("buildingId", "B0101");
        data.put("AccountCode", "jj1001");
        data.put("mobile", "13800000001");
        data.put("applicantIdentity", "1");
        final Object[] got = new Object[2];
        // Port 8373 on SERVER_HOST, separate from the MAIN base URL that the other requests use.
        HttpRequest.post("http://" + Constract.SERVER_HOST + ":8373/ecp-server-greenlight/api/v1.0/getItemsByIdAndCode",
                RequestParams.getParams(envelope(data)), new BaseHttpRequestCallback<Packet>() {
                    @Override
                    public void onSuccess(ParceRec rec) {
                        // Captures the raw ParceRec, then lets the base class continue so that it
                        // can call onSuccess(Packet).
                        got[0] = rec;
                        super.onSuccess(rec);
                    }

                    @Override
                    protected void onSuccess(Packet packet) {
                        got[1] = packet;
                    }
                });
        awaitReply();
        ParceRec rec = (ParceRec) got[0];
        Gson gson = new Gson();
        // Data arrives as generic Gson objects; writing it back to JSON and parsing it as
        // GetRelease gives typed items.
        List<GetRelease> list = gson.fromJson(gson.toJson(rec.getData()),
                new TypeToken<ArrayList<GetRelease>>() {
                }.getType());
        // ReleaseDetailFragment 按 "1.0" 比较状态
        assertEquals("1.0", list.get(0).getVerifyStatus());
        // Numbers were parsed as doubles, so verifyStatus reads as 1.0 in text while id converts
        // to 1.
        assertEquals(1L, list.get(0).getId());
        // 插件接口的回调从 onSuccess(Packet) 取同一份数据
        assertSame(rec.getData(), ((Packet) got[1]).getData());
    }

    @Test
    public void unknownTokenReachesOnResponseAndLogsInAgain() {
        // No login is done here, so the envelope carries the stale token.
        Identification identification = new Identification();
        identification.setAccountId("1001");
        identification.setMobile("13800000001");
        final int[] response = new int[1];
        HttpRequest.post(Constract.MAIN + "/assets/queryByMobile", RequestParams.getParams(envelope(identification)),
                new BaseHttpRequestCallback<Packet>() {
                    @Override
                    public void onResponse(int code) {
                        response[0] = code;
                    }
                });
        awaitReply();
        // Code 100001 is routed to onResponse, not to success or failure.
        assertEquals(100001, response[0]);
        // A second wait runs the reply of the login that this code started, after which the token
        // is new.
        awaitReply();
        assertNotEquals("stale", PreferencesUtils.getString(context, Constract.TOKEN));
    }

    @Test
    public void failureCodeReachesOnFailureWithParceCodesText() {
        // A mobile of 123 sent without a token is answered with failure code 103001.
        VerificationCode code = new VerificationCode();
        code.setMobile("123");
        ParceSend<VerificationCode> parceSend = new ParceSend<>();
        parceSend.setData(code);
        parceSend.setTimestamp(Long.toString(System.currentTimeMillis()));
        final Object[] failure = new Object[2];
        HttpRequest.post(Constract.MAIN + "/verificationCode", RequestParams.getParams(parceSend),
                new BaseHttpRequestCallback<Packet>() {
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        failure[0] = errorCode;
                        failure[1] = msg;
                    }
                });
        awaitReply();
        assertEquals(103001, failure[0]);
        // The message passed to onFailure is the text that ParceCode holds for that code.
        assertEquals("验证码获取失败，请重新获取", failure[1]);
    }

    /**
     * Wraps data with the current time and with the token stored at call time, so calling it after
     * login picks up the new token.
     */
    private ParceSend<Object> envelope(Object data) {
        ParceSend<Object> parceSend = new ParceSend<>();
        parceSend.setData(data);
        parceSend.setTimestamp(Long.toString(System.currentTimeMillis()));
        parceSend.setToken(PreferencesUtils.getString(context, Constract.TOKEN));
        return parceSend;
    }

    // 等 OkHttp 的线程把回调放进主线程队列, 然后执行
    static void awaitReply() {
        // Sleeps in 10 ms steps while the main looper has nothing queued, for at most 10 seconds,
        // then runs everything queued. After a timeout, idle runs nothing and the test's
        // assertions fail.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (looper.isIdle() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        looper.idle();
    }
}
