/*
 * Long-press handler for the friend list that asks the activity to show the delete confirmation
 * for the pressed row.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.AdapterView;

class FriendsItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final FriendsActivity activity;

    FriendsItemLongClickListener(FriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        activity.showDeleteConfirm(position);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
