/*
 * Wraps one Android SharedPreferences file behind typed get and set overloads, and names the keys
 * the app stores there. A constructor opens either a file named by the caller or the default file.
 * It keeps both the preferences object and one editor for the life of the instance. Reads go
 * straight to the preferences; each write puts one value and commits it at once, so no batching
 * happens across calls.
 */
package com.evtetec.uker.sharedata;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesSettings {

	/**
	 * File name opened by the one-argument constructor; instances built with another name read and
	 * write a separate store.
	 */
	public static String PREFERENCE_DATA_NAME = "preferences";

	// 学校公告推送设置---switch
	public static String PREFERENCE_KEY_SCHOOL_SUBSCRIPTION_PUSH = "school_subscription_push";

	// UKER社区评论私信设置---switch
	public static String PREFERENCE_KEY_UKER_NET_PUSH = "uker_net_push";

	// UKER更新Android版本设置---switch
	public static String PREFERENCE_KEY_SOFTWARE_NEW_DATA_PUSH = "software_new_data_push";

	// 推送更新第三方Android客户端---switch
	public static String PREFERENCE_KEY_SOFTWARE_NEW_VERSION_PUSH = "software_new_version_push";

	// 新浪微博登录token保存key---string
	public static String PREFERENCE_KEY_SINA_ACCOUNT_TOKEN = "sina_account_token";

	// 新浪微博登录过期时间保存key---long
	public static String PREFERENCE_KEY_SINA_ACCOUNT_EXPIRE = "sina_account_expire";
	
	// 新浪微博登录token密匙保存key---string
	public static String PREFERENCE_KEY_SINA_ACCOUNT_TOKEN_SECRET = "sina_account_token_secret";
	
	// 新浪微博登录oauth保存key---string
	public static String PREFERENCE_KEY_SINA_ACCOUNT_TOKEN_OAUTH = "sina_account_token_oauth";
	
	// 腾讯微博登录token保存key---string
	public static String PREFERENCE_KEY_TENCT_MICBLOG_TOKEN = "tenct_micblog_token";
	
	// 腾讯微博登录token密匙保存key---string
	public static String PREFERENCE_KEY_TENCT_MICBLOG_TOKEN_SECRET = "tenct_micblog_token_secret";
	
	// 腾讯微博登录oauth保存key---string
	public static String PREFERENCE_KEY_TENCT_MICBLOG_TOKEN_OAUTH = "tenct_micblog_token_oauth";
	
	// QQ空间token保存key---string
	public static String PREFERENCE_KEY_QQ_PLACE_TOKEN = "qq_place_token";

	// QQ空间open id保存key---string
	public static String PREFERENCE_KEY_QQ_PLACE_OPEN_ID = "qq_place_open_id";
	
	// 人人网登录token保存key---string
	public static String PREFERENCE_KEY_RENREN_TOKEN = "renren_token";

	// 学术讲座最后一次更新事件---date
	public static String PREFERENCE_KEY_STUDY_ABORT_LAST_UPDATE_TIME = "study_abort_last_update_time";

	// 学校动态最后一次更新事件---date
	public static String PREFERENCE_KEY_SCHOOL_DYNAMIC_LAST_UPDATE_TIME = "school_dynamic_last_update_time";

	// 数据库版本信息key---int
	public static String PREFERENCE_KEY_DATABASE_VERSION = "database_version";

	// 软件更新保存key---bool 是否有新版本
	public static String PREFERENCE_KEY_SOFTWARE_HAD_UPDATE = "software_had_update";

	// 软件更新保存key---string 保存软件更新URL
	public static String PREFERENCE_KEY_SOFTWARE_UPDATE_URL = "software_update_url";
	
	// 数据库更新保存key---bool 是否有新版本
	public static String PREFERENCE_KEY_DATABASE_HAD_UPDATE = "database_had_update";
	
	// 数据库更新保存key---string 保存数据库更新URL
	public static String PREFERENCE_KEY_DATABASE_UPDATE_URL = "database_update_url";
	
	// 首页TOP banner新闻数量key---int
	public static String PREFERENCE_KEY_MOST_TOP_NEWS_COUNT = "most_top_news_count";
	
	// 是否是第一次使用程序---bool
	public static String PREFERENCE_KEY_IS_FIRST_USE = "is_first_user";

	private SharedPreferences mPreferences;
	/**
	 * Shared by every setter; since each setter commits right after its put, the editor never
	 * holds more than one pending change.
	 */
	private SharedPreferences.Editor mEditor;

	/**
	 * MODE_PRIVATE keeps the file readable only by this app; two instances given the same name
	 * reach the same stored data.
	 */
	public SharedPreferencesSettings(Context context, String fileName) {
		mPreferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
	}

	public SharedPreferencesSettings(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCE_DATA_NAME,
				Context.MODE_PRIVATE);

		mEditor = mPreferences.edit();
	}

	/**
	 * Returns defaultReturn when the key is absent; a null default then gives null.
	 */
	public String getPreferenceValue(String key, String defaultReturn) {
		return mPreferences.getString(key, defaultReturn);
	}

	/**
	 * The overload is chosen by the default's type:
	 * getPreferenceValue(PREFERENCE_KEY_DATABASE_VERSION, 0) calls getInt, while passing 0L calls
	 * getLong; if the key holds another type, SharedPreferences throws ClassCastException.
	 */
	public int getPreferenceValue(String key, int defaultReturn) {
		return mPreferences.getInt(key, defaultReturn);
	}

	public float getPreferenceValue(String key, float defaultReturn) {
		return mPreferences.getFloat(key, defaultReturn);
	}

	public long getPreferenceValue(String key, long defaultReturn) {
		return mPreferences.getLong(key, defaultReturn);
	}

	public boolean getPreferenceValue(String key, boolean defaultReturn) {
		return mPreferences.getBoolean(key, defaultReturn);
	}

	public boolean setPreferenceValue(String key, String value) {
		// commit writes to disk synchronously and returns false when the write fails, so calls
		// from the UI thread block on storage.
		return mEditor.putString(key, value).commit();
	}

	public boolean setPreferenceValue(String key, int value) {
		return mEditor.putInt(key, value).commit();
	}

	public boolean setPreferenceValue(String key, boolean value) {
		return mEditor.putBoolean(key, value).commit();
	}

	public boolean setPreferenceValue(String key, float value) {
		return mEditor.putFloat(key, value).commit();
	}

	public boolean setPreferenceValue(String key, long value) {
		// Same commit-per-call pattern: storing several keys costs one disk write each.
		return mEditor.putLong(key, value).commit();
	}
}
