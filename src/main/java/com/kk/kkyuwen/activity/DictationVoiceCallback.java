/*
 * AsyncDatabase callback that DictationStartClickListener passes with its flag request. onResult
 * is empty, so the result is never examined.
 */
package com.kk.kkyuwen.activity;

import com.kk.kkyuwen.provider.AsyncDatabase;

// Database callback; the result is ignored.
class DictationVoiceCallback implements AsyncDatabase.Callback {
    final DictationStartClickListener listener;

    DictationVoiceCallback(DictationStartClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(int requestId, Object result) {
    }
}
