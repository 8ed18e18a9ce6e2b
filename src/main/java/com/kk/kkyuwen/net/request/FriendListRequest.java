/*
 * Parses a response body with Gson into FriendListResp and delivers it as a success, with a cache
 * entry from the headers.
 */
package com.kk.kkyuwen.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;
import com.kk.kkyuwen.net.bean.FriendListResp;

import java.io.UnsupportedEncodingException;

public class FriendListRequest extends BaseRequest<FriendListResp> {

    public FriendListRequest(String url,
                                   Response.Listener<FriendListResp> listener,
                                   Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<FriendListResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // Bytes become text with the Content-Type charset; if the runtime doesn't support that
            // name, the platform default is used.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        Gson gson = new Gson();
        FriendListResp resp = gson.fromJson(json, FriendListResp.class);
        // parseCacheHeaders returns null for no-cache or no-store, and then the result is not
        // cached.
        return Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
    }
}
