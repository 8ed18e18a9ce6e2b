/*
 * Fetches a page of released recordings and parses the body into a ReleaseRecordResp, whose data
 * list holds VoiceRecordResp entries. The body is decoded with the charset named in the headers.
 */
package com.kk.kkyuwen.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;
import com.kk.kkyuwen.net.bean.ReleaseRecordResp;

import java.io.UnsupportedEncodingException;

/**
 * Parses a page of released recordings into a ReleaseRecordResp.
 */
public class ReleaseRecordRequest extends BaseRequest<ReleaseRecordResp> {

    public ReleaseRecordRequest(String url,
                                Response.Listener<ReleaseRecordResp> listener,
                                Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<ReleaseRecordResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // If that charset is not supported, the bytes are decoded with the platform default
            // charset instead.
            json = new String(response.data);
        }
        ReleaseRecordResp resp = new Gson().fromJson(json, ReleaseRecordResp.class);
        // Cache headers are read from the raw response, so Volley may serve a stored page later.
        // An empty body reaches the listener as a null success.
        return Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
    }
}
