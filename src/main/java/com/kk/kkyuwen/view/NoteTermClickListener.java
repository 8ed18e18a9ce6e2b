/*
 * Acts on a term picked in the text popup; empty text and types other than 1 and 2 are ignored.
 * Type 1 opens a word detail: one character through the owner view, a longer word as a one-item
 * list in DetailSlidingActivity. Type 2 opens the lesson note when the text is a known lesson
 * name, otherwise a note dialog for the term's note id.
 */
package com.kk.kkyuwen.view;

import android.content.Intent;
import android.text.TextUtils;

import com.kk.kkyuwen.activity.DetailSlidingActivity;
import com.kk.kkyuwen.book.FavoriteData;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.TextTermInfo;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.DebugUtils;

import java.util.ArrayList;

class NoteTermClickListener implements SelectCiyuPopwindow.OnTermSelectedListener {
    final KewenZhengwenView owner;

    NoteTermClickListener(KewenZhengwenView view) {
        owner = view;
    }

    @Override
    public void onTermSelected(TextTermInfo selInfo) {
        if (selInfo != null
            && !TextUtils.isEmpty(selInfo.text)) {
            if (selInfo.textType == 1) {
                if (selInfo.text.length() == 1) {
                    owner.showWordDetail(null, selInfo.text, 0, 0);
                } else if (selInfo.text.length() > 1) {
                    Word word = new Word(selInfo.text);
                    word.setKewenUnitBookInfo(owner.kewen);
                    // The word is wrapped as a favorite entry and then a Dictation so the detail
                    // screen can take it as a one-item list at index 0, with dictation off and the
                    // shield-favorite extra on.
                    FavoriteData.WordEntry entry = new FavoriteData.WordEntry(word, 3, 0L);

                    Intent intent = new Intent(owner.context, DetailSlidingActivity.class);
                    ArrayList<Dictation> wordList = new ArrayList<Dictation>();
                    wordList.add(new Dictation(entry));
                    intent.putParcelableArrayListExtra("list", wordList);
                    intent.putExtra("index", 0);
                    intent.putExtra("param_is_dictation", false);
                    intent.putExtra("param_is_shield_favorite", true);
                    owner.context.startActivity(intent);
                }
            } else if (selInfo.textType == 2) {
                // The dialog is built before the branch, so it is created even on the lesson-note
                // path that does not use it.
                CiyuNoteDialog dialog = new CiyuNoteDialog(owner.context);
                if (owner.kewenNames.indexOfValue(selInfo.text) >= 0) {
                    owner.showKewenNote();
                } else {
                    dialog.setMode(0);
                    // A term without its own note id borrows the first positive id from a term
                    // with the same text in termInfos, and that id is written back into selInfo.
                    if (selInfo.noteId <= 0) {
                        int size = owner.termInfos.size();
                        for (int i = 0; i < size; i++) {
                            TextTermInfo info = owner.termInfos.valueAt(i);
                            if (selInfo.text.equals(info.text) && info.noteId > 0) {
                                selInfo.noteId = info.noteId;
                                break;
                            }
                        }
                    }
                    if (selInfo.noteId > 0) {
                        dialog.bindNote(selInfo.text, owner.kewen.mKewenId, selInfo.noteId);
                        dialog.showDialog();
                    } else {
                        // With no id found no dialog is shown; only throwIfDebuggable is called.
                        DebugUtils.throwIfDebuggable();
                    }
                }
                // The click event is logged on both type 2 paths.
                Analytics.onEvent(owner.context, "kewen_note_click");
            }
        }
    }
}
