/*
 * Checks the my-recordings list, which merges takes kept in LocalRecordTable with takes the
 * backend stub holds as released. setUp starts BackendStub, signs in, makes book 1 current and
 * clears earlier recordings. It also makes ShadowMediaPlayer report 3000 ms media with no
 * preparation delay; tearDown stops the stub. release uploads a file as the signed-in user, so a
 * test can create server-side takes with or without a local row. Each test then builds
 * MyRecordActivity, waits for the adapter count and inspects rows through freshly inflated views.
 */
package com.kk.kkyuwen.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.KewenInfoActivity;
import com.kk.kkyuwen.activity.MyRecordActivity;
import com.kk.kkyuwen.entity.LocalRecordInfo;
import com.kk.kkyuwen.net.FileUploader;
import com.kk.kkyuwen.net.bean.UploadResultResp;
import com.kk.kkyuwen.provider.LocalRecordTable;
import com.kk.kkyuwen.social.SocialTestBase;
import com.kk.kkyuwen.stub.AccountApi;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyRecordTest {

    private BackendStub stub;

    /** Uploads the file as the signed-in user, the way the upload sheet does; returns its vid. */
    static String release(String file, int kewen) {
        final String[] vid = new String[1];
        FileUploader uploader = new FileUploader();
        uploader.setListener(new FileUploader.UploadListener() {
            @Override
            public void onUploadStatus(int status, long done, long total, int error) {
            }

            @Override
            public void onResponseData(UploadResultResp.UploadResp result) {
                vid[0] = result.getVid();
            }
        });
        Map<String, String> params = new LinkedHashMap<String, String>();
        // The name, the lesson id and the token go in as upload parts. 101 is the lesson id that
        // RecordTabTest expects a 春晓 take to carry.
        params.put(FileUploader.PART_VNAME, "春晓");
        params.put(FileUploader.PART_KEWEN, String.valueOf(kewen));
        params.put(FileUploader.PART_TOKEN, UserManager.getUserToken());
        uploader.upload(UploadTest.UPLOAD_URL, file, params);
        // The vid is set only if the listener fired before upload returned; otherwise this returns
        // null.
        return vid[0];
    }

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start();
        UploadTest.logIn();
        RecordTabTest.currentBook(RuntimeEnvironment.getApplication());
        UploadTest.noRecordings(RuntimeEnvironment.getApplication());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static TextView row(ListView list, int position, int id) {
        // A null convertView makes the adapter inflate a new row bound to its current data at that
        // position, so the check does not depend on which rows the ListView has laid out.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /**
     * A take not uploaded, a take uploaded from here and one released elsewhere show once each;
     * a released one plays, with the playing icon; the local one is deleted after asking.
     */
    @Test
    public void localAndReleasedTakesMergeOnce() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        LocalRecordInfo local = UploadTest.take(app, UploadTest.mp3());
        LocalRecordInfo uploaded = UploadTest.take(app, UploadTest.mp3());
        // Three takes are made: one only local, one uploaded and linked back through
        // updateServerInfo with its vid, and one uploaded from a file that has no local row. The
        // server holds two and the table holds two, sharing one vid, so listing each once gives 2
        // + 2 - 1 = 3 rows.
        String vid = release(uploaded.localFile, 101);
        LocalRecordTable.updateServerInfo(app, uploaded.mId, vid, "sha");
        java.io.File elsewhere = new java.io.File(app.getFilesDir(), "elsewhere.mp3");
        java.nio.file.Files.write(elsewhere.toPath(), UploadTest.mp3());
        release(elsewhere.getPath(), 101);

        Activity activity = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.mine_record_list);
        UploadTest.waitFor(() -> list.getAdapter().getCount() == 3);
        // The row still offering click_to_upload is the local-only take. Its position depends on
        // the merge order, so the loop searches for it.
        int localRow = -1;
        for (int i = 0; i < 3; i++) {
            String state = row(list, i, R.id.base_info_record_publish_state).getText().toString();
            if (state.equals(activity.getString(R.string.click_to_upload))) {
                localRow = i;
            }
        }
        assertTrue(localRow >= 0);

        // Rows 0 and 1 cannot both be the local one, so this picks a row backed by a server take.
        int released = localRow == 0 ? 1 : 0;
        list.getAdapter().getView(released, null, list).findViewById(R.id.base_info_play_btn).performClick();
        final View playing = activity.findViewById(R.id.mine_music_playing_view_img);
        // The playing icon appears once playback starts; the zero preparation delay set in setUp
        // lets the player become ready at once.
        UploadTest.waitFor(() -> playing.getVisibility() == View.VISIBLE);

        list.getAdapter().getView(localRow, null, list).findViewById(R.id.base_info_item_del_btn).performClick();
        // Confirming deletes the row, its table entry and its file: 3 rows drop to 2, and the
        // table keeps only the uploaded take.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, LocalRecordTable.getAll(app).size());
        assertTrue(!new java.io.File(local.localFile).exists());
    }

    /** A local take uploads from its row and shows released; its row shares it with the reader's name and its link; a row tap opens the lesson. */
    @Test
    public void rowUploadsSharesAndOpensTheLesson() throws Exception {
        UploadTest.take(RuntimeEnvironment.getApplication(), UploadTest.mp3());
        Activity activity = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.mine_record_list);
        UploadTest.waitFor(() -> list.getAdapter().getCount() == 1);
        // Tapping the state of the unuploaded row opens the upload sheet, and its first-step
        // button starts the upload.
        row(list, 0, R.id.base_info_record_publish_state).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.upload_start_btn_step_1).performClick();
        final String released = activity.getString(R.string.already_upload);
        // The wait ends when the same single row reads already_upload, which shows the upload
        // merged into the local row rather than adding a second one.
        UploadTest.waitFor(() -> list.getAdapter().getCount() == 1
                && released.equals(row(list, 0, R.id.base_info_record_publish_state).getText().toString()));
        // The vid stored on the local row after upload is the one the share link must carry.
        String vid = LocalRecordTable.getAll(activity).get(0).serverVid;

        row(list, 0, R.id.base_info_item_share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.relative_weixin).performClick();
        String text = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The share text starts with the signed-in reader's name and the lesson, and carries uid
        // and vid parameters.
        assertTrue(text, text.startsWith("小明朗读了《春晓》") && text.contains("uid=u1") && text.contains("vid=" + vid));

        // a finger on the row's name line, as the user taps it
        long t = SystemClock.uptimeMillis();
        // Both events share one time and the point (100, 10), near the top of the first row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 10, 0));
        // Advancing the looper lets the list turn the down/up pair into an item click; that click
        // must start the lesson screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(KewenInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A take released elsewhere and praised by a reader shows the praise the server counts. */
    @Test
    public void releasedTakeShowsItsPraise() throws Exception {
        java.io.File elsewhere = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "praised.mp3");
        java.nio.file.Files.write(elsewhere.toPath(), UploadTest.mp3());
        String vid = release(elsewhere.getPath(), 101);
        // A second user praises the take through the stub's praise endpoint, so the server count
        // is 1 when the list loads.
        SocialTestBase.call(AccountApi.newUser("小红"), "http://api.example/voice/praise.do?vid=" + vid);

        Activity activity = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.mine_record_list);
        UploadTest.waitFor(() -> list.getAdapter().getCount() == 1);
        // The count button shows the server's praise count as plain text.
        assertEquals("1", row(list, 0, R.id.base_info_item_count_btn).getText().toString());
    }
}
