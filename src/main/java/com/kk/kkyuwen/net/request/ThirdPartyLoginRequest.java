/*
 * Posts the caller's form parameters through BaseRequest's POST constructor and parses the reply
 * into a UserInfoDetailResp. It then attaches the session cookie from the response headers, so the
 * listener receives the profile and the cookie together.
 */
package com.kk.kkyuwen.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;
import com.kk.kkyuwen.net.bean.UserInfoDetailResp;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Logs in with a third-party account (platform, access token, user name). The reply is the
 * profile; the session cookie is copied from Set-Cookie, as LoginRequest does.
 */
public class ThirdPartyLoginRequest extends BaseRequest<UserInfoDetailResp> {

    public ThirdPartyLoginRequest(String url, Map<String, String> params,
            Response.Listener<UserInfoDetailResp> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, url, params, listener, errorListener);
    }

    @Override
    protected Response<UserInfoDetailResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // If the header charset is not supported, the body is decoded with the platform
            // default charset instead.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        UserInfoDetailResp result = new Gson().fromJson(json, UserInfoDetailResp.class);
        // The cookie is a transient field, so Gson never fills it from the JSON and it comes only
        // from this header. It is null when the reply has no Set-Cookie header.
        result.setCookie(response.headers.get("Set-Cookie"));
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }
}
