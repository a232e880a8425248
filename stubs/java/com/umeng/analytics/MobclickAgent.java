package com.umeng.analytics;

import android.content.Context;

/**
 * 友盟统计 MobclickAgent 的替身（stand-in）：统计服务不在此重建，调用什么也不做。
 */
public class MobclickAgent {

	/**
	 * No crash reports are sent, unlike Umeng.
	 */
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
