/*
 * Describes a marked span of text with its start and end offsets, its type, its note id and the
 * text itself.
 */
package com.kk.kkyuwen.entity;

public class TextTermInfo {
    public static final int TEXT_TYPE_NEWWORD = 1;
    public static final int TEXT_TYPE_NOTABLE = 2;

    public int startOffset;
    public int endOffset;
    public int textType;
    public int noteId;
    public String text;

    /**
     * Returns true only when the span is valid (start >= 0 and end > start), the offset lies in
     * the inclusive range, and text contains clickedWord. For example, start 3, end 5 and offset 5
     * match.
     */
    public boolean isTextFound(int offset, String clickedWord) {
        boolean result = false;
        if (startOffset >= 0 && endOffset > startOffset && offset >= startOffset && offset <= endOffset) {
            if (text.contains(clickedWord)) {
                result = true;
            }
        }
        return result;
    }
}
