/*
 * A collection item holding one dictation word with its pinyin, type, book, unit and lesson
 * details, stored as JSON under short keys. It converts to and from FavoriteData.WordEntry, the
 * old favorites format. It also provides two comparators that order lists of these words by time,
 * or by unit and lesson number.
 */
package com.kk.kkyuwen.c.migration;

import java.util.Comparator;

import org.json.JSONObject;

import com.kk.sync.collection.CollectionManager;
import com.kk.sync.collection.model.CollectionItem;
import com.kk.kkyuwen.book.FavoriteData;

public class DictationWord extends CollectionItem {

    /**
     * toJson and parseJson use the same key names, so an item written under one key name is not
     * read back under another.
     */
    private static final String WORD_KEY = "word";

    private static final String PINYIN_KEY = "pinyin";

    private static final String DESC_KEY = "desc";

    private static final String TYPE_KEY = "type";

    private static final String BOOK_ID_KEY = "bid";

    private static final String UNIT_NO_KEY = "uno";

    private static final String KEWEN_NO_KEY = "kno";

    private static final String KEWEN_ID_KEY = "kid";

    private static final String UNIT_NAME_KEY = "uname";

    private static final String KEWEN_NAME_KEY = "kname";

    private static final String TIME_KEY = "time";

    public String word = null;

    public String pinyin = null;

    /**
     * Not filled by fromWordEntry or runMigration and not carried into toWordEntry, so it persists
     * only through JSON and duplicate.
     */
    public String description = null;

    public int type = 0;

    public int bookId = 0;

    public int unitNo = 0;

    public int kewenId = 0;

    public String unitName = null;

    public String kewenNo = null;

    public String kewenName = null;

    public long time = 0;

    /**
     * id and data go to the superclass; fromWordEntry and runMigration pass the word and the book
     * id string.
     */
    public DictationWord(String id, String data) {
        super(id, data);
    }

    @Override
    public String getType() {
        return DictationItem.TYPE_DICTATION;
    }

