package com.fenrilin.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrilin.BShare;
import com.fenrilin.core.BSShareItem;
import com.fenrilin.core.BShareHandler;
import com.fenrilin.core.BShareWindowHandler;
import com.fenrilin.core.PlatformType;

import java.util.Arrays;
import java.util.List;

/**
 * 分享库 ShareList 的替身（stand-in）：列出全部平台的对话框，点一个平台就关掉对话框，
 * 用 BShare 把内容分享到这个平台；对话框关闭时回调 BShareWindowHandler。
 */
public class ShareList extends Dialog {

	public ShareList(Context ctx, BSShareItem shareItem, BShareWindowHandler windowHandler,
			BShareHandler handler) {
		this(ctx, shareItem, windowHandler, handler, Arrays.asList(PlatformType.values()));
	}

	ShareList(final Context ctx, final BSShareItem shareItem, final BShareWindowHandler windowHandler,
			final BShareHandler handler, final List<PlatformType> platforms) {
		super(ctx);
		setTitle("分享到");
		ListView listView = new ListView(ctx);
		listView.setAdapter(new ArrayAdapter<PlatformType>(ctx, android.R.layout.simple_list_item_1, platforms));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				BShare.instance(ctx).share(ctx, new BSShareItem(platforms.get(position),
						shareItem.getTitle(), shareItem.getText()), handler);
			}
		});
		setContentView(listView);
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				windowHandler.onWindowClose(ShareList.this);
			}
		});
	}
}
