/*
 * Performs the HTTP round trip shared by the module's requests. Subclasses supply the method, the
 * path and how a reply becomes T. fetch() opens the connection, sends the headers and any POST
 * body, buffers the whole reply and hands it to parseResponse. fetch() itself never looks at the
 * status: only readResult calls checkResponse, so a non-2xx reply throws only when the subclass's
 * parseResponse reaches readResult. Every request carries X-Game-Id taken from the ZenvaRio
 * config, so that config must be set before any fetch.
 */
package aas.net;

import com.netease.ntunisdk.aas.ZenvaRio;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.model.ApiCallException;
import com.netease.ntunisdk.core.model.ApiError;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One request to the anti-addiction server: apiDomain + path, sent over HTTP by fetch(). An I/O
 * failure or a non-2xx answer raises ApiCallException.
 */
public abstract class BaseAasRequest<T> {
    public final String apiDomain;
    /**
     * getUrl joins apiDomain and path with nothing in between; every path built in this package
     * begins with '/'.
     */
    public final String path;
    public ResolveDnsResult resolveDnsResult;

    public BaseAasRequest(String apiDomain, String path) {
        this.apiDomain = apiDomain;
        this.path = path;
    }

    public abstract T parseResponse(UrlResponse resp);

    public abstract UrlMethod getMethod();

    /**
     * Subclasses needing more headers override this method; GameEventRequest builds its own map so
     * it can add Content-type.
     */
    public HashMap<String, String> createHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);
        headers.put("Accept", "application/json");
        return headers;
    }

    /**
     * Fills code, subcode, msg and data from a 2xx JSON reply and returns the JSON; an unparsable
     * body leaves them empty.
     */
    public JSONObject readResult(UrlResponse resp, ApiResult result) {
        checkResponse(resp);
        // Starts as an empty object so that, when parsing fails, the opt reads below give 0 and
        // empty text instead of failing.
        JSONObject json = new JSONObject();
        try {
            // The body is read as UTF-8; a null content or a non-JSON body is caught here and only
            // logged.
            json = new JSONObject(new String(resp.content, "UTF-8"));
        } catch (Exception ex) {
            AasLog.logger.logStackTrace(ex);
        }
        result.data = json;
        result.code = json.optInt("code");
        result.subcode = json.optInt("subcode");
        result.msg = json.optString("msg");
        return json;
    }

    /**
     * The body a POST sends; null sends none.
     */
    public String createBody() {
        return null;
    }

    /**
     * Defaults to false; in this package only ClientEnterRequest answers true.
     */
    public boolean isClientEnter() {
        return false;
    }

    public String getUrl() {
        return apiDomain + path;
    }

    public void setResolveDnsResult(ResolveDnsResult resolveDnsResult) {
        this.resolveDnsResult = resolveDnsResult;
    }

    public void addCommonHeaders(HashMap<String, String> headers) {
        // The game id comes from the global ZenvaRio config, not from any request field, so that
        // config must exist before headers are built.
        headers.put("X-Game-Id", String.valueOf(ZenvaRio.getInstance().getConfig().getGameId()));
    }

    /**
     * Throws ApiCallException unless the HTTP status is 2xx.
     */
    public void checkResponse(UrlResponse resp) {
        // Example: 204 passes, while 304 and 500 both throw, carrying the status as code and the
        // raw body as reason.
        if (resp.code < 200 || resp.code > 299) {
            ApiError error = new ApiError();
            error.setCode(resp.code);
            error.setReason(resp.content == null ? "" : new String(resp.content));
            throw new ApiCallException(resp.code, error);
        }
    }

    public T fetch() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            // Connecting and each read wait at most 10000 ms; a timeout surfaces as an IOException
            // and becomes the -1 error below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(getMethod().name());
            for (Map.Entry<String, String> header : createHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Only POST requests send a body; a GET subclass that overrides createBody is still
            // sent without one.
            String body = getMethod() == UrlMethod.POST ? createBody() : null;
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which can be null; the
            // content is then empty and still reaches parseResponse.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                // Copies the stream in chunks of up to 4096 bytes until the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    content.write(buffer, 0, n);
                }
                in.close();
            }
            // The reply is fully buffered before parseResponse runs, so the disconnect in finally
            // loses nothing.
            return parseResponse(new UrlResponse(code, connection.getHeaderFields(), content.toByteArray()));
        } catch (java.io.IOException e) {
            // Code -1 marks a failure that has no HTTP status, such as a timeout or a refused
            // connection.
            ApiError error = new ApiError();
            error.setReason(e.toString());
            throw new ApiCallException(-1, error, e);
        } finally {
            // Runs on success and on failure, so each fetch releases its own connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
