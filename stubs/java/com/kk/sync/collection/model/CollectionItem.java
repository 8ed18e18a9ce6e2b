// Stand-in for the maker's collection-sync library (com.kk.sync.collection): one item of a folder.
package com.kk.sync.collection.model;

public abstract class CollectionItem {
    private final String itemId;
    private final String owner;
    /** 0 absent, 1 kept locally only, 2 synced */
    public int state;
    /** where the item was last written: 1 local, 2 cloud */
    public int source;

    public CollectionItem(String id, String owner) {
        this.itemId = id;
        this.owner = owner;
    }

    public String getItemId() {
        return itemId;
    }

    /** the id of the folder the item belongs to */
    public String getOwner() {
        return owner;
    }

    public abstract String getType();

    public abstract boolean parseJson(String json);

    public abstract String toJson();

    public abstract CollectionItem duplicate(String id, String owner);
}
