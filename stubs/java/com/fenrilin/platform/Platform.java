package com.fenrilin.platform;

import android.content.Context;

import com.fenrilin.core.BSShareItem;
import com.fenrilin.core.BShareHandler;
import com.fenrilin.core.PlatformType;

/**
 * 分享库 Platform 的替身（stand-in）：各平台的共同部分，getPlatform 按 PlatformType 给出平台。
 * 平台对象只在本进程里传递（Bundle 里的 Serializable 不会被序列化），
 * Context、分享内容和回调因此是 transient。
 */
public abstract class Platform implements IPlatform {

	protected transient Context mContext;
	protected final PlatformType mType;
	protected transient BSShareItem mShareItem;
	protected transient BShareHandler mHandler;

	protected Platform(Context context, PlatformType type) {
		mContext = context;
		mType = type;
	}

	public static IPlatform getPlatform(Context context, PlatformType type) {
		switch (type) {
		case EMAIL:
			return new EMail(context);
		case SMS:
			return new SMS(context);
		case SINAMINIBLOG:
			return new SignInPlatform(context, type, "sina");
		case SOHUMINIBLOG:
			return new SignInPlatform(context, type, "sohu");
		case QQMB:
			return new SignInPlatform(context, type, "qqmb");
		case QZONE:
			return new SignInPlatform(context, type, "qzone");
		case KAIXIN:
			return new SignInPlatform(context, type, "kaixin");
		default://RENREN
			return new SignInPlatform(context, type, "renren");
		}
	}

	public void setShareItem(BSShareItem shareItem) {
		mShareItem = shareItem;
	}

	public void setBShareHandler(BShareHandler handler) {
		mHandler = handler;
	}

	/**
	 * 替身不连接任何平台的服务器，用不到应用的 key。
	 */
	public void setupAppkeyAndSecret(String appKey, String appSecret) {
	}
}
