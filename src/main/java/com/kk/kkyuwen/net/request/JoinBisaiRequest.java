/*
 * Posts the given parameters to a URL and maps the JSON reply onto a BasicResp, which is returned
 * as a success with a cache entry from the headers.
 */
package com.kk.kkyuwen.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;
import com.kk.kkyuwen.net.bean.BasicResp;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class JoinBisaiRequest extends BaseRequest<BasicResp> {
    public  JoinBisaiRequest(String url, Map<String, String> params,
            Response.Listener<BasicResp> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, url, params, listener, errorListener);
    }

    @Override
    protected Response<BasicResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // Text is decoded with the Content-Type charset, or with the platform default if that
            // name is unsupported.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        Gson gson = new Gson();
        BasicResp result = gson.fromJson(json, BasicResp.class);
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }
}
