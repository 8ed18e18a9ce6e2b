/*
 * Sends the given params through BaseRequest as a POST and turns the reply body into an
 * UpdateUserInfoResp with Gson. The listener gets that object along with cache entries built from
 * the reply headers.
 */
package com.kk.kkyuwen.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;
import com.kk.kkyuwen.net.bean.UpdateUserInfoResp;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Posts profile fields (one form field each) and parses the reply into an UpdateUserInfoResp.
 */
public class UpdateUserInfoRequest extends BaseRequest<UpdateUserInfoResp> {

    public UpdateUserInfoRequest(String url, Map<String, String> params,
            Response.Listener<UpdateUserInfoResp> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, url, params, listener, errorListener);
    }

    @Override
    protected Response<UpdateUserInfoResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // The charset is taken from the Content-Type header. If the platform does not know
            // that charset name, the platform's default charset decodes the bytes instead.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        // Gson fills UpdateUserInfoResp from JSON fields that match by name. An empty body gives
        // null, which is still passed on as a success.
        UpdateUserInfoResp result = new Gson().fromJson(json, UpdateUserInfoResp.class);
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }
}
