package com.umeng.update;

import android.content.Context;

/**
 * 友盟自动更新 UmengUpdateAgent 的替身（stand-in）：更新服务不在此重建。
 * update() 像服务一样回调设置的监听器，结果总是"没有更新"（1）。
 */
public class UmengUpdateAgent {

	private static UmengUpdateListener updateListener;

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean updateAutoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * 替身不下载任何东西，所以下载监听器不会被回调。
	 */
	public static void setOnDownloadListener(UmengDownloadListener listener) {
	}

	public static void update(Context context) {
		if (updateListener != null) {
			// The callback runs at once on the caller's thread, whereas Umeng answers later, after
			// a network check.
			updateListener.onUpdateReturned(1, null);
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
