/*
 * Reads a response body as text and maps it with Gson onto a BasicResp, which is reported as a
 * success with a cache entry from the headers.
 */
package com.kk.kkyuwen.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;
import com.kk.kkyuwen.net.bean.BasicResp;

import java.io.UnsupportedEncodingException;

public class LoginStatusRequest extends BaseRequest<BasicResp> {

    public LoginStatusRequest(String url,
            Response.Listener<BasicResp> listener,
            Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<BasicResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // The charset comes from Content-Type, with the platform default used only if that
            // charset is unsupported.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        Gson gson = new Gson();
        // Malformed JSON throws an unchecked Gson exception rather than a Volley error.
        BasicResp loginStatusResp = gson.fromJson(json, BasicResp.class);
        return Response.success(loginStatusResp, HttpHeaderParser.parseCacheHeaders(response));
    }
}
