package com.kk.kkyuwen.net.bean;

import android.text.TextUtils;

import com.kk.kkyuwen.db.book.KewenTextQuery;

import java.util.List;

/**
 * Answer of api/book/search.do: lessons of any book whose name or author holds the keyword.
 */
public class KewenSearchResp extends Resp {
    private List<SearchResult> data;

    public List<SearchResult> getData() {
        return data;
    }

    public static class SearchResult {
        private int id;
        private int bookId;
        private int gradeId;
        private int term;
        private int pressId;
        private String name;
        private String author;
        private String lession;

        /** A result opens a lesson, so it needs the lesson, its book and a name. */
        public boolean isValid() {
            return id > 0 && bookId > 0 && !TextUtils.isEmpty(name);
        }

        public KewenTextQuery.KewenRecord toKewenInfo() {
            KewenTextQuery.KewenRecord record = new KewenTextQuery.KewenRecord();
            record.id = id;
            record.bookId = bookId;
            record.gradeId = gradeId;
            record.term = term;
            record.pressId = pressId;
            record.name = name;
            record.author = author == null ? "" : author;
            record.lession = lession;
            return record;
        }
    }
}
