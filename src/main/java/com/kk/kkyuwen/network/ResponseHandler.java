/*
 * Receives Response messages from RequestBase.postResult on the Handler's thread and hands each
 * code and result to the stored ResultCallback. Responses without a callback are skipped. The code
 * is the request id the requester passed along.
 */
package com.kk.kkyuwen.network;

import android.os.Handler;
import android.os.Message;

import com.kk.kkyuwen.util.DebugUtils;

class ResponseHandler extends Handler {
    final RequestBase owner;

    ResponseHandler(RequestBase owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case RequestBase.MSG_RESULT:
                RequestBase.Response response = (RequestBase.Response) msg.obj;
                if (response.callback != null) {
                    int code = response.code;
                    Object result = (response.result != null ? response.result : null);
                    ((RequestBase.ResultCallback)response.callback).onResult(code, result);
                }
                break;
            default:
                // Any other message type is reported through DebugUtils.
                DebugUtils.throwIfDebuggableWithCode(msg.what);
        }
    }
}
