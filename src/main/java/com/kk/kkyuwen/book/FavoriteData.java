/*
 * Holds one user's favorite words and favorite books for syncing, together with the JSON key names
 * that FavoriteSync uses to write and read them. A FavoriteData carries a uid and two lists.
 * BookEntry and WordEntry are plain field holders with no validation, so any field may be null or
 * zero unless the code that fills it sets it.
 */
package com.kk.kkyuwen.book;

import com.kk.kkyuwen.entity.Word;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents all the information of user's favorite entity, using
 * by data sync, include favorite words and favorite books.
 */

public class FavoriteData {

    /**
     * Key of the uid in the root JSON object; WORDS_KEY and BOOKS_KEY below name its two arrays.
     */
    public static final String UID_KEY = "uid";

    public static final String WORDS_KEY = "data_word";

    public static final String BOOKS_KEY = "data_book";

    /**
     * Keys inside each word object. FavoriteSync writes and reads only these four word fields, so
     * the kewen and unit details do not travel through the sync JSON.
     */
    public static final String WORD_KEY = "word_word";

    public static final String PINYIN_KEY = "word_pinyin";

    public static final String ZIPIN_KEY = "word_zipin";

    public static final String WORD_TIME_KEY = "word_time";

    public static final String WORD_TYPE_KEY = "word_type";

    /**
     * Keys inside each book object.
     */
    public static final String BOOK_ID_KEY = "book_id";

    public static final String BOOK_TIME_KEY = "book_time";

    public static final String BOOK_TYPE_KEY = "book_type";

    public String uid;

    public List<WordEntry> words;

    public List<BookEntry> books;

    /**
     * Starts with an empty uid and empty lists rather than null, so callers can add entries and
     * read uid without null checks.
     */
    public FavoriteData() {
        uid = "";
        words = new LinkedList<WordEntry>();
        books = new LinkedList<BookEntry>();
    }

    /**
     * Stores the given lists themselves, not copies, so later changes made by the caller show up
     * here; null lists are kept as null.
     */
    public FavoriteData(String uid, List<WordEntry> words,
                        List<BookEntry> books) {
        this.uid = uid;
        this.words = words;
        this.books = books;
    }

    public static class BookEntry {
        public int reserved;
        public int bookId;
        public int bookType;
        public long bookTime;

        public BookEntry() {
        }

        public BookEntry(int id, int type, long time) {
            bookId = id;
            bookType = type;
            bookTime = time;
        }
    }

    public static class WordEntry {

        public static final int TYPE_ONE = 1;

        public static final int TYPE_TWO = 2;

        public static final int TYPE_THREE = 3;

        public static final int TYPE_FOUR = 4;

        public String word;

        public String pinyin;

        public int type;

        public int bookId;

        public int kewenId;

        public String kewenNumber;

        public String kewenName;

        public int unitNumber;

        public String unitName;

        public long time;

        public int extraFlag;


        public WordEntry() {
        }


        public WordEntry(String word, String pinyin, int type, int bookId, int kewenId,
                         String kewenNumber, String kewenName, int unitNumber,
                         String unitName, long time) {
            this.word = word;
            this.pinyin = pinyin;
            this.type = type;
            this.bookId = bookId;
            this.kewenId = kewenId;
            this.kewenNumber = kewenNumber;
            this.kewenName = kewenName;
            this.unitNumber = unitNumber;
            this.unitName = unitName;
            this.time = time;
        }


        /**
         * word must be non-null because its fields are read directly. The display and lesson
         * fields are copied, while extraFlag is not set and stays 0.
         */
        public WordEntry(Word word, int type, long time) {
            this.word = word.mWord;
            this.pinyin = word.mWordPinyin;
            this.bookId = word.mBookId;
            this.kewenId = word.mKewenId;
            this.kewenNumber = word.mKewenNumber;
            this.kewenName = word.mKewenName;
            this.unitNumber = word.mUnitNumber;
            this.unitName = word.mUnitName;
            this.time = time;
            this.type = type;
        }
    }

}
