/*
 * Keeps the news detail screen's collected flag and header button in step with replies from the
 * collection service. Each callback acts only when its request code equals the matching key on the
 * activity (collectKey, collectAddKey or collectRemoveKey), so replies to other requests are
 * ignored. On success it sets collected and swaps the button between the collect and
 * cancel-collect drawables.
 */
package com.kk.kkyuwen.activity;

import android.widget.Toast;

import com.kk.sync.collection.CollectionCallback;
import com.kk.kkyuwen.R;

class NewsDetailCollectionCallback extends CollectionCallback {
    final NewsDetailActivity activity;

    NewsDetailCollectionCallback(NewsDetailActivity activity) {
        this.activity = activity;
    }

    @Override public void onCollectionQueried(int reqCode, int code, int collectionSituation) {
        if (reqCode == activity.collectKey && code == 0) {
            // Only a situation of exactly 0 means not collected; any other value, negative ones
            // included, counts as collected.
            if (collectionSituation == 0) {
                activity.collected = false;
                activity.collectionButton.setBackgroundResource(R.drawable.header_collection_selector);
            } else {
                activity.collected = true;
                activity.collectionButton.setBackgroundResource(R.drawable.header_cancel_collection_selector);
            }
        }
    }

    @Override public void onItemAdded(int reqCode, int resultCode) {
        if (reqCode == activity.collectAddKey) {
            if (resultCode == 0) {
                activity.collected = true;
                activity.collectionButton.setBackgroundResource(R.drawable.header_cancel_collection_selector);
                Toast.makeText(activity, R.string.sync_add_to_my_favorite, Toast.LENGTH_SHORT).show();
            } else if (-902 == resultCode) {
                Toast.makeText(activity, R.string.sync_add_news_item_failed_due_size_full, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override public void onRemoveResult(int reqCode, int resultCode) {
        // A failed removal shows nothing and keeps the button as it was.
        if (reqCode == activity.collectRemoveKey && resultCode == 0) {
            activity.collected = false;
            activity.collectionButton.setBackgroundResource(R.drawable.header_collection_selector);
            Toast.makeText(activity, R.string.sync_remove_from_my_favorite, Toast.LENGTH_SHORT).show();
        }
    }
}
