package com.umeng.update;

/**
 * 友盟自动更新 UmengUpdateListener 的替身（stand-in）。
 * updateStatus：0 有更新，1 没有更新，2 没有wifi，3 超时。
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
