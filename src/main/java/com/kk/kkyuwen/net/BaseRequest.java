/*
 * Volley request base that adds form params and session headers and leaves parsing to subclasses.
 * Volley asks getParams and getHeaders while sending, runs parseNetworkResponse, then calls
 * deliverResponse or deliverError; the delivery that finds its listener drops both listeners
 * afterwards, so later callbacks reach neither.
 */
package com.kk.kkyuwen.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.util.UserManager;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> extends Request<T> {

    private Response.Listener<T> mListener;

    private Response.ErrorListener mErrorListener;

    private Map<String, String> mParams;

    /**
     * Defaults to GET with no params, so getParams returns null.
     */
    public BaseRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null);
        mListener = listener;
        mErrorListener = errorListener;
    }

    public BaseRequest(int httpMethod, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(httpMethod, url, null);
        mListener = listener;
        mErrorListener = errorListener;
    }

    public BaseRequest(int httpMethod, String url, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(httpMethod, url, null);
        mParams = params;
        mListener = listener;
        mErrorListener = errorListener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The token is read each time headers are built, so a login after construction is still
        // sent as the raw Cookie value.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", UserManager.USER_AGENT);
        headers.put("Referer", "app.example");
        headers.put("Cookie", UserManager.getUserToken());
        return headers;
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    protected void deliverResponse(T response) {
        // Nulling both listeners after a response means a later error for this request never
        // reaches mErrorListener.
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

    private void free() {
        mListener = null;
        mErrorListener = null;
    }

}
