// Stand-in for the maker's SDK HTTP response (com.netease.ntunisdk.core.network.UrlResponse).
package com.netease.ntunisdk.core.network;

import java.util.List;
import java.util.Map;

/**
 * What a request got back: HTTP status code, header fields (as HttpURLConnection gives them) and body.
 */
public class UrlResponse {
    public int code;
    public Map<String, List<String>> headers;
    public byte[] content;

    public UrlResponse() {
    }

    public UrlResponse(int code, Map<String, List<String>> headers, byte[] content) {
        this.code = code;
        this.headers = headers;
        this.content = content;
    }
}
