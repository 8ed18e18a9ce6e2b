/*
 * Volley error callback for the catalog screen's requests. It writes the error to the Android log
 * under the BookCatalogActivity tag and changes no screen state.
 */
package com.kk.kkyuwen.activity;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class BookCatalogErrorListener implements Response.ErrorListener { final BookCatalogActivity activity;
	BookCatalogErrorListener(BookCatalogActivity activity){this.activity = activity;}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("BookCatalogActivity", "onErrorResponse error: " + error.toString());
	}
}
