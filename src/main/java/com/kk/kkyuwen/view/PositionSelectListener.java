/*
 * Row click handler that reads the row position from the clicked view's tag, stores it as the
 * owning fragment's selectedIndex and redraws the list.
 */
package com.kk.kkyuwen.view;

import android.view.View;

/* package */class PositionSelectListener implements View.OnClickListener {
    final RecordMainFragment.RecordListAdapter adapter;

    PositionSelectListener(RecordMainFragment.RecordListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag must hold an Integer position; a null tag fails on unboxing.
        int selectedPosition = (Integer) v.getTag();
        adapter.owner.selectedIndex = selectedPosition;
        adapter.owner.adapter.notifyDataSetChanged();
    }
}
