// Stand-in for the maker's SDK request parameter (com.netease.ntunisdk.core.network.KeyValuePair).
package com.netease.ntunisdk.core.network;

public class KeyValuePair {
    public final String name;
    public final String value;

    public KeyValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
