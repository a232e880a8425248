/*
 * Tests the More screen. It covers the database update from the server, software update and
 * badges, the entry buttons, the share menu, partner-app download, exit, and the standalone
 * DataUpdateActivity. It borrows DB, PIC and until() from HomeTest. tearDown removes the database,
 * the picture and any downloaded apk, and resets the two static fields. Downloads finish off the
 * main thread, so the update tests wait on dialog state with until. They confirm the database was
 * replaced by comparing DB's length with the server's file. The exit test installs a
 * SecurityManager that turns System.exit into an exception, so the test JVM keeps running.
 */
package com.evtetec.uker.home;

import static com.evtetec.uker.home.HomeTest.DB;
import static com.evtetec.uker.home.HomeTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.uker.*;
import com.evtetec.uker.server.UkerServer;
import com.evtetec.uker.sharedata.SharedPreferencesSettings;

import java.io.File;
import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * Used to seed and read the same preference keys the activities set.
	 */
	private final SharedPreferencesSettings settings = new SharedPreferencesSettings(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() {
		DB.delete();
		HomeTest.PIC.delete();
		new File(Utils.IMAGES_PATH + "USAer.apk").delete();
		MainActivity.mainActivity = null;
		MoreActivity.notReadMessage = 0;
	}

	private static String text(MoreActivity more, int id) {
		return ((TextView) more.findViewById(id)).getText().toString();
	}

	// 数据更新：服务器版本较新时提示，确认后下载替换 uker.db、记下版本、清掉提示；同版本时提示已是最新
	@Test
	public void dataUpdateReplacesTheDatabase() throws Exception {
		UkerServer.shared();
		// Seeds uker.db from a raw resource and records version 20131117, which is older than the
		// server's 20140301.
		Utils.copydb(RuntimeEnvironment.getApplication(), R.raw.uker_20131117, DB.getPath());
		Utils.writeDatabaseVersionCode(RuntimeEnvironment.getApplication(), "20131117");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.textview_data_update).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof FindNewVersionDialog && ShadowDialog.getLatestDialog().isShowing());
		// Finding a newer version sets the data-update flag to 1 even before the user confirms.
		assertEquals(1, settings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_DATABASE_HAD_UPDATE, 0));

		ShadowDialog.getLatestDialog().findViewById(R.id.textview_confirm).performClick();
		// Waits first for the new version to be stored, then for the progress dialog to close.
		// That dialog still reads 100% afterwards.
		until(() -> "20140301".equals(Utils.getDatabaseVersionCode(more)));
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_download)).getText().toString());
		// Equal length with the server's copy shows the downloaded file replaced uker.db.
		assertEquals(new File("stubs/server/data/uker_20140301.db").length(), DB.length());
		assertEquals(0, settings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_DATABASE_HAD_UPDATE, 0));

		more.findViewById(R.id.textview_data_update).performClick();
		// The stored version now matches the server, so the second check must show one toast
		// instead of the new-version dialog.
		until(() -> ShadowToast.shownToastCount() == 1);
		assertFalse(ShadowDialog.getLatestDialog() instanceof FindNewVersionDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	// 更多的提示和版本；软件更新（替身说没有新版本）清掉提示并提示已是最新；意见反馈
	@Test
	public void softwareUpdateAndBadges() throws Exception {
		Utils.writeDatabaseVersionCode(RuntimeEnvironment.getApplication(), "20131117");
		settings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_HAD_UPDATE, 1);
		MoreActivity.notReadMessage = 2;
		ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup();
		MoreActivity more = controller.get();
		// The data label prefixes the stored version. The software label shows the pending-update
		// flag 1, and the message label shows the unread count 2.
		assertEquals("版本:20131117", text(more, R.id.textview_data_info));
		assertEquals("1", text(more, R.id.textview_software_info));
		assertEquals("2", text(more, R.id.textview_message_notify_info));

		more.findViewById(R.id.textview_software_update).performClick();
		assertEquals(1, ShadowToast.shownToastCount());
		// Pausing and resuming makes the labels refresh. Because the update check cleared the
		// flag, the software label now shows version 1.0.
		controller.pause().resume();
		assertEquals("版本:1.0", text(more, R.id.textview_software_info));

		more.findViewById(R.id.textview_feedback).performClick();
		assertEquals(null, shadowOf(more).getNextStartedActivity());
	}

	// 更多的各个入口
	@Test
	public void entriesOpenTheirScreens() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		int[] ids = { R.id.textview_message_notify_settings, R.id.textview_notice_notify_settings,
				R.id.textview_share_account_bind, R.id.textview_user_teacher, R.id.textview_about_us };
		Class<?>[] screens = { MessageNoticeActivity.class, NoticeNotifySettingsActivity.class,
				ShareAccountBindActivity.class, UseTeacherActivity.class, AboutUSActivity.class };
		// ids and screens are parallel arrays. Each click must start the matching screen, and
		// reading the intent consumes it before the next click.
		for (int i = 0; i < ids.length; i++) {
			more.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
	}

	// 从更多分享：微博空间、邮件、短信
	@Test
	public void shareFromMore() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.textview_recommend_friend).performClick();
		View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		share.findViewById(R.id.textview_share_choose_by_sns).performClick();
		assertEquals(ShareByMicBlogAndSpaceActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		share.findViewById(R.id.textview_share_choose_by_email).performClick();
		Intent chooser = shadowOf(more).getNextStartedActivity();
		// From More, email goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND, unlike
		// the home screen where the send intent is started directly.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		share.findViewById(R.id.textview_share_choose_by_message).performClick();
		assertEquals("smsto", shadowOf(more).getNextStartedActivity().getData().getScheme());
	}

	// 合作应用下载：只安装下载完的文件；它的网站不在这里，下载失败就不安装
	@Test
	public void partnerAppDownloadInstallsOnlyADownloadedFile() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.imageview_recommand_downlaod).performClick();
		// Waits until a dialog has appeared and closed again, which marks the end of the download
		// attempt. After that, neither an install intent nor the apk file may exist.
		until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(more).getNextStartedActivity());
		assertFalse(new File(Utils.IMAGES_PATH + "USAer.apk").exists());
	}

	// 退出：确认框确认后关掉首页和更多，回到桌面，结束进程
	@Test
	public void exitThroughConfirmDialog() throws Exception {
		MainActivity main = HomeTest.home();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.textview_exit_application).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof ExitApplicationConfirmDialog);
		// checkPermission is left empty so that setting the manager and other checks pass.
		// checkExit throws, turning System.exit into a SecurityException that carries the exit
		// status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			confirm.findViewById(R.id.textview_confirm).performClick();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The manager is removed in finally so that later code is not blocked from exiting,
			// even when an assertion fails.
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing() && more.isFinishing());
		// Leaving the app must send the user to the home screen through a CATEGORY_HOME intent.
		assertTrue(shadowOf(more).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	// 直接启动数据升级：显示当前版本，检测到新版本（按数字比，20140301 比 9 新），确认后下载替换 uker.db；推荐畅享打开它的列表
	@Test
	public void dataUpdateAndGiveEvaluateStartDirectly() throws Exception {
		UkerServer.shared();
		// Compared as text, "9" would rank above "20140301" because '9' is greater than '2'. The
		// dialog must still appear, so the comparison has to be numeric.
		Utils.writeDatabaseVersionCode(RuntimeEnvironment.getApplication(), "9");
		DataUpdateActivity update = Robolectric.buildActivity(DataUpdateActivity.class).setup().get();
		assertEquals("当前版本: 9", ((TextView) update.findViewById(R.id.textview_current_software_version)).getText().toString());
		update.findViewById(R.id.textview_check_software_update).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof FindNewVersionDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.textview_confirm).performClick();
		until(() -> "20140301".equals(Utils.getDatabaseVersionCode(update)));
		assertEquals(new File("stubs/server/data/uker_20140301.db").length(), DB.length());

		GiveEvaluateActivity give = Robolectric.buildActivity(GiveEvaluateActivity.class).setup().get();
		// The give-evaluate screen only has to build with its list view present.
		assertNotNull((ListView) give.findViewById(R.id.listview_give_evalute));
	}
}
