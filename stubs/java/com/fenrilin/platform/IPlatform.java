package com.fenrilin.platform;

import com.fenrilin.core.BSShareItem;
import com.fenrilin.core.BShareHandler;

import java.io.Serializable;

/**
 * 分享库 IPlatform 的替身（stand-in）：一个分享平台。
 * validation 返回 false 时，失败已经由它报告给 BShareHandler；share() 结束时报告结果。
 */
public interface IPlatform extends Serializable {

	void setShareItem(BSShareItem shareItem);

	void setBShareHandler(BShareHandler handler);

	void setupAppkeyAndSecret(String appKey, String appSecret);

	void setAccessTokenAndSecret(String accessToken, String accessTokenSecret);

	boolean validation(boolean verify);

	void share();
}
