package com.kk.kkyuwen.net.bean;

import com.kk.kkyuwen.db.book.NoteDao;

/**
 * Answer of api/kewen/comment.do: one note of a lesson (ctype 0 a term's note, 1 the lesson's own).
 */
public class NoteInfoResp extends Resp {
    private NoteInfo data;

    public NoteInfo getData() {
        return data;
    }

    public static class NoteInfo {
        private int id;
        private int kewenId;
        private String word;
        private String content;
        private int ctype;

        public NoteDao.NoteRow toNoteInfo() {
            NoteDao.NoteRow row = new NoteDao.NoteRow();
            row.id = id;
            row.kewenId = kewenId;
            row.word = word;
            row.content = content;
            row.ctype = ctype;
            return row;
        }
    }
}
