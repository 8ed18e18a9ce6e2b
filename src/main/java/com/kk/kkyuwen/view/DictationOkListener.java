/*
 * Closes the confirm dialog first. Only when DictationUtil reports voice enabled does it open
 * DictationActivity with the host's dictations, its distinguish value and the new_words flag set.
 * With voice disabled the click just closes the dialog.
 */
package com.kk.kkyuwen.view;

import android.content.Intent;
import android.view.View;

import com.kk.kkyuwen.activity.DictationActivity;
import com.kk.kkyuwen.util.DictationUtil;

/**
 * 只有一个字也听写：打开听写页
 */
class DictationOkListener implements View.OnClickListener {

    private final DetailHanziView host;
    private final ConfirmDialog dialog;

    DictationOkListener(DetailHanziView host, ConfirmDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (DictationUtil.isVoiceEnabled(host.getContext())) {
            Intent intent = new Intent(host.getContext(), DictationActivity.class);
            intent.putExtra("words", host.dictations);
            intent.putExtra("Distinguish", host.distinguish);
            intent.putExtra("new_words", true);
            host.getContext().startActivity(intent);
        }
    }
}
