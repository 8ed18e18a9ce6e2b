package com.kk.kkyuwen.activity;

import android.view.View;

// Tab click: switch to the page stored in the tab's tag.
class AllBookTabClickListener implements View.OnClickListener {
    final AllBookActivity activity;

    AllBookTabClickListener(AllBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Each tab's tag must be an Integer page index: a null tag throws NullPointerException on
        // unboxing, and any other type throws ClassCastException.
        activity.currentPage = ((Integer) view.getTag()).intValue();
        activity.bookViewPager.setCurrentItem(activity.currentPage, true);
    }
}
