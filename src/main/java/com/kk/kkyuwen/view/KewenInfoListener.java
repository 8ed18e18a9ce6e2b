/*
 * Handles a successful kewen info response by copying the returned lesson fields into a
 * KewenRecord. It then asks DataManager for the book detail of that record's bookId and hands the
 * record to a KewenSaveCallback. That callback adds the book fields and caches the record in the
 * fragment. A non-200 status is only logged, with a toast in debuggable builds.
 */
package com.kk.kkyuwen.view;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.db.book.KewenTextQuery;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.net.bean.KewenInfoResp;
import com.kk.kkyuwen.util.DebugUtils;

/**
 * 请求课文信息成功回调
 */
class KewenInfoListener implements Response.Listener<KewenInfoResp> {

    /**
     * Id that was requested; KewenSaveCallback compares it with the id the server returned to
     * decide whether to cache the record.
     */
    final int kewenId;

    final ReleaseTabFragment outer;

    KewenInfoListener(ReleaseTabFragment fragment, int kewenId) {
        this.outer = fragment;
        this.kewenId = kewenId;
    }

    @Override
    public void onResponse(KewenInfoResp response) {
        if (response.getStatus() == 200) {
            final Kewen kewen = response.getData().toKewen();
            final KewenTextQuery.KewenRecord kewenRecord = new KewenTextQuery.KewenRecord();
            // If toKewen yields null, the record keeps the values its constructor gives and is
            // still passed on to the book lookup.
            if (kewen != null) {
                kewenRecord.bookId = kewen.mBookId;
                kewenRecord.id = kewen.mKewenId;
                kewenRecord.name = kewen.mKewenName;
                kewenRecord.lessionLabel = kewen.mKewenNumber;
                kewenRecord.unit = kewen.mUnitName;
                kewenRecord.unitNumber = kewen.mUnitNumber;
            }
            // A Book carrying only the bookId is the lookup key. The result, tagged 11000, comes
            // back to KewenSaveCallback together with the pending record.
            BookDao.Book book = new BookDao.Book();
            book.bookId = kewenRecord.bookId;
            // 获取课文关联的册别信息后，缓存于client本地
            DataManager.getInstance().queryBookDetail(11000, outer.context,
                    book, 14L, new KewenSaveCallback(this, kewenRecord));
        } else { // error
            Log.e(ReleaseTabFragment.TAG, "onResponse: request failed code: " + response.getStatus());
            if (DebugUtils.isDebuggable()) {
                Toast.makeText(outer.context, "request failed code: " +
                        response.getStatus(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
