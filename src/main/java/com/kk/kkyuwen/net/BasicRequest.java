/*
 * Volley request base for JSON endpoints: the constructors tag the URL with an app parameter,
 * getHeaders asks for gzip, and parseNetworkResponse turns the body into a String for the
 * subclass's jsonBeanParser. A null or throwing parse becomes a ParseError; a bean becomes a
 * success with cache headers taken from the response. execute adds the request to
 * RequestQueueManager's queue, and after the delivery that finds its listener, free drops both
 * listeners.
 */
package com.kk.kkyuwen.net;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.GzipUtils;
import com.kk.kkyuwen.util.UrlBuilder;
import com.kk.kkyuwen.util.UserManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class BasicRequest<T> extends Request<T> {

    private static final String TAG = "BasicRequest";

    private Response.Listener<T> mListener;

    private Response.ErrorListener mErrorListener;

    private Map<String, String> mParams;

    public BasicRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The URL is tagged before it reaches the superclass; getUrl runs again only for the debug
        // log.
        super(Method.GET, getUrl(url), null);
        if (DebugUtils.isDebuggable()) {
            Log.d(TAG, "post GET request: " + getUrl(url));
        }
        mListener = listener;
        mErrorListener = errorListener;
    }

    public BasicRequest(int httpMethod, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(httpMethod, getUrl(url), null);
        if (DebugUtils.isDebuggable()) {
            Log.d(TAG, "post method " + httpMethod + " request: " + getUrl(url));
        }
        mListener = listener;
        mErrorListener = errorListener;
    }

    public BasicRequest(int httpMethod, String url, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(httpMethod, getUrl(url), null);
        if (DebugUtils.isDebuggable()) {
            Log.d(TAG, "post method " + httpMethod + " request: " + getUrl(url));
        }
        mParams = params;
        mListener = listener;
        mErrorListener = errorListener;
    }

    private static String getUrl(String url) {
        // Any occurrence of the substring app, anywhere in the URL including host or path, skips
        // tagging; otherwise the app parameter with value APP_ID is appended through
        // UrlBuilder.appendParam.
        if (!url.contains("app")) {
            return UrlBuilder.appendParam(url, "app", "APP_ID");
        } else {
            return url;
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
            free();
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
            free();
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        // Advertises gzip, which parseNetworkResponse detects from the response headers; unlike
        // BaseRequest, no Cookie or Referer is sent.
        headers.put("Accept-Encoding", "gzip");
        headers.put("User-Agent", UserManager.USER_AGENT);
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json;
        if (GzipUtils.isGzipped(response.headers)) {
            json = GzipUtils.decompress(response);
        } else {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                json = jsonString;
            } catch (UnsupportedEncodingException e) {
                // Falls back to the platform default charset when the response names one Java does
                // not support.
                json = new String(response.data);
            }
        }
        T parsed;
        try {
            if (DebugUtils.isDebuggable()) {
                Log.e(TAG, "resp json:" + json);
            }
            parsed = jsonBeanParser(json);
            // A null bean is a parse failure with the raw response attached, so a subclass can
            // reject a body by returning null.
            if (parsed == null) {
                return Response.error(new ParseError(response));
            }
            // Cache headers from the response let Volley's cache store this entry according to the
            // server's caching headers.
            return Response.success(parsed,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {//数据格式异常/错误，默认都是逻辑异常
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Receives the decoded body text; any exception it throws is caught and becomes a ParseError.
     */
    protected abstract T jsonBeanParser(String json);

    /**
     * Public, so callers can also drop the listeners before delivery; a later delivery then finds
     * null listeners and is skipped.
     */
    public void free() {
        mListener = null;
        mErrorListener = null;
    }

    public void execute() {
        // Delivery happens later through the listeners, not on return from this call.
        RequestQueueManager.getInitializedQueue().add(this);
    }
}
