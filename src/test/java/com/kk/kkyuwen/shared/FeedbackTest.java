/*
 * Starts BackendStub, marks the network as Wi-Fi and calls FeedbackManager.init. It then calls
 * openFeedback repeatedly until the feedback SDK's ext info carries an ip, and checks both the ip
 * and network fields.
 */
package com.kk.kkyuwen.shared;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.FeedbackManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /** init finds this machine's IP; openFeedback hands it to the feedback SDK with the network type. */
    @Test
    public void feedbackCarriesIpAndNetworkType() throws Exception {
        BackendStub stub = BackendStub.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        FeedbackManager.init(activity);
        JSONObject info = new JSONObject();
        // Up to 1000 rounds of idle, a 5 ms sleep and openFeedback; the call is repeated each
        // round because the ip may not be known yet when it first runs.
        for (int i = 0; i < 1000 && !info.has("ip"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
            FeedbackManager.openFeedback();
            info = FeedbackAPI.appExtInfo;
        }
        assertEquals("127.0.0.1 (17MON)", info.getString("ip"));
        assertEquals("(Wi-Fi)", info.getString("network"));
        stub.stop();
    }
}
