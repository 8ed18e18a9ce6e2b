/*
 * Builds a dot.do URL that carries a flash id, a channel and the platform, and parses the reply
 * into a DynamicPVRet.
 */
package com.kk.kkyuwen.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BasicRequest;
import com.kk.kkyuwen.util.UrlBuilder;

public class DynamicPVRequest extends BasicRequest<DynamicPVRequest.DynamicPVRet> {
    private static final String PV_URL = "http://splash.example/flash/dot.do";

    private static final String PARAM_FLASHID = "flashId";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_PLAT = "platform";

    public DynamicPVRequest(String appFlag, String channel, int flashId,
            Response.Listener<DynamicPVRet> listener,
            Response.ErrorListener errorListener) {
        super(getUrl(appFlag, channel, flashId), listener, errorListener);
    }

    /**
     * Parameters are appended in a fixed order: flashId, then channel, then platform set to
     * android. Each goes through UrlBuilder.appendParam on the growing URL, and flashId is written
     * as its decimal string, so 42 becomes "42".
     */
    private static String getUrl(String appFlag, String channel, int flashId) {
        String url = UrlBuilder.appendParam(PV_URL, PARAM_FLASHID, String.valueOf(flashId));
        url = UrlBuilder.appendParam(url, PARAM_CHANNEL, channel);
        url = UrlBuilder.appendParam(url, PARAM_PLAT, "android");
        return url;
    }

    /**
     * A new Gson maps status, message and data by field name; an empty string gives null.
     */
    @Override
    protected DynamicPVRet jsonBeanParser(String responseStr) {
        Gson gson = new Gson();
        return gson.fromJson(responseStr, DynamicPVRet.class);
    }

    /*
    {"status":0,"message":"\u5b58\u5728\u6a21\u5757\u53f7\u5bf9\u5e94\u7684\u9875\u9762","data":true}
     */
    public static class DynamicPVRet {
        /**
         * The fields are package-private with no accessors, so only code in this package can read
         * them.
         */
        int status;
        String message;
        boolean data;
    }
}
