/*
 * Posts login parameters with a fixed Referer header and a fixed Cookie header, parses the JSON
 * reply into a PhoneResp and attaches the response's Set-Cookie value to it.
 */
package com.kk.kkyuwen.net.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;
import com.kk.kkyuwen.net.bean.PhoneResp;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends BaseRequest<PhoneResp> {
    public LoginRequest(String url, Map<String, String> params,
            Response.Listener<PhoneResp> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, url, params, listener, errorListener);
    }

    /**
     * Returns only these two headers; it builds a new map and does not merge any headers from
     * super.getHeaders().
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Referer", "yuwen.example");
        // Both cookies travel in one Cookie header string, each followed by its domain and path
        // text.
        headers.put("Cookie", "UDBSESSIONID=SESSION_ID_PLACEHOLDER; domain=yuwen.example; path=/;" +
                     "kkssid=SESSION_ID_PLACEHOLDER; domain=yuwen.example; path=/");
        return headers;
    }

    @Override
    protected Response<PhoneResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        Gson gson = new Gson();
        PhoneResp result = gson.fromJson(json, PhoneResp.class);
        // NetworkResponse.headers holds one value per name, so only one Set-Cookie value is kept;
        // a missing header gives null.
        result.setCookie(response.headers.get("Set-Cookie"));

        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }
}
