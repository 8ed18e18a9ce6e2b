/*
 * Closes KewenPoemTranslationActivity's translation panel and hides the footer as soon as a slide
 * gesture starts; next and previous slides do nothing here.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.SlideScrollView;

class TranslationSlideListener implements SlideScrollView.OnSlideListener {
   final KewenPoemTranslationActivity activity;

   TranslationSlideListener(KewenPoemTranslationActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onSlideStart() {
      // isShown is true only when the panel and all of its ancestors are visible, so the footer is
      // hidden only when the panel was actually on screen.
      if (activity.translateLayout.isShown()) {
         activity.translateLayout.setVisibility(View.GONE);
         activity.hideFooter();
      }
   }

   @Override
   public void onSlideNext() {
      // empty intentionally
   }

   @Override
   public void onSlidePrevious() {
      // empty intentionally
   }
}
