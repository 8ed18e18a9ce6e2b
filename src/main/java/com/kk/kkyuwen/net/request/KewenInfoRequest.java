/*
 * Takes a Base64 text body, decodes it to bytes, runs them through CryptoUtils.decrypt and parses
 * the plain result with Gson into KewenInfoResp.
 */
package com.kk.kkyuwen.net.request;

import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;
import com.kk.kkyuwen.net.bean.KewenInfoResp;
import com.kk.kkyuwen.util.CryptoUtils;

import java.io.UnsupportedEncodingException;

public class KewenInfoRequest extends BaseRequest<KewenInfoResp> {

    public KewenInfoRequest(String url,
            Response.Listener<KewenInfoResp> listener,
            Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<KewenInfoResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        // getBytes uses the platform default charset, which is enough for Base64 text because it
        // is ASCII; invalid padding throws IllegalArgumentException.
        byte[] data = Base64.decode(json.getBytes(), Base64.DEFAULT);
        String realData = CryptoUtils.decrypt(data, data.length);
        Gson gson = new Gson();
        KewenInfoResp kewenResp = gson.fromJson(realData, KewenInfoResp.class);
        // The cache keeps the encoded body, so a cached copy goes through decoding and decryption
        // again.
        return Response.success(kewenResp, HttpHeaderParser.parseCacheHeaders(response));
    }
}
