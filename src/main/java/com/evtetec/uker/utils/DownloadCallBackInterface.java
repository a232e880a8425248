/*
 * Reports download progress as completed size against total file size.
 */
package com.evtetec.uker.utils;

public interface DownloadCallBackInterface {
	public void callBack(long completeSize, long fileSize);
}
