/*
 * Responds to a tap on a verse in KewenPoemTranslationActivity. It stores the verse line as
 * currentIndex, shows slideGuideView when isGuideShown is false, highlights the verse, reveals the
 * footer and the translation panel for that line, and updates the navigation buttons.
 */
package com.kk.kkyuwen.activity;

import android.os.Message;
import android.view.View;

import com.kk.kkyuwen.entity.PoemInfo;
import com.kk.kkyuwen.view.ClickerPoemTextView;

class PoemClickListener implements ClickerPoemTextView.OnPoemClickListener {
   final KewenPoemTranslationActivity activity;

   PoemClickListener(KewenPoemTranslationActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onPoemClick(ClickerPoemTextView textView, PoemInfo poemInfo) {
      activity.currentIndex = poemInfo.verseLine;
      if (!activity.isGuideShown()) {
         activity.slideGuideView.setVisibility(View.VISIBLE);
      }
      KewenPoemTranslationActivity.highlightVerse(activity, poemInfo.verseLine);
      activity.showFooter();
      activity.translateLayout.setVisibility(View.VISIBLE);
      activity.showTranslation(poemInfo.verseLine);
      activity.updateNavButtons(poemInfo.verseLine);
      // Message 101 carries the verse line in arg1 and reaches verseHandler 200 ms later.
      Message msg = activity.verseHandler.obtainMessage(101,
            poemInfo.verseLine, 0);
      activity.verseHandler.sendMessageDelayed(msg, 200L);
   }
}
