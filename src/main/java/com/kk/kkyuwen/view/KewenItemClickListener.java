/*
 * Opens the lesson bound to a list row by passing its KewenRecord to openKewen on the fragment
 * reached through the row's holder.
 */
package com.kk.kkyuwen.view;

import android.view.View;

import com.kk.kkyuwen.db.book.KewenTextQuery;

class KewenItemClickListener implements View.OnClickListener {

    final FoundContentFragment.FoundItemHolder holder;
    final KewenTextQuery.KewenRecord item;

    KewenItemClickListener(FoundContentFragment.FoundItemHolder holder, KewenTextQuery.KewenRecord item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        holder.owner.openKewen(item);
    }
}
