/*
 * Maps a response body onto FriendMessageResp with Gson and reports it as a success, with caching
 * decided by the response headers.
 */
package com.kk.kkyuwen.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;
import com.kk.kkyuwen.net.bean.FriendMessageResp;

import java.io.UnsupportedEncodingException;

public class FriendMessageRequest extends BaseRequest<FriendMessageResp> {

    public FriendMessageRequest(String url,
                              Response.Listener<FriendMessageResp> listener,
                              Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<FriendMessageResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // The charset comes from the Content-Type header, falling back to the platform default
            // when that name is unsupported.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        Gson gson = new Gson();
        // An empty body gives a null FriendMessageResp, which still goes to the listener as a
        // success.
        FriendMessageResp friendResp = gson.fromJson(json, FriendMessageResp.class);
        return Response.success(friendResp, HttpHeaderParser.parseCacheHeaders(response));
    }
}
