/*
 * Opens the dict module at "material" when the owner reports the dict game ready, otherwise shows
 * the owner's download dialog; the analytics event is logged in both cases.
 */
package com.kk.kkyuwen.view;

import android.view.View;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.AppUtils;

class MaterialClickListener implements View.OnClickListener {

    final FoundContentFragment owner;

    MaterialClickListener(FoundContentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.isDictGameReady()) {
            AppUtils.openDictModule(owner.context, "material");
        } else {
            owner.showDownloadDialog();
        }
        Analytics.onEvent(owner.context, "found_material_click");
    }
}