    /**
     * Returns false only for text that is not a JSON object. Missing string fields become "",
     * while missing numbers and time keep their current values, so parsing into a reused object
     * can leave old numbers behind.
     */
    @Override
    public boolean parseJson(String contentInfo) {
        JSONObject contentJson = null;
        try {
            contentJson = new JSONObject(contentInfo);
        } catch (Exception e) {
        }

        if (contentJson == null) {
            return false;
        }

        try {
            word = contentJson.getString(WORD_KEY);
        } catch (Exception e) {
            word = "";
        }

        try {
            pinyin = contentJson.getString(PINYIN_KEY);
        } catch (Exception e) {
            pinyin = "";
        }

        try {
            description = contentJson.getString(DESC_KEY);
        } catch (Exception e) {
            description = "";
        }

        try {
            type = contentJson.getInt(TYPE_KEY);
        } catch (Exception e) {
        }

        try {
            bookId = contentJson.getInt(BOOK_ID_KEY);
        } catch (Exception e) {
        }

        try {
            unitNo = contentJson.getInt(UNIT_NO_KEY);
        } catch (Exception e) {
        }

        try {
            kewenId = contentJson.getInt(KEWEN_ID_KEY);
        } catch (Exception e) {
        }

        try {
            unitName = contentJson.getString(UNIT_NAME_KEY);
        } catch (Exception e) {
            unitName = "";
        }

        try {
            kewenNo = contentJson.getString(KEWEN_NO_KEY);
        } catch (Exception e) {
            kewenNo = "";
        }

        try {
            kewenName = contentJson.getString(KEWEN_NAME_KEY);
        } catch (Exception e) {
            kewenName = "";
        }

        try {
            time = contentJson.getLong(TIME_KEY);
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Writes every field, including description. JSONObject.put with a null value drops that key,
     * so a null word is simply absent. Returns null if building the JSON throws.
     */
    @Override
    public String toJson() {
        JSONObject contentJson = new JSONObject();
        String contentInfo = null;
        try {
            contentJson.put(WORD_KEY, word);
            contentJson.put(PINYIN_KEY, pinyin);
            contentJson.put(DESC_KEY, description);
            contentJson.put(TYPE_KEY, type);
            contentJson.put(BOOK_ID_KEY, bookId);
            contentJson.put(UNIT_NO_KEY, unitNo);
            contentJson.put(KEWEN_ID_KEY, kewenId);
            contentJson.put(UNIT_NAME_KEY, unitName);
            contentJson.put(KEWEN_NO_KEY, kewenNo);
            contentJson.put(KEWEN_NAME_KEY, kewenName);
            contentJson.put(TIME_KEY, time);
            contentInfo = contentJson.toString();
        } catch (Exception jsonE) {
            jsonE.printStackTrace();
        }
        return contentInfo;
    }

    @Override
    public String toString() {
        return word + ", " + bookId + ", " + unitName + ", " + kewenName + ", " +
                CollectionManager.formatTime(time) + ", " + SyncPrefs.typeCode(state);
    }

    /**
     * Copies every field into a new item with the given id and data.
     */
    @Override
    public CollectionItem duplicate(String id, String data) {
        DictationWord dupe = new DictationWord(id, data);
        dupe.word = this.word;
        dupe.pinyin = this.pinyin;
        dupe.description = this.description;
        dupe.type = this.type;
        dupe.bookId = this.bookId;
        dupe.unitNo = this.unitNo;
        dupe.kewenId = this.kewenId;
        dupe.unitName = this.unitName;
        dupe.kewenNo = this.kewenNo;
        dupe.kewenName = this.kewenName;
        dupe.time = this.time;
        return dupe;
    }

    /**
     * description has no WordEntry field and is dropped, and extraFlag stays 0.
     */
    public FavoriteData.WordEntry toWordEntry() {
        FavoriteData.WordEntry entry = new FavoriteData.WordEntry();
        entry.word = this.word;
        entry.pinyin = this.pinyin;
        entry.bookId = this.bookId;
        entry.kewenId = this.kewenId;
        entry.kewenNumber= this.kewenNo;
        entry.kewenName= this.kewenName;
        entry.unitNumber = this.unitNo;
        entry.unitName = this.unitName;
        entry.type = this.type;
        entry.time = this.time;
        return entry;
    }

    /**
     * entry must be non-null. The word becomes the item id and the book id, as a string, the data;
     * for example, bookId 5 gives data "5".
     */
    public static DictationWord fromWordEntry(FavoriteData.WordEntry entry) {
        DictationWord dupe = new DictationWord(entry.word, entry.bookId + "");
        dupe.word = entry.word;
        dupe.pinyin = entry.pinyin;
        dupe.bookId = entry.bookId;
        dupe.kewenId = entry.kewenId;
        dupe.kewenNo = entry.kewenNumber;
        dupe.kewenName = entry.kewenName;
        dupe.unitNo = entry.unitNumber;
        dupe.unitName = entry.unitName;
        dupe.type = entry.type;
        dupe.time = entry.time;
        return dupe;
    }

    /**
     * A raw Comparator that casts both arguments to DictationWord, so any other type throws
     * ClassCastException.
     */
    public static class TimeComparator implements Comparator {

        private boolean ascending = true;

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByTime((CollectionItem) lhs, (CollectionItem) rhs);
        }

        public TimeComparator(boolean ascend) {
            ascending = ascend;
        }

        /**
         * Ascending returns -1, 0 or 1 as the lhs time is before, equal to or after the rhs time.
         * Descending flips this: lhs 200 against rhs 100 gives -1, so newer words come first, and
         * equal times give 0.
         */
        public int compareByTime(CollectionItem lhs, CollectionItem rhs) {
            DictationWord lw = (DictationWord) lhs;
            DictationWord rw = (DictationWord) rhs;

            int result = 1;

            if (ascending) {
                if (lw.time <= rw.time) {
                    result = lw.time < rw.time ? -1 : 0;
                }
            } else {
                if (lw.time > rw.time) {
                    result = -1;
                } else if (lw.time >= rw.time) {
                    result = 0;
                }
            }

            return result;
        }
    }

    public static class UnitComparator implements Comparator {

        private boolean ascending = true;

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByUnit((CollectionItem) lhs, (CollectionItem) rhs);
        }

        public UnitComparator(boolean ascend) {
            ascending = ascend;
        }

        /**
         * Orders by unitNo, then by kewenNo compared as text ignoring case, so "10" sorts before
         * "2". Within the same unit, if either kewenNo is null the two words compare as equal.
         */
        public int compareByUnit(CollectionItem lhs, CollectionItem rhs) {
            DictationWord lw = (DictationWord) lhs;
            DictationWord rw = (DictationWord) rhs;

            int result = 1;

            if (ascending) {
                if (lw.unitNo <= rw.unitNo) {
                    if (lw.unitNo < rw.unitNo) {
                        result = -1;
                    } else {
                        if (lw.kewenNo == null || rw.kewenNo == null) {
                            result = 0;
                        } else {
                            int value = lw.kewenNo.compareToIgnoreCase(rw.kewenNo);
                            if (value <= 0) {
                                result = value < 0 ? -1 : 0;
                            }
                        }
                    }
                }
            } else {
                // Mirrors the ascending branch, so higher units and larger kewenNo values come
                // first.
                if (lw.unitNo > rw.unitNo) {
                    result = -1;
                } else if (lw.unitNo >= rw.unitNo) {
                    if (lw.kewenNo == null || rw.kewenNo == null) {
                        result = 0;
                    } else {
                        int value = lw.kewenNo.compareToIgnoreCase(rw.kewenNo);
                        if (value > 0) {
                            result = -1;
                        } else if (value >= 0) {
                            result = 0;
                        }
                    }
                }
            }

            return result;
        }
    }
}
