/*
 * Sends the logout call through BaseRequest and turns the reply into a BasicResp with Gson,
 * decoding the body with the charset the response headers name.
 */
package com.kk.kkyuwen.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;
import com.kk.kkyuwen.net.bean.BasicResp;

import java.io.UnsupportedEncodingException;

/**
 * Ends the session on the server; the reply is parsed into a BasicResp.
 */
public class LogoutRequest extends BaseRequest<BasicResp> {

    public LogoutRequest(String url, Response.Listener<BasicResp> listener,
            Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<BasicResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // If that charset is not supported, the bytes are decoded with the platform default
            // charset instead.
            json = new String(response.data);
        }
        // An empty body makes Gson return null, and that null is still delivered to the listener
        // as a success.
        BasicResp resp = new Gson().fromJson(json, BasicResp.class);
        return Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
    }
}
