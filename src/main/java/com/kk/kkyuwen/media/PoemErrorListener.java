/*
 * Handles a failed HEAD request for one queued item by marking it ERROR and notifying with code
 * 18. The item stays in the queue, and this path builds no AudioPlayer.
 */
package com.kk.kkyuwen.media;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.media.AudioPlayer.PlayItem;

class PoemErrorListener implements Response.ErrorListener {
    final PlayItem item;
    final PoemPlayController controller;

    PoemErrorListener(PoemPlayController controller, PlayItem item) {
        this.controller = controller;
        this.item = item;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        item.playState = AudioPlayer.STATE_ERROR;
        controller.notifyListener(item, 0, 18);
    }
}
