/*
 * Test HTTP server bound to loopback with one handler on "/". The handler records each request in
 * requests, then answers with the status and body set for the request's path, or 404 with no body.
 * The handler looks the path up on every request, so answer may be called before or after requests
 * arrive. Both collections are concurrent because server threads write to them while the test
 * thread reads. close stops the server without waiting.
 */
package com.cybelix.game.android;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTTP server on 127.0.0.1 for tests: answers each path as set, and keeps what it got. */
public class LocalServer implements AutoCloseable {

    /** One request: its method, path with query, and body. */
    public static class Request {
        public String method, uri;
        public byte[] body;

        public String body() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /**
     * Keyed by path without the query, so "/f?x=1" gets the answer set for "/f". Each value is
     * {Integer status, String body}.
     */
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Port 0 takes a free port. */
    public LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.uri = exchange.getRequestURI().toString();
            request.body = readAll(exchange.getRequestBody());
            requests.add(request);
            Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(),
                    new Object[] { 404, "" });
            byte[] out = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, which is what an empty body
            // needs. Otherwise the exact byte count is sent.
            exchange.sendResponseHeaders((Integer) answer[0], out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    /** Answers requests for path with status and body. */
    public LocalServer answer(String path, int status, String body) {
        answers.put(path, new Object[] { status, body });
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream and 0 only for an empty buffer, so "> 0" ends the loop
        // at end of stream.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
