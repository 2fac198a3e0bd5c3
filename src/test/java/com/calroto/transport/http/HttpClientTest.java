/*
 * Checks how HttpClient talks to a real HTTP server on loopback: the headers it adds to each
 * request, how it joins a base URL and a path, and where a response's headers go. A JDK HttpServer
 * records every request's headers, always returns a WWW-Authenticate header, and echoes the
 * request path as the body with a status each test can change. The Session stub stands in for the
 * client's AuthSession, returning fixed token and cookie values and recording whether HttpClient
 * called authenticate, setCallback or getRefreshedSession. setUp starts the server and calls
 * client.connect() before each test, and tearDown stops the server.
 */
package com.calroto.transport.http;

import com.calroto.transport.model.AppInfo;
import com.squareup.okhttp.Response;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLException;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * Each setUp creates a new server on a free port, and tearDown stops it.
     */
    private HttpServer server;
    /**
     * Request headers in arrival order; tests read index 0, the first request.
     */
    private final List<Headers> requests = new ArrayList<>();
    /**
     * Status for every response; a test changes it before it sends a request.
     */
    private int status = 200;
    private String host;

    /**
     * Records what HttpClient passes back to it: challenge is set only through authenticate,
     * callback only through setCallback, and refreshed counts calls to getRefreshedSession.
     * getSession gives "sid=1" and getRefreshedSession "sid=2", so the Cookie header shows which
     * one was used.
     */
    static class Session implements AuthSession {
        String challenge;
        com.squareup.okhttp.Headers callback;
        int refreshed;

        public void authenticate(String challenge) { this.challenge = challenge; }
        public String getToken() { return "token-1"; }
        public SessionHandle getSession() { return new SessionHandle("sid=1"); }
        public SessionHandle getRefreshedSession() { refreshed++; return new SessionHandle("sid=2"); }
        public void setCallback(com.squareup.okhttp.Headers callback) { this.callback = callback; }
    }

    private final Session session = new Session();
    private final UUID appId = UUID.randomUUID();
    /**
     * The AppInfo id, name and agent string are the values the header assertions check for.
     */
    private final HttpClient client = new HttpClient(new AppInfo(appId, "Longboard", "android", "Longboard/1"), 1, null, session);

    @Before
    public void setUp() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestHeaders());
                // Every response carries the same challenge, so a test can tell from the Session
                // fields whether HttpClient passed it to authenticate, to setCallback or to
                // neither.
                exchange.getResponseHeaders().add("WWW-Authenticate", "Nonce n1");
                // Echoing the path lets a test see how HttpClient joined its base URL and path;
                // for example, base "/v1/" with "ping" must arrive as "/v1/ping".
                byte[] body = exchange.getRequestURI().getPath().getBytes("UTF-8");
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        // host is the loopback address and the port the server picked, since port 0 asks the
        // system for any free port.
        host = loopback.getHostAddress() + ":" + server.getAddress().getPort();
        client.connect();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void fetchSendsAppAndSessionHeadersAndReturnsTheAnswer() throws IOException {
        Response answer = client.fetch(new URL("http://" + host + "/v1/"), "ping", Collections.singletonMap("Accept", Arrays.asList("text/plain")));

        assertEquals(200, answer.code());
        // The body is the echoed path, so this shows "/v1/" and "ping" were joined with a single
        // slash.
        assertEquals("/v1/ping", answer.body().string());
        Headers sent = requests.get(0);
        assertEquals(appId.toString(), sent.getFirst("LAYER-APP-ID"));
        assertEquals("Longboard/1", sent.getFirst("User-Agent"));
        assertEquals("token-1", sent.getFirst("Authorization"));
        assertEquals("sid=1", sent.getFirst("Cookie"));
        assertEquals("text/plain", sent.getFirst("Accept"));
        // On a 200 the response headers go to setCallback.
        assertEquals("Nonce n1", session.callback.get("WWW-Authenticate"));
    }

    @Test
    public void onlyFetchAnswersAChallengeOf401() throws IOException {
        status = 401;
        URL url = new URL("http://" + host);
        // A DELETE that gets a 401 must not pass the challenge to authenticate.
        client.delete(url, "/x", Collections.<String, List<String>>emptyMap(), null);
        assertNull(session.challenge);

        assertEquals(401, client.fetch(url, "/x", Collections.<String, List<String>>emptyMap()).code());
        assertEquals("Nonce n1", session.challenge);
        // On a 401 fetch calls authenticate with the challenge, and the headers do not also go to
        // setCallback.
        assertNull(session.callback);
    }

    @Test
    public void anSslFailureIsRetriedOnceOnARefreshedSession() throws IOException {
        // Answers plain text where a TLS handshake is expected.
        final ServerSocket plain = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Answers every connection with plain HTTP bytes and closes it. The loop ends when
        // plain.close() in the finally block makes accept throw.
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = plain.accept();
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes("UTF-8"));
                    socket.close();
                }
            } catch (IOException closed) {
            }
        }).start();
        try {
            // Keeps the loopback address from host and swaps in the plain socket's port, then asks
            // for https, so the TLS handshake meets plain text and fails.
            client.fetch(new URL("https://" + host.replaceAll(":.*", ":" + plain.getLocalPort())), "/x", Collections.<String, List<String>>emptyMap());
            fail();
        } catch (SSLException expected) {
            // The SSLException still reaches the caller, but only after HttpClient asked for a
            // refreshed session exactly once.
            assertEquals(1, session.refreshed);
        } finally {
            plain.close();
        }
    }
}
