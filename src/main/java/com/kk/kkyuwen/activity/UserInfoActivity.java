/*
 * Shows and edits the signed-in profile kept by UserManager, and closes at once when there is
 * none. Sex changes go through updateUserInfo, which sends one key and value and shows the loading
 * view; the listener it creates gets that same key and value. Nickname, school and class come back
 * from EditActivity, LocationActivity and ChooseGradeActivity in onActivityResult and are applied
 * locally with applyEditedValue, which updates the cached profile, its label and the stored copy.
 * Camera or album images are cropped, scaled, written to the cache and uploaded, and hasChanges
 * decides whether finish reports RESULT_OK.
 */
package com.kk.kkyuwen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.entity.UserInfoDetail;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.UpdateUserInfoRequest;
import com.kk.kkyuwen.network.UploadRequester;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.BirthdayPickerDialog;
import com.kk.kkyuwen.view.GenderSettingDialog;
import com.kk.kkyuwen.view.ImageLoader;
import com.kk.kkyuwen.view.PhotoSourceDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Your profile: portrait (camera or album, cropped and uploaded), nickname and class (through
 * EditActivity), sex, birthday and school. Each change is sent to the server and, once accepted,
 * shown and stored.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener,
        GenderSettingDialog.OnGenderSelectedListener {
    static final String UPDATE_URL = "http://api.example/info/set_user_info.do";
    /**
     * These are the request codes for onActivityResult. Codes 0 and 1 bring back an image; 2, 3
     * and 4 bring a string under the keys uname, school and uclass.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_NAME = 2;
    private static final int REQUEST_SCHOOL = 3;
    private static final int REQUEST_CLASS = 4;
    /** Side of the uploaded portrait, in pixels. */
    private static final int PORTRAIT_SIZE = 200;

    /**
     * Shown while an update or upload is in flight; the update error listener hides it again.
     */
    View loadingView;
    /**
     * Set once a returned edit has been applied; finish turns it into RESULT_OK for the caller.
     */
    boolean hasChanges;
    ImageView portraitView;
    /**
     * The portrait decoded from the cache file, or null when that file is missing.
     */
    Bitmap portraitBitmap;
    private TextView nameText, sexText, birthText, schoolText, classText;
    private View backButton, saveButton, portraitRow, nameRow, sexRow, birthRow, schoolRow, classRow;
    /** A forced logout closes the profile, as it closes EditActivity. */
    private final BroadcastReceiver forcedOfflineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        loadingView = findViewById(R.id.requesting_image);
        portraitView = (ImageView) findViewById(R.id.user_info_portarit);
        nameText = (TextView) findViewById(R.id.user_info_name_text);
        sexText = (TextView) findViewById(R.id.user_info_sex_text);
        birthText = (TextView) findViewById(R.id.user_info_birth_text);
        schoolText = (TextView) findViewById(R.id.user_info_school_text);
        classText = (TextView) findViewById(R.id.user_info_class_text);
        backButton = findViewById(R.id.user_info_title_back_button);
        saveButton = findViewById(R.id.user_info_save);
        portraitRow = findViewById(R.id.user_info_portarit_pressed);
        nameRow = findViewById(R.id.user_info_name_edit);
        sexRow = findViewById(R.id.user_info_sex);
        birthRow = findViewById(R.id.user_info_birth);
        schoolRow = findViewById(R.id.user_info_school);
        classRow = findViewById(R.id.user_info_class);
        for (View v : new View[] {backButton, saveButton, portraitRow, nameRow, sexRow, birthRow, schoolRow, classRow}) {
            v.setOnClickListener(this);
        }
        UserInfoDetail user = UserManager.getUserInfo();
        // Returns before the receiver is registered and before any label is filled, because every
        // label below reads this profile.
        if (user == null) {
            finish();
            return;
        }
        // A local broadcast, so only senders inside this app can close the screen this way.
        LocalBroadcastManager.getInstance(this).registerReceiver(forcedOfflineReceiver,
                new IntentFilter("broadcast_forced_offline"));
        nameText.setText(user.getUname());
        sexText.setText(sexLabel(user.getSex()));
        birthText.setText(dateText(user.getBirth()));
        schoolText.setText(user.getSchool());
        classText.setText(user.getUclass());
        showPortrait(user);
    }

    private void showPortrait(UserInfoDetail user) {
        // The thumb URL is used when present, otherwise an avatar URL built from the uid. The
        // cache file is named by the MD5 hex of that URL's bytes, so a different URL means a
        // different file.
        String url = TextUtils.isEmpty(user.getThumb()) ? AppUtils.getAvatarUrl(user.getUid()) : user.getThumb();
        portraitBitmap = loadBitmap(UserManager.getCacheDir() + "image/" + AppUtils.toMd5Hex(url.getBytes()));
        if (portraitBitmap != null) {
            portraitView.setImageBitmap(portraitBitmap);
        } else {
            // On a cache miss the image is loaded from the URL instead.
            ImageLoader.getInstance(this).display(url, portraitView, -1);
        }
    }

    @Override
    public void onClick(View v) {
        UserInfoDetail user = UserManager.getUserInfo();
        // Save and back both simply finish: each change was already sent when it was made, and
        // finish reports whether anything changed.
        if (v == backButton || v == saveButton) {
            finish();
        } else if (v == portraitRow) {
            PhotoSourceDialog dialog = new PhotoSourceDialog(this);
            dialog.setCallback(new PhotoSourceCallback(this, dialog));
            dialog.show();
        } else if (v == nameRow) {
            Intent intent = new Intent(this, EditActivity.class);
            intent.putExtra(EditActivity.EXTRA_TYPE, EditActivity.TYPE_NICKNAME);
            // EditActivity starts from the current nickname, or from an empty string when there is
            // none.
            intent.putExtra(EditActivity.EXTRA_INPUT, user.getUname() == null ? "" : user.getUname());
            startActivityForResult(intent, REQUEST_NAME);
        } else if (v == sexRow) {
            GenderSettingDialog dialog = new GenderSettingDialog(this);
            dialog.setOnGenderSelectedListener(this);
            // The dialog opens on the label currently shown, which may be the unknown label.
            dialog.showWithGender(sexText.getText().toString());
        } else if (v == birthRow) {
            BirthdayPickerDialog dialog = new BirthdayPickerDialog(this);
            dialog.setDateSelectedListener(new BirthdayPickListener(this, dialog));
            dialog.setCancelListener(new UserInfoClickListener(this, dialog));
            // The picker is seeded with the shown text, either "yyyy-MM-dd" or empty.
            dialog.show(birthText.getText().toString());
        } else if (v == schoolRow) {
            startActivityForResult(new Intent(this, LocationActivity.class), REQUEST_SCHOOL);
        } else if (v == classRow) {
            startActivityForResult(new Intent(this, ChooseGradeActivity.class), REQUEST_CLASS);
        }
    }

    /** Sex is sent as "1" (male) or "2" (female). */
    @Override
    public void onGenderSelected(String gender) {
        // Only the exact male label sends "1"; anything else, the unknown label included, sends
        // "2".
        updateUserInfo("sex", getString(R.string.sex_male).equals(gender) ? "1" : "2");
    }

    private String sexLabel(String sex) {
        // Any other value, null included, shows the unknown label.
        return getString("1".equals(sex) ? R.string.sex_male : "2".equals(sex) ? R.string.sex_female : R.string.sex_unknown);
    }

    /** A birthday is kept as the epoch milliseconds of its local midnight. */
    private String dateText(String ms) {
        if (TextUtils.isEmpty(ms)) {
            return "";
        }
        // The formatter uses the device time zone: for example, "86400000" shows as "1970-01-02"
        // at UTC+8. Long.parseLong requires the stored value to be digits.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(ms)));
    }

    Bitmap loadBitmap(String path) {
        // The existence check avoids a decode of a missing path; decodeFile itself returns null
        // for a file it cannot decode.
        return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
    }

    void updateUserInfo(String key, String value) {
        Map<String, String> params = new HashMap<String, String>();
        // Each request carries exactly one key, which the listener later applies locally.
        params.put(key, value);
        RequestQueueManager.getQueue(this).add(new UpdateUserInfoRequest(UPDATE_URL, params,
                new UserInfoUpdateListener(this, key, value), new UserInfoUpdateErrorListener(this)));
        // The spinner is shown once the request is queued; the update listeners are where it is
        // hidden again.
        loadingView.setVisibility(View.VISIBLE);
    }

    /** Shows an accepted change and stores it with the profile. */
    void applyEditedValue(String key, String value) {
        // The profile object is changed in place, so UserManager sees the new value at once. A key
        // outside the five listed changes nothing but still rewrites the stored copy.
        UserInfoDetail user = UserManager.getUserInfo();
        if ("uname".equals(key)) {
            user.setUname(value);
            nameText.setText(value);
        } else if ("sex".equals(key)) {
            user.setSex(value);
            sexText.setText(sexLabel(value));
        } else if ("birth".equals(key)) {
            user.setBirth(value);
            birthText.setText(dateText(value));
        } else if ("school".equals(key)) {
            user.setSchool(value);
            schoolText.setText(value);
        } else if ("uclass".equals(key)) {
            user.setUclass(value);
            classText.setText(value);
        }
        // The whole profile is stored in its toString form, not just the changed field.
        SettingDao.setInfo(this, user.toString());
    }

    /** Once school and class are both set, tells the listeners the profile is complete. */
    void notifyInfoComplete() {
        UserInfoDetail user = UserManager.getUserInfo();
        // Both school and class must be non-empty; for example, setting a school while the class
        // is still empty sends nothing.
        if (!TextUtils.isEmpty(user.getSchool()) && !TextUtils.isEmpty(user.getUclass())) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.kk.kkyuwen.action_broadcast_info_complete"));
        }
    }

    @Override
    public void finish() {
        if (hasChanges) {
            // The result must be set before super.finish to reach the caller. Without any changes
            // the caller gets the default RESULT_CANCELED.
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver so a forced-offline broadcast cannot reach this activity after
        // it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(forcedOfflineReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and so are results without an intent, including a camera
        // result that brings no data.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_ALBUM) {
            // A camera result carries its bitmap in the "data" extra, while an album result
            // carries a content Uri that readImage decodes.
            uploadPortrait(requestCode == REQUEST_CAMERA ? (Bitmap) data.getParcelableExtra("data") : readImage(data));
            return;
        }
        // Maps the request code to a key, for example REQUEST_SCHOOL (3) to "school". Any code
        // other than name or school falls through to "uclass".
        String key = requestCode == REQUEST_NAME ? "uname" : requestCode == REQUEST_SCHOOL ? "school" : "uclass";
        String value = data.getStringExtra(key);
        // EditActivity and LocationActivity have already saved the value on the server.
        if (value != null) {
            applyEditedValue(key, value);
            hasChanges = true;
            // Called after the value is applied, so the completeness check sees the new school or
            // class.
            notifyInfoComplete();
        }
    }

    private Bitmap readImage(Intent data) {
        try {
            // Any failure to open or decode the image returns null, which uploadPortrait reports
            // with a toast.
            InputStream in = getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /** Crops the middle square, scales it and uploads it as the new portrait. */
    private void uploadPortrait(Bitmap source) {
        if (source == null) {
            Toast.makeText(this, R.string.upload_protrait_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        // Takes the centred square of the image. For example, a 400x300 image gives a side of 300,
        // an x offset of 50 and a y offset of 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        // Filtering is on, so downscaling a large square to 200x200 stays smooth.
        Bitmap scaled = Bitmap.createScaledBitmap(square, PORTRAIT_SIZE, PORTRAIT_SIZE, true);
        // The file name is fixed, so each upload overwrites the previous one.
        File file = new File(UserManager.getCacheDir() + "image/portarit.png");
        try {
            // Creates the image/ directory on first use; without it the FileOutputStream would
            // fail.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect here.
            scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            Toast.makeText(this, R.string.upload_protrait_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // The spinner appears only after the file is written; PortraitUploadCallback handles the
        // answer.
        UploadRequester.getInstance(this).uploadAvatar(15000, UserManager.getUserInfo().getUid(), "portrait",
                file.getPath(), new PortraitUploadCallback(this));
    }
}
