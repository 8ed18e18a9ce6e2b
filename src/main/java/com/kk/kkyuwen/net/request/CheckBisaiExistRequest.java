/*
 * Turns a response body into a BasicResp with Gson and reports it as a success, with caching
 * decided by the response's cache headers.
 */
package com.kk.kkyuwen.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;
import com.kk.kkyuwen.net.bean.BasicResp;

import java.io.UnsupportedEncodingException;

public class CheckBisaiExistRequest extends BaseRequest<BasicResp> {
    public CheckBisaiExistRequest(String url,
            Response.Listener<BasicResp> listener,
            Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<BasicResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // Decoding the bytes with the header's charset keeps non-ASCII text intact; only an
            // unsupported charset name drops to the platform default.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        Gson gson = new Gson();
        // Malformed JSON throws an unchecked Gson exception out of this method.
        BasicResp result = gson.fromJson(json, BasicResp.class);
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }
}
