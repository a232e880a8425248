package com.umeng.update;

/**
 * 友盟自动更新 UmengDownloadListener 的替身（stand-in）。
 */
public interface UmengDownloadListener {

	void OnDownloadEnd(int result);
}
