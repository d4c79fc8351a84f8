/*
 * volatile makes the flag, once set on the init task's thread, visible to other threads.
 */
package com.netease.ntunisdk.aas;

/**
 * Set once the controller's init task has run; isAASReady reads it.
 */
public final class AASStateHolder {
    public static volatile boolean initialized;
}
