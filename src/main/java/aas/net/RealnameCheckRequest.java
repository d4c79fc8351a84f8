/*
 * Builds a GET that asks the server about the account's real-name status. The query is fixed at
 * construction, and the reply comes back as a plain ApiResult through readResult.
 */
package aas.net;

import zenvario.DeviceUtils;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.ArrayList;

/**
 * GET to /client_check_realname (the IS_NEED_REALNAME step) with the account in the query.
 */
public final class RealnameCheckRequest extends BaseAasRequest<ApiResult> {

    public static String buildCheckPath(String gameId, String udid, String sdkUid, String loginChannel, String platform) {
        ArrayList<KeyValuePair> params = new ArrayList<>();
        // Unlike buildConfigPath, all five pairs are always added, in this order, even when a
        // value is empty.
        params.add(new KeyValuePair("gameid", String.valueOf(gameId)));
        params.add(new KeyValuePair("udid", String.valueOf(udid)));
        params.add(new KeyValuePair("sdkuid", String.valueOf(sdkUid)));
        params.add(new KeyValuePair("login_channel", String.valueOf(loginChannel)));
        params.add(new KeyValuePair("platform", String.valueOf(platform)));
        return "/client_check_realname?" + DeviceUtils.buildQuery(params);
    }

    public RealnameCheckRequest(String apiDomain, String gameId, String udid, String sdkUid, String loginChannel, String platform) {
        super(apiDomain, buildCheckPath(gameId, udid, sdkUid, loginChannel, platform));
    }

    @Override
    public ApiResult parseResponse(UrlResponse resp) {
        ApiResult result = new ApiResult();
        // A non-2xx status throws from readResult; otherwise the caller reads code, subcode and
        // msg, with the whole reply in data.
        readResult(resp, result);
        return result;
    }

    @Override
    public UrlMethod getMethod() {
        return UrlMethod.GET;
    }
}
