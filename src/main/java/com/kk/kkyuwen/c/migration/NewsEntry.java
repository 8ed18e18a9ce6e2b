/*
 * A saved news entry held as a sync collection item of type "news" and carried as a JSON object
 * with id, name, desc, cname, imgurl and time keys. parseJson fills the fields from that JSON and
 * toJson writes them back under the same KEY_ constants, so those constants are the storage format
 * in both directions. create builds a new entry owned by "my_news" and stamped with the current
 * time. duplicate copies every field under a new collection id and owner, and NewsTimeComparator
 * orders entries by time.
 */
package com.kk.kkyuwen.c.migration;

import java.util.Comparator;

import org.json.JSONObject;

import com.kk.sync.collection.CollectionManager;
import com.kk.sync.collection.model.CollectionItem;

public class NewsEntry extends CollectionItem {
    public String id;
    public String name;
    public String desc;
    public String cname;
    public String imgUrl;
    /**
     * Milliseconds since the epoch; create sets it from System.currentTimeMillis(), and it stays 0
     * until something sets it.
     */
    public long time;
    
    public NewsEntry(String id, String owner) {
        super(id, owner);
        
        // The id passed to super is the collection's own id; this public id field is separate and
        // is set by parseJson, create or duplicate.
        this.id = null;
        this.name = null;
        this.desc = "";
        this.cname = null;
        this.imgUrl = null;
        this.time = 0;
    }
    
    @Override
    public String getType() {
        return "news";
    }

    /**
     * Returns false only when the text is not a JSON object at all. A missing or mistyped string
     * key falls back to "", and a missing time leaves the current value, so {"id":"7"} on a fresh
     * entry gives empty name, desc, cname and imgUrl and time 0.
     */
    @Override
    public boolean parseJson(String json) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(json);
        } catch (Exception e0) {
        }
        
        if (null == jsonObj) {
            return false;
        }
        
        try {
            this.id = jsonObj.getString(KEY_ID);
        } catch (Exception e1) {
            this.id = "";
        }
        
        try {
            this.name = jsonObj.getString(KEY_NAME);
        } catch (Exception e2) {
            this.name = "";
        }

        try {
            this.desc = jsonObj.getString(KEY_DESC);
        } catch (Exception e2) {
            this.desc = "";
        }        
 
        try {
            this.cname = jsonObj.getString(KEY_CNAME);
        } catch (Exception e2) {
            this.cname = "";
        }            

        try {
            this.imgUrl = jsonObj.getString(KEY_IMGURL);
        } catch (Exception e2) {
            this.imgUrl = "";
        }            

        try {
            this.time = jsonObj.getLong(KEY_TIME);
        } catch (Exception e4) {
        }

        return true;
    }

    /**
     * Writes under the same keys parseJson reads. A null field is left out, because JSONObject.put
     * with a null value removes the key. If writing fails, the stack trace is printed and null is
     * returned.
     */
    @Override
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_ID, this.id);
            obj.put(KEY_NAME, this.name);
            obj.put(KEY_DESC, this.desc);
            obj.put(KEY_CNAME, this.cname);
            obj.put(KEY_IMGURL, this.imgUrl);
            obj.put(KEY_TIME, this.time);
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public CollectionItem duplicate(String id, String owner) {
        NewsEntry entry = new NewsEntry(id, owner);
        entry.id = this.id;
        entry.name = this.name;
        entry.desc = this.desc;
        entry.cname = this.cname;
        entry.imgUrl = this.imgUrl;
        entry.time = this.time;
        return entry;
    }
    
    @Override
    public String toString() {
        return id + ", " + name + ", " + CollectionManager.formatTime(time) + ", " + SyncPrefs.typeCode(source);
    }

    /**
     * Casts both arguments to NewsEntry, so it must only sort NewsEntry items; anything else
     * throws ClassCastException. Ascending puts older times first, descending puts newer times
     * first, and equal times compare as 0.
     */
    public static class NewsTimeComparator implements Comparator {
        private boolean ascending = true;
        
        public NewsTimeComparator(boolean ascending) {
            this.ascending = ascending;
        }
        
        @Override
        public int compare(Object object1, Object object2) {
            return compareByTime((CollectionItem) object1, (CollectionItem) object2);
        }
        
        public int compareByTime(CollectionItem item1, CollectionItem item2) {
            int ret = 1;
            NewsEntry entry1 = (NewsEntry)item1;
            NewsEntry entry2 = (NewsEntry)item2;
            
            if (this.ascending) {
                ret = entry1.time > entry2.time ? 1 : (entry1.time < entry2.time ? -1 : 0);
            } else {
                ret = entry1.time > entry2.time ? -1 : (entry1.time < entry2.time ? 1 : 0);
            }
            return ret;
        }
    }
    
    /**
     * Uses the given id for both the collection id and the public id, stores cname as name and
     * en_index_name as cname, and leaves desc as "".
     */
    public static NewsEntry create(String id, String cname, String en_index_name, String imgUrl) {
        NewsEntry entry = new NewsEntry(id, "my_news");
        entry.id = id;
        entry.name = cname;
        entry.cname = en_index_name;
        entry.imgUrl = imgUrl;
        entry.time = System.currentTimeMillis();
        
        return entry;
    }

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_DESC = "desc";
    private static final String KEY_CNAME = "cname";
    private static final String KEY_IMGURL = "imgurl";
    private static final String KEY_TIME = "time";
}
