package com.netease.ntunisdk.whitelist;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the whitelist server: listens on 127.0.0.1 at a port chosen at start and answers
 * GET /whitelist?gid=... with the body registered for that gid (404 when none).
 */
public class WhitelistServer {
    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    public HttpServer server;

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/whitelist", exchange -> {
            String gid = null;
            String query = exchange.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("gid=")) {
                    gid = pair.substring(4);
                }
            }
            String body = gid == null ? null : bodies.get(gid);
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void register(String gid, String body) {
        bodies.put(gid, body);
    }

    public void stop() {
        server.stop(0);
    }
}
