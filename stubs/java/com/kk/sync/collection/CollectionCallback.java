// Stand-in for the maker's collection-sync library (com.kk.sync.collection): a listener that
// ignores everything; subclasses override what they need.
package com.kk.sync.collection;

import com.kk.sync.collection.model.CollectionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectionCallback implements CollectionListener {
    public void onStart(int queueId) {}
    public void onResult(int queueId, int ret) {}
    public void onFolderChecked(int queueId, int ret, int itemCount) {}
    public void onItemAdded(int queueId, int ret) {}
    public void onRemoveResult(int queueId, int ret) {}
    public void onQueryResult(int queueId, int ret, List<CollectionItem> items) {}
    public void onCollectionQueried(int queueId, int ret, int state) {}
    public void onItemsLoaded(int queueId, int ret, HashMap<String, ArrayList<CollectionItem>> items) {}
    public void onImportFinished(int queueId, int ret, boolean auto) {}
    public void onDataChanged(int queueId) {}
}
