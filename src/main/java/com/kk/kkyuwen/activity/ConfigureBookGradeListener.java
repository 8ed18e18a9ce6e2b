/*
 * Handles the grade step of ConfigureBookActivity. Choosing a level shows that step, logs an
 * event, stores the level's grade id list on the activity and queries its units with token 12020,
 * with the activity as the callback. The extra button opens the poem app if it is installed.
 * Otherwise it asks through a ConfirmDialog before a download, unless a request is already
 * pending.
 */
package com.kk.kkyuwen.activity;

import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.view.ChooseGradeView;
import com.kk.kkyuwen.view.ConfirmDialog;

class ConfigureBookGradeListener implements ChooseGradeView.GradeViewListener{

    final ConfigureBookActivity activity;

    ConfigureBookGradeListener(ConfigureBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGradeSelected(int type) {
        activity.showStep(activity.gradeView);
        // A type outside 1 to 3 still shows the step, but leaves gradeIds unchanged and runs no
        // query.
        switch (type) {
            case 1:
                Analytics.onEvent(activity, "choose_book_grade_junior_click");
                activity.gradeIds = ChooseGradeView.GRADES_PRIMARY;
                DataManager.getInstance().queryUnits(12020, 1, 3L, activity);
                break;
            case 2:
                Analytics.onEvent(activity, "choose_book_grade_senior_click");
                // Level 2 uses a literal list, grades 7 to 9, not a ChooseGradeView constant.
                activity.gradeIds = "7,8,9";
                DataManager.getInstance().queryUnits(12020, 2, 3L, activity);
                break;
            case 3:
                Analytics.onEvent(activity, "choose_book_grade_senior_high_click");
                activity.gradeIds = ChooseGradeView.GRADES_SENIOR;
                DataManager.getInstance().queryUnits(12020, 3, 3L, activity);
                break;
        }
    }

    @Override
    public void onOtherClick() {
        if (AppUtils.isPoemInstalled(activity)) {
            AppUtils.openPoem(activity);
            return;
        }

        // While a request is pending, further taps only show a toast, so no second dialog opens.
        if (activity.tradeRequested) {
            Toast.makeText(activity, R.string.package_downloading, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog text depends on whether the connection is mobile data or Wi-Fi.
        int textId = NetworkStateChecker.isMobile(activity) ? R.string.detail_download_kkpoem_dialog_3g_text
                                                           : R.string.detail_download_kkpoem_dialog_wifi_text;
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(textId);
        dialog.setNegativeText(R.string.cancel);
        dialog.setPositiveText(R.string.ok);
        dialog.setNegativeListener(new ClosePopupClickListener(this, dialog));
        dialog.setPositiveListener(new TradeConfirmClickListener(this, dialog));
        dialog.show();
    }

}
