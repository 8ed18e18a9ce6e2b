package com.kk.kkyuwen.social;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.kk.kkyuwen.net.bean.FriendListResp;
import com.kk.kkyuwen.util.SectionIndexer;

import org.junit.Test;

/** The pinyin sections the friend list's header and letter bar rest on. */
public class SectionsTest {

    @Test
    public void sectionsOfSortedPinyin() {
        FriendListResp resp = new Gson().fromJson("{\"status\":200,\"data\":[{\"unamePinyin\":\"an\"},"
                + "{\"unamePinyin\":\"bo\"},{\"unamePinyin\":\"bai\"},{\"unamePinyin\":\"du\"}]}", FriendListResp.class);
        SectionIndexer indexer = new SectionIndexer();
        indexer.setFriends(resp.getData());
        assertEquals("ABD", new String(indexer.getLetterArray()));
        assertEquals(1, indexer.getSectionForPosition(2));
        assertEquals(3, indexer.getPositionForSection(2));
        // Past the last section clamps to the last group; out of range has no letter.
        assertEquals(3, indexer.getPositionForSection(9));
        assertEquals(' ', indexer.getSectionLetter(9));
        assertEquals('B', indexer.getSectionLetter(1));
    }
}
