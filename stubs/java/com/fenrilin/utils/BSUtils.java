package com.fenrilin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 分享库 BSUtils 的替身（stand-in）：分享库自己的 SharedPreferences（平台的 access token 存在这里）和设备 id。
 */
public class BSUtils {

	public static SharedPreferences getSharedPreference(Context context) {
		return context.getSharedPreferences("bshare", Context.MODE_PRIVATE);
	}

	/**
	 * 新生成一个随机 id；BShare.instance 把它存起来，以后一直用同一个。
	 */
	public static String getUUID(Context context) {
		return UUID.randomUUID().toString();
	}
}
