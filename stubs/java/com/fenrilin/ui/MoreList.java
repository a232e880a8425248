package com.fenrilin.ui;

import android.content.Context;

import com.fenrilin.core.BSShareItem;
import com.fenrilin.core.BShareHandler;
import com.fenrilin.core.BShareWindowHandler;
import com.fenrilin.core.Config;

/**
 * 分享库 MoreList 的替身（stand-in）：和 ShareList 一样，只是列出的平台来自 Config 的"更多"列表。
 */
public class MoreList extends ShareList {

	public MoreList(Context ctx, BSShareItem shareItem, BShareWindowHandler windowHandler,
			BShareHandler handler) {
		super(ctx, shareItem, windowHandler, handler, Config.configObject().getMoreList());
	}
}
