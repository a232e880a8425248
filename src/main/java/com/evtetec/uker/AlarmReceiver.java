/*
 * Checks four things whenever the alarm broadcast arrives, on a new background thread and in a
 * fixed order: the unread message-notice count, new posts from subscribed schools, a newer app
 * version and a newer school-data version. Each check reads its switches and last-seen values
 * through SharedPreferencesSettings and asks the server through WrapperInterFace. It stores the
 * fresh value and calls notify only when a count grew or a version is newly found and that check's
 * push switch is on. Each check catches its own exceptions, so a failed request or bad JSON skips
 * only that check and the later ones still run.
 */
package com.evtetec.uker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.evtetec.uker.database.DataType;
import com.evtetec.uker.database.DatabaseHelper;
import com.evtetec.uker.database.Store;
import com.evtetec.uker.jasonparse.WrapperInterFace;
import com.evtetec.uker.model.ReadType;
import com.evtetec.uker.sharedata.SharedPreferencesSettings;
import com.evtetec.uker.utils.DatabaseUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/********************************
 * 功能说明：PublishMessageService 的闹钟广播。后台获取消息通知的未读数、订阅学校的新动态数
 * （首页和更多页的提示数字），并按消息通知设置里的开关发出通知
 ********************************/
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Channel id used by all four notifications; notify creates the channel with this id before
	 * posting each one.
	 */
	private static final String CHANNEL_ID = "uker";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context outlives both this receiver and the thread it starts, so the
		// worker is given it instead of the receiver's context.
		final Context mContext = context.getApplicationContext();
		// 要访问网络，不能在主线程
		new Thread() {
			@Override
			public void run() {
				SharedPreferencesSettings preferencesSettings = new SharedPreferencesSettings(mContext);
				getPublishMessage(mContext, preferencesSettings);
				getMostTopNewsCount(mContext, preferencesSettings);
				checkSoftwareVersion(mContext, preferencesSettings);
				checkDatabaseVersion(mContext, preferencesSettings);
			}
		}.start();
	}

	/**
	 * 消息通知：消息列表第一页（与 MessageNoticeActivity 同一时间范围）中未读的条数。
	 * MessageNoticeActivity 每读一条未读消息把 notReadMessage 减一
	 */
	private void getPublishMessage(Context context, SharedPreferencesSettings preferencesSettings) {
		try {
			// Asks for the first maxCount messages from "0" up to the current time in seconds, the
			// same range as MessageNoticeActivity's first page, so this count matches that list.
			String result = WrapperInterFace.getPublishMessage("0", System.currentTimeMillis() / 1000 + "",
					MessageNoticeActivity.maxCount);
			JSONArray jarrary = new JSONObject(result).getJSONArray("content");
			// Ids already marked read in the local database; matching messages are not counted.
			List<String> mListReadMessage = DatabaseUtils.getRead(context, ReadType.MESSAGE_NOTICE);
			int notRead = 0;
			String title = null;
			for (int i = 0; i < jarrary.length(); i++) {
				JSONObject jobject = jarrary.getJSONObject(i);
				if ("ios".equalsIgnoreCase(jobject.getString("topCaseInfo"))
						|| mListReadMessage.contains(jobject.getString("topIndexID"))) {
					continue;
				}
				// The title comes from the first counted entry in the server's order.
				if (title == null) {
					title = jobject.getString("topTitle");
				}
				notRead++;
			}
			// The static field is overwritten even when push is off, so the badge stays current.
			// Only a rise notifies: 2 before and 3 now posts "3条未读消息", while 3 before and 3 or 2
			// now stays silent.
			int before = MoreActivity.notReadMessage;
			MoreActivity.notReadMessage = notRead;
			if (notRead > before && preferencesSettings.getPreferenceValue(
					SharedPreferencesSettings.PREFERENCE_KEY_UKER_NET_PUSH, 0) == 1) {
				notify(context, 1, notRead + "条未读消息", title, MessageNoticeActivity.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 订阅学校的新动态数：从上次查看学校动态（MostTopActivity 记下时间并把数字清零）到现在
	 */
	private void getMostTopNewsCount(Context context, SharedPreferencesSettings preferencesSettings) {
		try {
			// Builds a comma-separated id list, so rows 12 and 35 give "12,35". The empty check
			// before each append keeps a leading comma out.
			String schoolIds = "";
			DatabaseHelper mDatabaseHelper = new DatabaseHelper(context);
			Cursor mCursor = mDatabaseHelper.query(DataType.SCHOOL_SUBSCRIPTION,
					new String[] { Store.SchoolSubscriptionColumns.SCHOOL_ID }, null, null, null);
			while (mCursor.moveToNext()) {
				if (!"".equals(schoolIds)) {
					schoolIds += ",";
				}
				schoolIds += mCursor.getString(0);
			}
			mCursor.close();
			mDatabaseHelper.close();
			// With no subscriptions there is nothing to ask, and the stored count is left
			// unchanged.
			if ("".equals(schoolIds)) {
				return;
			}
			// The time is stored in milliseconds and sent in seconds, like the current time. A
			// default of 0 asks for everything since the epoch.
			long lastUpdateTime = preferencesSettings.getPreferenceValue(
					SharedPreferencesSettings.PREFERENCE_KEY_SCHOOL_DYNAMIC_LAST_UPDATE_TIME, 0L);
			String result = WrapperInterFace.getMostTopNewsCount(schoolIds, lastUpdateTime / 1000 + "",
					System.currentTimeMillis() / 1000 + "");
			// The count arrives as a string. A non-numeric value throws, is caught below and
			// leaves the stored count as it was.
			long count = Long.parseLong(new JSONObject(result).getString("count"));
			long before = preferencesSettings.getPreferenceValue(
					SharedPreferencesSettings.PREFERENCE_KEY_MOST_TOP_NEWS_COUNT, 0L);
			// Saved before the comparison so the next alarm compares against it; a rise from 4 to
			// 6 notifies, but 6 again does not.
			preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_MOST_TOP_NEWS_COUNT, count);
			if (count > before && preferencesSettings.getPreferenceValue(
					SharedPreferencesSettings.PREFERENCE_KEY_SCHOOL_SUBSCRIPTION_PUSH, 0) == 1) {
				notify(context, 2, "学校动态", "您订阅的学校有" + count + "条新动态", MostTopActivity.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新版本推送开启时检查软件版本（同 MoreActivity 的软件更新）
	 */
	private void checkSoftwareVersion(Context context, SharedPreferencesSettings preferencesSettings) {
		// When the switch is 0, which is also the default, the server is not contacted at all.
		if (preferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_NEW_VERSION_PUSH, 0) == 0) {
			return;
		}
		try {
			// The server answers with a JSON array, and only its first object is read.
			JSONObject jsonobject = new JSONArray(WrapperInterFace.getServeVersion()).getJSONObject(0);
			String serverApkVersion = jsonobject.getString("version");
			// 已提示过的新版本不再通知
			if (Utils.compareVersion(serverApkVersion, Utils.getAPKVersionName(context)) > 0 && preferencesSettings
					.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_HAD_UPDATE, 0) == 0) {
				// The flag is set before notifying so later alarms stay silent for this version.
				// compareVersion must be strictly positive, so "1.10" from the server against a
				// local "1.9" notifies.
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_HAD_UPDATE, 1);
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_UPDATE_URL,
						jsonobject.getString("downloadURL"));
				notify(context, 3, "软件更新", "发现新版本" + serverApkVersion, MoreActivity.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新数据推送开启时检查学校数据库版本（同 MoreActivity 的数据更新）
	 */
	private void checkDatabaseVersion(Context context, SharedPreferencesSettings preferencesSettings) {
		if (preferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_NEW_DATA_PUSH, 0) == 0) {
			return;
		}
		try {
			JSONObject jsonobject = new JSONArray(WrapperInterFace.getServeDatabaseVersion()).getJSONObject(0);
			String serverDbVersion = jsonobject.getString("dbVersion");
			// The local version is "" until one is written, and compareVersion reads that as 0, so
			// any nonzero server version counts as newer on a fresh install.
			if (Utils.compareVersion(serverDbVersion, Utils.getDatabaseVersionCode(context)) > 0 && preferencesSettings
					.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_DATABASE_HAD_UPDATE, 0) == 0) {
				// Setting the flag together with the URL means one notification per found version,
				// as in the software check.
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_DATABASE_HAD_UPDATE, 1);
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_DATABASE_UPDATE_URL,
						jsonobject.getString("dbUrl"));
				notify(context, 4, "数据更新", "学校数据有新版本" + serverDbVersion, MoreActivity.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发出通知，点击打开 activityClass
	 */
	private void notify(Context context, int id, String title, String text, Class<?> activityClass) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// NotificationChannel and the two-argument Builder need API 26 or later. Creating a
		// channel whose id already exists does not make a second channel.
		mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知",
				NotificationManager.IMPORTANCE_DEFAULT));
		Intent intent = new Intent(context, activityClass);
		// NEW_TASK is required because the context here is the application context, not an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The id is both the PendingIntent request code and the notification id. Each kind, 1 to
		// 4, therefore replaces only its own earlier notification and keeps its own target
		// activity. Auto-cancel removes the notification when it is tapped.
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true)
				.build();
		mNotificationManager.notify(id, notification);
	}
}
