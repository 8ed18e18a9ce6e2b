/*
 * Click handler that drops the selected news item and dismisses the activity's delete dialog if
 * one exists, without removing anything.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

class MyNewsClearClickListener implements View.OnClickListener {
    final MyNewsActivity activity;

    MyNewsClearClickListener(MyNewsActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        activity.selectedNews = null;
        if (activity.deleteDialog != null) {
            activity.deleteDialog.dismiss();
        }
    }
}
