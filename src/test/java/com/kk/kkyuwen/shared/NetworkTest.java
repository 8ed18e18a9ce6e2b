/*
 * Each test starts its own BackendStub, stops it afterwards, sends one request and waits for its
 * callback with await. The session check sends the token cookie and reads the status. A subclass
 * of BasicRequest shows which query parameter and headers go out and that a gzipped answer parses.
 * A path with no route shows an error reaching the error listener.
 */
package com.kk.kkyuwen.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BasicRequest;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.bean.BasicResp;
import com.kk.kkyuwen.net.request.LoginStatusRequest;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.UserManager;
import com.sun.net.httpserver.Headers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The app's requests through Volley to the backend stand-in, and their answers back. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private BackendStub stub;
    private Context app;

    @Before
    public void start() {
        stub = BackendStub.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        stub.stop();
    }

    /** Idles the main looper (where Volley delivers) until the reference is set. */
    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // About five seconds at most: 1000 rounds of idle and a 5 ms sleep; on timeout it returns
        // null rather than failing.
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return ref.get();
    }

    private int sessionCheck() throws InterruptedException {
        AtomicReference<BasicResp> got = new AtomicReference<>();
        RequestQueueManager.getQueue(app).add(new LoginStatusRequest("http://api.example/life/extend.do",
                got::set, e -> fail(e.toString())));
        // A null result after the wait makes getStatus throw, which fails the test.
        return await(got).getStatus();
    }

    @Test
    public void sessionCheckSendsTheCookieAndParsesTheAnswer() throws Exception {
        BackendStub.sessions().put("s1", "u1");
        // A known session answers 200; an unknown one, as below, answers -305.
        UserManager.setUserToken("UDBSESSIONID=s1;kkssid=s1");
        assertEquals(200, sessionCheck());
        UserManager.setUserToken("UDBSESSIONID=gone");
        assertEquals(-305, sessionCheck());
    }

    @Test
    public void basicRequestSendsAppParamUserAgentAndGzipAndReadsAGzippedAnswer() throws Exception {
        AtomicReference<Headers> headers = new AtomicReference<>();
        AtomicReference<String> query = new AtomicReference<>();
        // The route records the request's headers and query for the asserts, then answers 200 with
        // the message 好.
        stub.route("api.example", "/test/echo.do", ex -> {
            headers.set(ex.getRequestHeaders());
            query.set(ex.getRequestURI().getQuery());
            BackendStub.status(ex, 200, "好");
        });
        // The shared queue is created with the application first, because execute is given no
        // context.
        RequestQueueManager.getQueue(app);
        AtomicReference<BasicResp> got = new AtomicReference<>();
        new BasicRequest<BasicResp>("http://api.example/test/echo.do?w=1", got::set, e -> fail(e.toString())) {
            @Override
            protected BasicResp jsonBeanParser(String json) {
                return new Gson().fromJson(json, BasicResp.class);
            }
        }.execute();
        assertEquals("好", await(got).getMessage());
        // The app parameter is appended after the query the URL already had.
        assertEquals("w=1&app=APP_ID", query.get());
        assertEquals(UserManager.USER_AGENT, headers.get().getFirst("User-Agent"));
        assertTrue(headers.get().getFirst("Accept-Encoding").contains("gzip"));
    }

    @Test
    public void anErrorAnswerReachesTheErrorListener() throws Exception {
        AtomicReference<VolleyError> error = new AtomicReference<>();
        RequestQueueManager.getQueue(app).add(new LoginStatusRequest("http://api.example/no/such.do",
                r -> fail("answered"), error::set));
        // The path has no route on the stub, which answers 404; Volley reports it with the network
        // response attached.
        assertEquals(404, await(error).networkResponse.statusCode);
    }
}
