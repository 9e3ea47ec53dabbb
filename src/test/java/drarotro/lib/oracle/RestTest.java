/*
 * Sends one POST through the app's request stack to a local MockWebServer and checks both what
 * arrived and what the ResultInterface heard. setUp makes the server speak HTTPS with a
 * certificate issued for the name localhost resolves to. It also swaps the JVM-wide default
 * HttpsURLConnection socket factory for one that trusts that certificate. tearDown restores the
 * saved factory and stops the server, so the swap does not leak into other tests. Answers are
 * delivered on the paused main looper, so Recorder.await must idle that looper for callbacks to
 * run.
 */
package drarotro.lib.oracle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import drarotro.instance.UserInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.oracle.interfaces.ApiAttributes;
import drarotro.lib.oracle.interfaces.ResultInterface;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * A call made the app's way (BaseActivity.oracle, Binder, Rest, the Volley queue) reaches a local
 * server, and its answer or HTTP error comes back to the ResultInterface on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
// A plain Application: only the request path is under test, not the app's start.
@Config(application = Application.class)
// The plain JDK TLS on both ends.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RestTest {

    /**
     * The whole URL goes in through REPLACE, since the server's port is known only at run time.
     */
    interface LocalApi extends ApiAttributes {

        /**
         * The {} path is replaced whole by the URL argument.
         */
        @POST("{}")
        Rest post(ResultInterface result, @REPLACE String url, @JSON HashMap<String, String> body);
    }

    private MockWebServer server;
    private Context context;
    private SSLSocketFactory systemFactory;

    @Before
    public void setUp() throws Exception {
        // SSL.generate casts every connection to HttpsURLConnection, so the server speaks HTTPS;
        // the app's stack checks certificate and host name, so this device trusts the server's.
        // The name that the server's address goes by, the host of server.url().
        String host = InetAddress.getByName("localhost").getCanonicalHostName();
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(host).build();
        HandshakeCertificates certificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        // The current default is kept so tearDown can put it back.
        systemFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        server = new MockWebServer();
        server.useHttps(certificates.sslSocketFactory(), false);
        server.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(systemFactory);
        server.shutdown();
    }

    @Test
    public void postReachesServerAndAnswerComesBack() throws Exception {
        // The stored token must go out as the Authorization header.
        UserInstance.setToken(context, "token-1");
        // Plain text, so the answer can't be taken for an error payload.
        server.enqueue(new MockResponse()
                .setHeader("Content-Type", "text/plain; charset=utf-8")
                .setHeader("Authorization", "token-2")
                .setBody("pong"));
        Recorder recorder = new Recorder();
        HashMap<String, String> body = new HashMap<>();
        body.put("name", "value");

        // oracle builds the LocalApi call; the full server URL fills the REPLACE placeholder.
        BaseActivity.oracle(context, LocalApi.class).post(recorder, server.url("/content/getOne").toString(), body);

        // Waits up to 10 s for the request to arrive.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/content/getOne", request.getPath());
        assertEquals("token-1", request.getHeader("Authorization"));
        assertEquals("com.drarotro.android", request.getHeader("APP-CONFIG-KEY"));
        assertEquals("application/json; charset=UTF-8", request.getHeader("Content-Type"));
        // The HashMap body is sent as JSON.
        assertEquals("{\"name\":\"value\"}", request.getBody().readUtf8());

        recorder.await();
        // onBefore comes first, then the body as the result; no retry or connection callback
        // occurs.
        assertEquals(Arrays.asList("before", "result:pong"), recorder.calls);
        // The token that the server sent back replaces the stored one.
        assertEquals("token-2", UserInstance.getToken(context));
    }

    @Test
    public void httpErrorComesBackAsError() throws Exception {
        // A 500 whose body is not an error payload.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        Recorder recorder = new Recorder();

        BaseActivity.oracle(context, LocalApi.class).post(recorder, server.url("/content/getOne").toString(), new HashMap<>());

        assertEquals("POST", server.takeRequest(10, TimeUnit.SECONDS).getMethod());
        recorder.await();
        // A body that carries no error message gives onError without one.
        assertEquals(Arrays.asList("before", "error:null"), recorder.calls);
    }

    private static class Recorder implements ResultInterface {

        /**
         * Callbacks in the order they arrived; retry, connection and permit would show here too.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Set by onResult or onError and read by await; both run on the test thread, where the
         * main looper is idled.
         */
        boolean done;

        /**
         * Runs the paused main looper, where the queue delivers, until onResult or onError came.
         */
        void await() throws InterruptedException {
            // Gives up after 10 s, so a lost callback fails on the assertion instead of hanging.
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                // Running queued main-thread tasks lets the callback fire; the sleep leaves time
                // for the network thread.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }

        @Override
        public void onBefore() {
            calls.add("before");
        }

        @Override
        public void onRetry() {
            calls.add("retry");
        }

        @Override
        public void onConnection() {
            calls.add("connection");
        }

        @Override
        public void onResult(String result) {
            calls.add("result:" + result);
            done = true;
        }

        @Override
        public void onError(String message) {
            calls.add("error:" + message);
            done = true;
        }

        @Override
        public void onPermit(int requestCode) {
            calls.add("permit:" + requestCode);
        }
    }
}
