package com.umeng.common;

/**
 * 友盟 com.umeng.common.Log 的替身（stand-in）：只有日志开关。
 */
public class Log {

	public static boolean LOG = false;
}
