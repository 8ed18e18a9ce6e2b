/*
 * Closes the dialog, then starts DictationActivity with the host's dictation list and new_words
 * set, but only if DictationUtil says voice is enabled. Unlike the single-character case, it
 * passes no distinguish extra.
 */
package com.kk.kkyuwen.view;

import android.content.Intent;
import android.view.View;

import com.kk.kkyuwen.activity.DictationActivity;
import com.kk.kkyuwen.util.DictationUtil;

/**
 * 只有一个词也听写：打开听写页
 */
class DictationPromptOkListener implements View.OnClickListener {

    private final DetailCizuView host;
    private final ConfirmDialog dialog;

    DictationPromptOkListener(DetailCizuView host, ConfirmDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (DictationUtil.isVoiceEnabled(host.getContext())) {
            Intent intent = new Intent(host.getContext(), DictationActivity.class);
            intent.putExtra("words", host.dictationList);
            intent.putExtra("new_words", true);
            host.getContext().startActivity(intent);
        }
    }
}
