package com.netease.epay.sdk.base.core;

/**
 * Stands in for the payment SDK's shared data: only the help page address, which the SDK fills
 * from its configuration (empty until then).
 */
public class BaseData {
    public static String helpMainUrl = "";
}
