/*
 * Receives collection-sync results for the my-news screen and turns them into list refreshes and
 * toasts. A load reply matching newsRequestCode fills the activity's items from the "my_news"
 * entry. A removal matching syncRequestCode, any finished sync and any data-change notice each
 * call loadNews, so the screen queries the data again rather than editing its list in place.
 */
package com.kk.kkyuwen.activity;

import android.widget.Toast;

import com.kk.sync.collection.CollectionCallback;
import com.kk.sync.collection.model.CollectionItem;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.c.migration.SyncPrefs;

import java.util.ArrayList;
import java.util.HashMap;

class MyNewsSyncCallback extends CollectionCallback {
    final MyNewsActivity activity;

    MyNewsSyncCallback(MyNewsActivity activity) {
        this.activity = activity;
    }

    @Override public void onItemsLoaded(int reqCode, int code, final HashMap<String, ArrayList<CollectionItem>> itemsMap) {
        if (reqCode == MyNewsActivity.newsRequestCode) {
            if (code == 0) {
                ArrayList<CollectionItem> list = itemsMap.get("my_news");
                if (list != null) {
                    activity.buildItems(list);
                    // The list and then the whole map are cleared after use, so buildItems must
                    // take what it needs before returning.
                    list.clear();
                    activity.adapter.notifyDataSetChanged();
                }
                itemsMap.clear();
            }
            // Runs even when the load failed (code not 0), so the empty view follows whatever the
            // adapter already holds.
            activity.updateEmptyView();
        }
    }

    @Override public void onRemoveResult(int reqCode, int code) {
        if (reqCode == MyNewsActivity.syncRequestCode) {
            if (code == 0) {
                activity.loadNews();
            }
        }
    }

    @Override public void onResult(int reqCode, int code) {
        // onResult never checks reqCode, so every finished sync calls applyStatusBarStyle(false)
        // before reporting its outcome.
        activity.applyStatusBarStyle(false);
        if (code == 0) {
            activity.loadNews();
            Toast.makeText(activity, R.string.sync_sync_success, Toast.LENGTH_SHORT).show();
        } else {
            // Codes that SyncPrefs.isErrorCode accepts get the unsupported-format message; any
            // other failure shows the raw number, for example "sync error code: 5".
            if (SyncPrefs.isErrorCode(code)) {
                Toast.makeText(activity, R.string.sync_data_format_not_support, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "sync error code: " + code, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override public void onDataChanged(final int reqCode) {
        activity.loadNews();
    }
}
