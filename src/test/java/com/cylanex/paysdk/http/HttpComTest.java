/*
 * Tests HttpCom.POST against a local HTTP server that echoes back the request method and the
 * URL-decoded form body as {code, msg} JSON. The test checks that onSuccess receives that body and
 * the caller's tag, and that it runs on the main looper. setUp creates the server for each test,
 * and tearDown stops it.
 */
package com.cylanex.paysdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.common.Callback;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class HttpComTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Initialises xUtils with the Robolectric application before HttpCom sends any request.
        x.Ext.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system choose a free port, which is read back from the server's address
        // when NetRequestURL is pointed at it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers with the decoded form body it got, inside the protocol's JSON shape
        server.createContext("/sdk/getRedBall", exchange -> {
            InputStream in = exchange.getRequestBody();
            // The body is URL-decoded as UTF-8, so the echoed msg holds the value "abc 令牌" as
            // plain text rather than percent-encoded.
            String form = URLDecoder.decode(new String(in.readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
            byte[] answer = ("{\"code\":200,\"msg\":\"" + exchange.getRequestMethod() + " " + form + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        NetRequestURL.getInstance().setIpAddress("127.0.0.1:" + server.getAddress().getPort());
        NetRequestURL.getInstance().initUrl();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void postHandsBackBodyAndTagOnMainThread() throws Exception {
        // The anonymous callback can only capture effectively final locals, so results go into
        // arrays. Index 0 holds the body or failure message and index 1 the tag. Every callback
        // sets the tag, so the wait loop stops on any outcome.
        final String[] got = new String[2];
        final boolean[] onMain = new boolean[1];
        Map<String, String> params = new HashMap<>();
        params.put("token", "abc 令牌");
        HttpCom.POST(NetRequestURL.getRedBall, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String tag) {
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                got[0] = result;
                got[1] = tag;
            }

            @Override
            public void onFailure(String message, String tag) {
                got[0] = "failure: " + message;
                got[1] = tag;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String tag) {
                got[1] = tag;
            }
        }, params, "getRedBallMenu");

        // Waits up to 10 seconds and idles Robolectric's main looper on each pass, so callbacks
        // posted to the main thread actually run.
        long end = System.currentTimeMillis() + 10000;
        while (got[1] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no callback", got[1]);
        assertEquals("getRedBallMenu", got[1]);
        // The echo confirms the method was POST and that the multibyte value survived encoding on
        // both sides.
        assertEquals("{\"code\":200,\"msg\":\"POST token=abc 令牌\"}", got[0]);
        assertTrue("callback not on the main thread", onMain[0]);
    }
}
