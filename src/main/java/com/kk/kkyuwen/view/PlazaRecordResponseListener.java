/*
 * Posts plaza record data to the owner's UI handler as what 3, but only for a non-null response
 * with status 200; other statuses send no message.
 */
package com.kk.kkyuwen.view;

import android.os.Message;

import com.android.volley.Response;
import com.kk.kkyuwen.net.bean.PlazaRecordResp;

class PlazaRecordResponseListener implements Response.Listener<PlazaRecordResp> {

    final FoundContentFragment owner;

    PlazaRecordResponseListener(FoundContentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(PlazaRecordResp newsResp) {
        if (newsResp == null) {
            return;
        }
        int code = newsResp.getStatus();
        Message message = new Message();
        if (code == 200) {
            message.what = 3;
            message.obj = newsResp.getData();
            owner.getUiHandler().sendMessage(message);
        }

    }
}
