/*
 * Drives VoiceUploader, the sheet that plays a saved take and uploads it, against BackendStub. It
 * also holds helpers that other record tests call: logIn, noRecordings, waitFor, mp3 and take.
 * setUp signs in as u1 with session s1, clears both the stub's voices and the local_record table,
 * and builds a bare FragmentActivity to host the sheet. Each upload test saves a take, opens the
 * sheet through upload and taps its start button. It then idles the main looper until the flipper
 * page, toast, dialog or started activity that the server's answer leads to appears.
 */
package com.kk.kkyuwen.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.PhoneLoginActivity;
import com.kk.kkyuwen.entity.LocalRecordInfo;
import com.kk.kkyuwen.entity.UserInfoDetail;
import com.kk.kkyuwen.media.MP3Encoder;
import com.kk.kkyuwen.net.FileUploader;
import com.kk.kkyuwen.provider.LocalRecordTable;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.ShareHelper;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.VoiceUploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Used to upload directly with FileUploader, without the sheet, so the server's rate limit can
     * be filled.
     */
    static final String UPLOAD_URL = "http://api.example/audio/put_voice.do";

    private BackendStub stub;
    private FragmentActivity activity;

    /** A signed-in user: the stand-in's session and the app's token and profile. */
    static void logIn() {
        BackendStub.sessions().put("s1", "u1");
        UserManager.setUserToken("UDBSESSIONID=s1");
        // The profile's uid matches the uid that session s1 maps to.
        UserManager.setUserInfo(new UserInfoDetail("{\"uid\":\"u1\",\"uname\":\"小明\"}"));
    }

    /** No recordings yet, here or on the stand-in (both outlive a test in this JVM). */
    static void noRecordings(android.content.Context context) {
        // Clears the stub's stored voices first, then deletes every local_record row one by one by
        // its id.
        BackendStub.store().remove("voices");
        for (LocalRecordInfo info : LocalRecordTable.getAll(context)) {
            LocalRecordTable.deleteById(context, info.mId);
        }
    }

    /** Runs the main looper until done holds (network and database threads deliver there). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idling the main looper and sleeping 20 ms, about ten seconds,
        // while the condition is false.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs anything queued as the condition turned true; the test then fails if
        // the condition still does not hold.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** A second of real MP3, the way the recorder makes it. */
    static byte[] mp3() {
        MP3Encoder encoder = new MP3Encoder();
        encoder.initEncoder(44100, 1, 44100, 32, 5);
        // 44100 samples of a 440 Hz sine at amplitude 8000; the same array is passed for both
        // channel arguments.
        short[] pcm = new short[44100];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
        }
        // The buffer must hold the whole encoded output; encodeSamples and flushBuffer each return
        // how many bytes they wrote into it, and only those bytes are copied out.
        byte[] buffer = new byte[131072];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(buffer, 0, encoder.encodeSamples(pcm, pcm, pcm.length, buffer));
        out.write(buffer, 0, encoder.flushBuffer(buffer));
        encoder.closeEncoder();
        return out.toByteArray();
    }

    /** A saved take of lesson 101 with these bytes, in local_record. */
    static LocalRecordInfo take(android.content.Context context, byte[] data) throws Exception {
        // The name comes from System.nanoTime, so several takes in one test get distinct files.
        File file = new File(context.getFilesDir(), System.nanoTime() + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        LocalRecordInfo info = new LocalRecordInfo();
        info.mKewenId = 101;
        info.rename = "春晓";
        info.localFile = file.getPath();
        info.recordTime = "2026-12-15 20:00:00";
        // The row id from the insert is stored on the info, so later lookups and deletes can find
        // the row.
        info.mId = LocalRecordTable.insertAndGetId(context, info);
        return info;
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response body; an error status surfaces as an IOException from
            // openStream.
            return in.readAllBytes();
        }
    }

    @Before
    public void setUp() throws Exception {
        RecordTabTest.currentBook(org.robolectric.RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        logIn();
        noRecordings(org.robolectric.RuntimeEnvironment.getApplication());
        // A plain FragmentActivity is enough to host the VoiceUploader sheet.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private Dialog upload(LocalRecordInfo info) {
        VoiceUploader uploader = new VoiceUploader(activity);
        uploader.setRecordInfo(info);
        uploader.show();
        // The sheet is taken as the most recent dialog, so it must be read right after show.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.upload_start_btn_step_1).performClick();
        return sheet;
    }

    /** The take goes up through the session check; its vid is kept and the stand-in serves it back. */
    @Test
    public void uploadedTakeIsKeptAndServedBack() throws Exception {
        byte[] data = mp3();
        final LocalRecordInfo info = take(activity, data);
        Dialog sheet = upload(info);
        final ViewFlipper flipper = (ViewFlipper) sheet.findViewById(R.id.upload_viewflipper);
        // The test waits for the flipper's child 2; on that page the top menu is hidden and the
        // progress text reads 100%.
        waitFor(() -> flipper.getDisplayedChild() == 2);
        assertEquals(View.GONE, sheet.findViewById(R.id.upload_top_menu).getVisibility());
        assertEquals("100%", ((TextView) sheet.findViewById(R.id.uploading_progress_text_step_2)).getText().toString());
        // The vid must be set both on the in-memory info and on the table's first row, the only
        // row because setUp cleared the rest.
        waitFor(() -> info.serverVid != null
                && info.serverVid.equals(LocalRecordTable.getAll(activity).get(0).serverVid));
        // The bytes fetched back from the CDN URL built from the vid must equal the uploaded ones.
        assertArrayEquals(data, fetch("http://voice-cdn.example/voice/" + info.serverVid + ".mp3"));
    }

    /** Each answer the upload can get leads to its own outcome. */
    @Test
    public void uploadStatuses() throws Exception {
        // no file any more: toast, and the row goes
        LocalRecordInfo gone = take(activity, mp3());
        new File(gone.localFile).delete();
        upload(gone);
        String fileError = activity.getString(R.string.record_upload_error_msg_file_error);
        waitFor(() -> fileError.equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> LocalRecordTable.getAll(activity).isEmpty());

        // larger than the server takes: -413
        upload(take(activity, new byte[10 * 1024 * 1024 + 1]));
        // 10 * 1024 * 1024 + 1 is 10,485,761 bytes, one byte over 10 MiB.
        String large = activity.getString(R.string.record_upload_error_msg_large);
        waitFor(() -> large.equals(ShadowToast.getTextOfLatestToast()));

        // an empty file: the server's 400, an unknown code, shows the error alert, then the retry page
        Dialog sheet = upload(take(activity, new byte[0]));
        // The error alert is a second dialog, seen once the latest dialog is no longer the sheet;
        // its negative button leaves the flipper on child 3.
        waitFor(() -> ShadowDialog.getLatestDialog() != sheet);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertEquals(3, ((ViewFlipper) sheet.findViewById(R.id.upload_viewflipper)).getDisplayedChild());

        // ten uploads within a minute: -403
        Map<String, String> params = new LinkedHashMap<String, String>();
        // The parts carry the signed-in session's token, so these uploads count against that
        // session.
        params.put(FileUploader.PART_TOKEN, UserManager.getUserToken());
        LocalRecordInfo tiny = take(activity, mp3());
        for (int i = 0; i < 10; i++) {
            // The ten direct results are not checked; they only fill the limit, which makes the
            // sheet's upload the eleventh.
            new FileUploader().upload(UPLOAD_URL, tiny.localFile, params);
        }
        upload(tiny);
        String frequent = activity.getString(R.string.record_upload_error_msg_frequent);
        waitFor(() -> frequent.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The sheet plays the take before it goes up, and pauses it. */
    @Test
    public void listensToTheTake() throws Exception {
        // A 3000 ms duration with no delay lets the shadow player prepare and start the take.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        VoiceUploader uploader = new VoiceUploader(activity);
        uploader.setRecordInfo(take(activity, mp3()));
        uploader.show();
        final View play = ShadowDialog.getLatestDialog().findViewById(R.id.upload_play_btn);
        play.performClick();
        // While playing, the play button's background is the pause selector, read back through the
        // resource it was created from.
        waitFor(() -> shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.upload_play_pause_button_selector);
        // the sheet's close looks unlike its pause
        assertNotEquals(R.drawable.upload_play_pause_button_selector, shadowOf(ShadowDialog.getLatestDialog()
                .findViewById(R.id.upload_finish_close).getBackground()).getCreatedFromResId());
        play.performClick();
        // A second tap pauses, and the background goes back to the play selector.
        waitFor(() -> shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.upload_play_button_selector);
    }

    /** Tencent Weibo, offered on the sheet, has no share class: sharing there does nothing, after another share too. */
    @Test
    public void tencentWeiboSharesNothing() {
        ShareHelper helper = new ShareHelper(activity);
        helper.share(ShareHelper.SharePlatform.WEIXIN, "t", "c", R.drawable.share_image, "http://activity.example/s/");
        // getNextStartedActivity also removes the intent, so the later null check sees only what
        // the second share started.
        assertTrue(shadowOf(activity).getNextStartedActivity() != null);
        helper.share(ShareHelper.SharePlatform.TENCENT, "", "c", R.drawable.share_image, "");
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    /** A session the server no longer knows: login opens and the sheet asks to log in first. */
    @Test
    public void closedSessionAsksToLogIn() throws Exception {
        // With no sessions known, the session check rejects the s1 token that logIn set.
        BackendStub.sessions().clear();
        Dialog sheet = upload(take(activity, mp3()));
        // peek leaves the intent in place for the class name check that follows.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.record_login_upload),
                ((android.widget.Button) sheet.findViewById(R.id.upload_start_btn_step_1)).getText().toString());
        // The start button now asks to log in, and the flipper has not moved to child 1.
        assertFalse(((ViewFlipper) sheet.findViewById(R.id.upload_viewflipper)).getDisplayedChild() == 1);
    }
}
