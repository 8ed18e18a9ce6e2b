/*
 * A collection entry of type "dictation" that stands for one book's group of dictation words,
 * carrying an id, a description and a time serialized as JSON. runMigration creates one per book
 * id, with the book id string as its data.
 */
package com.kk.kkyuwen.c.migration;

import org.json.JSONObject;

import com.kk.sync.collection.model.CollectionBean;

public class DictationItem extends CollectionBean {

    public static final String TYPE_DICTATION = "dictation";

    private static final String ID_KEY = "id";

    private static final String DESC_KEY = "desc";

    private static final String TIME_KEY = "time";

    public int id = 0;
    public String desc = "";
    public long time = 0;

    public DictationItem(String data) {
        super(data);
    }

    @Override
    public String getType() {
        return TYPE_DICTATION;
    }

    /**
     * Returns false only when the text is not a JSON object. A missing or wrongly typed id becomes
     * 0 and desc becomes "", while a missing time keeps its current value.
     */
    @Override
    public boolean parseJson(String entryInfo) {
        JSONObject entryJson = null;
        try {
            entryJson = new JSONObject(entryInfo);
        } catch (Exception jsonE) {
        }

        boolean result = true;
        if (entryJson != null) {
            try {
                id = entryJson.getInt(ID_KEY);
            } catch (Exception e) {
                id = 0;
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
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Writes id, desc and time under the keys of the same names, and returns null if building the
     * JSON throws.
     */
    @Override
    public String toJson() {
        JSONObject entryJson = new JSONObject();
        String entryInfo = null;
        try {
            entryJson.put(ID_KEY, id);
            entryJson.put(DESC_KEY, desc);
            entryJson.put(TIME_KEY, time);
            entryInfo = entryJson.toString();
        } catch (Exception jsonE) {
            jsonE.printStackTrace();
        }
        return entryInfo;
    }

    @Override
    public void setMode(int type) {

    }

    @Override
    public boolean isLocked() {
        return false;
    }

    /**
     * Copies id, desc and time into a new item built with the given data, so the copy can carry
     * different data.
     */
    @Override
    public CollectionBean duplicate(String data) {
        DictationItem dupe = new DictationItem(data);
        dupe.id = this.id;
        dupe.desc = this.desc;
        dupe.time = this.time;
        return dupe;
    }

    @Override
    public String toString() {
        return "" + id + ", " + SyncPrefs.typeCode(state);
    }
}
