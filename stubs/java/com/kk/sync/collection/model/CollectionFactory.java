// Stand-in for the maker's collection-sync library (com.kk.sync.collection): makes the app's types.
package com.kk.sync.collection.model;

public interface CollectionFactory {
    CollectionBean createBean(String type, String id, String data);

    CollectionItem createItemWithData(String type, String owner, String id, String data);
}
