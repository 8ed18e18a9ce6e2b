/*
 * Data callback that handles only method 11004 and ignores other codes. It rebuilds the fragment's
 * kewenList, keeping entries whose mTypography is 1, 3 or 5 and whose text is non-empty. It then
 * refreshes the adapter, scrolls to the stored selection and shows or hides the first-run prompt.
 */
package com.kk.kkyuwen.view;

import android.text.TextUtils;
import android.view.View;

import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.provider.SettingDao;

import java.util.List;

class KewenListCallback implements BookDataManager.DataCallback {

    final RecordMainFragment fragment;

    KewenListCallback(RecordMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int method, Object result) {
        switch (method) {
            case 11004:
                // Unchecked cast. A null result skips the rebuild, but the prompt visibility below
                // is still set.
                List<Kewen> phoneticList = (List<Kewen>) result;
                if (phoneticList != null) {
                    fragment.kewenList.clear();
                    fragment.selectedIndex = 0;
                    for (Kewen kewen : phoneticList) {
                        if ((kewen.mTypography == 1 || kewen.mTypography == 3 || kewen.mTypography == 5) &&
                                !TextUtils.isEmpty(kewen.mKewenText)) {
                            // selectedIndex counts positions in the filtered list, not the source
                            // list: for entries [typography 2, typography 1, typography 3 with the
                            // selected id] it ends as 1. With no match it stays 0; with several
                            // matches the last one wins.
                            if (kewen.mKewenId == fragment.selectedKewenId) {
                                fragment.selectedIndex = fragment.kewenList.size();
                            }
                            fragment.kewenList.add(kewen);
                        }
                    }
                    fragment.adapter.notifyDataSetChanged();
                    // Index 0 is never scrolled to, whether it was matched or is the default.
                    if (fragment.selectedIndex > 0) {
                        fragment.kewenListView.setSelection(fragment.selectedIndex);
                    }
                }

                if (SettingDao.isRecordFirstPrompt(fragment.getActivity())) {
                    fragment.firstPromptLine.setVisibility(View.VISIBLE);
                } else {
                    fragment.firstPromptLine.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
