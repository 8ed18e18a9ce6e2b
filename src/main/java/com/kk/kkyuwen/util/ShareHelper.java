/*
 * Routes a share request to the ShareBase subclass for the chosen platform and forwards activity
 * results back to it. SharePlatform lists the known targets with their names and resolves names
 * through fromName. share creates a fresh target for QZONE, QQ, SINA, WEIXIN or WEIXIN_CIRCLE,
 * keeps it in shareTarget and calls its share method. Activity results reach that target only
 * through onActivityResult, which the host Activity has to call. The ShareConfig given to the
 * two-argument constructor reaches only the QZONE and QQ targets.
 */
package com.kk.kkyuwen.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.kk.kkyuwen.util.share.QqShare;
import com.kk.kkyuwen.util.share.QZoneShare;
import com.kk.kkyuwen.util.share.ShareBase;
import com.kk.kkyuwen.util.share.ShareConfig;
import com.kk.kkyuwen.util.share.SinaShare;
import com.kk.kkyuwen.util.share.WeixinCircleShare;
import com.kk.kkyuwen.util.share.WeixinShare;

public class ShareHelper {
	
	public final static String 
	SHARE_PARAM = "",
	SHARE_EXTRA = "",
	SHARE_OPTION = "",
	SHARE_SETTING = "",
	SHARE_VALUE = "";

	public enum SharePlatform {
		GOOGLEPLUS("google+"),
		GENERIC("generic"),
		SMS("sms"),
		EMAIL("email"),
		SINA("sina"),
		QZONE("qzone"),
		QQ("qq"),
		RENREN("renren"),
		WEIXIN("weixin"),
		WEIXIN_CIRCLE("weixin_circle"),
		TENCENT("tencent"),
		DOUBAN("douban"),
		FACEBOOK("facebook"),
		TWITTER("twitter"),
		LAIWANG("laiwang"),
		LAIWANG_DYNAMIC("laiwang_dynamic"),
		YIXIN("yixin"),
		YIXIN_CIRCLE("yixin_circle"),
		INSTAGRAM("instagram"),
		PINTEREST("pinterest"),
		EVERNOTE("evernote"),
		POCKET("pocket"),
		LINKEDIN("linkedin"),
		FOURSQUARE("foursquare"),
		YNOTE("ynote"),
		WHATSAPP("whatsapp"),
		LINE("line"),
		FLICKR("flickr"),
		TUMBLR("tumblr"),
        KAKAO("");

		private String name;
		
		SharePlatform(String name)
		{
			this.name = name;
		}
		
		public String toString()
		{
			return name;
		}
		
		/**
		 * Checks the aliases "wxtimeline" and "wxsession" before comparing against each constant's
		 * trimmed name. Matching is case-sensitive, and null, empty or unknown names give null.
		 */
		public static SharePlatform fromName(String name)
		{
			if (!TextUtils.isEmpty(name))
			{
				if (name.equals("wxtimeline"))
				{
					return WEIXIN_CIRCLE;
				}
				else if (name.equals("wxsession"))
				{
					return WEIXIN;
				}
				
				for (SharePlatform platform : values())
				{
					String key = platform.toString().trim();
					if (key.equals(name))
						return platform;
				}
			}
			
			return null;
		}
		
		/**
		 * These three answers are the same for every constant: image support, no text support and
		 * icon resource 0.
		 */
		public boolean supportsImage() {
			return true;
		}
		
		public boolean supportsText() {
			return false;
		}
		
		public int getIconRes() {
			return 0;
		}
		
		/**
		 * A new array is returned on each call, so callers may change it without affecting others.
		 */
		public static SharePlatform[] getDefaultTargets()
		{
			return new SharePlatform[] {SINA, DOUBAN, QZONE, TENCENT, RENREN, SMS, EMAIL, WEIXIN }; 
		}

		public static SharePlatform[] getShortcutTargets()
		{
			return new SharePlatform[] {SINA, DOUBAN, TENCENT, RENREN }; 
		}
	}

	/**
	 * Target of the most recent share to a supported platform. It stays null until then, and a
	 * share to an unsupported platform does not replace it.
	 */
	private ShareBase shareTarget;
	private Activity activity;
	/**
	 * Null when the one-argument constructor is used, in which case the QZONE and QQ targets get a
	 * null listener.
	 */
	private ShareConfig shareListener;
	
	public ShareHelper(Activity context) {
		this.activity = context;
	}
	
	public ShareHelper(Activity activity, ShareConfig shareListener) {
		this.activity = activity;
		this.shareListener = shareListener;
	}
	
	/**
	 * Decodes the resource into a Bitmap and hands it to the Bitmap overload, whose platform
	 * switch decides what happens next.
	 */
	public void share(SharePlatform platForm, String title, String content, int iconResId, String targetUrl) {		
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), iconResId);
		share(platForm, title, content, bitmap, targetUrl);		
	}

	/**
	 * Same dispatch as the Bitmap overload, but the thumbnail is passed on as a URL for the target
	 * to handle.
	 */
	public void share(SharePlatform platForm, String title, String content, String thumbUrl, String targetUrl)
	{
		// A switch on a null platForm throws NullPointerException, which is what a name unknown to
		// fromName leads to.
		switch(platForm)
		{
			case QZONE:
				shareTarget = new QZoneShare(activity, shareListener);
				break;
			case QQ:
				shareTarget = new QqShare(activity, shareListener);
				break;
			case SINA:
				shareTarget = new SinaShare(activity);
				break;
			case WEIXIN:
				shareTarget = new WeixinShare(activity);
				break;
			case WEIXIN_CIRCLE:
				shareTarget = new WeixinCircleShare(activity);
				break;
			default:
				// no share class for this platform (Tencent Weibo and the rest): nothing is shared
				return;
		}
		shareTarget.share(title, content, thumbUrl, targetUrl);
	}

    public void share(SharePlatform platForm, String title, String content, Bitmap bitmap, String targetUrl)
    {
        switch(platForm)
        {
            case QZONE:
                shareTarget = new QZoneShare(activity, shareListener);
                break;
            case QQ:
                shareTarget = new QqShare(activity, shareListener);
                break;
            case SINA:
                shareTarget = new SinaShare(activity);
                break;
            case WEIXIN:
                shareTarget = new WeixinShare(activity);
                break;
            case WEIXIN_CIRCLE:
                shareTarget = new WeixinCircleShare(activity);
                break;
            default:
                return;
        }
        shareTarget.share(title, content, bitmap, targetUrl);
    }
	
	/**
	 * Only the most recent target sees the result; before any supported share the call is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (shareTarget != null)
			shareTarget.onActivityResult(requestCode, resultCode, data);
	}

	public final static int THUMB_SIZE_DEFAULT = 45;
	public final static int THUMB_SIZE_SMALL = 32;
	public final static String NEWSHARE_PREFIX = "newshare_";
	public final static String QQ_DIR_PREFIX = "shareqqdir/";	
	public final static String WEIBO_READ_SCOPE = 
				"statuses_"
                + "to_"
                + "me_"
                + "read";
	public final static String WEIBO_REDIRECT_URL= "https" +
                "://"
                    + "ap"
                    + "i."
                    + "weibo"
                    + ".co"
                    + "m/oauth2/"
                    + "defaul"
                    + "t.html";

}
