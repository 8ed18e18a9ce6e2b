/*
 * Decodes a response body as text and maps it with Gson onto BookInfoResp, attaching a cache entry
 * built from the response headers.
 */
package com.kk.kkyuwen.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;
import com.kk.kkyuwen.net.bean.BookInfoResp;

import java.io.UnsupportedEncodingException;

public class BookInfoRequest extends BaseRequest<BookInfoResp> {

    public BookInfoRequest(String url,
            Response.Listener<BookInfoResp> listener,
            Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<BookInfoResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // Uses the charset named in Content-Type, or Volley's default when none is named; an
            // unsupported name falls back to the platform default.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        Gson gson = new Gson();
        // An empty body yields null, which is passed on as the success result.
        BookInfoResp bookResp = gson.fromJson(json, BookInfoResp.class);
        return Response.success(bookResp, HttpHeaderParser.parseCacheHeaders(response));
    }
}
