/*
 * Holds one lazily created VolumeTipController. showVolumeDialog creates it on first use and
 * registers its listener on every call, and onDestroy releases it before the activity is torn
 * down.
 */
package com.kk.kkyuwen.activity;

import android.support.v4.app.FragmentActivity;

import com.kk.kkyuwen.view.VolumeTipController;

public class BaseVolumnDialogActivity extends FragmentActivity {
    VolumeTipController volumeDialog;

    protected void setVolumeDialogVisible(boolean b) {
        if (volumeDialog != null) volumeDialog.updateVisibility(b);
    }

    protected boolean isVolumeDialogEnabled() {
        return false;
    }

    protected void showVolumeDialog() {
        if (volumeDialog == null) {
            volumeDialog = new VolumeTipController(this, new VolumeChangeListener(this));
        }
        volumeDialog.registerVolumeListener();
    }

    /**
     * Needs showVolumeDialog to have run first, since the controller is created only there.
     */
    protected void hideVolumeDialog() {
        volumeDialog.hideIcon();
    }

    @Override
    protected void onDestroy() {
        if (volumeDialog != null) {
            volumeDialog.release();
        }
        super.onDestroy();
    }
}
