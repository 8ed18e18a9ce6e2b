/*
 * Makes any click ask the owner FindContentFragment's recordPlayer to retry.
 */
package com.kk.kkyuwen.view;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final FindContentFragment owner;

    RetryClickListener(FindContentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.recordPlayer.retry();
    }
}
