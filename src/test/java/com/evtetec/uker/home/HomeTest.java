/*
 * Tests the home screen and provides helpers that the other home tests import. DB and PIC are the
 * database and recommended-picture files the home screen writes in the background. until() pumps
 * the main looper while polling a condition, and home() starts MainActivity and waits for both
 * files to be ready. tearDown deletes the files and resets the static fields
 * MainActivity.mainActivity and MoreActivity.notReadMessage, because static state outlives each
 * test's activities. The tests cover launching an installed app, badge counts, the share menu, and
 * a daily alarm raising the unread count.
 */
package com.evtetec.uker.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetec.uker.*;
import com.evtetec.uker.server.UkerServer;
import com.evtetec.uker.sharedata.SharedPreferencesSettings;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Absolute path of the app's database file; tests delete it and compare its size with
	 * downloaded data.
	 */
	static final File DB = new File("/data/data/com.evtetec.uker/databases/uker.db");
	static final File PIC = new File(Utils.IMAGES_PATH + "recommand_pic.png");

	/** 跑主线程消息，直到条件成立（最多 20 秒） */
	static void until(Callable<Boolean> condition) throws Exception {
		// Each round idles the main looper before checking, so work posted from background threads
		// can run first. A condition that is already true returns after one idle, without
		// sleeping.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** 首页启动：等复制数据库和推荐图片的线程做完 */
	static MainActivity home() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both conditions are needed: the picture file must exist and a non-empty database version
		// must have been stored. Either one alone could pass while the other copy is still
		// running.
		until(() -> PIC.exists() && !Utils.getDatabaseVersionCode(main).isEmpty());
		return main;
	}

	@After
	public void tearDown() {
		DB.delete();
		PIC.delete();
		// Static fields are reset by hand so neither the stored activity nor the unread count
		// carries into the next test.
		MainActivity.mainActivity = null;
		MoreActivity.notReadMessage = 0;
	}

	// 免费申请：装了 offer 时打开 offer（没装时打开 offer 主页，见 MainActivityTest）
	@Test
	public void freeApplyOpensTheOfferAppWhenInstalled() throws Exception {
		MainActivity main = home();
		// Registers a fake installed package under the offer package name. It also adds a launcher
		// activity with a MAIN/LAUNCHER filter, so a launch lookup for that package finds a
		// component to start.
		PackageInfo offer = new PackageInfo();
		offer.packageName = MainActivity.OFFER_PACKAGE_NAME;
		shadowOf(main.getPackageManager()).installPackage(offer);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(offer.packageName, offer.packageName + ".Main"));
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(launch.getComponent());
		// The anonymous IntentFilter subclass adds the launcher category in its instance
		// initializer.
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(launch.getComponent(),
				new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		main.findViewById(R.id.imageview_free_apply).performClick();
		assertEquals(offer.packageName, shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
	}

	// 更多的提示数 = 数据更新 + 软件更新 + 未读消息；资讯数 100 起显示 N
	@Test
	public void badgesShowUpdatesMessagesAndNews() throws Exception {
		SharedPreferencesSettings settings = new SharedPreferencesSettings(RuntimeEnvironment.getApplication());
		// The More badge is expected to add up to 5: data update 1 + software update 1 + 3 unread
		// messages. The news count of 120 is at least 100, so it is shown as N.
		settings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_DATABASE_HAD_UPDATE, 1);
		settings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_HAD_UPDATE, 1);
		settings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_MOST_TOP_NEWS_COUNT, 120L);
		MoreActivity.notReadMessage = 3;
		MainActivity main = home();
		TextView more = main.findViewById(R.id.textview_more_newest);
		TextView news = main.findViewById(R.id.textview_most_top_newest);
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals("5", more.getText().toString());
		assertEquals("N", news.getText().toString());
	}

	// 从首页分享：微博空间（带图片）、邮件（带附件）、短信、取消
	@Test
	public void shareFromHome() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.imageview_give_evaluate).performClick();
		// The share menu is a PopupWindow, which is fetched from the application shadow. Its
		// content view is reused for each of the clicks below.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View share = popup.getContentView();

		share.findViewById(R.id.textview_share_choose_by_sns).performClick();
		Intent sns = shadowOf(main).getNextStartedActivity();
		assertEquals(ShareByMicBlogAndSpaceActivity.class.getName(), sns.getComponent().getClassName());
		assertTrue(sns.getBooleanExtra(ShareByMicBlogAndSpaceActivity.INTENT_KEY_IS_SHARE_PICTURE, false));
		// The shared file path must exist on disk; home() has already waited for PIC to be
		// written.
		assertTrue(new File(sns.getStringExtra(ShareByMicBlogAndSpaceActivity.INTENT_KEY_SHARE_FILE_PATH)).exists());
		assertFalse(popup.isShowing());

		share.findViewById(R.id.textview_share_choose_by_email).performClick();
		Intent email = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The email intent attaches PIC as a file Uri in EXTRA_STREAM.
		assertEquals(Uri.fromFile(PIC), email.getParcelableExtra(Intent.EXTRA_STREAM));

		share.findViewById(R.id.textview_share_choose_by_message).performClick();
		assertEquals("smsto", shadowOf(main).getNextStartedActivity().getData().getScheme());

		// The popup is reopened before cancel is clicked. Since every earlier intent has been
		// consumed, the final null check proves that cancel started nothing.
		main.findViewById(R.id.imageview_give_evaluate).performClick();
		share.findViewById(R.id.textview_share_choose_cancel).performClick();
		assertFalse(popup.isShowing());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	// 启动后留着每天一次的闹钟；闹钟广播到 AlarmReceiver 后，首页的提示数是未读消息数
	@Test
	public void dailyAlarmRaisesTheHomeBadge() throws Exception {
		// UkerServer.shared() is called before the service starts, as the other server-backed
		// tests do.
		UkerServer.shared();
		// startCommand is called with flags 0 and start id 1, which makes the service schedule its
		// alarms.
		Robolectric.buildService(PublishMessageService.class).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm daily = null;
		// Picks the alarm whose repeat interval is one day; if several match, the last one wins.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.interval == AlarmManager.INTERVAL_DAY) {
				daily = alarm;
			}
		}
		assertNotNull(daily);
		// Firing the alarm sends the broadcast. until then waits for the unread count to reach 5
		// before the home screen is built to show it.
		alarms.fireAlarm(daily);
		until(() -> MoreActivity.notReadMessage == 5);
		MainActivity main = home();
		assertEquals("5", ((TextView) main.findViewById(R.id.textview_more_newest)).getText().toString());
	}
}
