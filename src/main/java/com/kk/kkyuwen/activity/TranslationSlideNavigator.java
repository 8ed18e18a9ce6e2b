/*
 * Turns slide gestures in KewenPoemTranslationActivity into verse navigation: a next slide calls
 * showNextVerse, a previous slide calls showPrevVerse, and a slide start does nothing.
 */
package com.kk.kkyuwen.activity;

import com.kk.kkyuwen.view.SlideScrollView;

class TranslationSlideNavigator implements SlideScrollView.OnSlideListener {
   final KewenPoemTranslationActivity activity;

   TranslationSlideNavigator(KewenPoemTranslationActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onSlideStart() {
      // empty intentionally
   }

   @Override
   public void onSlideNext() {
      activity.showNextVerse();
   }

   @Override
   public void onSlidePrevious() {
      activity.showPrevVerse();
   }
}
