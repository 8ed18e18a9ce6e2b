/*
 * On status 200 sets what 2 and the response data on the caller's Message before sending it to the
 * owner's UI handler.
 */
package com.kk.kkyuwen.view;

import android.os.Message;

import com.android.volley.Response;
import com.kk.kkyuwen.net.bean.NewsResp;

class NewsResponseHandler implements Response.Listener<NewsResp> {

    final FoundContentFragment owner;
    final Message message;

    NewsResponseHandler(FoundContentFragment owner, Message message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onResponse(NewsResp newsResp) {
        if (newsResp == null) {
            return;
        }
        if (newsResp.getStatus() == 200) {
            message.what = 2;
            message.obj = newsResp.getData();
        }
        // Any other status still sends the message as the caller built it; only a null response
        // sends nothing.
        owner.getUiHandler().sendMessage(message);

    }
}
