/*
 * Shows a popup list of TextTermInfo terms near a tap point and reports the term that is picked.
 * The content view and its adapter are built once in the constructor, and setTerms replaces the
 * backing list. show creates the PopupWindow on first use, measures the content and centers it
 * horizontally on x. It also lifts the popup when it would pass the screen bottom.
 * TermItemClickListener reads termListener and calls dismiss when an item is tapped.
 */
package com.kk.kkyuwen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.entity.TextTermInfo;
import com.kk.kkyuwen.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectCiyuPopwindow {
    private static final String TAG = "SelectCiyuPopwindow";

    private Context context;
    private View anchorView;
    private View contentView;
    private TextView titleView;
    private ListView listView;

    private PopupWindow popup;
    private ViewGroup.LayoutParams layoutParams;
    private TermAdapter adapter;
    /**
     * Package-private so TermItemClickListener can read it; while it is null, a tap only dismisses
     * the popup.
     */
    OnTermSelectedListener termListener;
    private ArrayList<TextTermInfo> terms = new ArrayList<>();
    /**
     * Screen height when the context is an Activity, otherwise 0, which turns off the bottom-edge
     * adjustment in show.
     */
    private int bottomLimit = 0;

    public interface OnTermSelectedListener {
        void onTermSelected(TextTermInfo term);
    }

    public SelectCiyuPopwindow(Context context, View anchor) {
        this.context = context;
        anchorView = anchor;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the PopupWindow hosts it rather than a view hierarchy.
        contentView = inflater.inflate(R.layout.spinner_ciyu_popup_layout, null);

        initViews(contentView);
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.ciyu_select_text);
        listView = (ListView) view.findViewById(R.id.ciyu_select_list);

        adapter = new TermAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new TermItemClickListener(this));

        if (context instanceof Activity) {
            bottomLimit = AppUtils.getScreenHeight((Activity) context);
        }
    }

    /**
     * Copies the given list into terms, so later changes to the caller's list are not seen; a null
     * list makes addAll throw.
     */
    public void setTerms(List<TextTermInfo> list) {
        terms.clear();
        terms.addAll(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void show(int x, int y) {
        if (popup == null) {
            // Created on first show and reused, 210dp wide with wrap-content height.
            // Outside-touchable and focusable let an outside touch or the back key dismiss it, and
            // the empty BitmapDrawable gives it the background that behaviour relies on.
            popup = new PopupWindow(contentView,
                    (int) AppUtils.dpToPx(context, 210.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            popup.setBackgroundDrawable(new BitmapDrawable());
        }

        // A popup already on screen is left where it is; calling show again does not move it to
        // the new point.
        if (!popup.isShowing()) {
            int measuredWidth = 0, measuredHeight = 0;
            // UNSPECIFIED specs give the content's natural size, which is needed to place the
            // popup before it is attached.
            final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentView.measure(widthMeasureSpec, heightMeasureSpec);
            measuredWidth = contentView.getMeasuredWidth();
            measuredHeight = contentView.getMeasuredHeight();
            measuredWidth = measuredWidth < 0 ? 0 : measuredWidth;
            measuredHeight = measuredHeight < 0 ? 0 : measuredHeight;
            // Centers on x and clamps at the left edge; for example, x 100 with a measured width
            // of 300 gives -50, which becomes 0.
            int finalX = x - measuredWidth / 2;
            finalX = finalX < 0 ? 0 : finalX;
            int finalY = y;
            // If the bottom would pass bottomLimit, the popup is lifted so its bottom sits 80px
            // above it, clamped at 0. For example, with bottomLimit 1920, height 600 and y 1500,
            // the bottom would reach 2100, so y becomes 1920 - 600 - 80 = 1240.
            if (bottomLimit > 0 && finalY + measuredHeight > bottomLimit) {
                finalY = bottomLimit - measuredHeight - 80;
                finalY = finalY < 0 ? 0 : finalY;
            }
            // With Gravity.NO_GRAVITY the coordinates are offsets from the window's top-left, and
            // anchorView only supplies the window token.
            popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, finalX, finalY);
        }
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * False until show has created the popup.
     */
    public boolean isShowing() {
        return popup == null ? false : popup.isShowing();
    }

    /**
     * Caches a row's two text views so recycled rows skip findViewById.
     */
    private class TermViewHolder {
        TextView textView;
        TextView typeView;
    }

    private class TermAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return terms.size();
        }

        @Override
        public Object getItem(int position) {
            return getTerm(position);
        }

        /**
         * Positions index terms directly, so they must be in range.
         */
        public TextTermInfo getTerm(int position) {
            return terms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TermViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_ciyu_select_popup,
                        parent, false);
                holder = new TermViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.item_select_text);
                holder.typeView = (TextView) convertView.findViewById(R.id.item_select_type_text);
                convertView.setTag(holder);
            } else {
                holder = (TermViewHolder) convertView.getTag();
            }

            TextTermInfo term = getTerm(position);
            // Rows are numbered from 1; for example, position 0 with text "abc" shows "1.abc".
            holder.textView.setText((position + 1) + "." + term.text);
            // textType 1 gets the trans_text_type_dict label; every other value, including 0, gets
            // trans_text_type_note.
            if (term.textType == 1) {
                holder.typeView.setText(R.string.trans_text_type_dict);
            } else {
                holder.typeView.setText(R.string.trans_text_type_note);
            }

            return convertView;
        }
    }

    public void setOnTermSelectedListener(OnTermSelectedListener listener) {
        termListener = listener;
    }
}
