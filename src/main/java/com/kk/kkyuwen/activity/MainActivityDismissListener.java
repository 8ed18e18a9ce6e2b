/*
 * Click handler that sets the main activity's promptShown flag to false and then dismisses the
 * EndPromptDialog it received at construction.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

class MainActivityDismissListener implements View.OnClickListener {
    final MainActivity activity;
    final MainActivity.EndPromptDialog listener;

    MainActivityDismissListener(MainActivity activity, MainActivity.EndPromptDialog listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override public void onClick(View v) {
        activity.promptShown = false;
        listener.dismiss();
    }
}
