// Stand-in for the maker's SDK HttpDNS agent (com.netease.ntunisdk.core.httpdns.HttpDnsAgent): plain, system DNS only.
package com.netease.ntunisdk.core.httpdns;

import android.content.Context;

import com.netease.ntunisdk.core.network.ResolveDnsResult;

public class HttpDnsAgent {

    /** No HttpDNS service here: nothing to start. */
    public static void initHttpDns(Context context, String host) {
    }

    /** The mode never switches, so callers keep the system DNS. */
    public static boolean switchDnsMode(Context context, String url) {
        return false;
    }

    /** Nothing is resolved through HttpDNS. */
    public static ResolveDnsResult resolveDnsResult(String url) {
        return null;
    }
}
