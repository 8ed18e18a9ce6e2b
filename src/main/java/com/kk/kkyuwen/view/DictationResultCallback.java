/*
 * Mirrors the collection manager's replies onto the rows of one DictationResultDialog. Each reply
 * is acted on only when its request id matches the id the dialog used for that query, add or
 * remove. Replies to other ids are ignored. On success the handler sets the favorite flag of the
 * affected ResultItem, redraws the list and, for add and remove, shows a toast. Add and remove
 * replies also clear the dialog's pending item.
 */
package com.kk.kkyuwen.view;

import android.widget.Toast;

import com.kk.sync.collection.CollectionCallback;
import com.kk.sync.collection.model.CollectionItem;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.c.migration.DictationWord;

import java.util.List;

class DictationResultCallback extends CollectionCallback {

    final DictationResultDialog owner;

    DictationResultCallback(DictationResultDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onQueryResult(int requestId, int resultCode, List<CollectionItem> results) {
        // The results list is not read. Each row's flag comes from the state field of the request
        // at the same index. buildItems appends requests and items in lockstep, so index i names
        // the same word in both. A state of 0 means not favorite and any other value means
        // favorite.
        if ((requestId == owner.queryRequestId) && (resultCode == 0)) {
            int i = 0;
            while ((i < owner.requests.size()) && (i < owner.items.size())) {
                DictationWord request = (DictationWord) owner.requests.get(i);
                DictationResultDialog.ResultItem item = owner.items.get(i);
                if ((request != null) && (item != null)) {
                    if (request.state == 0) {
                        item.favorite = false;
                    } else {
                        item.favorite = true;
                    }
                }
                i += 1;
            }
            owner.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemAdded(int requestId, int resultCode) {
        if (requestId == owner.addRequestId) {
            if (resultCode == 0) {
                if (owner.pendingAddItem != null) {
                    owner.pendingAddItem.favorite = true;
                }
                owner.adapter.notifyDataSetChanged();
                Toast.makeText(owner.context, R.string.add_collection_word_toast_text, Toast.LENGTH_SHORT).show();
            } else if ( -902 == resultCode) {
                Toast.makeText(owner.context, R.string.sync_add_dictation_item_failed_due_size_full, Toast.LENGTH_SHORT).show();
            }
            // Cleared on every reply to this id, success or failure, so the next add starts with
            // no leftover row.
            owner.pendingAddItem = null;
        }
    }

    @Override
    public void onRemoveResult(int requestId, int resultCode) {
        if (requestId == owner.removeRequestId) {
            if (resultCode == 0) {
                if (owner.pendingRemoveItem != null) {
                    owner.pendingRemoveItem.favorite = false;
                }
                owner.adapter.notifyDataSetChanged();
                Toast.makeText(owner.context, R.string.cancel_collection_word_toast_text, Toast.LENGTH_SHORT).show();
            }
            // Unlike adds, a failed remove shows no toast; the pending row is still cleared.
            owner.pendingRemoveItem = null;
        }
    }
}
