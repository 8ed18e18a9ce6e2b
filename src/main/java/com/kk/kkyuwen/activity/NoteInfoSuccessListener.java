/*
 * Handles the parsed NoteInfoResp for the text shown in KewenPoemTranslationAllActivity. A non-200
 * status is logged and, in debuggable builds, shown as a toast. A successful reply becomes a
 * NoteRow. When that row belongs to the current text and has content, the text's name is set in
 * nameText as a single type-2 term and recorded in kewenNames.
 */
package com.kk.kkyuwen.activity;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.db.book.NoteDao.NoteRow;
import com.kk.kkyuwen.entity.TextTermInfo;
import com.kk.kkyuwen.net.bean.NoteInfoResp;
import com.kk.kkyuwen.util.DebugUtils;

import java.util.ArrayList;

class NoteInfoSuccessListener implements Response.Listener<NoteInfoResp> {
   final KewenPoemTranslationAllActivity activity;

   NoteInfoSuccessListener(KewenPoemTranslationAllActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onResponse(NoteInfoResp response) {
      if (response == null) return; // an empty body parses to null
      if (response == null || response.getStatus() != 200) {
         Log.e(KewenPoemTranslationAllActivity.TAG, "onResponse: " + "request failed code: " + response.getStatus());
         if (DebugUtils.isDebuggable()) {
            Toast.makeText(activity.context, "request failed code: " + response.getStatus(), Toast.LENGTH_SHORT).show();
         }
         return;
      }

      NoteRow noteRow = response.getData().toNoteInfo();
      // A reply whose kewenId differs from the current text's mKewenId is dropped, as is a null
      // row.
      if (noteRow == null || noteRow.kewenId != activity.kewen.mKewenId) {
         return;
      }

      if (!TextUtils.isEmpty(noteRow.content)) {
         ArrayList<TextTermInfo> terms = new ArrayList<TextTermInfo>(1);
         String content = activity.kewen.mKewenName;
         TextTermInfo termInfo = new TextTermInfo();
         termInfo.text = content;
         termInfo.startOffset = 0;
         // The term covers the whole name: a name of 5 characters gets offsets 0 to 5.
         termInfo.endOffset = content.length();
         termInfo.textType = 2;
         termInfo.noteId = 0;
         terms.add(termInfo);

         activity.nameText.setSpannableText(content, null, terms);
         // TextTermClickListener looks up kewenNames to recognise a tap on this title term and
         // opens the action dialog instead of a note.
         activity.kewenNames.put(activity.kewen.mKewenId, content);
      }
   }
}
