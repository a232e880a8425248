package com.fenrilin.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享库 BShareHandler 的替身（stand-in）：分享结束时的回调。
 * 它只在本进程的 Bundle 里传递，从不写进 Parcel，所以 Parcelable 的方法是空的。
 * 需要登录的平台在后台线程里回调，要更新界面的实现自己切回主线程。
 */
public abstract class BShareHandler implements Parcelable {

	public abstract void onShareComplete(PlatformType platform, ShareResult result);

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
