/*
 * Turns a flat JSON object from the server into a SparseArray keyed by the integer value of each
 * key, using BaseRequest's three-argument constructor. Any decoding, JSON or number failure
 * becomes a Volley ParseError, so the error listener runs instead of the success listener.
 */
package com.kk.kkyuwen.net.request;

import android.util.SparseArray;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.kk.kkyuwen.net.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

/**
 * Parses a book's voice config, {"<kewenId>": "<SHA-1 of the lesson's audio>", ...}, into
 * kewenId -> SHA-1.
 */
public class VoiceComparisonRequest extends BaseRequest<SparseArray<String>> {

    public VoiceComparisonRequest(String url, Response.Listener<SparseArray<String>> listener,
            Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<SparseArray<String>> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject object = new JSONObject(json);
            SparseArray<String> map = new SparseArray<String>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // For example, {"12": "ab"} stores 12 -> "ab". A key such as "x1" throws
                // NumberFormatException. getString gives a non-string value, such as a number, as
                // its text.
                map.put(Integer.parseInt(key), object.getString(key));
            }
            return Response.success(map, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException | NumberFormatException e) {
            return Response.error(new ParseError(e));
        }
    }
}
