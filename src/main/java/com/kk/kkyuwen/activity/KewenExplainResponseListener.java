/*
 * Hands the explanation response to the activity's handler: on status 200 each detail is converted
 * to an explanation info list and the whole list is sent as message 101; other statuses are
 * logged, and toasted only in debuggable builds.
 */
package com.kk.kkyuwen.activity;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.net.bean.ExplainInfoResp;
import com.kk.kkyuwen.util.DebugUtils;

import java.util.ArrayList;

class KewenExplainResponseListener implements Response.Listener<ExplainInfoResp> {
    private final KewenExplainInfoActivity activity;

    KewenExplainResponseListener(KewenExplainInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ExplainInfoResp response) {
        if (response == null) return; // an empty body parses to null
        if (response.getStatus() == 200) {
            // The list holds one converted entry per detail, in response order, and is sent even
            // when empty.
            ArrayList infos = new ArrayList<>();
            for (ExplainInfoResp.ExplainDetail detail : response.getData()) {
                infos.add(detail.toExplainInfoList());
            }
            Message msg = new Message();
            msg.what = 101;
            msg.obj = infos;
            activity.handler.sendMessage(msg);
        } else {
            Log.e("KewenExplainInfo", "onResponse: request failed code: " + response.getStatus());
            if (DebugUtils.isDebuggable()) {
                Toast.makeText(activity.context, "request failed code: " + response.getStatus(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
