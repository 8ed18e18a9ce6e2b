package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API (WeChat is not on this host).
 */
public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean openWXApp();

    void unregisterApp();
}
