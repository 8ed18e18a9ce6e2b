/*
 * Receives the results of collection queries, adds and removes, and updates a HeaderView's add and
 * cancel buttons to match. Each callback acts only when its id matches the request id that the
 * HeaderView stored, so answers to other requests are ignored; a result of 0 counts as success.
 */
package com.kk.kkyuwen.view;

import android.view.View;
import android.widget.Toast;

import com.kk.sync.collection.CollectionCallback;
import com.kk.kkyuwen.R;

/**
 * 根据收藏查询、添加、取消的结果切换 HeaderView 上的收藏按钮
 */
class HeaderViewCollectionListener extends CollectionCallback {
    final HeaderView headerView;

    HeaderViewCollectionListener(HeaderView headerView) {
        this.headerView = headerView;
    }

    @Override
    public void onCollectionQueried(int id, int result, int type) {
        // A failed query changes nothing. When collectionHidden is set, both buttons stay hidden
        // whatever the type.
        if (id == headerView.wordQueryId && result == 0) {
            if (headerView.collectionHidden) {
                headerView.collectionButton.setVisibility(View.GONE);
                headerView.cancelCollectionButton.setVisibility(View.GONE);
            } else {
                // Type 0 shows the add button; any other type shows only the cancel button.
                if (type == 0) {
                    headerView.collectionButton.setVisibility(View.VISIBLE);
                    headerView.cancelCollectionButton.setVisibility(View.GONE);
                } else {
                    headerView.collectionButton.setVisibility(View.GONE);
                    headerView.cancelCollectionButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onItemAdded(int id, int result) {
        if (id == headerView.collectionId) {
            // The pending flag is cleared on every answer to this request, successful or not,
            // before the buttons change.
            headerView.collectionAdded = false;
            if (result == 0) {
                headerView.collectionButton.setVisibility(View.GONE);
                headerView.cancelCollectionButton.setVisibility(View.VISIBLE);
                Toast.makeText(headerView.context, R.string.add_collection_word_toast_text, Toast.LENGTH_SHORT).show();
            } else if (-902 == result) {
                // 收藏数量已满
                Toast.makeText(headerView.context, R.string.sync_add_dictation_item_failed_due_size_full, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRemoveResult(int id, int result) {
        if (id == headerView.cancelCollectionId) {
            // As with adds, the flag clears on any answer, while the buttons swap back only on
            // success; a failed removal shows no toast.
            headerView.cancelCollectionAdded = false;
            if (result == 0) {
                headerView.collectionButton.setVisibility(View.VISIBLE);
                headerView.cancelCollectionButton.setVisibility(View.GONE);
                Toast.makeText(headerView.context, R.string.cancel_collection_word_toast_text, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
