/*
 * Checks the lesson-keyword search screen end to end. A lesson database is copied from the test
 * assets into the cache's dict folder, and another user releases three recordings on lessons 101
 * and 104. The activity must list the two lessons as keywords, 静夜思 before 春晓. Clicking the first
 * keyword must fill the result list with one entry, and clicking that entry must start
 * ReleaseRecordActivity with lesson id 104.
 */
package com.kk.kkyuwen.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.FindSearchActivity;
import com.kk.kkyuwen.activity.ReleaseRecordActivity;
import com.kk.kkyuwen.stub.AccountApi;
import com.kk.kkyuwen.stub.FoundApi;
import com.kk.kkyuwen.util.UserManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Keywords are the lessons of the recommended recordings; a keyword finds its lesson, which opens its recordings. */
@RunWith(RobolectricTestRunner.class)
public class FindSearchTest extends SocialTestBase {

    @Test
    public void keywordsFromRecordsOpenLessonRecordings() throws Exception {
        File dict = new File(UserManager.getCacheDir() + "dict/");
        dict.mkdirs();
        // The copy is done before the activity is built, so the file is present when the screen
        // starts. REPLACE_EXISTING keeps a file left by an earlier run from making the copy throw
        // FileAlreadyExistsException.
        Files.copy(context.getAssets().open("book.db"), new File(dict, "book.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        AccountApi.User other = AccountApi.newUser("Bo");
        // Lesson 101 gets one recording and lesson 104 gets two; both keywords asserted below come
        // from these ids.
        FoundApi.release(other.uid, 101, "春晓朗读");
        FoundApi.release(other.uid, 104, "静夜思朗读");
        FoundApi.release(other.uid, 104, "再读静夜思");

        FindSearchActivity a = Robolectric.buildActivity(FindSearchActivity.class).setup().get();
        ListView keywords = (ListView) a.findViewById(R.id.find_search_keyword_list);
        // The check is at least 2 rather than exactly 2, so the wait ends once both keywords are
        // present.
        waitFor(() -> keywords.getAdapter().getCount() >= 2);
        assertEquals("静夜思", keywords.getAdapter().getItem(0));
        assertEquals("春晓", keywords.getAdapter().getItem(1));

        keywords.performItemClick(null, 0, 0);
        ListView results = (ListView) a.findViewById(R.id.find_search_result_list);
        waitFor(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ReleaseRecordActivity.class.getName(), open.getComponent().getClassName());
        // 0 is the default here, so a missing extra fails the check instead of matching by chance.
        assertEquals(104, open.getIntExtra(ReleaseRecordActivity.EXTRA_KEWEN_ID, 0));
    }
}
