/*
 * Runs HttpClientHelper's GET and POST calls against three kinds of loopback server. A JDK
 * HttpServer echoes request data back. A raw ServerSocket checks whether each connection is
 * closed. An HTTPS server uses a self-signed key pair. start makes a fresh plain server before
 * every test, and stop shuts down whatever the server field holds, so startHttps can swap it
 * within a test. Together the tests pin URL encoding, header forwarding, the charset of form
 * bodies, null on failure, connection closing, certificate trust and the timeouts of the
 * trust-ignoring client.
 */
package com.elvolio.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.FutureTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class HttpClientHelperTest {
    /**
     * EUC-KR both decodes the incoming form body and encodes the answer, so the Korean POST text
     * only round-trips if the helper encodes its body in this same charset.
     */
    private static final String CHARSET = "EUC-KR";
    private HttpServer server;
    private String url;

    /**
     * Answers a GET with its raw query and X-Test header, and a POST with its form body decoded
     * and sent back in CHARSET.
     */
    static void echo(HttpExchange exchange) throws IOException {
        String answer;
        if ("POST".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // The form body is URL-encoded and so is pure ASCII, which is why it is decoded as
            // US-ASCII text first and percent-decoded in CHARSET afterwards.
            for (int b; (b = in.read()) != -1;) {
                body.write(b);
            }
            answer = URLDecoder.decode(body.toString("US-ASCII"), CHARSET);
        } else {
            // A GET answer is the raw query, a bar and the header, e.g. "q=a+b%26c|hello"; a
            // missing header prints as "null" after the bar.
            answer = exchange.getRequestURI().getRawQuery() + "|" + exchange.getRequestHeaders().getFirst("X-Test");
        }
        // The response length must be the byte count in CHARSET, not the char count, because
        // Korean characters take more than one byte.
        byte[] bytes = answer.getBytes(CHARSET);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", HttpClientHelperTest::echo);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void getSendsEncodedParamsAndHeaders() {
        Map<String, String> headers = Collections.singletonMap("X-Test", "hello");
        Map<String, String> params = Collections.singletonMap("q", "a b&c");
        // The space becomes "+" and "&" becomes "%26", so the value cannot split into a second
        // parameter.
        assertEquals("q=a+b%26c|hello", HttpClientHelper.sendGetRequest(url, headers, params));
    }

    @Test
    public void postSendsFormBodyInCharset() {
        Map<String, String> params = Collections.singletonMap("name", "한글 이름");
        assertEquals("name=한글 이름", HttpClientHelper.sendPostRequest(url, params, CHARSET));
    }

    @Test
    public void failedRequestReturnsNull() throws Exception {
        int port;
        // Opening and closing a ServerSocket yields a port with nothing listening, so the
        // connection is refused and the helper must return null rather than throw.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertNull(HttpClientHelper.sendGetRequest("http://127.0.0.1:" + port + "/", null));
    }

    /** Answers count connections with "ok" and returns how many the client then closed. */
    private static int answerAndCountCloses(ServerSocket listener, int count) throws IOException {
        int closed = 0;
        for (int i = 0; i < count; i++) {
            try (Socket socket = listener.accept()) {
                InputStream in = socket.getInputStream();
                // The first request byte is awaited before answering, so the reply always follows
                // the request.
                in.read();
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes("US-ASCII"));
                // After the reply, the loop waits up to one second for end of stream: end of
                // stream means the client closed, and a timeout means the client kept the
                // connection.
                socket.setSoTimeout(1000);
                try {
                    while (in.read() != -1) {
                    }
                    closed++;
                } catch (SocketTimeoutException e) {
                    // The client kept the connection open.
                }
            }
        }
        return closed;
    }

    @Test
    public void requestsCloseTheirConnection() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Answering runs on its own thread because accept blocks while the helper calls run on
            // the test thread; get() then waits until all three connections have been served.
            FutureTask<Integer> closed = new FutureTask<>(() -> answerAndCountCloses(listener, 3));
            new Thread(closed).start();
            String local = "http://127.0.0.1:" + listener.getLocalPort() + "/";
            Map<String, String> params = Collections.singletonMap("q", "a");
            assertEquals("ok", HttpClientHelper.sendGetRequest(local, params));
            assertEquals("ok", HttpClientHelper.sendPostRequest(local, params));
            assertEquals("ok", HttpClientHelper.sendPostRequestIgnoreSSLSecurity(local, null, params, CHARSET));
            // Each of the three calls (GET, POST and the SSL-ignoring POST) must close its
            // connection for the count to reach 3.
            assertEquals(3, (int) closed.get());
        }
    }

    /** Starts an HTTPS echo server whose self-signed key pair is in test-keystore.p12. */
    private void startHttps() throws Exception {
        // The plain server from start is stopped first; server then points to the HTTPS one, so
        // stop() shuts that one down.
        server.stop(0);
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/test-keystore.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and a null random select the defaults; the server side needs only
        // its own key.
        context.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", HttpClientHelperTest::echo);
        https.start();
        server = https;
        url = "https://127.0.0.1:" + https.getAddress().getPort() + "/echo";
    }

    @Test
    public void ignoreSSLCallsTrustSelfSignedServerAndOthersRefuseIt() throws Exception {
        startHttps();
        Map<String, String> headers = Collections.singletonMap("X-Test", "hello");
        Map<String, String> params = Collections.singletonMap("q", "a b");
        // The trailing true makes the GET trust the self-signed certificate, while the
        // four-argument call without it must fail verification and yield null.
        assertEquals("q=a+b|hello", HttpClientHelper.sendGetRequest(url, headers, params, CHARSET, true));
        assertEquals("q=a b", HttpClientHelper.sendPostRequestIgnoreSSLSecurity(url, null, params, CHARSET));
        assertNull(HttpClientHelper.sendGetRequest(url, headers, params, CHARSET));
    }

    @Test
    public void ignoreTrustClientTimesOutAfterThreeSeconds() {
        HttpClient client = HttpClientHelper.makeSSLHttpClientIgnoretrust();
        HttpParams params = client.getParams();
        // Both the connect timeout and the socket read timeout must be 3000 ms.
        assertEquals(3000, HttpConnectionParams.getConnectionTimeout(params));
        assertEquals(3000, HttpConnectionParams.getSoTimeout(params));
    }
}
