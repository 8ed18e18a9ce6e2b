package com.kk.kkyuwen.util;

import android.os.Build;

/**
 * Whether this device runs native code of an ABI (the native SDKs ship for armeabi-v7a only).
 */
public class AbiUtils {

    public static boolean isAbiSupported(String abi) {
        for (String supported : Build.SUPPORTED_ABIS) {
            if (supported.equals(abi)) {
                return true;
            }
        }
        return false;
    }
}
