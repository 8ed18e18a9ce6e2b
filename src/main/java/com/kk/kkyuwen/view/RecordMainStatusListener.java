/*
 * Recorder listener that mirrors recorder state onto the fragment's pause button and handler
 * messages, and passes visualizer bytes to the fragment's visualizer view. State changes are
 * dropped while the fragment is detached. Visualizer data is not gated that way and only checks
 * that the view exists.
 */
package com.kk.kkyuwen.view;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.media.Mp3Recorder;
import com.kk.kkyuwen.util.DebugUtils;

class RecordMainStatusListener implements Mp3Recorder.RecordListener {

    final RecordMainFragment fragment;

    RecordMainStatusListener(RecordMainFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Recording shows the pause icon and schedules 1004 one second later. Idle and paused cancel
     * any pending 1004 and show the resume icon. An error tears the recording down. Any other
     * value throws in debuggable builds and is otherwise ignored.
     */
    @Override
    public void onStateChanged(int status) {
        // Callbacks can arrive after the fragment leaves its activity; its views are left alone
        // then.
        if (!fragment.isAdded()) {
            return;
        }
        switch (status) {
            case Mp3Recorder.STATE_IDLE:
                fragment.handler.removeMessages(1004);
                fragment.pauseButton.setBackgroundResource(R.drawable.record_resume_button_selector);
                fragment.pauseButton.setText(R.string.record_resume);
                break;
            case Mp3Recorder.STATE_RECORDING:
                fragment.pauseButton.setBackgroundResource(R.drawable.record_pause_button_selector);
                fragment.pauseButton.setText(R.string.record_pause);
                fragment.handler.sendEmptyMessageDelayed(1004, 1000L);
                break;
            case Mp3Recorder.STATE_PAUSED:
                fragment.handler.removeMessages(1004);
                fragment.pauseButton.setBackgroundResource(R.drawable.record_resume_button_selector);
                fragment.pauseButton.setText(R.string.record_resume);
                break;
            case Mp3Recorder.STATE_ERROR:
                // The recorder is stopped and upload state cleared before pending 1004 is dropped
                // and 1005 is posted. StopAndDismissClickListener uses the same stop, clear, post
                // order.
                fragment.stopRecorder();
                fragment.clearAfterUpload();
                fragment.handler.removeMessages(1004);
                fragment.handler.sendEmptyMessage(1005);
                // The toast needs a Context, so it is shown only when an activity is still
                // returned.
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    Toast.makeText(activity, R.string.record_error, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                DebugUtils.throwIfDebuggableWithMessage("onRecordStatusChanged error: status=" + status);
                break;
        }
    }

    @Override
    public void onVisualizerData(byte[] data) {
        // Only the existence of visualizerView is checked; the byte array is passed through as
        // received.
        if (fragment.visualizerView != null) {
            fragment.visualizerView.setFft(data);
        }
    }
}
