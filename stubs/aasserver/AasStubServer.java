// Stand-in for the anti-addiction server the module talks to (com.sun.net.httpserver on loopback,
// port chosen at start). Its answers are computed from the requests; nothing is canned.
package aasserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Per account (sdkuid): a daily limit and the online seconds reported by TIMING and QUIT;
 * online_time_left = limit - used. ENTER hands out a new role_enter_sn. The caller that starts it
 * sets each account's real-name state (risk level, age range, guide) and may tell it to refuse
 * with a code and subcode. INIT answers with the settings in {@link #settings}.
 */
public final class AasStubServer {

    public static final class Account {
        public long limitSeconds = 3600;
        public long usedSeconds;
        public int riskLevel;
        public int ageRange;
        public int aasGuide;
        /** The countdown prompt sent with ENTER and TIMING answers. */
        public String msgTip = "";
        /** When non-zero, event requests of this account are answered with this code. */
        public int refuseCode;
        public int refuseSubcode;
        public String refuseMsg = "";
        /** When non-zero, every request of this account gets this HTTP status and no body. */
        public int httpStatus;
    }

    public final HttpServer server;
    public final HashMap<String, Account> accounts = new HashMap<>();
    /** The INIT (client_config) reply, less its code. */
    public final JSONObject settings = new JSONObject();
    /** Every request as {"path":..., "body":{...}} in arrival order. */
    public final List<JSONObject> received = new ArrayList<>();
    public long nextTimingDelay = 60;
    public int enterCount;

    public AasStubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newSingleThreadExecutor());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account account(String sdkUid) {
        Account account = accounts.get(sdkUid);
        if (account == null) {
            account = new Account();
            accounts.put(sdkUid, account);
        }
        return account;
    }

    /** The bodies of the requests received on a path, in order. */
    public synchronized List<JSONObject> requests(String path) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject request : received) {
            if (path.equals(request.optString("path"))) {
                list.add(request.optJSONObject("body"));
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            synchronized (this) {
                String path = exchange.getRequestURI().getPath();
                JSONObject body = readBody(exchange);
                JSONObject record = new JSONObject();
                record.put("path", path);
                record.put("body", body);
                received.add(record);
                Account account = account(body.optString("sdkuid"));
                if (account.httpStatus != 0) {
                    status = account.httpStatus;
                    reply = "";
                } else {
                    reply = answer(path, body, account).toString();
                }
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    private JSONObject answer(String path, JSONObject body, Account account) throws Exception {
        JSONObject reply = new JSONObject();
        if (path.equals("/client_config")) {
            reply = new JSONObject(settings.toString());
            reply.put("code", 200);
            return reply;
        }
        if (path.equals("/client_query_aas") || path.equals("/client_check_realname")) {
            reply.put("code", 200);
            reply.put("aas_guide", account.aasGuide);
            reply.put("age_range", account.ageRange);
            return reply;
        }
        if (account.refuseCode != 0) {
            reply.put("code", account.refuseCode);
            reply.put("subcode", account.refuseSubcode);
            reply.put("msg", account.refuseMsg);
            reply.put("risk_level", account.riskLevel);
            return reply;
        }
        if (path.startsWith("/client_enter")) {
            enterCount++;
            reply.put("role_enter_sn", "sn" + enterCount);
        } else {
            reply.put("role_enter_sn", body.optString("role_enter_sn"));
        }
        if (path.endsWith("_huawei")) {
            // the channel reports the whole play duration of the day
            account.usedSeconds = Math.max(0, body.optLong("duration"));
        } else if (path.equals("/client_timing") || path.equals("/client_quit")) {
            account.usedSeconds += Math.max(0, body.optLong("online_time"));
        }
        reply.put("code", 200);
        reply.put("risk_level", account.riskLevel);
        reply.put("online_time_left", Math.max(0, account.limitSeconds - account.usedSeconds));
        reply.put("next_timing_delay", nextTimingDelay);
        reply.put("msg_tip", account.msgTip);
        reply.put("server_now", System.currentTimeMillis() / 1000);
        return reply;
    }

    /** A JSON body, or the query string's pairs as JSON. */
    private static JSONObject readBody(HttpExchange exchange) throws Exception {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String text = bytes.toString("UTF-8");
        if (!text.isEmpty()) {
            return new JSONObject(text);
        }
        JSONObject query = new JSONObject();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }
}
