/*
 * Keeps KewenPoemListActivity's pinned unit header in step with scrolling. The header always shows
 * the first visible row's text. When the next row is a title, the header is shifted up by as much
 * as the first child's bottom falls short of the header's height, so the incoming title appears to
 * push it off.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.AbsListView;

class PoemScrollListener implements AbsListView.OnScrollListener {
   final KewenPoemListActivity activity;

   PoemScrollListener(KewenPoemListActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
      // empty intentionally
   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // Nothing changes when the first visible row is the last one, because there is no next row
      // to check.
      if (firstVisibleItem + 1 < activity.rows.size()) {
         int nextItem = firstVisibleItem + 1;
         KewenPoemListActivity.PoemRow nextRow = activity.rows.get(nextItem);
         // a title row follows: push the pinned header up as the first child scrolls away
         if (nextRow.type == 0) {
            View firstChild = view.getChildAt(0);
            if (firstChild != null) {
               int bottom = firstChild.getBottom();
               // Example: with a header 40 px tall and the first child's bottom at 25, this gives
               // -15, so the header moves 15 px up; a bottom at 60 gives +20, and the padding
               // resets to 0.
               int paddingTop = bottom - activity.unitNameText.getHeight();
               if (paddingTop <= 0) {
                  activity.unitNameLayout.setPadding(0, paddingTop, 0, 0);
                  activity.unitNameText.setText(activity.rows.get(firstVisibleItem).text);
               } else {
                  activity.unitNameLayout.setPadding(0, 0, 0, 0);
                  activity.unitNameText.setText(activity.rows.get(firstVisibleItem).text);
               }
            }
         } else {
            activity.unitNameLayout.setPadding(0, 0, 0, 0);
            activity.unitNameText.setText(activity.rows.get(firstVisibleItem).text);
         }
      }
   }
}
