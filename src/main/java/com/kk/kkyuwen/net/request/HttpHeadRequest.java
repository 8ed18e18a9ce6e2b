/*
 * Sends a HEAD request and hands the listener the raw NetworkResponse, with its status code and
 * headers, without parsing any body.
 */
package com.kk.kkyuwen.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.kk.kkyuwen.net.BaseRequest;

public class HttpHeadRequest extends BaseRequest<NetworkResponse> {

    public HttpHeadRequest(String url,
                                   Response.Listener<NetworkResponse> listener,
                                   Response.ErrorListener errorListener) {
        super(Method.HEAD, url, listener, errorListener);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The cache entry is built from the response headers alone.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }
}
