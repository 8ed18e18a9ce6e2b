/*
 * Requests splash data from a get.do URL tagged with the app name, channel and platform, and
 * parses the reply into a DynamicSplashRet.
 */
package com.kk.kkyuwen.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.kkyuwen.net.BasicRequest;
import com.kk.kkyuwen.net.bean.DynamicSplashRet;
import com.kk.kkyuwen.util.UrlBuilder;

public class DynamicSplashRequest extends BasicRequest<DynamicSplashRet> {
    private static final String FLASH_URL = "http://splash.example/flash/get.do";

    private static final String PARAM_NAME = "appName";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_PLAT = "platform";

    public DynamicSplashRequest(String appFlag, String channel,
            Response.Listener<DynamicSplashRet> listener,
            Response.ErrorListener errorListener) {
        super(getUrl(appFlag, channel), listener, errorListener);
    }

    /**
     * appFlag goes in as appName, then channel, then platform fixed to android, each appended to
     * the URL built so far.
     */
    private static String getUrl(String appFlag, String channel) {
        String url = UrlBuilder.appendParam(FLASH_URL, PARAM_NAME, appFlag);
        url = UrlBuilder.appendParam(url, PARAM_CHANNEL, channel);
        url = UrlBuilder.appendParam(url, PARAM_PLAT, "android");
        return url;
    }

    /**
     * A new Gson is built for each call; keys with no matching field are skipped, and an empty
     * string gives null.
     */
    @Override
    protected DynamicSplashRet jsonBeanParser(String responseStr) {
        Gson gson = new Gson();
        return gson.fromJson(responseStr, DynamicSplashRet.class);
    }

    /*
    {"status":0,"message":"ok",
    "data":{"needDisplay":true,"displayMillis":3000,"actType":1,
    "actValue":...,"actSub":"","imgUrl":...}}
     */
}
