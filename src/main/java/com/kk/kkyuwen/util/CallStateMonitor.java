/*
 * Process-wide singleton that subscribes once to the platform's call-state events and passes each
 * change on to registered CallStateCallback objects. The first getInstance call creates it and
 * registers the private CallListener with TelephonyManager. Each onCallStateChanged then goes
 * through dispatchCallState to the matching callback method. Callbacks are kept in a list and
 * invoked in registration order, and release ends the subscription.
 */
package com.kk.kkyuwen.util;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话呼叫状态监听器
 * 监听后回调
 */
public class CallStateMonitor {
    private static CallStateMonitor instance;

    private List<CallStateCallback> listeners = new ArrayList<>();
    private TelephonyManager telephonyManager;
    private CallListener listener;

    /**
     * Only the application context's TelephonyManager is kept; the passed context itself is not
     * stored.
     */
    private CallStateMonitor(Context context) {
        telephonyManager = (TelephonyManager) context.getApplicationContext().
                getSystemService(Context.TELEPHONY_SERVICE);
        listener = new CallListener();
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * The context is used only by the call that creates the instance; later calls ignore it.
     */
    public static CallStateMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (CallStateMonitor.class) {
                if (instance == null) {
                    instance = new CallStateMonitor(context);
                }
            }
        }

        return instance;
    }

    /**
     * Adding the same callback twice has no effect, so each callback is notified once per state
     * change.
     */
    public void addCallback(CallStateCallback cb) {
        if (!listeners.contains(cb)) {
            listeners.add(cb);
        }
    }

    public void removeCallback(CallStateCallback cb) {
        if (listeners.contains(cb)) {
            listeners.remove(cb);
        }
    }

    /**
     * Every registered callback gets one call per state change; states other than the three
     * handled here are dropped.
     */
    private void dispatchCallState(int state, String phoneNumber) {
        for (CallStateCallback cb : listeners) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    cb.onCallOffhook(phoneNumber);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    cb.onCallRinging(phoneNumber);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    cb.onCallIdle(phoneNumber);
            }
        }
    }

    /**
     * Stops the call-state subscription and drops both references, while the instance and its
     * registered callbacks stay in place.
     */
    public void release() {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        listener = null;
        telephonyManager = null;
    }

    private class CallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            dispatchCallState(state, phoneNumber);
        }
    }

    public interface CallStateCallback {
        /**
         * 电话拨号时的状态回调
         * @param phoneNumber 电话号码
         */
        void onCallOffhook(String phoneNumber);

        /**
         * 电话响铃时的状态回调
         * @param phoneNumber 电话号码
         */
        void onCallRinging(String phoneNumber);

        /**
         * 结束电话时的状态回调
         * @param phoneNumber 电话号码
         */
        void onCallIdle(String phoneNumber);
    }
}
