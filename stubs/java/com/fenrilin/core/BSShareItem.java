package com.fenrilin.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享库 BSShareItem 的替身（stand-in）：要分享的内容（平台、标题、正文）。
 * 标题是邮件的主题；正文是邮件、短信和微博的内容，链接写在正文里。
 */
public class BSShareItem implements Parcelable {

	private final PlatformType platform;
	private final String title;
	private final String text;

	public BSShareItem(PlatformType platform, String title, String text) {
		this.platform = platform;
		this.title = title;
		this.text = text;
	}

	public PlatformType getPlatform() {
		return platform;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(platform);
		dest.writeString(title);
		dest.writeString(text);
	}

	public static final Parcelable.Creator<BSShareItem> CREATOR = new Parcelable.Creator<BSShareItem>() {

		public BSShareItem createFromParcel(Parcel source) {
			return new BSShareItem((PlatformType) source.readSerializable(), source.readString(), source.readString());
		}

		public BSShareItem[] newArray(int size) {
			return new BSShareItem[size];
		}
	};
}
