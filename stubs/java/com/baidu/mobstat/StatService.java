package com.baidu.mobstat;

import android.content.Context;

/**
 * 百度统计 StatService 的替身（stand-in）：统计服务不在此重建，调用什么也不做。
 */
public class StatService {

	/**
	 * Does nothing in this stub, unlike Baidu's StatService, which records the page visit for its
	 * statistics.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
