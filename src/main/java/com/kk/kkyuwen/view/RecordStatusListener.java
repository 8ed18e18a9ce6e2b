/*
 * Maps recorder state changes onto the owner view: the pause or resume button image, and handler
 * message 1003, which is queued while recording and removed in the other states.
 */
package com.kk.kkyuwen.view;

import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.media.Mp3Recorder;
import com.kk.kkyuwen.util.DebugUtils;

class RecordStatusListener implements Mp3Recorder.RecordListener {
    final KewenZhengwenView owner;

    RecordStatusListener(KewenZhengwenView view) {
        owner = view;
    }

    @Override
    public void onVisualizerData(byte[] data) {

    }

    @Override
    public void onStateChanged(int status) {
        switch (status) {
            // Recording shows the pause icon and schedules 1003 after one second.
            case Mp3Recorder.STATE_RECORDING:
                owner.pauseRecordButton
                    .setBackgroundResource(R.drawable.record_pause_button_selector);
                owner.handler.sendEmptyMessageDelayed(1003, 1000);
                break;
            case Mp3Recorder.STATE_ERROR:
                // An error stops and discards the recording, cancels pending 1003, then sends
                // 1002.
                owner.stopRecorder();
                owner.removeLocalRecord();
                Toast.makeText(owner.context, R.string.record_error, Toast.LENGTH_SHORT).show();
                owner.handler.removeMessages(1003);
                owner.handler.sendEmptyMessage(1002);
                break;
            case Mp3Recorder.STATE_IDLE:
            case Mp3Recorder.STATE_PAUSED:
                // Idle and paused cancel 1003 and show the resume icon.
                owner.handler.removeMessages(1003);
                owner.pauseRecordButton
                    .setBackgroundResource(R.drawable.record_resume_button_selector);
                break;
            // Any other status only calls throwIfDebuggableWithMessage with the status value.
            default:
                DebugUtils.throwIfDebuggableWithMessage(
                    "onRecordStatusChanged error: status=" + status);
                break;
        }
    }
}
