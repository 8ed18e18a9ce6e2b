/*
 * Builds an alphabetical section index over a friend list. setFriends stores the list and, for
 * each run of neighbouring friends whose pinyin names share an initial, records the run's first
 * position and letter. Sections are numbered by those runs in list order. The lookups map a
 * section to its first position, a position back to its section, and a section to its letter. The
 * list should be sorted by pinyin, since the position lookup binary-searches the letters.
 */
package com.kk.kkyuwen.util;

import com.kk.kkyuwen.net.bean.FriendListResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SectionIndexer {

    private static final String TAG = SectionIndexer.class.getSimpleName();

    /**
     * Entry k is the list position where section k begins; it runs parallel to indexLetters.
     */
    private List<Integer> groupStarts;

    private char[] indexLetters;

    private StringBuffer letters;

    private List<FriendListResp.FriendInfoDetail> friends;

    // Records the first position and the initial letter of each run of equal initials.
    private void buildIndex() {

        groupStarts = new ArrayList<Integer>();
        letters = new StringBuffer();

        // Example: initials A, A, B, D give groupStarts [0, 2, 3] and letters "ABD". An empty list
        // leaves both empty.
        int len = friends.size();
        if(len==1) {
            groupStarts.add(0);
            char c = getInitial(friends.get(0).getUnamePinyin());
            letters.append(c);
            indexLetters = getLetterArray();
        } else {
            for (int i = 0; i < len; i++) {
                if(i==0) {
                    groupStarts.add(0);
                    char c = getInitial(friends.get(i).getUnamePinyin());
                    letters.append(c);
                } else {
                    char c = getInitial(friends.get(i).getUnamePinyin());
                    char n = getInitial(friends.get(i - 1).getUnamePinyin());
                    // Only neighbours are compared, so a letter that reappears after a different
                    // one opens a second section with the same letter.
                    if (c != n) {
                        groupStarts.add(i);
                        letters.append(c);
                    }
                }
            }
            indexLetters = getLetterArray();
        }
    }

    /**
     * Each call rebuilds the whole index; the list is kept by reference, not copied.
     */
    public void setFriends(List<FriendListResp.FriendInfoDetail> friends) {
        this.friends = friends;
        buildIndex();
    }

    public char[] getLetterArray(){
        final int len = letters.length();
        char[] chars = new char[len];
        for (int i=0; i<len; i++) {
            chars[i] = letters.charAt(i);
        }
        return chars;
    }

    /**
     * Upper-cases the first character so "li" and "Li" fall in the same section; names must be
     * non-empty, since charAt(0) is read.
     */
    private char getInitial(final String name) {
        char c = name.charAt(0);
        if (!Character.isUpperCase(c)) {
            c = Character.toUpperCase(c);
        }
        return c;
    }

    public int getSectionForPosition(int position) {
        if(null == friends || friends.isEmpty() ) {
            return 0;
        }
        final String name = friends.get(position).getUnamePinyin();
        final char c = getInitial(name);

        // A miss returns -(insertion point) - 1, and -index - 2 turns that into the section just
        // before the insertion point. With letters "ABD", C gives -3 and then 1, the B section.
        int index = Arrays.binarySearch(indexLetters, c );
        if ( index < 0) {
            index = -index - 2;
        }
        return index;
    }

    public int getPositionForSection(int section) {
        if(null == friends || friends.isEmpty() || section < 0) {
            return 0;
        }
        // A section past the end clamps to the start of the last section.
        if(section>=groupStarts.size()) {
            return groupStarts.get(groupStarts.size()-1);
        }
        return groupStarts.get(section);
    }

    public char getSectionLetter(int section) {
        if(null == indexLetters || section < 0 || section >= indexLetters.length ) {
            return ' ';
        }
        return indexLetters[section];
    }
}
