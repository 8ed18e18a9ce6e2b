/*
 * Tapping a history row takes its string from the adapter, clears the current search, puts the
 * keyword into searchEdit and searches it.
 */
package com.kk.kkyuwen.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

// Fills in and searches the selected history keyword.
class FindSearchItemClickListener implements AdapterView.OnItemClickListener {
    final FindSearchActivity activity;

    FindSearchItemClickListener(FindSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String keyword = (String) parent.getItemAtPosition(position);
        // Null or empty rows are ignored, leaving the search box and the results unchanged.
        if (!TextUtils.isEmpty(keyword)) {
            activity.clearSearch();
            activity.searchEdit.setText(keyword);
            activity.search(keyword);
            activity.applyStatusBarStyle(false);
        }
    }
}
