/*
 * Opens DetailSlidingActivity when a word in KewenInfoActivity's list is tapped. It builds a Word
 * from the tapped string and copies the pinyin from the matching entry of the Kewen's
 * mKewenListCizus. It then starts the detail screen in dictation mode on the current text's word
 * list, at the same position.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.kk.kkyuwen.book.FavoriteData.WordEntry;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.entity.Word;

class KewenInfoItemClickListener implements AdapterView.OnItemClickListener {
   final KewenInfoActivity activity;
   final Kewen kewen;

   KewenInfoItemClickListener(KewenInfoActivity activity, Kewen kewen) {
      this.activity = activity;
      this.kewen = kewen;
   }

   @Override
   public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      // The adapter's items are Strings; a null or empty item makes the tap do nothing.
      String wordStr = (String) adapterView.getItemAtPosition(position);
      if (!TextUtils.isEmpty(wordStr)) {
         Word word = new Word(wordStr);
         // The bounds check means that when mKewenListCizus is shorter than the adapter, the
         // pinyin stays unset instead of an exception being thrown.
         if (position >= 0 && position < kewen.mKewenListCizus.size()) {
            word.mWordPinyin = kewen.mKewenListCizus.get(position).mWordInfo.mWordPinyin;
         }

         word.setKewenUnitBookInfo(kewen);

         // the entry itself is not kept; only its construction is needed
         new WordEntry(word, 3, 0L);

         Intent intent = new Intent(activity, DetailSlidingActivity.class);
         intent.putParcelableArrayListExtra("list", activity.kewenList.get(activity.kewenIndex).mKewenListCizus);
         intent.putExtra("unit_name", activity.unitName);
         intent.putExtra("index", position);
         intent.putExtra("param_is_dictation", true);
         activity.startActivity(intent);
      }
   }
}
