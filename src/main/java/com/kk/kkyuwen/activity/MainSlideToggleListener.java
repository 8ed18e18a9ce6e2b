/*
 * Hides MainActivity's tabLine while RecordMainFragment reports recording and shows it again when
 * recording stops; GONE, unlike INVISIBLE, also frees the line's layout space.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.RecordMainFragment;

class MainSlideToggleListener implements RecordMainFragment.RecordStateListener {
   final MainActivity activity;

   MainSlideToggleListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onRecordingStateChanged(boolean isRecording) {
      if (isRecording) {
         activity.tabLine.setVisibility(View.GONE);
      } else {
         activity.tabLine.setVisibility(View.VISIBLE);
      }
   }
}
