/*
 * Converts a response body into a FriendRelationResp with Gson and returns it as a success,
 * together with a cache entry from the headers.
 */
package com.kk.kkyuwen.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;
import com.kk.kkyuwen.net.bean.FriendRelationResp;

import java.io.UnsupportedEncodingException;

public class FriendRelationRequest extends BaseRequest<FriendRelationResp> {

    public FriendRelationRequest(String url,
                            Response.Listener<FriendRelationResp> listener,
                            Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<FriendRelationResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // Decoding with the header's charset keeps non-ASCII text intact; an unsupported name
            // drops to the platform default.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        Gson gson = new Gson();
        // A new Gson is built for each response; malformed JSON throws an unchecked exception out
        // of this method.
        FriendRelationResp friendResp = gson.fromJson(json, FriendRelationResp.class);
        return Response.success(friendResp, HttpHeaderParser.parseCacheHeaders(response));
    }
}
