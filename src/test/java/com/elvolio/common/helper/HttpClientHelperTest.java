package com.elvolio.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpClientHelperTest {
    private static final String CHARSET = "EUC-KR";
    private HttpServer server;
    private String url;

    /**
     * Answers a GET with its raw query and X-Test header, and a POST with its form body decoded
     * and sent back in CHARSET.
     */
    static void echo(HttpExchange exchange) throws java.io.IOException {
        String answer;
        if ("POST".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) != -1;) {
                body.write(b);
            }
            answer = URLDecoder.decode(body.toString("US-ASCII"), CHARSET);
        } else {
            answer = exchange.getRequestURI().getRawQuery() + "|" + exchange.getRequestHeaders().getFirst("X-Test");
        }
        byte[] bytes = answer.getBytes(CHARSET);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Before
    public void start() throws Exception {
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
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertNull(HttpClientHelper.sendGetRequest("http://127.0.0.1:" + port + "/", null));
    }
}
