/*
 * Shows a dialog with a title and the note text for a lesson or for a term in it. Callers set the
 * mode and bind the ids before showDialog, which shows a loading text and queries DataManager.
 * onResult either shows the local note or sends a signed request to the server, and the response
 * or the error then replaces the text. The mode and ids are fields that are read again when that
 * request is built, so they must stay as they are until the result comes back.
 */
package com.kk.kkyuwen.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.NoteDao;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.bean.NoteInfoResp;
import com.kk.kkyuwen.net.request.NoteInfoRequest;
import com.kk.kkyuwen.util.ApiSigner;

/**
 * The note of a term (mode 0, note table ctype 0) or of the lesson itself (mode 1, ctype 1):
 * read from the book package, else from api/kewen/comment.do.
 */
public class CiyuNoteDialog implements View.OnClickListener, BookDataManager.DataCallback,
        Response.Listener<NoteInfoResp>, Response.ErrorListener {
    private final Context context;
    private final Dialog dialog;
    private final TextView titleText;
    private final TextView contentText;
    /**
     * 0 asks for a term's note by noteId and 1 for the lesson's own note; any value other than 1
     * behaves like 0.
     */
    private int mode;
    private int kewenId;
    private int noteId;

    public CiyuNoteDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.cmmon_dialog_style);
        dialog.setContentView(R.layout.dialog_ciyu_note); // inflated into the window: keeps its 300dp
        titleText = (TextView) dialog.findViewById(R.id.ciyu_note_title);
        contentText = (TextView) dialog.findViewById(R.id.ciyu_note_content);
        dialog.findViewById(R.id.ciyu_note_close).setOnClickListener(this);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void bindNote(String text, int kewenId, int noteId) {
        this.kewenId = kewenId;
        this.noteId = noteId;
        titleText.setText(text);
    }

    public void showDialog() {
        contentText.setText(R.string.catalog_empty_prompt_loading_text);
        // Mode 1 queries by lesson id only; the term query also passes noteId and the context.
        if (mode == 1) {
            DataManager.getInstance().queryWordDetail(1, kewenId, NoteDao.FLAG_ALL, this);
        } else {
            DataManager.getInstance().queryWordRecord(0, kewenId, noteId, NoteDao.FLAG_ALL, context, this);
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

    /** The package's note; none there (no package, or no row) asks the server. */
    @Override
    public void onResult(int requestId, Object result) {
        NoteDao.NoteRow row = (NoteDao.NoteRow) result;
        // An empty content counts as no note, so a blank row still falls through to the server.
        if (row != null && !TextUtils.isEmpty(row.content)) {
            contentText.setText(row.content);
            return;
        }
        // The signed URL carries the lesson id, the note id and a ctype of 1 for mode 1, else 0;
        // this object receives both the response and the error.
        String url = ApiSigner.signedUrl(ApiSigner.KEWEN_COMMENT_PATH, ApiSigner.KEWEN_ID_PARAM, kewenId,
                ApiSigner.NOTE_ID_PARAM, noteId, ApiSigner.CTYPE_PARAM, mode == 1 ? 1 : 0);
        RequestQueueManager.getQueue(context).add(new NoteInfoRequest(url, this, this));
    }

    @Override
    public void onResponse(NoteInfoResp response) {
        // Only status 200 with data yields a row; any other reply ends on the empty-result text.
        NoteDao.NoteRow row = response != null && response.getStatus() == 200 && response.getData() != null
                ? response.getData().toNoteInfo() : null;
        if (row != null && !TextUtils.isEmpty(row.content)) {
            contentText.setText(row.content);
        } else {
            contentText.setText(R.string.trans_query_result_empty);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        contentText.setText(R.string.common_network_error);
    }
}
