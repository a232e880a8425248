package com.fenrilin;

/**
 * 分享库 ShareStatistic 的替身（stand-in）：只保存分享统计用的设备 id（BShare.instance 写入）。
 */
public class ShareStatistic {

	public static String di;
}
