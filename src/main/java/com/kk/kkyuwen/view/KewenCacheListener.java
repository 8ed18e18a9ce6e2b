/*
 * Receives data results for a ReleaseTabFragment, stores each kewen record it gets in the
 * fragment's kewenInfoCache, and then redraws the list adapter so rows can show the cached
 * details.
 */
package com.kk.kkyuwen.view;

import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.book.KewenTextQuery;

class KewenCacheListener implements BookDataManager.DataCallback {

    final ReleaseTabFragment outer;

    KewenCacheListener(ReleaseTabFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public void onResult(int type, Object arg) {
        // Only result type 12018 is handled; any other type does nothing.
        switch (type) {
            case 12018:
                KewenTextQuery.KewenRecord kewen = (KewenTextQuery.KewenRecord) arg;
                // Records with an id of 0 or below are dropped without touching the cache or the
                // adapter.
                if (kewen.id > 0) {
                    // An entry already cached under the same id is kept, so the first record wins.
                    // The adapter is refreshed either way.
                    if (outer.kewenInfoCache.indexOfKey(kewen.id) < 0) {
                        outer.kewenInfoCache.put(kewen.id, kewen);
                    }
                    if (outer.adapter != null) {
                        outer.adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }
}
