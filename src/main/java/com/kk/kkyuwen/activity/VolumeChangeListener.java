/*
 * On each volume change reported by VolumeObserver, calls update on BaseVolumnDialogActivity's
 * volumeDialog with the current isVolumeDialogEnabled() result.
 */
package com.kk.kkyuwen.activity;

import com.kk.kkyuwen.util.VolumeObserver;

class VolumeChangeListener implements VolumeObserver.VolumeChangeCallback {
   final BaseVolumnDialogActivity activity;

   VolumeChangeListener(BaseVolumnDialogActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onVolumeChanged(int volume) {
      activity.volumeDialog.update(activity.isVolumeDialogEnabled());
   }
}
