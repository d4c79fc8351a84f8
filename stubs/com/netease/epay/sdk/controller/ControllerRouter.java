package com.netease.epay.sdk.controller;

import android.os.Build;

/**
 * Stands in for the payment SDK's controller router: the face SDK ships ARM native libraries
 * only, so it is supported when the device runs an ARM ABI.
 */
public class ControllerRouter {
    public static boolean isSupportFaceSdk() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm")) {
                return true;
            }
        }
        return false;
    }
}
