package com.parse;

import android.app.Activity;
import android.content.Context;

/**
 * Parse 推送 PushService 的替身（stand-in）：推送服务不在此重建，调用什么也不做。
 */
public class PushService {

	/**
	 * Subscribes to nothing, unlike Parse.
	 */
	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
	}

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
	}
}
