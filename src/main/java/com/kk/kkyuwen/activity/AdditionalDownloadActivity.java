/*
 * Presents a menu of extra downloads (function packages, offline packages and voice packs) plus a
 * close button. The offline and voice entries need a current book. When SettingDao reports book id
 * 0, the activity first opens ConfigureBookActivity for a result and remembers the tapped entry in
 * pendingEntry. onActivityResult then replays that click, so the user lands on the page they asked
 * for.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.provider.SettingDao;

public class AdditionalDownloadActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both as the request code and as the result code that onActivityResult expects back
     * before it replays the pending click.
     */
    public static final int REQUEST_CONFIGURE_BOOK = 202;

    private RelativeLayout functionDownloadButton;
    private RelativeLayout offlineDownloadButton;
    private RelativeLayout voiceDownloadLine;
    private Button closeButton;
    /** The entry that asked for a book first; opened once one is chosen. */
    private View pendingEntry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.additional_download_mainpage);

        initViews();
    }

    private void initViews() {
        functionDownloadButton = (RelativeLayout) findViewById(R.id.setting_functionpackagedownload_button_id);
        offlineDownloadButton = (RelativeLayout) findViewById(R.id.setting_offline_packagedownload_button_id);
        voiceDownloadLine = (RelativeLayout) findViewById(R.id.setting_voice_download_line);
        closeButton = (Button) findViewById(R.id.setting_close_button_id);

        functionDownloadButton.setOnClickListener(this);
        offlineDownloadButton.setOnClickListener(this);
        voiceDownloadLine.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ConfigureBookActivity (from 3) answers 202 once the book is the current one
        if (requestCode == REQUEST_CONFIGURE_BOOK && resultCode == REQUEST_CONFIGURE_BOOK && pendingEntry != null) {
            // Calls onClick again with the stored entry, so the current book id is read afresh
            // and, if it is now non-zero, the matching download page opens.
            onClick(pendingEntry);
        }
    }

    @Override
    public void onClick(View v) {
        // The function package page opens without any book check.
        if (v.equals(functionDownloadButton)) {
            Intent intent = new Intent(AdditionalDownloadActivity.this, DownloadActivity.class);
            startActivity(intent);

            Analytics.onEvent(this, "download_additional_func_click");
        } else if (v.equals(voiceDownloadLine)) {
            if (SettingDao.getCurrentBookId(this) == 0) {
                Intent intent = new Intent(this, ConfigureBookActivity.class);
                intent.putExtra("from", 3);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing ConfigureBookActivity in the task
                // forward and closes the activities above it, rather than stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingEntry = v;
                startActivityForResult(intent, REQUEST_CONFIGURE_BOOK);
            } else {
                Intent intent = new Intent(AdditionalDownloadActivity.this, VoiceDownloadActivity.class);
                startActivity(intent);

                Analytics.onEvent(this, "download_read_source_click");
            }
        } else if (v.equals(offlineDownloadButton)) {
            // Same book check as the voice entry. pendingEntry is overwritten, so only the last
            // entry that asked for a book is replayed.
            if (SettingDao.getCurrentBookId(this) == 0) {
                Intent intent = new Intent(this, ConfigureBookActivity.class);
                intent.putExtra("from", 3);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingEntry = v;
                startActivityForResult(intent, REQUEST_CONFIGURE_BOOK);
            } else {
                Intent intent = new Intent(AdditionalDownloadActivity.this, OfflinePackageActivity.class);
                startActivity(intent);

                Analytics.onEvent(this, "addition_offline_click");
            }
        } else if (v.equals(closeButton)) {
            finish();
        }
    }
}
