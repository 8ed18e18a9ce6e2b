/*
 * Decodes a response body to text and maps it with Gson onto KewenSearchResp, which is returned as
 * a success with a cache entry from the headers.
 */
package com.kk.kkyuwen.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;
import com.kk.kkyuwen.net.bean.KewenSearchResp;

import java.io.UnsupportedEncodingException;

public class KewenSearchRequest extends BaseRequest<KewenSearchResp> {

    public KewenSearchRequest(String url,
            Response.Listener<KewenSearchResp> listener,
            Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<KewenSearchResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // The charset named in Content-Type is used; an unsupported name makes it fall back to
            // the platform default.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        Gson gson = new Gson();
        // An empty body makes kewenResp null, and the listener then receives null.
        KewenSearchResp kewenResp = gson.fromJson(json, KewenSearchResp.class);
        return Response.success(kewenResp, HttpHeaderParser.parseCacheHeaders(response));
    }
}
