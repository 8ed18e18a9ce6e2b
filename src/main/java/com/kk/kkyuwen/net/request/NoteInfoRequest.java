/*
 * Turns the note answer into a NoteInfoResp: the body is read as text in the response's charset,
 * Base64-decoded to bytes, decrypted by CryptoUtils into JSON, and then parsed with Gson.
 */
package com.kk.kkyuwen.net.request;

import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;
import com.kk.kkyuwen.net.bean.NoteInfoResp;
import com.kk.kkyuwen.util.CryptoUtils;

import java.io.UnsupportedEncodingException;

/**
 * The note of api/kewen/comment.do: Base64 text of encrypted bytes, decoding to NoteInfoResp JSON.
 */
public class NoteInfoRequest extends BaseRequest<NoteInfoResp> {

    public NoteInfoRequest(String url,
            Response.Listener<NoteInfoResp> listener,
            Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<NoteInfoResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // A charset named in the headers that the platform does not know falls back to the
            // default charset.
            json = new String(response.data);
        }
        byte[] data = Base64.decode(json.getBytes(), Base64.DEFAULT);
        // The whole decoded array is decrypted, so its full length is passed.
        String realData = CryptoUtils.decrypt(data, data.length);
        Gson gson = new Gson();
        NoteInfoResp noteResp = gson.fromJson(realData, NoteInfoResp.class);
        // The cache entry comes from the response headers, as in BeanRequest.
        return Response.success(noteResp, HttpHeaderParser.parseCacheHeaders(response));
    }
}
