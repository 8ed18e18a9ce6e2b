/*
 * Footer shown at the end of the content, with two buttons. One button opens
 * ConfigureBookActivity; the other passes its click to an OnNextBookClickListener set by the
 * owner. setBookInfo decides whether the next-book button is visible.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.ConfigureBookActivity;
import com.kk.kkyuwen.db.book.BookDao.Book;

public class MainContentEndView extends LinearLayout implements View.OnClickListener {
    private Context context;
    public interface OnNextBookClickListener {
        public void onNextBookClick();
    }

    private TextView allBookButton;
    private TextView nextBookButton;

    /**
     * Optional; a next-book click with no listener set does nothing.
     */
    private OnNextBookClickListener nextBookListener;

    public void setOnNextBookClickListener(OnNextBookClickListener listener) {
        this.nextBookListener = listener;
    }

    public MainContentEndView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public MainContentEndView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews()
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated buttons its children, so the findViewById
        // calls below find them.
        inflater.inflate(R.layout.main_content_end_view, this, true);

        allBookButton = (TextView)findViewById(R.id.main_content_study_end_all_book);
        nextBookButton = (TextView)findViewById(R.id.main_content_study_end_next_book);

        allBookButton.setOnClickListener(this);
        nextBookButton.setOnClickListener(this);
    }

    public void setBookInfo(Book book)
    {
        // Only grade 6, term 2 hides the button; any other book shows it again, which matters when
        // the same view is given a different book.
        if (book.gradeId == 6 && book.term == 2)
        {
            nextBookButton.setVisibility(View.GONE);
        }
        else
        {
            nextBookButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // View does not override equals, so this compares identity with the stored buttons.
        if (view.equals(nextBookButton))
        {
            if (null != nextBookListener)
            {
                nextBookListener.onNextBookClick();
            }
        }
        else if(view.equals(allBookButton))
        {
            // The activity is started from this view's context with no extras.
            Intent intent = new Intent(context, ConfigureBookActivity.class);
            context.startActivity(intent);
        }
    }
}
