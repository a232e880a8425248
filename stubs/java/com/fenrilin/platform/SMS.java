package com.fenrilin.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenrilin.core.PlatformType;
import com.fenrilin.core.ShareResult;

/**
 * 分享库 SMS 平台的替代实现（replacement）：打开短信应用，正文填进短信内容，收件人由用户选。
 */
public class SMS extends GeneralPlatform {

	public SMS(Context context) {
		super(context, PlatformType.SMS);
	}

	public void share() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", mShareItem.getText());
		mContext.startActivity(intent);
		mHandler.onShareComplete(mType, new ShareResult(true, null));
	}
}
