package com.fenrilin.core;

/**
 * 分享库 BShareWindowHandler 的替身（stand-in）：分享列表窗口关闭时的回调。
 */
public interface BShareWindowHandler {

	void onWindowClose(Object obj);
}
