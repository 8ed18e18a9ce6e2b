/*
 * Reacts to adapter data events by updating the list view's flags, releasing any pressed child and
 * scheduling a redraw and relayout.
 */
package com.kk.kkyuwen.view;

import android.database.DataSetObserver;

class HorizontalListDataObserver extends DataSetObserver {
    final HorizontalListView listView;

    HorizontalListDataObserver(HorizontalListView view) {
        listView = view;
    }

    @Override
    public void onChanged() {
        listView.dataChanged = true;
        listView.hasNotifiedRunningLowOnData = false;
        listView.unpressTouchedChild();
        listView.invalidate();
        listView.requestLayout();
    }

    @Override
    public void onInvalidated() {
        listView.hasNotifiedRunningLowOnData = false;
        listView.unpressTouchedChild();
        // Unlike onChanged, invalidation calls reset on the list instead of setting dataChanged.
        listView.reset();
        listView.invalidate();
        listView.requestLayout();
    }
}
