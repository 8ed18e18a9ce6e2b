package com.kk.kkyuwen.activity;

import com.kk.kkyuwen.view.LetterView;

/**
 * Tapping a letter scrolls the list to the first row of that section.
 */
class FriendsLetterListener implements LetterView.OnLetterChangeListener {
    private final FriendsActivity activity;

    FriendsLetterListener(FriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLetterChanged(int section) {
        activity.friendListView.setSelection(activity.friendIndexer.getPositionForSection(section));
    }
}
