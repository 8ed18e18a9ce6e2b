/*
 * A grid of books that lets the user pick one, then hands it to OnBookClickListener when the next
 * button is pressed. A caller sets the list with setBookInfos, which resets the selection to the
 * first cell, and then calls bindAdapter. Tapping a cell moves selectedIndex and redraws the grid
 * to move the check mark. Each cell shows a download badge, built from whether the book's local
 * file exists and whether the download table reports a newer server version.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.book.BookDatabase;
import com.kk.kkyuwen.db.book.BookDao.Book;
import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.provider.DownloadBookInfoTable;
import com.kk.kkyuwen.provider.DownloadBookInfoTable.BookDownloadInfo;
import com.kk.kkyuwen.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseBookView extends LinearLayout implements
		View.OnClickListener, GridView.OnItemClickListener {

	private Context context;
	private TextView nextButton;
	private GridView gridView;
	private OnBookClickListener listener;
	/**
	 * setBookInfos replaces this with the caller's list without copying it, so clearBooks empties
	 * the caller's list too.
	 */
	private List<Book> bookInfos = new ArrayList<Book>();
	private BookAdapter bookAdapter;

	public static final int STATUS_IDLE = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_DOWNLOADED = 2;
	public static final int STATUS_UPDATE = 3;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_FAILED = 5;
	public static final int STATUS_CANCELLED = 6;
	public static final int STATUS_COMPLETE = 7;

	/**
	 * Index into bookInfos of the highlighted cell. It starts at 0 and changes only on item clicks
	 * or setBookInfos.
	 */
	private int selectedIndex;

	public ChooseBookView(Context context, AttributeSet attributes) {
		super(context, attributes);
		this.context = context;
		initViews();
	}

	public ChooseBookView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	@Override
	public void onClick(View arg0) {
		// A listener must be set before the next button is pressed with a non-empty list.
		if (arg0.equals(nextButton) && bookInfos.size() > 0
				&& bookInfos.get(selectedIndex) != null) {
			listener.onBookSelected(bookInfos.get(selectedIndex));
		}
	}

	/**
	 * This method inflates the layout and sets up the grid and the next button.
	 */
	public void initViews() {
		LayoutInflater inflator = LayoutInflater.from(context);
		View view = inflator.inflate(R.layout.configure_book_choose_view, this);
		gridView = (GridView) view.findViewById(R.id.configure_book_grid);
		gridView.setOnItemClickListener(this);
		nextButton = (TextView) view.findViewById(R.id.next_btn);
		nextButton.setOnClickListener(this);
	}

	/**
	 * This method binds adapter to GridView
	 */
	public void bindAdapter() {
		if (bookInfos != null) {
			// A new adapter is made on each call. onItemClick relies on this having run at least
			// once.
			bookAdapter = new BookAdapter();
			gridView.setAdapter(bookAdapter);
			bookAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * This method clears all the bookinfo objects list.
	 */
	public void clearBooks() {
		if (bookInfos != null) {
			// Removing the list from itself empties it in place.
			bookInfos.removeAll(bookInfos);
			if (bookAdapter != null)
				bookAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * This method sets the listener to ChooseBookView
	 */
	public void setOnBookClickListener(OnBookClickListener listener) {
		this.listener = listener;
	}

	/**
	 * This method set the bookinfos list with data received and set the selected
	 * index to 0.
	 */
	public void setBookInfos(List<Book> list) {
		bookInfos = list;
		selectedIndex = 0;
	}

	/**
	 * This is the listener for book selection.
	 */
	public interface OnBookClickListener {
		public void onBookSelected(Book book);
	}

	/**
	 * This class acts as the Adapter to the List of BookInfo's.
	 */
	private class BookAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return bookInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return bookInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.configure_book_item_view, null);
				holder = new ViewHolder();
				holder.cover = (ImageView) convertView
						.findViewById(R.id.configure_book_cover);
				holder.coverChoose = (ImageView)convertView.findViewById(R.id.configure_book_cover_choose) ;

				holder.bookName = (TextView) convertView
						.findViewById(R.id.configure_bookname);
				holder.status = (TextView) convertView
						.findViewById(R.id.configure_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Book book = bookInfos.get(position);
            // The badge is hidden first because cells are reused. It reappears below only when the
            // book's file is present.
            holder.status.setVisibility(View.INVISIBLE);
			holder.cover.setImageBitmap(book.image);
            String gradeName = AppUtils.getGradeName(context, book.gradeId ) ;
            String termName = AppUtils.getTermName(context, book.term) ;
            // An alias that is null or empty falls back to the grade name followed by the term
            // name.
            String bookName = (book.alias != null && !book.alias.isEmpty()) ?  book.alias : (gradeName + termName);
			holder.bookName.setText(bookName);

            BookDownloadInfo bookDownloadInfo = null;
            // The same key selects the book kind, the local version and the file check, so all
            // three describe one book.
            String bookKey = "book"+ AppUtils.getBookKey(context,book) ;
            int bookType = BookDatabase.kindOfBookName(bookKey);
            bookDownloadInfo = DownloadBookInfoTable.queryByBookId(context,
                    book.bookId, bookType, 0);
            // STATUS_CANCELLED here marks a book whose server version is newer. The branch below
            // shows the updated label for it.
            int status = isBookUpdated(bookDownloadInfo,bookKey) ? STATUS_CANCELLED : STATUS_IDLE;

            if (DownloadHelper.isDictFilePresent(bookKey)) {
                if (status == STATUS_CANCELLED) {
                    holder.status.setText(R.string.catalog_book_updated);
                    holder.status.setBackgroundColor(getResources().getColor(
                            R.color.online_dialog_update_color));
                } else {
                    holder.status.setText(R.string.catalog_book_downloaded);
                    holder.status.setBackgroundColor(getResources().getColor(
                            R.color.online_dialog_main_color));
                }
                holder.status.setVisibility(View.VISIBLE);
            }

            if(selectedIndex == position) {
                holder.coverChoose.setVisibility(View.VISIBLE);
            } else {
                holder.coverChoose.setVisibility(View.INVISIBLE);
            }
			return convertView;
		}
	}

    /**
     * This is true only when download info exists, its service version is above the local version,
     * and its support version is at most 2. For example, service 5, local 3 and support 2 give
     * true, while a null record gives false.
     */
    private boolean isBookUpdated(BookDownloadInfo bookDownloadInfo,String bookKey) {
        if (bookDownloadInfo != null
                && bookDownloadInfo.serviceVersion > DownloadHelper.getLocalVersion(bookKey)
                && bookDownloadInfo.supportVersion <= 2) {
            return true;
        }
        return false;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        selectedIndex = position ;
        bookAdapter.notifyDataSetChanged();
	}

	private static class ViewHolder {
		ImageView cover;
        ImageView coverChoose;
        TextView status;
		TextView bookName;
	}
}
