/*
 * Robolectric test for AlarmReceiver. It prepares two school subscriptions, one read message, a
 * last-seen time for school news and both push switches on. It then runs the receiver, waits for
 * its notifications and checks the unread count, the stored news count and the number of
 * notifications.
 */
package com.evtetec.uker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.evtetec.uker.database.DataType;
import com.evtetec.uker.database.DatabaseHelper;
import com.evtetec.uker.model.ReadType;
import com.evtetec.uker.server.UkerServer;
import com.evtetec.uker.sharedata.SharedPreferencesSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	// 闹钟：未读消息数（已读、ios 的不算），订阅学校自上次查看后的新动态数，开关打开时各发一条通知
	@Test
	public void alarmRaisesUnreadMessagesAndNewSchoolNews() throws Exception {
		UkerServer.shared();
		Context context = RuntimeEnvironment.getApplication();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		// Subscribes two schools; only news for these counts toward the new-news total.
		for (String schoolId : new String[] { "101", "103" }) {
			ContentValues cv = new ContentValues();
			cv.put("school_id", schoolId);
			databaseHelper.insert(DataType.SCHOOL_SUBSCRIPTION, cv);
		}
		// Run synchronously, so message 3001 is already marked read before the receiver counts.
		new SaveToReadThread(context, "3001", ReadType.MESSAGE_NOTICE.ordinal()).run();
		SharedPreferencesSettings preferencesSettings = new SharedPreferencesSettings(context);
		// 上次查看学校动态之后：2003、2006、2009（2002 在之前）
		preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SCHOOL_DYNAMIC_LAST_UPDATE_TIME, 1387000000000L);
		// Both switches on, because the test expects one notification per kind.
		preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_UKER_NET_PUSH, 1);
		preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SCHOOL_SUBSCRIPTION_PUSH, 1);
		// The counter is static and outlives other tests, so it is reset before the receiver
		// updates it.
		MoreActivity.notReadMessage = 0;

		new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
		ShadowNotificationManager notificationManager = shadowOf(
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		// The result arrives off the test thread; polls for up to 300×100ms = 30s until two
		// notifications exist.
		for (int i = 0; i < 300 && notificationManager.size() < 2; i++) {
			Thread.sleep(100);
		}

		// 3002、3004、3005、3006
		assertEquals(4, MoreActivity.notReadMessage);
		// Matches the three news items dated after the last-seen time.
		assertEquals(3L, preferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_MOST_TOP_NEWS_COUNT, 0L));
		assertEquals(2, notificationManager.size());
	}
}
