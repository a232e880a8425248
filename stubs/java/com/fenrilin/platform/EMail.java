package com.fenrilin.platform;

import android.content.Context;
import android.content.Intent;

import com.fenrilin.core.PlatformType;
import com.fenrilin.core.ShareResult;

/**
 * 分享库 EMail 平台的替代实现（replacement）：用邮件应用发送，标题作主题，正文作内容。
 */
public class EMail extends GeneralPlatform {

	public EMail(Context context) {
		super(context, PlatformType.EMAIL);
	}

	public void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, mShareItem.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, mShareItem.getText());
		mContext.startActivity(intent);
		mHandler.onShareComplete(mType, new ShareResult(true, null));
	}
}
