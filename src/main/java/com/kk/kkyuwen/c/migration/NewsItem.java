/*
 * A collection entry of type "news" with a name, description and time, serialized as JSON. It
 * follows the same pattern as DictationItem but carries a name instead of a numeric id.
 */
package com.kk.kkyuwen.c.migration;

import org.json.JSONObject;

import com.kk.sync.collection.model.CollectionBean;

public class NewsItem extends CollectionBean {

    public static final String TYPE_NEWS = "news";

    public static final String TYPE_MY_NEWS = "my_news";

    private static final String NAME_KEY = "name";

    private static final String DESC_KEY = "desc";

    private static final String TIME_KEY = "time";

    public String name = null;
    public String desc = "";
    public long time = 0;

    public NewsItem(String data) {
        super(data);
    }

    @Override
    public String getType() {
        return TYPE_NEWS;
    }

    /**
     * Returns false only for text that is not a JSON object. A missing name or desc becomes "",
     * while a missing time keeps its current value.
     */
    @Override
    public boolean parseJson(String entryInfo) {
        JSONObject entryJson = null;
        try {
            entryJson = new JSONObject(entryInfo);
        } catch (Exception jsonE) {
        }

        if (entryJson == null) {
            return false;
        }

        try {
            name = entryJson.getString(NAME_KEY);
        } catch (Exception e) {
            name = "";
        }

        try {
            desc = entryJson.getString(DESC_KEY);
        } catch (Exception e) {
            desc = "";
        }

        try {
            time = entryJson.getLong(TIME_KEY);
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * name starts as null until parseJson or a caller sets it, and a null name is left out of the
     * JSON because JSONObject.put removes a key given null. Returns null if building the JSON
     * throws.
     */
    @Override
    public String toJson() {
        JSONObject entryJson = new JSONObject();
        String entryInfo = null;
        try {
            entryJson.put(NAME_KEY, name);
            entryJson.put(DESC_KEY, desc);
            entryJson.put(TIME_KEY, time);
            entryInfo = entryJson.toString();
        } catch (Exception jsonE) {
            jsonE.printStackTrace();
        }
        return entryInfo;
    }

    /**
     * Copies name, desc and time into a new item with the given data.
     */
    @Override
    public CollectionBean duplicate(String data) {
        NewsItem dupe = new NewsItem(data);
        dupe.name = this.name;
        dupe.desc = this.desc;
        dupe.time = this.time;
        return dupe;
    }

    @Override
    public void setMode(int type) {

    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public String toString() {
        return name + ", " + SyncPrefs.typeCode(state);
    }
}
