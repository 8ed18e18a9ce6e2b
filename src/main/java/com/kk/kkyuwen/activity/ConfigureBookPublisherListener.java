/*
 * Publisher step handler. It shows the publisher view, stores the picked position as
 * publisherType, logs the click, then queries pages with token 12022 for that publisher and the
 * gradeIds stored at the grade step.
 */
package com.kk.kkyuwen.activity;

import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.view.ChoosePublisherView;

class ConfigureBookPublisherListener implements ChoosePublisherView.OnPublisherClickListener{

    final ConfigureBookActivity activity;

    ConfigureBookPublisherListener(ConfigureBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPublisherSelected(int position) {
        activity.showStep(activity.publisherView);
        activity.publisherType = position;
        activity.logPublisherClick();
        DataManager.getInstance().queryPagesByName(12022, activity.gradeIds, activity.publisherType, 191L,
                activity);
    }

}
