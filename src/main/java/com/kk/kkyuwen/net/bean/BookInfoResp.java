package com.kk.kkyuwen.net.bean;

import java.util.List;

/**
 * The server's versions of the offline book packages (api/book/versionAll.do).
 */
public class BookInfoResp extends Resp {
    private List<BookInfo> data;

    public List<BookInfo> getData() {
        return data;
    }

    /**
     * One book's package: its size in bytes, its version and the app version it needs.
     */
    public static class BookInfo {
        private int bookId;
        private long size;
        private int version;
        private int supportVersion;

        public int getBookId() {
            return bookId;
        }

        public long getSize() {
            return size;
        }

        public int getVersion() {
            return version;
        }

        public int getSupportVersion() {
            return supportVersion;
        }
    }
}
