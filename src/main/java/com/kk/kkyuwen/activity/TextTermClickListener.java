/*
 * Routes a tapped term in KewenPoemTranslationAllActivity by its textType. Type-1 terms are words:
 * a single character opens the character detail, and longer text opens DetailSlidingActivity on a
 * one-item list with favouriting shielded. For type-2 terms, the text name registered in
 * kewenNames opens the action dialog. Any other type-2 term opens a CiyuNoteDialog bound to its
 * note id, which is searched for on other lines when the term carries none.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.kk.kkyuwen.book.FavoriteData.WordEntry;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.TextTermInfo;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.view.CiyuNoteDialog;
import com.kk.kkyuwen.view.TermTextView;

import java.util.ArrayList;
import java.util.Iterator;

class TextTermClickListener implements TermTextView.OnTermSelectedListener {
   final KewenPoemTranslationAllActivity activity;

   TextTermClickListener(KewenPoemTranslationAllActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onTermSelected(TextTermInfo termInfo) {
      // A null term, empty text or a textType other than 1 or 2 is ignored.
      if (termInfo != null) {
         if (!TextUtils.isEmpty(termInfo.text)) {
            if (termInfo.textType == 1) {
               if (termInfo.text.length() == 1) {
                  activity.showCharacterDetail(null, termInfo.text, 0, 0);
               } else if (termInfo.text.length() > 1) {
                  Word word = new Word(termInfo.text);
                  word.setKewenUnitBookInfo(activity.kewen);
                  // The WordEntry is built with the same arguments KewenInfoItemClickListener uses
                  // and becomes the only Dictation in the list, so index 0 is the tapped word.
                  WordEntry wordEntry = new WordEntry(word, 3, 0L);
                  Intent intent = new Intent(activity.context, DetailSlidingActivity.class);
                  ArrayList<Dictation> list = new ArrayList<Dictation>();
                  list.add(new Dictation(wordEntry));
                  intent.putParcelableArrayListExtra("list", list);
                  intent.putExtra("index", 0);
                  intent.putExtra("param_is_dictation", false);
                  intent.putExtra("param_is_shield_favorite", true);
                  activity.context.startActivity(intent);
               }
            } else if (termInfo.textType == 2) {
               CiyuNoteDialog dialog = new CiyuNoteDialog(activity.context);
               // NoteInfoSuccessListener puts the current text's name into kewenNames, so a tap on
               // that title term goes to the action dialog instead of a note.
               if (activity.kewenNames.indexOfValue(termInfo.text) >= 0) {
                  activity.showActionDialog();
               } else {
                  dialog.setMode(0);
                  // borrow the note id from the same term on another line
                  if (termInfo.noteId <= 0) {
                     boolean found = false;
                     // Lines are scanned in order; the first term with the same text and a
                     // positive noteId wins, and its id is written into the tapped termInfo
                     // itself.
                     Iterator iterator = activity.lines.iterator();
                     while (iterator.hasNext()) {
                        KewenPoemTranslationAllActivity.LineItem line = (KewenPoemTranslationAllActivity.LineItem) iterator.next();
                        SparseArray<TextTermInfo> terms = line.terms;
                        int size = terms.size();
                        for (int i = 0; i < size; i++) {
                           TextTermInfo info = terms.valueAt(i);
                           if (termInfo.text.equals(info.text) && info.noteId > 0) {
                              termInfo.noteId = info.noteId;
                              found = true;
                              break;
                           }
                        }
                        if (found) {
                           break;
                        }
                     }
                  }
                  // When no positive id is found, no dialog opens and throwIfDebuggable is called
                  // instead.
                  if (termInfo.noteId > 0) {
                     dialog.bindNote(termInfo.text, activity.kewen.mKewenId, termInfo.noteId);
                     dialog.showDialog();
                  } else {
                     DebugUtils.throwIfDebuggable();
                  }
               }
               // The analytics event is sent for every type-2 tap, including a tap on the title
               // term.
               Analytics.onEvent(activity.context, "kewen_note_click");
            }
         }
      }
   }
}
