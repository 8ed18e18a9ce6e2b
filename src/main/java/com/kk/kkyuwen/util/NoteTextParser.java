/*
 * Turns the first note marker of the form [term](id) in a string into the bare term and can record
 * where that term now sits. The caller gets back the rewritten string, and the SparseArray, if
 * given, receives a TextTermInfo keyed by the note id.
 */
package com.kk.kkyuwen.util;

import android.text.TextUtils;
import android.util.SparseArray;

import com.kk.kkyuwen.entity.TextTermInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteTextParser {
    private final static String TAG = "KewenNoteMatcher";

    /**
     * Group 1 takes one or more characters up to the first closing bracket, so a term is never
     * empty and cannot contain a closing bracket.
     */
    private final static String TERM_PATTERN = "\\[([^\\]]+?)\\]";

    private final static String NOTE_ID_PATTERN = "\\((\\d+?)\\)";

    private final static String TERM_WITH_ID_PATTERN = TERM_PATTERN + NOTE_ID_PATTERN;

    /**
     * Example: "a[b c](12)d" becomes "ab cd" with term "b c", noteId 12, startOffset 1 and
     * endOffset 4. Only the first marker is replaced per call. An id too large for int fails
     * parseInt and leaves the string unchanged. A later term with the same id replaces the earlier
     * array entry.
     */
    public static String replaceNoteMarkers(String s, SparseArray<TextTermInfo> termIdArray) {
        // Without all four bracket characters no marker can match, so null, empty or plain input
        // comes back as it is.
        if (TextUtils.isEmpty(s) || s.indexOf('[') < 0 || s.indexOf(']') < 0 || s.indexOf('(') < 0
                || s.indexOf(')') < 0) {
            return s;
        }
        String term = null;
        int noteId = -1;
        boolean matchSuccess = false;
        Pattern pattern = Pattern.compile(TERM_WITH_ID_PATTERN);
        Matcher matcher = pattern.matcher(s);
        if (matcher.find()) {
            try {
                matcher.group();
            } catch (IllegalStateException e) {
                DebugUtils.throwIfDebuggable();
            }
            if (matcher.groupCount() == 2) {
                term = matcher.group(1);
                String noteIdStr = matcher.group(2);
                try {
                    noteId = Integer.parseInt(noteIdStr);
                    matchSuccess = true;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                DebugUtils.throwIfDebuggable();
            }
            if (matchSuccess) {
                StringBuilder sb = new StringBuilder(s);
                sb.replace(matcher.start(), matcher.end(), term);
                s = sb.toString();
                if (termIdArray != null) {
                    TextTermInfo textTermInfo = new TextTermInfo();
                    textTermInfo.text = term;
                    textTermInfo.textType = 2;
                    // The offsets hold in the returned string because the term now starts where
                    // the marker started.
                    int start = matcher.start();
                    textTermInfo.startOffset = start;
                    textTermInfo.endOffset = start + term.length();
                    textTermInfo.noteId = noteId;
                    termIdArray.put(noteId, textTermInfo);
                }
            }
        }
        return s;
    }

}
