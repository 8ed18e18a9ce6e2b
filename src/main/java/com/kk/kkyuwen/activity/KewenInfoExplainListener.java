/*
 * Handles the explanation response for the text info screen: on status 200 the converted details
 * are sent to the activity's message handler as message 103; any other status only toasts its code
 * in debuggable builds.
 */
package com.kk.kkyuwen.activity;

import android.os.Message;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.net.bean.ExplainInfoResp;
import com.kk.kkyuwen.util.DebugUtils;

import java.util.ArrayList;

class KewenInfoExplainListener implements Response.Listener<ExplainInfoResp> {
    private final KewenInfoActivity activity;

    KewenInfoExplainListener(KewenInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ExplainInfoResp response) {
        if (response == null) return; // an empty body parses to null
        if (response != null && response.getStatus() == 200) {
            ArrayList infos = new ArrayList<>();
            for (ExplainInfoResp.ExplainDetail detail : response.getData()) {
                infos.add(detail.toExplainInfoList());
            }
            Message msg = new Message();
            msg.what = 103;
            msg.obj = infos;
            // Each detail becomes one entry in the sent list, in response order, and an empty data
            // list still sends a message with an empty list.
            activity.messageHandler.sendMessage(msg);
        } else {
            if (DebugUtils.isDebuggable()) {
                Toast.makeText(activity, "request failed code: " + response.getStatus(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
