/*
 * Reads a response body as text, maps it with Gson onto UserInfoDetailResp and returns that as a
 * success, with a cache entry from the headers.
 */
package com.kk.kkyuwen.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;
import com.kk.kkyuwen.net.bean.UserInfoDetailResp;

import java.io.UnsupportedEncodingException;

public class GetUserInfoDetailRequest extends BaseRequest<UserInfoDetailResp> {

    public GetUserInfoDetailRequest(String url,
            Response.Listener<UserInfoDetailResp> listener,
            Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<UserInfoDetailResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // The Content-Type charset decodes the bytes; the platform default is used only when
            // that charset is unsupported.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        Gson gson = new Gson();
        // Fields absent from the JSON keep their Java defaults: null, 0 or false.
        UserInfoDetailResp userInfoDetailResp = gson.fromJson(json, UserInfoDetailResp.class);
        return Response.success(userInfoDetailResp, HttpHeaderParser.parseCacheHeaders
                (response));
    }
}
