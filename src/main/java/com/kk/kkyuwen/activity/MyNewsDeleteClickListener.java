/*
 * Click handler that confirms deletion. It removes the selected news item through the collection
 * manager under MyNewsActivity.syncRequestCode, clears the selection and closes the delete dialog.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.sync.collection.CollectionManager;
import com.kk.kkyuwen.log.Analytics;

class MyNewsDeleteClickListener implements View.OnClickListener {
    final MyNewsActivity activity;

    MyNewsDeleteClickListener(MyNewsActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        // delete the selected news
        if (activity.selectedNews != null) {
            CollectionManager.getInstance(activity).removeItem(MyNewsActivity.syncRequestCode, activity.selectedNews);
        }
        activity.selectedNews = null;
        if (activity.deleteDialog != null) {
            activity.deleteDialog.dismiss();
        }

        // The event is logged on every click, even when no item was selected and nothing was
        // removed.
        Analytics.onEvent(activity, "my_collection_delete_success_click");
    }
}
