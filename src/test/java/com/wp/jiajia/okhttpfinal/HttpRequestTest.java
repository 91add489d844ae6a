/*
 * Tests HttpRequest's post and download calls under Robolectric against a local HTTP server
 * started once for the class and stopped after it. OkHttp runs each call on its own threads, so a
 * test fires a request, waits in awaitMain until a callback is queued on the main looper, and then
 * runs that callback by hand. One test uploads a temp file, parses the returned path, downloads it
 * and compares the bytes. Another expects a search to reach onFailurepacket, and the third serves
 * a reply cut short mid-body from a raw socket. After each test, settle waits for HttpRequest's
 * shared client to have no calls left.
 */
package com.wp.jiajia.okhttpfinal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.wp.jiajia.model.ImagePath;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParameterizedTypeImpl;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void settleRequests() throws Exception {
        settle();
    }

    // 等还在路上的请求都回来: 回调留在主线程队列, 随测试结束清掉,
    // 不会带着旧 token 到下一个测试的新服务器 (100001 -> 重试 -> 100001 ...)
    public static void settle() throws InterruptedException {
        // Reads HttpRequest's private static field "client" by reflection, so renaming that field
        // or changing its type breaks this line.
        Dispatcher d = ((OkHttpClient) ReflectionHelpers.getStaticField(HttpRequest.class, "client")).dispatcher();
        // Polls every 10 ms until no call is running or queued, and gives up after 10 seconds
        // without failing, so a hung call only delays the next test.
        long end = System.currentTimeMillis() + 10000;
        while (d.runningCallsCount() + d.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void uploadReachesOnSuccessStringAndDownloadWritesTheFile() throws Exception {
        // The content only has to survive the round trip, because the last assertion compares the
        // downloaded file with these exact bytes.
        final byte[] bytes = "not really a jpeg".getBytes("UTF-8");
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), bytes);
        // One-element arrays let the anonymous callbacks store results for the test thread, since
        // captured locals must be effectively final.
        final String[] json = new String[1];
        RequestParams params = new RequestParams("ss");
        params.addFormDataPartFiles("file", Arrays.asList(photo));
        HttpRequest.post("http://127.0.0.1:8372/batchUpload", params, new BaseHttpRequestCallback<Packet>() {
            @Override
            protected void onSuccess(String body) {
                json[0] = body;
            }
        });
        // If no callback arrives, json[0] stays null, Gson returns null for it, and the next line
        // fails on path.getData().
        awaitMain();
        // 同 ReleaseAddActivity 的解析
        ImagePath path = new Gson().fromJson(json[0], new ParameterizedTypeImpl(ImagePath.class, new Class[]{ImagePath.class}));
        // The first data entry is appended straight after the port, so it must already start with
        // a slash.
        String url = "http://127.0.0.1:8372" + path.getData().get(0);

        final File target = File.createTempFile("new", ".apk");
        final boolean[] done = new boolean[1];
        HttpRequest.download(url, target, new FileDownloadCallback() {
            @Override
            public void onDone() {
                done[0] = true;
            }
        });
        // A download can queue several main-looper messages before onDone, so awaitMain is
        // repeated until done is set. Each round can itself wait up to 10 s, so the total can
        // exceed 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            awaitMain();
        }
        assertTrue(done[0]);
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void searchForAnUnknownUserReachesOnFailurepacket() {
        final Object[] failure = new Object[1];
        RequestParams params = new RequestParams("search");
        params.addFormDataPart("keyword", "nobody");
        HttpRequest.post("http://127.0.0.1:9090/plugins/user/list?", params, new BaseHttpRequestCallback<Packet>() {
            @Override
            protected void onSuccess(Packet packet) {
                // Records a marker instead of leaving null, so a wrong callback path shows up
                // plainly in the failed assertEquals.
                failure[0] = "onSuccess";
            }

            @Override
            public void onFailurepacket(int errorCode, String msg) {
                failure[0] = errorCode;
            }
        });
        awaitMain();
        // The int is boxed to Integer 100005; a String marker or null in failure[0] makes it fail.
        assertEquals(100005, failure[0]);
    }

    // 等 OkHttp 的线程把回调放进主线程队列, 然后执行
    private static void awaitMain() {
        // Waits only while the queue is empty, then idle() runs everything queued. If nothing
        // arrives within 10 s, idle() runs nothing and the caller's assertion catches it.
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

    @Test
    public void aReplyCutOffInItsBodyReachesOnFailure() throws Exception {
        // Port 0 lets the system pick a free port, with a backlog of 1 on loopback only.
        final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Try-with-resources closes both the socket and the listener after this one
                // connection, so only a single request is ever served.
                try (ServerSocket l = listener; Socket s = l.accept()) {
                    // Content-Length promises 100 bytes, but only the 9 bytes of {"code":0 follow,
                    // so the client sees a truncated body.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"code\":0".getBytes("UTF-8"));
                    s.shutdownOutput(); // 连接在回复体中途断开
                    // Reads until the client closes its side, keeping the socket open while the
                    // request is read.
                    while (s.getInputStream().read(new byte[1024]) != -1) {
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        final Object[] failure = new Object[1];
        RequestParams params = new RequestParams();
        params.applicationJson("{}");
        HttpRequest.post("http://127.0.0.1:" + listener.getLocalPort() + "/login", params, new BaseHttpRequestCallback<Packet>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                failure[0] = errorCode;
            }
        });
        // Unlike awaitMain, this waits for the call to finish in OkHttp's dispatcher, then idle()
        // runs the queued onFailure.
        settle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, failure[0]);
    }
}
