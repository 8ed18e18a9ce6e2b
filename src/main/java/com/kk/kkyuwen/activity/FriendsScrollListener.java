/*
 * Scroll handler for the friend list that keeps the letter bar selection and the floating section
 * header in step with the first visible row.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.AbsListView;

class FriendsScrollListener implements AbsListView.OnScrollListener {
    private final FriendsActivity activity;

    FriendsScrollListener(FriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int s) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int vCount, int tCount) {
        // The first visible row's section gives the letter to highlight in the bar; if that letter
        // is not among the bar's letters, the old selection stays.
        int position = activity.friendIndexer.getSectionForPosition(firstVisibleItem);
        char section = activity.friendIndexer.getSectionLetter(position);
        for (int i = 0; i < activity.letters.length; i++) {
            if (section == activity.letters[i]) {
                activity.letterView.setSelectedIndex(i);
                break;
            }
        }
        // push the floating letter header up while the next section reaches the top
        if (activity.friendIndexer.getPositionForSection(position + 1) == firstVisibleItem + 1) {
            View childView = view.getChildAt(0);
            if (childView != null) {
                int y = childView.getBottom() - activity.floatingLetterView.getHeight();
                if (y <= 0) {
                    activity.floatingHeader.setPadding(0, y, 0, 0);
                    activity.floatingLetterView.setText(activity.friendIndexer.getSectionLetter(position) + "");
                } else {
                    activity.floatingHeader.setPadding(0, 0, 0, 0);
                    activity.floatingLetterView.setText(activity.friendIndexer.getSectionLetter(position) + "");
                }
            }
        } else {
            activity.floatingHeader.setPadding(0, 0, 0, 0);
            activity.floatingLetterView.setText(activity.friendIndexer.getSectionLetter(position) + "");
        }
    }
}
