/*
 * Answers questions about the device's currently active network through ConnectivityManager. Each
 * method fetches the service from the given Context and reads the active NetworkInfo. It treats a
 * missing manager, missing info or a network that is not connected as no network, returning false
 * or -1. Exceptions, including those from a null context, are caught, reported to Analytics with
 * the reporting file and line, and turned into the same negative answer, so callers never see
 * them.
 */
package com.kk.kkyuwen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kk.kkyuwen.log.Analytics;

public class NetworkStateChecker {
    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean ret = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn == null) {
                ret = false;
            } else {
                NetworkInfo info = conn.getActiveNetworkInfo();
                ret = (info == null) ? false : info.isConnected();
            }
        } catch (Exception e) {
            // Element 0 of a fresh stack trace is this method's frame, so the report names this
            // file and the line where the Throwable is created.
            StackTraceElement[] elements = new Throwable().getStackTrace();
            Analytics.onErrorReport(
                    elements[0].getFileName() + ":" + elements[0].getLineNumber(),
                    e.toString());
            ret = false;
        }
        return ret;
    }

    /**
     * Compares the connected network's type with TYPE_WIFI, so for the same active network a
     * connected mobile or ethernet network gives false here.
     */
    public static boolean isWifi(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn == null) {
                return false;
            }
            NetworkInfo info = conn.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            if (!info.isConnected()) {
                return false;
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            Analytics.onErrorReport(
                    elements[0].getFileName() + ":" + elements[0].getLineNumber(),
                    e.toString());
        }
        return false;
    }

    /**
     * Same checks as isWifi, matching TYPE_MOBILE instead.
     */
    public static boolean isMobile(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn == null) {
                return false;
            }
            NetworkInfo info = conn.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            if (!info.isConnected()) {
                return false;
            }
            return info.getType() == ConnectivityManager.TYPE_MOBILE;
        } catch (Exception e) {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            Analytics.onErrorReport(
                    elements[0].getFileName() + ":" + elements[0].getLineNumber(),
                    e.toString());
        }
        return false;
    }

    /**
     * Same checks as isWifi, matching TYPE_ETHERNET instead.
     */
    public static boolean isEthernet(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn == null) {
                return false;
            }
            NetworkInfo info = conn.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            if (!info.isConnected()) {
                return false;
            }
            return info.getType() == ConnectivityManager.TYPE_ETHERNET;
        } catch (Exception e) {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            Analytics.onErrorReport(
                    elements[0].getFileName() + ":" + elements[0].getLineNumber(),
                    e.toString());
        }
        return false;
    }

    /**
     * Returns the ConnectivityManager type constant of the connected active network, for example
     * TYPE_WIFI, or -1 when none is connected or the lookup fails.
     */
    public static int getNetworkType(Context context) {
        int networkType = -1;
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn != null) {
                NetworkInfo info = conn.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    networkType = info.getType();
                }
            }
        } catch (Exception e) {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            Analytics.onErrorReport(
                    elements[0].getFileName() + ":" + elements[0].getLineNumber(),
                    e.toString());
            networkType = -1;
        }
        return networkType;
    }

    /**
     * Same checks as getNetworkType, but returns NetworkInfo.getSubtype(), which for cellular
     * connections identifies the mobile technology; -1 again means no connected network or an
     * error.
     */
    public static int getNetworkSubtype(Context context) {
        int networkType = -1;
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn != null) {
                NetworkInfo info = conn.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    networkType = info.getSubtype();
                }
            }
        } catch (Exception e) {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            Analytics.onErrorReport(
                    elements[0].getFileName() + ":" + elements[0].getLineNumber(),
                    e.toString());
            networkType = -1;
        }
        return networkType;
    }
}
