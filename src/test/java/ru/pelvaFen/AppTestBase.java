package ru.pelvaFen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against a stub server of its own on a free loopback port: the
 * server address setting points at it, and the JVM's HTTP proxy setting sends the app's fixed
 * hosts there too.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static HttpServer server;

    /** One server for all classes: the app keeps its address in static fields (HttpHelper, Constants). */
    @BeforeClass
    public static void startServer() throws Exception {
        if (server != null) {
            return;
        }
        server = StubServer.start(0);
        String port = String.valueOf(server.getAddress().getPort());
        System.setProperty("pelvaFen.baseUrl", "http://localhost:" + port + "/");
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", port);
    }

    /** Runs the main looper until the condition holds, while the app's background calls answer. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
