package com.fenrilin.core;

import android.util.Log;

/**
 * 分享库 DefaultHandler 的替身（stand-in）：调用方没给 BShareHandler 时用它，只把结果写进日志。
 */
public class DefaultHandler extends BShareHandler {

	@Override
	public void onShareComplete(PlatformType platform, ShareResult result) {
		Log.d("BShare", platform + " share " + (result.isSuccess() ? "success" : "failed: " + result.getMessage()));
	}
}
