/*
 * Handles the lesson-info response for a catalog item. A status-200 response becomes a Kewen, and
 * the lesson screen opens only if it has a read, write or cizu entry; otherwise a toast says it is
 * empty.
 */
package com.kk.kkyuwen.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.net.bean.KewenInfoResp;
import com.kk.kkyuwen.util.DebugUtils;

class BookCatalogResponseListener implements Response.Listener<KewenInfoResp> { final BookCatalogActivity activity; final BookCatalogActivity.CatalogItem listener;
	BookCatalogResponseListener(BookCatalogActivity activity, BookCatalogActivity.CatalogItem listener){this.activity = activity; this.listener = listener;}
	
	@Override
	public void onResponse(KewenInfoResp response) {
		if(response != null && response.getStatus() == 200) {
			Kewen kewen = response.getData().toKewen();
			// A list counts only when it is non-null and non-empty. For example, null reads, empty
			// writes and one cizu still give true.
			boolean hasContent = (kewen.mKewenListReads != null && kewen.mKewenListReads.size() > 0) ||
					(kewen.mKewenListWrites != null && kewen.mKewenListWrites.size() > 0) ||
					(kewen.mKewenListCizus != null && kewen.mKewenListCizus.size() > 0);
			if(!hasContent) {
                Toast.makeText(activity.context, R.string.catalog_read_write_empty, Toast.LENGTH_SHORT).show();
			} else activity.launchKewenInfo(listener);
		} else if(DebugUtils.isDebuggable()) {
			Toast.makeText(activity.context, "request failed code: " + (response == null ? "null" : String.valueOf(response.getStatus())), Toast.LENGTH_SHORT).show();
		}
		
	}
}
