/*
 * The first class start asks the OS for a free port (port 0) and publishes it in system
 * properties. Each later class stops the previous server and starts a new one on that same port.
 * answering gives a separate throwaway server for tests that need their own replies. waitFor polls
 * a condition while running the main looper.
 */
package ru.pelvaFen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.function.Function;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against a stub server on a free loopback port: the server address
 * setting points at it, and the JVM's HTTP proxy setting sends the app's fixed hosts there too. The port
 * stays the same for every test class, since the app reads the address once per Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so startServer can stop the previous class's server.
     */
    protected static HttpServer server;
    private static int port;

    /** Each class gets a fresh server (a test may stop it), always on the same port. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (server != null) {
            // The old server must stop first, so the fixed port is free for the new one.
            server.stop(0);
        }
        server = StubServer.start(port);
        // Only the first start sets the properties: port 0 gets a free port, which is read back,
        // for example 54321, and reused from then on.
        if (port == 0) {
            port = server.getAddress().getPort();
            System.setProperty("pelvaFen.baseUrl", "http://localhost:" + port + "/");
            // The proxy properties send plain-http requests for any host to the stub server as
            // well.
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
    }

    /** A one-off server on a free loopback port: each request under path gets the JSON body made from its query. */
    static HttpServer answering(String path, Function<String, String> body) throws IOException {
        // Port 0 on the loopback address gives a free local port; backlog 0 means the system
        // default.
        HttpServer one = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        one.createContext(path, ex -> {
            // getQuery is null when the URI has no query, and the body function receives that
            // null.
            byte[] b = body.apply(ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            // The length is given up front, so the reply is sent with a fixed length rather than
            // chunked.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        one.start();
        return one;
    }

    /** Runs the main looper until the condition holds, while the app's background calls answer. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // After 15 seconds fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idle runs the main-looper messages already due. The sleep gives background threads
            // time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
