/*
 * Handles a note-info response: when the note belongs to the lesson the owner view shows and has
 * content, the title is redrawn as one clickable span and the lesson name is recorded in
 * kewenNames.
 */
package com.kk.kkyuwen.view;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.db.book.NoteDao;
import com.kk.kkyuwen.entity.TextTermInfo;
import com.kk.kkyuwen.net.bean.NoteInfoResp;
import com.kk.kkyuwen.util.DebugUtils;

import java.util.ArrayList;

class NoteInfoResponseListener implements Response.Listener<NoteInfoResp> {
    final KewenZhengwenView owner;

    NoteInfoResponseListener(KewenZhengwenView view) {
        owner = view;
    }

    @Override
    public void onResponse(NoteInfoResp response) {
        if (response == null) return; // an empty body parses to null
        if (response.getStatus() == 200) {
            NoteDao.NoteRow noteInfo = response.getData().toNoteInfo();
            // Responses for any lesson other than the one the view currently holds are dropped.
            if (noteInfo != null
                && noteInfo.kewenId == owner.kewen.mKewenId
                && !TextUtils.isEmpty(noteInfo.content)) {
                // The span covers the whole title, from offset 0 to its length; textType 2 is the
                // note type NoteTermClickListener handles, and the kewenNames entry lets it route
                // a tap on this text to showKewenNote.
                ArrayList<TextTermInfo> list = new ArrayList<TextTermInfo>(1);
                String name = owner.kewen.mKewenName;
                TextTermInfo info = new TextTermInfo();
                info.text = name;
                info.startOffset = 0;
                info.endOffset = name.length();
                info.textType = 2;
                info.noteId = 0;
                list.add(info);
                owner.titleView.setSpannableText(name, null, list);
                owner.kewenNames.put(owner.kewen.mKewenId, name);
            }
        } else {
            // Other statuses are logged and, only when DebugUtils reports a debuggable build, also
            // toasted.
            Log.e(KewenZhengwenView.TAG, "onResponse: request failed code: " + response.getStatus());
            if (DebugUtils.isDebuggable()) {
                Toast.makeText(owner.context, "request failed code: "
                                               + response.getStatus(), Toast.LENGTH_SHORT)
                    .show();
            }
        }
    }
}
