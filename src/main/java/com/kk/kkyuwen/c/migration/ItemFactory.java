/*
 * Builds the sync library's folder and item objects from a type string, an id and stored JSON.
 * "dictation" maps to DictationItem or DictationWord, and "news" maps to NewsItem or NewsEntry.
 * The result is kept only if its parseJson accepts the data. SyncHelper registers this factory
 * with CollectionManager.
 */
package com.kk.kkyuwen.c.migration;

import android.text.TextUtils;

import com.kk.sync.collection.model.CollectionBean;
import com.kk.sync.collection.model.CollectionFactory;
import com.kk.sync.collection.model.CollectionItem;

public class ItemFactory implements CollectionFactory {
    @Override
    public CollectionBean createBean(String type, String id, String data) {
        CollectionBean bean = null;

        if (TextUtils.equals("dictation", type)) {
            bean = new DictationItem(id);
        }
        if (TextUtils.equals("news", type)) {
            bean = new NewsItem(id);
        }
        // An unknown type and data that parseJson rejects both give null.
        return null != bean && bean.parseJson(data) ? bean : null;
    }

    @Override
    public CollectionItem createItemWithData(String type, String owner, String id, String data) {
        CollectionItem dataObj = null;

        if (TextUtils.equals("dictation", type)) {
            dataObj = new DictationWord(id, owner);
        }
        if (TextUtils.equals("news", type)) {
            dataObj = new NewsEntry(id, owner);
        }

        return null != dataObj && dataObj.parseJson(data) ? dataObj : null;
    }
}
