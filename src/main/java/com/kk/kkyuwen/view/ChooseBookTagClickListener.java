package com.kk.kkyuwen.view;

import android.view.View;

import com.kk.kkyuwen.db.book.BookDao;

/**
 * Selects the book a cover stands for (its tag) and redraws the rows.
 */
class ChooseBookTagClickListener implements View.OnClickListener {
    final ChooseBookAll.BookListAdapter adapter;

    ChooseBookTagClickListener(ChooseBookAll.BookListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.owner().selectedBook = (BookDao.Book) v.getTag();
        adapter.notifyDataSetChanged();
    }
}
