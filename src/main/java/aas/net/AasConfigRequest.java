/*
 * Builds the configuration GET for the INIT step. The constructor fixes the path and query once,
 * so every later fetch() reuses them. parseResponse passes the reply to readResult and returns the
 * resulting ApiResult unchanged.
 */
package aas.net;

import android.text.TextUtils;

import zenvario.DeviceUtils;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.ArrayList;

/**
 * GET to /client_config (the INIT step); the reply's settings are kept whole in data.
 */
public final class AasConfigRequest extends BaseAasRequest<ApiResult> {

    /**
     * Empty values are left out of the query.
     */
    public static String buildConfigPath(String gameId, String loginChannel, String appChannel, String sdkVersion, String platform) {
        ArrayList<KeyValuePair> params = new ArrayList<>();
        String[][] pairs = {{"gameid", gameId}, {"login_channel", loginChannel}, {"app_channel", appChannel},
                {"sdk_version", sdkVersion}, {"platform", platform}};
        for (String[] pair : pairs) {
            // Example: gameId "g1" with every other argument null or "" adds only the pair
            // gameid=g1, so the query carries that single parameter.
            if (!TextUtils.isEmpty(pair[1])) {
                params.add(new KeyValuePair(pair[0], pair[1]));
            }
        }
        // The path starts with '/' because getUrl joins it straight onto apiDomain.
        return "/client_config?" + DeviceUtils.buildQuery(params);
    }

    public AasConfigRequest(String apiDomain, String gameId, String loginChannel, String appChannel, String sdkVersion, String platform) {
        // The path cannot change after construction; different parameters need a new request.
        super(apiDomain, buildConfigPath(gameId, loginChannel, appChannel, sdkVersion, platform));
    }

    @Override
    public ApiResult parseResponse(UrlResponse resp) {
        ApiResult result = new ApiResult();
        // readResult throws on a non-2xx status, so no ApiResult comes back then; a 2xx reply with
        // an unparsable body gives code 0.
        readResult(resp, result);
        return result;
    }

    @Override
    public UrlMethod getMethod() {
        return UrlMethod.GET;
    }
}
