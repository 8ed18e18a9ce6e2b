/*
 * Hosts a ReleaseMainFragment for one lesson and closes the screen when the fragment reports a
 * back click.
 */
package com.kk.kkyuwen.activity;

import android.os.Bundle;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.view.ReleaseMainFragment;

/**
 * A lesson's released recordings: hosts ReleaseMainFragment for the lesson in EXTRA_KEWEN_ID.
 */
public class ReleaseRecordActivity extends BaseFragmentActivity implements ReleaseMainFragment.ReleaseCallback {

    public static final String EXTRA_KEWEN_ID = "kewen_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_record);
        // This runs only on first creation: after a recreation the fragment manager restores the
        // fragment itself, and replacing it would throw away the restored one's state.
        if (savedInstanceState == null) {
            ReleaseMainFragment fragment = new ReleaseMainFragment();
            // The lesson id is passed in through setType; a missing extra gives 0.
            fragment.setType(getIntent().getIntExtra(EXTRA_KEWEN_ID, 0));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.release_record_container, fragment).commit();
        }
    }

    @Override
    public void onBackClicked() {
        finish();
    }
}
