/*
 * Schedules broadcasts to AlarmReceiver through AlarmManager, and offers no binding, since onBind
 * returns null. onCreate registers a daily repeating alarm with request code 0. Each start command
 * then adds a one-shot alarm for the current time with request code 1.
 */
package com.evtetec.uker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;

public class PublishMessageService extends Service {
	private PendingIntent pendingIntentUpload = null;
	private AlarmManager mAlarmManager = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("****publish message service onCreate()****");

		registerAlarm();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Calendar mCalendar = Calendar.getInstance();
			// onCreate sets the manager before any start command runs. This check keeps the
			// one-shot path working if the field is ever still null.
			if (mAlarmManager == null)
				mAlarmManager = (AlarmManager) this.getSystemService(Service.ALARM_SERVICE);
			Intent intentUpload = new Intent(this, AlarmReceiver.class);
			// 请求码与每日闹钟的不同，这次立即提交不会替换掉每日闹钟
			pendingIntentUpload = PendingIntent.getBroadcast(this, 1, intentUpload, 0);
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), pendingIntentUpload);// 立即提交一次;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns whatever the base Service returns.
		return super.onStartCommand(intent, flags, startId);
	}

	private void registerAlarm() {
		// 在此注册闹钟和时间的广播的接受者
		Calendar mCalendar = Calendar.getInstance();
		mAlarmManager = (AlarmManager) this.getSystemService(Service.ALARM_SERVICE);
		Intent intentUpload = new Intent(this, AlarmReceiver.class);
		pendingIntentUpload = PendingIntent.getBroadcast(this, 0, intentUpload, 0);
		// The first trigger is 1000 * 10 = 10,000 ms, which is 10 s from now. It then repeats
		// every 1000 * 3600 * 24 = 86,400,000 ms, which is 24 h and still fits in an int.
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis() + 1000 * 10, 1000 * 3600 * 24, pendingIntentUpload);
	}
}
