package com.fenrilin.api.renren.connect;

import android.content.Context;

/**
 * 分享库人人网 AccessTokenManager 的替身（stand-in）：替身没有人人网的登录会话，
 * 人人网的 token 和其他平台一样存在 BSUtils 的 SharedPreferences 里（renren_access_token）。
 */
public class AccessTokenManager {

	public AccessTokenManager(Context context) {
	}

	public void clearPersistSession() {
	}
}
