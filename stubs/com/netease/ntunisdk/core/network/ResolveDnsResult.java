// Stand-in for the maker's SDK HttpDNS result (com.netease.ntunisdk.core.network.ResolveDnsResult).
package com.netease.ntunisdk.core.network;

/**
 * Only passed from HttpDnsAgent to a request; the stand-in agent never produces one.
 */
public class ResolveDnsResult {
}
