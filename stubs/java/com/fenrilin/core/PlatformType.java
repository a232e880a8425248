package com.fenrilin.core;

/**
 * 分享库 PlatformType 的替身（stand-in）：可以分享到的平台。toString() 是列表里显示的名字。
 */
public enum PlatformType {

	SINAMINIBLOG("新浪微博"), SOHUMINIBLOG("搜狐微博"), QQMB("腾讯微博"), QZONE("QQ空间"),
	KAIXIN("开心网"), RENREN("人人网"), EMAIL("邮件"), SMS("短信");

	private final String name;

	private PlatformType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
