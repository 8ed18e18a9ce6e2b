/*
 * Letter bar handler that scrolls the friend list to the chosen letter's section, or to the
 * nearest earlier letter that has friends.
 */
package com.kk.kkyuwen.activity;

import com.kk.kkyuwen.view.LetterView;

class FriendsLetterListener implements LetterView.OnLetterChangeListener {
    private final FriendsActivity activity;

    FriendsLetterListener(FriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLetterSelected(int index) {
        // The bar's index runs over "#A-Z"; the indexer's sections are only the letters present.
        char[] present = activity.friendIndexer.getLetterArray();
        // binarySearch needs the present letters in ascending order; example: present {A, C, F}
        // and choice D give -3, then -(-3) - 2 = 1, section C; a letter before every present one
        // ends as -1.
        int section = java.util.Arrays.binarySearch(present, activity.letters[index]);
        if (section < 0) {
            section = -section - 2;
        }
        activity.friendListView.setSelection(activity.friendIndexer.getPositionForSection(section));
    }
}
