/*
 * Item click handler for SelectCiyuPopwindow's list. It passes the tapped TextTermInfo to the
 * popup's termListener when both are present, then dismisses the popup on every tap.
 */
package com.kk.kkyuwen.view;

import android.view.View;
import android.widget.AdapterView;

import com.kk.kkyuwen.entity.TextTermInfo;

class TermItemClickListener implements AdapterView.OnItemClickListener {

    final SelectCiyuPopwindow popup;

    TermItemClickListener(SelectCiyuPopwindow popup) {
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For the popup's TermAdapter, getItemAtPosition returns the term at that index in its
        // list.
        TextTermInfo term = (TextTermInfo) parent.getItemAtPosition(position);
        if (term != null && popup.termListener != null) {
            popup.termListener.onTermSelected(term);
        }
        popup.dismiss();
    }
}
