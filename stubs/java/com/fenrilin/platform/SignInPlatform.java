package com.fenrilin.platform;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrilin.core.PlatformType;
import com.fenrilin.core.ShareResult;
import com.fenrilin.utils.BSUtils;

/**
 * 分享库里要登录的平台（新浪、搜狐、腾讯微博，QQ空间，开心网，人人网）的替身（stand-in）：
 * 不连接平台的服务器。access token 存在 BSUtils 的 SharedPreferences 里，
 * 键是 "前缀_access_token" 和 "前缀_access_token_secret"（BShare.removeCredential 清的就是它们）；
 * 有 token 就报告分享成功，没有就报告失败。
 */
public class SignInPlatform extends Platform {

	private final String mKeyPrefix;

	SignInPlatform(Context context, PlatformType type, String keyPrefix) {
		super(context, type);
		mKeyPrefix = keyPrefix;
	}

	/**
	 * 保存 token；token 为 null 时清掉已保存的 token。
	 */
	public void setAccessTokenAndSecret(String accessToken, String accessTokenSecret) {
		BSUtils.getSharedPreference(mContext).edit()
				.putString(mKeyPrefix + "_access_token", accessToken)
				.putString(mKeyPrefix + "_access_token_secret", accessTokenSecret).commit();
	}

	private boolean hasAccessToken() {
		SharedPreferences sp = BSUtils.getSharedPreference(mContext);
		return sp.getString(mKeyPrefix + "_access_token", null) != null;
	}

	/**
	 * verify 为 true 时要求有 access token，没有就报告失败并返回 false。
	 */
	public boolean validation(boolean verify) {
		if (!verify || hasAccessToken()) {
			return true;
		}
		mHandler.onShareComplete(mType, new ShareResult(false, "未绑定" + mType + "账号"));
		return false;
	}

	public void share() {
		mHandler.onShareComplete(mType, new ShareResult(hasAccessToken(), null));
	}
}
