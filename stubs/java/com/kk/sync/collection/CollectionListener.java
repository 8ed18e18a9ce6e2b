// Stand-in for the maker's collection-sync library (com.kk.sync.collection): the results, called
// on the main thread. A code of 0 is success.
package com.kk.sync.collection;

import com.kk.sync.collection.model.CollectionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface CollectionListener {
    /** connect finished */
    void onStart(int queueId);

    /** a sync finished */
    void onResult(int queueId, int ret);

    void onFolderChecked(int queueId, int ret, int itemCount);

    void onItemAdded(int queueId, int ret);

    void onRemoveResult(int queueId, int ret);

    /** queryItems: each item's state is set */
    void onQueryResult(int queueId, int ret, List<CollectionItem> items);

    /** queryCollection: state 0 means absent */
    void onCollectionQueried(int queueId, int ret, int state);

    /** queryCollections: the folder's items under the folder's id */
    void onItemsLoaded(int queueId, int ret, HashMap<String, ArrayList<CollectionItem>> items);

    void onImportFinished(int queueId, int ret, boolean auto);

    void onDataChanged(int queueId);
}
