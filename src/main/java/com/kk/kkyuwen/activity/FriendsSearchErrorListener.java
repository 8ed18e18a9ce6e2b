/*
 * Volley error handler for friend search that stops both the refresh and load-more indicators of
 * the list, showing no message.
 */
package com.kk.kkyuwen.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class FriendsSearchErrorListener implements Response.ErrorListener {
    private final FriendsSearchActivity activity;

    FriendsSearchErrorListener(FriendsSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.listView.stopRefresh();
        activity.listView.stopLoadMore();
    }
}
