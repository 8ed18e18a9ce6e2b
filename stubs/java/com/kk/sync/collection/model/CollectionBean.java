// Stand-in for the maker's collection-sync library (com.kk.sync.collection): a folder of items.
package com.kk.sync.collection.model;

public abstract class CollectionBean {
    private final String id;
    /** 0 absent, 1 kept locally only, 2 synced */
    public int state;

    public CollectionBean(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public abstract String getType();

    public abstract boolean parseJson(String json);

    public abstract String toJson();

    public abstract void setMode(int mode);

    public abstract boolean isLocked();

    public abstract CollectionBean duplicate(String id);
}
