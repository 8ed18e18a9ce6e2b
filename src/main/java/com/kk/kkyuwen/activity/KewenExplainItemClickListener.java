/*
 * Item click handler that moves the explanation pager with smooth scrolling, using the clicked row
 * position directly as the page index, so rows and pages must be in the same order.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.AdapterView;

class KewenExplainItemClickListener implements AdapterView.OnItemClickListener {
    private final KewenExplainInfoActivity activity;

    KewenExplainItemClickListener(KewenExplainInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position;
        activity.viewPager.setCurrentItem(index, true);
    }
}
