/*
 * Receives the HEAD response for one item. Only status 200 passes the item to startPlayback. Any
 * other status marks it ERROR and notifies with code 17, leaving it in the queue.
 */
package com.kk.kkyuwen.media;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.kk.kkyuwen.media.AudioPlayer.PlayItem;

class PoemResponseListener implements Response.Listener<NetworkResponse> {
    final PlayItem item;
    final PoemPlayController controller;

    PoemResponseListener(PoemPlayController controller, PlayItem item) {
        this.controller = controller;
        this.item = item;
    }

    @Override
    public void onResponse(NetworkResponse response) {
        if (response.statusCode == 200) {
            controller.startPlayback(item);
        } else {
            item.playState = AudioPlayer.STATE_ERROR;
            controller.notifyListener(item, 0, 17);
        }
    }
}
