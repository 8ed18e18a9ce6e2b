/*
 * On click, hides firstPromptLine and calls AsyncDictDatabase's requestSetFlagJ with 0, the
 * activity and false. A DictationVoiceCallback receives the result.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.provider.AsyncDictDatabase;

// Hides the prompt line and stores the flag in the database.
class DictationStartClickListener implements View.OnClickListener {
    final DictationActivity activity;

    DictationStartClickListener(DictationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.firstPromptLine.setVisibility(View.GONE);
        // The database request is asynchronous; the prompt line is hidden at once without waiting
        // for it.
        AsyncDictDatabase.getInstance(activity)
                .requestSetFlagJ(0, activity, false, new DictationVoiceCallback(this));
    }
}
