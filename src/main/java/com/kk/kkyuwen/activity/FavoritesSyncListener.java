/*
 * CollectionCallback that keeps FavoritesActivity's favorites view in step with the collection
 * store. A successful load for favoritesRequest is sorted by favoriteLoader, grouped by
 * buildGroups and shown through the adapter. A successful delete, any data change or a successful
 * sync calls loadFavorites. Sync failures show a toast.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.sync.collection.CollectionCallback;
import com.kk.sync.collection.model.CollectionItem;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.c.migration.SyncPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

// Collection callback: query results are sorted and shown, deletes and sync reload the list,
// sync failures show a toast.
class FavoritesSyncListener extends CollectionCallback {
    final FavoritesActivity activity;

    FavoritesSyncListener(FavoritesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemsLoaded(int requestId, int opCode, HashMap<String, ArrayList<CollectionItem>> results) {
        // Results for other request ids, or with a nonzero opCode, are ignored and left in the
        // map.
        if (requestId == FavoritesActivity.favoritesRequest && opCode == 0) {
            // The list is looked up under favoriteQuery's id. If it is missing, the refresh is
            // skipped but the results map is still cleared.
            ArrayList list = results.get(activity.favoriteQuery.getId());
            if (list != null) {
                Collections.sort(list, activity.favoriteLoader);
                activity.buildGroups(list);
                // The source list is emptied right after buildGroups, so buildGroups must not keep
                // a reference to it.
                list.clear();
                activity.adapter.notifyDataSetChanged();
                // With no groups or no child lists, the review and dictation actions are hidden
                // and edit mode is turned off.
                if (activity.groups.groups.size() == 0 || activity.groups.childLists.size() == 0) {
                    activity.reviewText.setVisibility(View.GONE);
                    activity.dictationText.setVisibility(View.GONE);
                    activity.editMode = false;
                }
            }
            results.clear();
        }
    }

    @Override
    public void onRemoveResult(int opType, int opCode) {
        if (opType == FavoritesActivity.deleteRequest && opCode == 0) {
            activity.loadFavorites();
        }
    }

    @Override
    public void onResult(int opType, int opCode) {
        // The status bar style is reset for every sync result, successful or not, before the
        // toast.
        activity.applyStatusBarStyle(false);
        if (opCode == 0) {
            activity.loadFavorites();
            Toast.makeText(activity, R.string.sync_sync_success, Toast.LENGTH_SHORT).show();
        } else if (SyncPrefs.isErrorCode(opCode)) {
            Toast.makeText(activity, R.string.sync_data_format_not_support, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "sync error code: " + opCode, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDataChanged(int opCode) {
        activity.loadFavorites();
    }
}
