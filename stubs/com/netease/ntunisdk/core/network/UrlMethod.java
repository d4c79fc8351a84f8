// Stand-in for the maker's SDK HTTP method enum (com.netease.ntunisdk.core.network.UrlMethod).
package com.netease.ntunisdk.core.network;

public enum UrlMethod {
    GET, POST
}
