/*
 * Web page host screen: loads the URL from EXTRA_URL into a WebView with JavaScript enabled and
 * exposes a bridge object to page script under the name "kkdict". Page calls to close, share or
 * startApkDownload only post a Message, and ShareHandler does the work on the main thread by
 * finishing, sharing through ShareHelper, or broadcasting a download request.
 * HostFilterWebViewClient answers requests to http or https hosts outside the configured allow
 * list with an empty response. DialogChromeClient shows JavaScript alert and confirm as
 * ConfirmDialog windows.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.ShareHelper;
import com.kk.kkyuwen.util.ShareHelper.SharePlatform;
import com.kk.kkyuwen.view.ConfirmDialog;

import java.util.List;
import java.util.Locale;

public class EventActivity extends BaseActivity {
    private static final String JS_BRIDGE_NAME = "kkdict";
    /**
     * Message codes shared between JsInterface, which sends them, and ShareHandler, which
     * dispatches on them.
     */
    private static final int MSG_CLOSE = 1;
    private static final int MSG_SHARE = 2;
    private static final int MSG_SHARE_DATA = 3;
    private static final int MSG_DOWNLOAD = 4;

    public static final String EXTRA_URL = "url";
    private WebView webView;
    private String url;
    private EventActivity.JsInterface jsInterface;
    private EventActivity.ShareHandler handler;
    private ShareHelper shareHelper;
    private List<String> allowedHosts;
    /**
     * True when launched from the splash screen; back then opens MainActivity before this screen
     * closes.
     */
    private boolean fromSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event);
        url = getIntent().getStringExtra(EXTRA_URL);
        fromSplash = getIntent().getBooleanExtra("from_splash", false);
        // An empty or missing URL finishes the screen before any field is set, so webView, handler
        // and shareHelper stay null in that case.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            jsInterface = new JsInterface();
            handler = new EventActivity.ShareHandler();
            shareHelper = new ShareHelper(this);
            webView = (WebView) findViewById(R.id.web_content);
            // Read once per screen; an empty list turns the host filter off.
            allowedHosts = AppUtils.getWebviewWhiteHosts(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // The bridge is added before loadUrl so the first loaded page can already reach it as
            // window.kkdict.
            webView.addJavascriptInterface(jsInterface, JS_BRIDGE_NAME);
            webView.setWebViewClient(new EventActivity.HostFilterWebViewClient());
            webView.setWebChromeClient(new EventActivity.DialogChromeClient());
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Without this, leaving a screen opened from the splash would leave no main screen behind
        // it; FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and clears what
        // sits above it.
        if (fromSplash) {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded so ShareHelper can react to activities that its share calls
        // started.
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    class DialogChromeClient extends WebChromeClient {
        private DialogChromeClient() {}

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // A finishing activity shows no dialog; returning true still tells the WebView the
            // alert was handled here.
            if (isFinishing()) {
                return true;
            }
            final ConfirmDialog dialog = new ConfirmDialog(EventActivity.this);
            dialog.setMessage(message);
            // An alert only has an OK button; the confirm and cancel listeners both receive the
            // JsResult.
            dialog.setNegativeButtonVisible(false);
            dialog.setPositiveText(R.string.ok);
            dialog.setPositiveListener(new EventJsConfirmClickListener(this, result, dialog));
            dialog.setOnCancelListener(new EventJsCancelListener(this, result));
            dialog.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            if (isFinishing()) {
                return true;
            }
            final ConfirmDialog dialog = new ConfirmDialog(EventActivity.this);
            dialog.setMessage(message);
            dialog.setNegativeText(R.string.cancel);
            dialog.setPositiveText(R.string.ok);
            // Confirm wires cancel, OK and dialog-cancel to three listeners, each given the same
            // JsResult.
            dialog.setNegativeListener(new EventJsCancelClickListener(this, result, dialog));
            dialog.setPositiveListener(new EventJsConfirmButtonListener(this, result, dialog));
            dialog.setOnCancelListener(new EventJsDialogCancelListener(this, result));
            dialog.show();
            return true;
        }
    }

    /**
     * WebView calls these methods on a background thread, not the UI thread, so each one only
     * packs its arguments into a Message for the handler.
     */
    private class JsInterface {

        @JavascriptInterface
        public void close() {
            handler.sendEmptyMessage(MSG_CLOSE);
        }

        //defaultShare target
        @JavascriptInterface
        public void share(int target) {
            Message msg = new Message();
            msg.what = MSG_SHARE;
            // The int is boxed to Integer here and unboxed again in handleMessage.
            msg.obj = target;
            handler.sendMessage(msg);
        }

        //customShare target
        @JavascriptInterface
        public void share(int target, String content, String title, String small_image, String big_image) {
            ShareData shareData = new ShareData();
            Log.d("newshare_", "target: " + target);
            // target is used as an index into SharePlatform.values(), so it must be a valid
            // ordinal; an out-of-range value throws here and no message is sent.
            shareData.shareTarget = SharePlatform.values()[target];
            shareData.title = title;
            shareData.content = content;
            shareData.image = small_image;
            // The link field receives the big_image argument and the image field receives
            // small_image.
            shareData.link = big_image;
            Message msg = new Message();
            msg.what = MSG_SHARE_DATA;
            msg.obj = shareData;
            handler.sendMessage(msg);
        }

        //download
        @JavascriptInterface
        public void startApkDownload(String url) {
            Message msg = new Message();
            msg.what = MSG_DOWNLOAD;
            msg.obj = url;
            handler.sendMessage(msg);
        }
    }

    /**
     * Created in onCreate with no Looper argument, so it is bound to the main thread and every
     * handleMessage runs there.
     */
    private class ShareHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("newshare_", "handleMessage: " + msg.what);
            switch (msg.what) {
                case MSG_CLOSE:
                    finish();
                    break;
                //defaultShare target
                case MSG_SHARE:
                    // target is compared with SharePlatform ordinals; only the circle, chat and QQ
                    // targets have built-in share texts, and any other value is passed to
                    // DebugUtils.
                    int target = (Integer) msg.obj;
                    Log.d("newshare_", "AM_DEFAULT_SHARE: " + target);
                    if (target == SharePlatform.WEIXIN_CIRCLE.ordinal()) {
                        String title = getString(R.string.share_weixin_title);
                        String content = getString(R.string.share_content_weixin);
                        shareHelper.share(SharePlatform.WEIXIN_CIRCLE, title, content, R.drawable.share_image, "http://share.example/index-mobile.html");
                    } else if (target == SharePlatform.WEIXIN.ordinal()) {
                        String title = getString(R.string.app_name);
                        String content = getString(R.string.share_content_weixin);
                        shareHelper.share(SharePlatform.WEIXIN, title, content, R.drawable.share_image, "http://share.example/index-mobile.html");
                    } else if (target == SharePlatform.QQ.ordinal()) {
                        String title = getString(R.string.app_name);
                        String content = getString(R.string.share_content_other);
                        shareHelper.share(SharePlatform.QQ, title, content, R.drawable.share_image_qq, "http://share.example/index-mobile.html");
                    } else {
                        DebugUtils.throwIfDebuggable();
                    }
                    break;
                //customShare target
                case MSG_SHARE_DATA:
                    // The field order passed to shareHelper depends on the platform, so the same
                    // page call can produce different layouts.
                    ShareData shareData = (ShareData) msg.obj;
                    SharePlatform shareTarget = shareData.shareTarget;
                    String title = shareData.title;
                    String content = shareData.content;
                    String image = shareData.image;
                    String link = shareData.link;
                    if (shareTarget == SharePlatform.WEIXIN_CIRCLE) {
                        shareHelper.share(shareTarget, title,
                                content, image, link);
                    } else if (shareTarget == SharePlatform.WEIXIN
                            || shareTarget == SharePlatform.QZONE
                            || shareTarget == SharePlatform.QQ) {
                        // The content is passed in the position where the circle case passes the
                        // title.
                        shareHelper.share(shareTarget, content,
                                title, image, link);
                    } else if (shareTarget == SharePlatform.SINA) {
                        // Sina gets an empty first text, the title with the fixed share page
                        // address appended, and an empty link.
                        shareHelper.share(shareTarget, "",
                                title + "http://share.example/index-mobile.html", image, "");
                    } else {
                        // Any other platform is only logged.
                        Log.d("newshare_", "AM_CUSTOM_SHARE: else");
                    }
                    break;
                case MSG_DOWNLOAD:
                    // This is a system-wide broadcast carrying the page-supplied URL under
                    // "param_download_url"; any registered receiver for this action handles it.
                    Intent intent = new Intent("com.kk.kkyuwen.action_broadcast_download_file");
                    intent.putExtra("param_download_url", (String) msg.obj);
                    sendBroadcast(intent);
                    break;
                default:
                    DebugUtils.throwIfDebuggableWithCode(msg.what);
            }
        }

    }

    private class ShareData {
        public SharePlatform shareTarget;
        public String title;
        public String content;
        public String image;
        public String link;
    }

    /**
     * Filters subresource and page requests by host.
     */
    private class HostFilterWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The host stays empty for a null URL, a non-http(s) scheme such as data: or file:, or
            // a URL with no host, and empty hosts are never filtered.
            String host = "";
            if (url != null) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    String uriHost = uri.getHost();
                    // Lowercasing with Locale.US avoids locale-specific case rules, so
                    // "API.Example.COM" compares as "api.example.com".
                    host = uriHost == null ? "" : uriHost.toLowerCase(Locale.US);
                }
            }
            WebResourceResponse response = null;
            // hosts outside the allowed list get an empty response
            if (!TextUtils.isEmpty(host) && allowedHosts.size() > 0) {
                for (String h : allowedHosts) {
                    if (matchesHost(host, h)) {
                        // Returning null lets the WebView load the request normally.
                        return null;
                    }
                }
                // A response with null MIME type, encoding and data stream gives the WebView no
                // content for this request.
                return new WebResourceResponse(null, null, null);
            }
            return response;
        }

        /**
         * Example: the entry "example.com" matches "example.com" and "a.example.com" but not
         * "badexample.com"; the entry ".example.com" matches "a.example.com" and "example.com".
         */
        private boolean matchesHost(String host, String allowed) {
            if (TextUtils.isEmpty(allowed)) {
                return false;
            }
            String a = allowed.toLowerCase(Locale.US);
            if (a.startsWith(".")) {
                // A leading dot allows any subdomain and also the bare domain, found by dropping
                // the dot.
                return host.endsWith(a) || host.equals(a.substring(1));
            }
            // A plain entry allows an exact match or any subdomain; the added dot stops lookalike
            // suffixes from matching.
            return host.equals(a) || host.endsWith("." + a);
        }
    }
}
