/*
 * Wraps a feedback SDK so callers can open its feedback screen with the device's network type and
 * public IP attached as extra info. init must run first: it records the network type in the static
 * networkType field, starts a background lookup that later fills the static ipAddress field, and
 * initializes the SDK with the application. openFeedback reads both fields through buildExtInfo,
 * so if it runs before the lookup finishes the IP is whatever an earlier lookup left, or null.
 * Every public method catches its own exceptions and reports them to Analytics instead of
 * throwing.
 */
package com.kk.kkyuwen.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.network.HttpUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackManager {

    /**
     * Written on the main thread by IpFetchTask.onPostExecute; it stays null until a lookup
     * finishes and is not cleared when a later init skips the lookup.
     */
    private static String ipAddress;
    private static final String IP_PATTERN =
            "((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]"
            + "\\d|((1\\d{2})|([1-9]?\\d))))";
    private static final String FEEDBACK_APP_KEY = "YOUR_FEEDBACK_APP_KEY";
    /**
     * Parenthesized label such as "(Wi-Fi)" or "(LTE(4G))", set on each init call.
     */
    private static String networkType;


    public static void init(Activity context) {
        try {
            // Shares one try block with the SDK init, so an exception while detecting the network
            // also skips FeedbackAPI.init.
            updateNetworkType(context);

            FeedbackAPI.init(context.getApplication(), FEEDBACK_APP_KEY);
        } catch (Exception e) {
            // Frame 0 of a fresh Throwable is this method itself, so the report names the file and
            // line of this statement rather than where the exception arose, followed by the
            // exception text.
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport( trace.getFileName() + ":" + trace.getLineNumber(), e.toString());
        }
    }

    public static void openFeedback() {
        try {
            // The extra info is rebuilt on each open so it carries the latest IP the background
            // lookup has stored.
            FeedbackAPI.setAppExtInfo(buildExtInfo());
            FeedbackAPI.openFeedbackActivity();
        } catch (Exception e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport( trace.getFileName() + ":" + trace.getLineNumber(), e.toString());
        }

    }

    public static void getUnreadCount(IUnreadCountCallback callback){
        try {
            FeedbackAPI.getFeedbackUnreadCount(callback);
        } catch (Exception e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport( trace.getFileName() + ":" + trace.getLineNumber(), e.toString());
        }
    }


    /**
     * Builds {"ip": ..., "network": ...}; org.json's put removes a key whose value is null, so
     * before any lookup or init the object lacks that entry instead of holding null.
     */
    private static JSONObject buildExtInfo() {
        JSONObject eventExts = new JSONObject();
        try {
            eventExts.put("ip", ipAddress);
            eventExts.put("network", networkType);
        } catch (JSONException e) {
            StackTraceElement trace0 = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport( trace0.getFileName() + ":" + trace0.getLineNumber(), e.toString());
        }

        return eventExts;
    }

    /**
     * The local networkType shadows the static field of the same name, which is why the
     * assignments qualify it with the class name. Each of the four listed types starts a new IP
     * lookup; any other value is labelled "(Unknown)" and starts none.
     */
    @SuppressLint("NewApi")
    private static void updateNetworkType(Context context) {
        int networkType = NetworkStateChecker.getNetworkType(context);
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                // Wraps the subtype name, so LTE yields "(LTE(4G))" and an unlisted subtype yields
                // "()".
                FeedbackManager.networkType = "("+ getMobileNetworkName(context) + ")";
                startFetchIp();
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                FeedbackManager.networkType = "(Ethernet)";
                startFetchIp();
                break;
            case ConnectivityManager.TYPE_BLUETOOTH:
                FeedbackManager.networkType = "(BlueTooth)";
                startFetchIp();
                break;
            case ConnectivityManager.TYPE_WIFI:
                FeedbackManager.networkType = "(Wi-Fi)";
                startFetchIp();
                break;
            default:
                FeedbackManager.networkType = "(Unknown)";
                break;

        }
    }

    /**
     * Maps the telephony subtype to a name with its generation in parentheses; IDEN has no
     * generation tag, and any subtype not listed returns an empty string.
     */
    private static String getMobileNetworkName(Context context) {
        int networkClass = NetworkStateChecker.getNetworkSubtype(context);
        String networkTypeName = "";
        switch (networkClass) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkTypeName = "GPRS(2G)";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkTypeName = "EDGE(2G)";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkTypeName = "UMTS(3G)";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkTypeName = "HSDPA(3G)";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkTypeName = "HSUPA(3G)";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkTypeName = "HSPA(3G)";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkTypeName = "CDMA(2G)";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkTypeName = "EVDO_0(3G)";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkTypeName = "EVDO_A(3G)";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkTypeName = "EVDO_B(3G)";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkTypeName = "1xRTT(2G)";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkTypeName = "LTE(4G)";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkTypeName = "EHRPD(3G)";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkTypeName = "HSPAP(3G)";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkTypeName = "IDEN";
                break;
            default:
                break;
        }
        return networkTypeName;
    }


    /**
     * Each call starts a separate task; when several run, the one that finishes last sets
     * ipAddress.
     */
    private static void startFetchIp() {
        IpFetchTask task = new IpFetchTask();
        // From API 11 on, execute() queues tasks on one serial executor shared by all AsyncTasks,
        // so the thread pool lets these network calls run without waiting behind other tasks.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Asks several public services for the public IP address, one after another.
     */
    private static class IpFetchTask extends AsyncTask {

        /**
         * Tries four services in a fixed order and stops at the first that answers with status
         * 200, a non-empty body and a substring matching IP_PATTERN. The result is that address, a
         * space, a source label in parentheses and a trailing space, or an empty string when none
         * succeed. It runs on a worker thread and only returns the value.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            Holder<String> httpResponse = new Holder<String>(null);
            int status = HttpUtil.getText("http://api.17mon.cn/api.php?a=ipdb", httpResponse);
            if (status == 200 && !TextUtils.isEmpty(httpResponse.value)) {
                Matcher m = Pattern.compile(IP_PATTERN).matcher(httpResponse.value);
                if (m.find()) {
                    String ip = "";
                    ip += m.group();
                    ip += " (17MON) ";
                    return ip;
                }
            }

            status = HttpUtil.getText("http://ip.chinaz.com/getip.aspx", httpResponse);
            if (status == 200 && !TextUtils.isEmpty(httpResponse.value)) {
                Matcher m = Pattern.compile(IP_PATTERN).matcher(httpResponse.value);
                if (m.find()) {
                    String ip = "";
                    ip += m.group();
                    ip += " (CHINAZ) ";
                    return ip;
                }
            }

            status = HttpUtil.getText("http://1212.ip138.com/ic.asp", httpResponse);
            if (status == 200 && !TextUtils.isEmpty(httpResponse.value)) {
                Matcher m = Pattern.compile(IP_PATTERN).matcher(httpResponse.value);
                if (m.find()) {
                    String ip = "";
                    ip += m.group();
                    ip += " (IP138) ";
                    return ip;
                }
            }

            status = HttpUtil.getText("http://resupgrade.duowan.com/ip", httpResponse);
            if (status == 200 && !TextUtils.isEmpty(httpResponse.value)) {
                Matcher m = Pattern.compile(IP_PATTERN).matcher(httpResponse.value);
                if (m.find()) {
                    String ip = "";
                    ip += m.group();
                    ip += " (YY) ";
                    return ip;
                }
            }

            return "";
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread; trim drops the trailing space after the label, and a lookup
            // where every service failed stores an empty string rather than null.
            ipAddress = ((String)o).trim();
        }
    }
}
