/*
 * Holds the SDK version as a single string constant.
 */
package com.netease.ntunisdk.aas;

/**
 * 常量管理类。
 *
 */
public class ConstTable {

    public static final String SDK_VERSION = "1.11.0";
}
