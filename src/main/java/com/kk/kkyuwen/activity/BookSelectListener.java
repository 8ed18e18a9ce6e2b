/*
 * Takes the book chosen in ChooseBookView and copies its book id, grade id and term onto
 * ConfigureBookActivity before calling loadBookList.
 */
package com.kk.kkyuwen.activity;

import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.view.ChooseBookView;

// A book was selected: remember the selection and load its list.
class BookSelectListener implements ChooseBookView.OnBookClickListener {
    final ConfigureBookActivity activity;

    BookSelectListener(ConfigureBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBookSelected(BookDao.Book book) {
        activity.selectedBookId = book.bookId;
        activity.selectedGradeId = book.gradeId;
        activity.selectedTerm = book.term;
        // The three fields are assigned first, so this book's selection is already stored when
        // loadBookList runs.
        activity.loadBookList();
    }
}
