/*
 * Data callback that casts any result to BookDao.Book, whatever the method code, and rebuilds the
 * fragment's kewenList from its catalog. It keeps entries whose mTypography is 1, 3 or 5 and,
 * unlike KewenListCallback, keeps entries with empty text. It then refreshes the adapter, scrolls
 * to the stored selection and updates the first-run prompt.
 */
package com.kk.kkyuwen.view;

import android.view.View;

import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.provider.SettingDao;

/* package */class KewenListResultCallback implements BookDataManager.DataCallback {
    final RecordMainFragment fragment;

    KewenListResultCallback(RecordMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int method, Object result) {
        BookDao.Book bookResult = (BookDao.Book) result;
        // A null catalog leaves the list and selection untouched, but the prompt visibility below
        // is still set.
        if (bookResult.catalog != null) {
            fragment.kewenList.clear();
            fragment.selectedIndex = 0;
            for (Kewen kewen : bookResult.catalog) {
                if (kewen.mTypography == 1 || kewen.mTypography == 3 || kewen.mTypography == 5) {
                    // the lesson picked before keeps its mark, as in KewenListCallback
                    if (kewen.mKewenId == fragment.selectedKewenId) {
                        fragment.selectedIndex = fragment.kewenList.size();
                    }
                    fragment.kewenList.add(kewen);
                }
            }
            fragment.adapter.notifyDataSetChanged();
            if (fragment.selectedIndex > 0) {
                fragment.kewenListView.setSelection(fragment.selectedIndex);
            }
        }

        if (SettingDao.isRecordFirstPrompt(fragment.getActivity())) {
            fragment.firstPromptLine.setVisibility(View.VISIBLE);
        } else {
            fragment.firstPromptLine.setVisibility(View.GONE);
        }
    }
}
