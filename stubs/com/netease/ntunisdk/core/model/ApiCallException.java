// Stand-in for the maker's SDK API failure (com.netease.ntunisdk.core.model.ApiCallException).
package com.netease.ntunisdk.core.model;

/**
 * Unchecked: requests throw it from fetch(), which declares nothing.
 */
public class ApiCallException extends RuntimeException {
    public final int errorCode;
    public final ApiError error;

    public ApiCallException(int errorCode, ApiError error) {
        this(errorCode, error, null);
    }

    public ApiCallException(int errorCode, ApiError error, Throwable cause) {
        super("errorCode " + errorCode + (error != null ? ": " + error.getCode() + " " + error.getReason() : ""), cause);
        this.errorCode = errorCode;
        this.error = error;
    }

    public ApiError getError() {
        return error;
    }
}
