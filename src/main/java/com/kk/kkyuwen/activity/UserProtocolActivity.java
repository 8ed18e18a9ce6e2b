/*
 * Displays the user protocol. The back button is the only view given this click listener, so any
 * click finishes the screen.
 */
package com.kk.kkyuwen.activity;

import android.os.Bundle;
import android.view.View;

import com.kk.kkyuwen.R;

/**
 * Shows the user protocol.
 */
public class UserProtocolActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_protocol);
        findViewById(R.id.user_protocol_back_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
