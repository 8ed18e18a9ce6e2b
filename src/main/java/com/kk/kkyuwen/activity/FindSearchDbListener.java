/*
 * Callback for a database lookup made for the search screen: it caches the returned text record
 * and, when that record's id was pending, adds its name to the shown keyword list.
 */
package com.kk.kkyuwen.activity;

import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.book.KewenTextQuery;

class FindSearchDbListener implements BookDataManager.DataCallback {
    private final FindSearchActivity activity;
    private final int index;

    FindSearchDbListener(FindSearchActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onResult(int dataType, Object value) {
        switch (dataType) {
            // Only data type 12018 is handled; any other type falls through and is ignored, as is
            // a null record or one with an id of zero or less.
            case 12018:
                KewenTextQuery.KewenRecord kRec = (KewenTextQuery.KewenRecord) value;
                if (kRec != null && kRec.id > 0) {
                    // The record is cached only when its id matches the id this listener was
                    // created with; on a mismatch, that creation id is removed from the requested
                    // ids instead.
                    if (index == kRec.id) {
                        activity.recordCache.put(kRec.id, kRec);
                    } else {
                        activity.requestedIds.remove(index);
                    }
                    if (activity.pendingIds.indexOfKey(kRec.id) >= 0) {
                        activity.pendingIds.remove(kRec.id);
                        // A name already in the list is not added twice, and the adapter is
                        // refreshed only when the list actually changed.
                        if (!activity.keywords.contains(kRec.name)) {
                            activity.keywords.add(kRec.name);
                            if (activity.keywordAdapter != null) {
                                activity.keywordAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
        }
    }
}
