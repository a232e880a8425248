package com.fenrilin.core;

import java.util.Arrays;
import java.util.List;

/**
 * 分享库 Config 的替身（stand-in）：全局配置，只有"更多"列表里显示的平台（默认全部平台）。
 */
public class Config {

	private static Config config = new Config();

	private List<PlatformType> moreList = Arrays.asList(PlatformType.values());

	public static Config configObject() {
		return config;
	}

	public List<PlatformType> getMoreList() {
		return moreList;
	}

	public void setMoreList(List<PlatformType> moreList) {
		this.moreList = moreList;
	}
}
