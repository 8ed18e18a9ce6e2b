/*
 * Handles a failed record-list request for one page of a FindContentFragment by showing a
 * network-error toast and stopping both list indicators.
 */
package com.kk.kkyuwen.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;

class PlazaErrorListener implements Response.ErrorListener {
    final FindContentFragment owner;
    final int page;

    PlazaErrorListener(FindContentFragment owner, int page) {
        this.owner = owner;
        this.page = page;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.showToast(R.string.common_network_error);
        owner.listView.stopRefresh();
        owner.listView.stopLoadMore();
        // The failure view appears only when the first page failed while no rows are shown, so an
        // error while loading more keeps the existing list.
        if (page == 1 && owner.items.size() == 0) {
            owner.showLoadFail();
        }
    }
}
