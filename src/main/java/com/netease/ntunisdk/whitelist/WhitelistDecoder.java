/*
 * Fetches a game's whitelist text with an HTTP GET and returns the body decoded as UTF-8. The
 * server base comes from a system property that is read on every call, so changing it between
 * calls redirects the next request. The gid is URL-encoded, the debug flag is sent as 1 or 0, and
 * any status other than 200 becomes an IOException carrying that code.
 */
package com.netease.ntunisdk.whitelist;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the whitelist JSON for a game from the whitelist server, whose address is the system
 * property "whitelist.server" (default points at no real host).
 */
public class WhitelistDecoder {
    public static final String SERVER_PROPERTY = "whitelist.server";
    public static final String DEFAULT_SERVER = "http://whitelist.invalid";

    /**
     * GET {server}/whitelist?gid=..&debug=..; any non-200 answer is an IOException.
     */
    public static String requestWhitelist(String gid, boolean debug) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        URL url = new URL(server + "/whitelist?gid=" + URLEncoder.encode(gid, "UTF-8") + "&debug=" + (debug ? 1 : 0));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Both limits are 5000 ms; a slow connect or a stall between reads throws from
        // getResponseCode or read.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            // getResponseCode sends the request, and the status is checked before the body stream
            // is opened.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs on the success path and on the thrown-status path alike.
            connection.disconnect();
        }
    }
}
