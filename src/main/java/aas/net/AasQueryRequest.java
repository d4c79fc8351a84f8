/*
 * Builds the GET request to /client_query_aas and reads its reply into a QueryResponse. The
 * constructor turns the identity arguments into a path with a query string. createHeaders and
 * getMethod describe the call, and parseResponse maps the JSON body onto the result fields.
 */
package aas.net;

import android.text.TextUtils;

import zenvario.DeviceUtils;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class AasQueryRequest extends BaseAasRequest<QueryResponse> {

    /**
     * Empty or null clientLoginSn and username are left out of the query. sdkuid, login_channel
     * and platform are always added, even when null. If building the query throws, the bare path
     * without a query string is returned instead.
     */
    public static String buildQueryPath(String clientLoginSn, String sdkuid, String loginChannel, String platform, String username) {
        try {
            ArrayList<KeyValuePair> params = new ArrayList<>();
            if(!TextUtils.isEmpty(clientLoginSn)) {
                params.add(new KeyValuePair("client_login_sn", clientLoginSn));
            }
            params.add(new KeyValuePair("sdkuid", sdkuid));
            params.add(new KeyValuePair("login_channel", loginChannel));
            params.add(new KeyValuePair("platform", platform));
            if(!TextUtils.isEmpty(username)) {
                params.add(new KeyValuePair("username", username));
            }
            return "/client_query_aas" + "?" + DeviceUtils.buildQuery(params);
        }catch(Exception e) {
            AasLog.logger.logStackTrace(e);
        }
        return "/client_query_aas";
    }

    @Override
    public final QueryResponse parseResponse(UrlResponse resp) {
        checkResponse(resp);

        QueryResponse result = new QueryResponse();
        try {
            // The body bytes are decoded with the platform default charset. optInt yields 0 for
            // any missing or non-numeric key. A body that is not valid JSON leaves every field at
            // its default, so callers get a result rather than an exception.
            JSONObject jsonObj = new JSONObject(new String(resp.content));
            result.aasGuide = jsonObj.optInt("aas_guide");
            result.ageRange = jsonObj.optInt("age_range");
            result.code = jsonObj.optInt("code");
            result.subcode = jsonObj.optInt("subcode");
        }
        catch(Exception ex) {
            AasLog.logger.logStackTrace(ex);
        }
        return result;
    }

    public AasQueryRequest(String apiDomain, String gameId, String clientLoginSn, String sdkuid, String loginChannel, String platform, String username) {
        super(apiDomain, buildQueryPath(clientLoginSn, sdkuid, loginChannel, platform, username));
    }

    @Override
    public final HashMap<String, String> createHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // Common headers go in first, so the two puts below replace any common entry with exactly
        // the same key.
        addCommonHeaders(headers);
        headers.put("Content-type", "application/x-www-form-urlencoded");
        headers.put("Accept", "application/json");
        return headers;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.GET;
    }
}
