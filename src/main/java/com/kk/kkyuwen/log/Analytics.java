/*
 * Sends app usage, events and error reports to analytics SDKs: Umeng's MobclickAgent, Umeng's
 * UMADplus, and the object returned by b.a() from the hiidostatis package. Every method first
 * checks DebugUtils.isDebuggable() and reports nothing in a debuggable build. init sets up
 * MobclickAgent and b.a() with one channel, and the page and event methods then fan each call out
 * to the trackers. Error reports go only to the two Umeng trackers.
 */
package com.kk.kkyuwen.log;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.UserManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.dplus.UMADplus;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.yy.hiidostatis.a.b;
import com.yy.hiidostatis.a.b.a_2;
import com.yy.hiidostatis.a.b.b_2;
import com.yy.hiidostatis.defs.e.ah;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
	public static final String APP_KEY = "YOUR_UMENG_APP_KEY";
	public static final String APP_KEY_BACKUP = "YOUR_UMENG_APP_KEY_BACKUP";
	private static final String HIIDO_APP_ID = "YOUR_HIIDO_APP_ID";
	private static final long DEFAULT_UID = 0L;

	public static void init(Application app) {
		// In a debuggable build neither SDK is started. Umeng is only told not to catch uncaught
		// exceptions, so crashes reach the default handler.
		if (DebugUtils.isDebuggable()) {
			MobclickAgent.setCatchUncaughtExceptions(false);
		} else {
			String channel = AppUtils.getChannel(app);
			MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(app, APP_KEY, channel));
			// Turns off Umeng's automatic per-activity duration tracking, so page timing comes
			// only from the onResume and onPause calls below.
			MobclickAgent.openActivityDurationTrack(false);

			a_2 config = new a_2();
			config.k = false;
			b.a().a(config);

			// Passes the same channel string given to Umeng at startup. The ZeroTimeSource
			// argument's a() returns 0L on every call.
			b.a().a(app, HIIDO_APP_ID, null, channel, new ZeroTimeSource());
		}
	}

	public static String getHiidoId(Context context) {
		String hiidoId = "";
		// A debuggable build returns the empty string without querying b.a(), so callers must
		// accept "" as an id.
		if (DebugUtils.isDebuggable()) {
			MobclickAgent.setCatchUncaughtExceptions(false);
		} else {
			hiidoId = b.a().d(context);
		}
		return hiidoId;
	}

	public static void onResume(Activity activity) {
		if (!DebugUtils.isDebuggable()) {
			MobclickAgent.onResume(activity);
			b.a().a(0L, activity);
			onEvent(activity, EventKeys.ACTIVITY_RESUME);
		}
	}

	public static void onPause(Activity activity) {
		if (!DebugUtils.isDebuggable()) {
			MobclickAgent.onPause(activity);
			b.a().a(activity, b_2.REPORT_ON_FUTURE_RESUME);
			onEvent(activity, EventKeys.ACTIVITY_PAUSE);
		}
	}

	public static void onResumeWithConfig(Activity activity) {
		if (!DebugUtils.isDebuggable()) {
			MobclickAgent.onResume(activity);
			// "on".equals(value) also copes with a null value, so a missing or unfetched
			// parameter, or any value other than "on", skips the b.a() resume call while Umeng and
			// the ACTIVITY_RESUME event still run.
			String value = OnlineConfigAgent.getInstance().getConfigParams(activity, "umeng_system_onresume10");
			if ("on".equals(value)) {
				b.a().a(0L, activity);
			}
			onEvent(activity, EventKeys.ACTIVITY_RESUME);
		}
	}

	public static void onPauseWithConfig(Activity activity) {
		if (!DebugUtils.isDebuggable()) {
			MobclickAgent.onPause(activity);

			String value = OnlineConfigAgent.getInstance().getConfigParams(activity, "umeng_system_onpause10");
			if ("on".equals(value)) {
				b.a().a(activity, b_2.REPORT_ON_FUTURE_RESUME);
			}
			onEvent(activity, EventKeys.ACTIVITY_PAUSE);
		}
	}

	public static void onEvent(Context context, String eventId) {
		if (!DebugUtils.isDebuggable()) {
			MobclickAgent.onEvent(context, eventId);
			UMADplus.track(context, eventId);
			b.a().c(0L, eventId);
		}
	}

	public static void onEventWithOne(Context context, String eventId, String key1, String value1) {
		if (!DebugUtils.isDebuggable()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(key1, value1);
			MobclickAgent.onEvent(context, eventId, map);
			// A second map is built because UMADplus.track takes Map<String, Object>, while
			// MobclickAgent.onEvent takes Map<String, String>.
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put(key1, value1);
			UMADplus.track(context, eventId, map2);
			ah props = new ah();
			props.a(key1, value1);
			b.a().a(0L, eventId, null, props);
		}
	}

	public static void onEventWithTwo(Context context, String eventId, String key1, String value1, String key2, String value2) {
		if (!DebugUtils.isDebuggable()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(key1, value1);
			// If key2 equals key1, HashMap keeps only value2, so the Umeng maps carry one entry,
			// not two.
			map.put(key2, value2);
			MobclickAgent.onEvent(context, eventId, map);
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put(key1, value1);
			map2.put(key2, value2);
			UMADplus.track(context, eventId, map2);
			ah props = new ah();
			props.a(key1, value1);
			props.a(key2, value2);
			b.a().a(0L, eventId, null, props);
		}
	}

	public static void onEventWithThree(Context context, String eventId, String key1, String value1, String key2, String value2, String key3, String value3) {
		if (!DebugUtils.isDebuggable()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(key1, value1);
			map.put(key2, value2);
			map.put(key3, value3);
			MobclickAgent.onEvent(context, eventId, map);
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put(key1, value1);
			map2.put(key2, value2);
			map2.put(key3, value3);
			UMADplus.track(context, eventId, map2);
			ah props = new ah();
			props.a(key1, value1);
			props.a(key2, value2);
			props.a(key3, value3);
			b.a().a(0L, eventId, null, props);
		}
	}

	public static void onErrorReport(String errType, String errMsg) {
		if (!DebugUtils.isDebuggable()) {
			// Builds a version tag such as "2.1(R35)" from appVersionName "2.1" and appVersionCode
			// 35. errType "db" and errMsg "x" then give the value "db 2.1(R35): x".
			String version = UserManager.appVersionName + "(R" + UserManager.appVersionCode + ")";
			Map<String, String> map = new HashMap<String, String>();
			map.put(EventKeys.ERROR_REPORT_KEY, errType + " " + version + ": " + errMsg);
			// Uses the static UserManager.application rather than a caller's context, and sends
			// nothing to b.a().
			MobclickAgent.onEvent(UserManager.application, EventKeys.ERROR_REPORT3, map);
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put(EventKeys.ERROR_REPORT_KEY, errType + " " + version + ": " + errMsg);
			UMADplus.track(UserManager.application, EventKeys.ERROR_REPORT3, map2);
		}
	}
	public static void onErrorReportWithType(String errType, String errMsg,
											 String eventId,String eventKey) {
		if (!DebugUtils.isDebuggable()) {
			String version = UserManager.appVersionName + "(R" + UserManager.appVersionCode + ")";
			Map<String, String> map = new HashMap<String, String>();
			map.put(eventKey, errType + " " + version + ": " + errMsg);
			MobclickAgent.onEvent(UserManager.application, eventId, map);
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put(eventKey, errType + " " + version + ": " + errMsg);
			UMADplus.track(UserManager.application, eventId, map2);
		}
	}
}
