/*
 * Receives a Base64 body, decodes it, passes the bytes through CryptoUtils.decrypt and maps the
 * resulting text onto ExplainInfoResp. The steps must run in this order, since Gson only sees the
 * decrypted string.
 */
package com.kk.kkyuwen.net.request;

import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;
import com.kk.kkyuwen.net.bean.ExplainInfoResp;
import com.kk.kkyuwen.util.CryptoUtils;

import java.io.UnsupportedEncodingException;

public class ExplainInfoRequest  extends BaseRequest<ExplainInfoResp>{

    public ExplainInfoRequest(String url,
                              Response.Listener<ExplainInfoResp> listener,
                              Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<ExplainInfoResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        // Base64.DEFAULT accepts line breaks in the text; badly padded input throws
        // IllegalArgumentException.
        byte[] data = Base64.decode(json.getBytes(), Base64.DEFAULT);
        String realData = CryptoUtils.decrypt(data, data.length);
        Gson gson = new Gson();
        ExplainInfoResp explainResp = gson.fromJson(realData, ExplainInfoResp.class);
        // Volley caches the raw body, so a cache hit repeats the decode and decrypt steps.
        return Response.success(explainResp, HttpHeaderParser.parseCacheHeaders(response));
    }
}
