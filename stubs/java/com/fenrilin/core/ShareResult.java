package com.fenrilin.core;

/**
 * 分享库 ShareResult 的替身（stand-in）：一次分享是否成功，失败时可带原因。
 */
public class ShareResult {

	private final boolean success;
	private final String message;

	public ShareResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
