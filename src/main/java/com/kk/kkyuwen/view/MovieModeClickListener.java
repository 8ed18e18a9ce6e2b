package com.kk.kkyuwen.view;

import android.app.Activity;
import android.view.View;

import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.AppUtils;

class MovieModeClickListener implements View.OnClickListener {
    final KewenZhengwenView owner;
    final ConfirmDialog dialog;

    MovieModeClickListener(KewenZhengwenView view, ConfirmDialog confirmDialog) {
        owner = view;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        // Playing over mobile data is allowed and the audio started only when the data folder has
        // room (else the no-space dialog shows); the dialog closes either way.
        boolean MovieGuide = AppUtils.checkDownloadSpace((Activity)owner.context,
            "movie");
        if (MovieGuide) {
            SettingDao.setMobileAloud(owner.context, true);
            owner.pause(true);
        }
        dialog.dismiss();
    }
}
