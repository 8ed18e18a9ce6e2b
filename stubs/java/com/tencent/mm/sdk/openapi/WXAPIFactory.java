package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the WeChat SDK's factory: the API sees WeChat as installed when its package is,
 * and opens it by its launch intent.
 */
public class WXAPIFactory {
    static final String WX_PACKAGE = "com.tencent.mm";

    /**
     * This stub ignores appId and checkSignature, which the WeChat SDK uses for registration and
     * for checking WeChat's signature.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            public boolean openWXApp() {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(WX_PACKAGE);
                if (intent == null) {
                    return false;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            public void unregisterApp() {
            }
        };
    }
}
