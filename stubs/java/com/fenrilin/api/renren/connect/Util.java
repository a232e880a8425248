package com.fenrilin.api.renren.connect;

import android.content.Context;

/**
 * 分享库人人网 Util 的替身（stand-in）：替身不打开人人网的登录网页，没有人人网的 cookie 要清。
 */
public class Util {

	public static void clearCookies(Context context) {
	}
}
