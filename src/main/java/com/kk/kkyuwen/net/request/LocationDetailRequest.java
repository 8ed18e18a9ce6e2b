/*
 * Issues an explicit GET and maps the JSON body onto LocationResp, which is returned as a success
 * with a cache entry from the headers.
 */
package com.kk.kkyuwen.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;
import com.kk.kkyuwen.net.bean.LocationResp;

import java.io.UnsupportedEncodingException;

/**
 * Requests location details.
 */
public class LocationDetailRequest extends BaseRequest<LocationResp> {
    public LocationDetailRequest(String url, Response.Listener<LocationResp> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<LocationResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // The Content-Type charset decodes the body; if that charset is unsupported, the
            // platform default is used.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        Gson gson = new Gson();
        LocationResp result = gson.fromJson(json, LocationResp.class);
        // When the headers forbid caching, parseCacheHeaders gives null and the response is not
        // stored.
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }
}
