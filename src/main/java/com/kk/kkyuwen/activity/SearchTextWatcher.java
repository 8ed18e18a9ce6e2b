package com.kk.kkyuwen.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 输入事件监听器，实现查询动作触发
 */
class SearchTextWatcher implements TextWatcher {

    private final SearchActivity activity;

    SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }
    @Override
    public void afterTextChanged(Editable editable) {
        activity.keyword = editable.toString();
        // Empty input hides the clear button and divider and empties the shown results.
        if (activity.keyword.isEmpty()) { // 输入区域为空时隐藏“清除”按钮
            activity.clearButton.setVisibility(View.INVISIBLE);
            activity.dividerView.setVisibility(View.INVISIBLE);

            // 清空已有搜索结果项
            if (activity.results != null) {
                activity.results.clear();
            }
            activity.resultAdapter.notifyDataSetChanged();
        } else {
            // sanitize search input
            if (activity.keyword != null && activity.keyword.contains("%")) {
                // '%' is stripped first, then whitespace is trimmed. For example, " %ab% " becomes
                // "ab".
                activity.keyword = activity.keyword.replaceAll("%", "");
            }
            activity.keyword = activity.keyword.trim();
            if (!activity.keyword.isEmpty()) {
                activity.clearButton.setVisibility(View.VISIBLE);
                activity.dividerView.setVisibility(View.VISIBLE);
                // 进行检索
                activity.performSearch(activity.keyword);
            } else {
                // Input that is empty after cleaning is cleared in the field. That edit fires this
                // watcher again and takes the empty branch.
                activity.searchInput.setText("");
            }
        }
    }
}
