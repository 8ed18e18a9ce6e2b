package com.kk.kkyuwen.record;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.ReleaseRecordActivity;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReleaseRecordTest {

    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start();
        RecordTabTest.currentBook(RuntimeEnvironment.getApplication());
        UploadTest.noRecordings(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Releases n takes of the lesson as the user of session sid. */
    private static void releaseAs(String sid, String uid, int kewen, int n) throws Exception {
        BackendStub.sessions().put(sid, uid);
        UserManager.setUserToken("UDBSESSIONID=" + sid);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "r.mp3");
        Files.write(file.toPath(), UploadTest.mp3());
        for (int i = 0; i < n; i++) {
            MyRecordTest.release(file.getPath(), kewen);
        }
    }

    private static ListView page(Activity activity, int position) {
        int pager = R.id.release_content_viewpager;
        Fragment tab = ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager + ":" + position);
        return tab == null || tab.getView() == null ? null
                : (ListView) tab.getView().findViewById(R.id.release_record_list);
    }

    private static int count(Activity activity, int position) {
        ListView list = page(activity, position);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /**
     * Mine, friends' and others' recordings of a lesson, each on its tab; the others' second page
     * comes when the list is scrolled to its end.
     */
    @Test
    public void aLessonsRecordingsByTab() throws Exception {
        Map<String, Object> friends = new HashMap<String, Object>();
        friends.put("u1", Collections.singletonList("u2"));
        BackendStub.store().put("friends", friends);
        releaseAs("s2", "u2", 101, 2);
        releaseAs("s3", "u3", 101, 10);
        releaseAs("s4", "u4", 101, 10);
        releaseAs("s4", "u4", 102, 1);
        releaseAs("s1", "u1", 101, 3);
        UploadTest.logIn();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseRecordActivity.class)
                .putExtra(ReleaseRecordActivity.EXTRA_KEWEN_ID, 101);
        Activity activity = Robolectric.buildActivity(ReleaseRecordActivity.class, intent).setup().get();
        UploadTest.waitFor(() -> count(activity, 0) == 3 && count(activity, 1) == 2 && count(activity, 2) == 20);
        activity.findViewById(R.id.release_other_publish_btn).performClick();
        UploadTest.waitFor(() -> count(activity, 2) == 20);
        page(activity, 2).setSelection(19);
        UploadTest.waitFor(() -> count(activity, 2) == 22);
    }
}
