/*
 * Receives CollectionManager events for SyncHelper and acts on its package-visible fields,
 * matching queue ids to tell its own requests apart.
 */
package com.kk.kkyuwen.c.migration;

import android.util.Log;
import android.widget.Toast;

import com.kk.sync.collection.CollectionCallback;
import com.kk.sync.collection.CollectionManager;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.log.Analytics;

class SyncHelperCallback extends CollectionCallback {
    final SyncHelper owner;

    SyncHelperCallback(SyncHelper owner) {
        this.owner = owner;
    }

    /**
     * Each start notification calls addMyNewsItem, so adding the news folder and the migration
     * check happen on every call.
     */
    @Override
    public void onStart(int queueId) {
        owner.addMyNewsItem();
    }

    /**
     * The error toast is shown only for auto and init syncs, whose queue id is held in
     * autoSyncQueueId. Every result is sent to analytics.
     */
    @Override
    public void onResult(int queueId, int ret) {
        if (queueId == owner.autoSyncQueueId) {
            if (SyncPrefs.isErrorCode(ret)) {
                Toast.makeText(owner.context, R.string.sync_data_format_not_support,
                        Toast.LENGTH_SHORT).show();
            }
        }
        Analytics.onEventWithOne(owner.context, "post_sync", "ret", "" + ret);
    }

    /**
     * Removes the stale folder only when this is the check issued by checkBookChange, the check
     * succeeded, and it found no items. Clearing staleFolder afterwards prevents a second removal.
     */
    @Override
    public void onFolderChecked(int queueId, int ret, int itemCount) {
        if (queueId == owner.emptyFolderQueueId
                && ret == 0
                && itemCount <= 0
                && null != owner.staleFolder) {
            if (DebugUtils.isDebuggable()) {
                Log.d(SyncHelper.TAG, "dictation folder: " + owner.staleFolder.getId() + " is empty remove it");
            }
            CollectionManager.getInstance(owner.context).removeFolder(owner.removeFolderQueueId, owner.staleFolder);
            owner.staleFolder = null;
        }
    }

    /**
     * A successful add marks pending changes for autoSync. It starts the two-hour timer only if
     * none is already waiting, so a burst of adds does not keep pushing the sync back.
     */
    @Override
    public void onItemAdded(int queueId, int ret) {
        if (ret == 0) {
            if (DebugUtils.isDebuggable()) {
                Log.d(SyncHelper.TAG, "queueId: " + queueId + ", add item done, mark it ... ");
            }
            SyncPrefs.setAddFavFlag(owner.context);

            // auto sync message id
            if (!owner.handler.hasMessages(100)) {
                owner.scheduleAutoSync();
            }
        }
    }
}
