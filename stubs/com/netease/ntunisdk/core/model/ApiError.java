// Stand-in for the maker's SDK API error (com.netease.ntunisdk.core.model.ApiError).
package com.netease.ntunisdk.core.model;

public class ApiError {
    public int code;
    public String reason;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
