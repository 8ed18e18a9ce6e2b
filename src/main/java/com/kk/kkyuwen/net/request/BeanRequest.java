package com.kk.kkyuwen.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BaseRequest;

import java.io.UnsupportedEncodingException;

/**
 * A GET whose JSON answer is parsed into the given bean (the plaza lists, the news, the play report).
 */
public class BeanRequest<T> extends BaseRequest<T> {
    private final Class<T> type;

    public BeanRequest(String url, Class<T> type, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.type = type;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        T bean = new Gson().fromJson(json, type);
        // An empty answer goes to the error listener: the listeners read the bean without a check.
        if (bean == null) {
            return Response.error(new ParseError(response));
        }
        return Response.success(bean, HttpHeaderParser.parseCacheHeaders(response));
    }
}
