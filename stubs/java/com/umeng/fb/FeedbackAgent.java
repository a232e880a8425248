package com.umeng.fb;

import android.content.Context;

/**
 * 友盟意见反馈 FeedbackAgent 的替身（stand-in）：反馈服务不在此重建，调用什么也不做。
 */
public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	/**
	 * Opens no screen, unlike Umeng.
	 */
	public void startFeedbackActivity() {
	}
}
