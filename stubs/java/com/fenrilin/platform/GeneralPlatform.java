package com.fenrilin.platform;

import android.content.Context;

import com.fenrilin.core.PlatformType;

/**
 * 分享库 GeneralPlatform 的替身（stand-in）：交给手机上其他应用去发送的平台（邮件、短信），
 * 不用登录，所以不用验证，也没有 access token。
 */
public abstract class GeneralPlatform extends Platform {

	protected GeneralPlatform(Context context, PlatformType type) {
		super(context, type);
	}

	public void setAccessTokenAndSecret(String accessToken, String accessTokenSecret) {
	}

	public boolean validation(boolean verify) {
		return true;
	}
}
