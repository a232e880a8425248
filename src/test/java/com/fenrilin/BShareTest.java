/*
 * Tests BShare by sharing BSShareItem objects from a bare Robolectric activity or from the
 * application. Email and SMS shares are checked through the intent they start, which share() reads
 * after draining the main looper. Failing shares are checked through the ShareResult that reaches
 * a recording BShareHandler, including after removeCredential has cleared a stored Sina token.
 */
package com.fenrilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenrilin.core.BSShareItem;
import com.fenrilin.core.BShareHandler;
import com.fenrilin.core.PlatformType;
import com.fenrilin.core.ShareResult;
import com.fenrilin.utils.BSUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BShareTest {

	/**
	 * Used where a test shares without an activity, to read the next started activity and to read
	 * the share preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Last result given to handler; it stays null until a share reports through that handler.
	 */
	private ShareResult result;

	private final BShareHandler handler = new BShareHandler() {

		@Override
		public void onShareComplete(PlatformType platform, ShareResult shareResult) {
			result = shareResult;
		}
	};

	// 分享界面是一个 Activity，邮件和短信从它启动
	private Intent share(PlatformType platform) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BShare.instance(activity).share(activity, new BSShareItem(platform, "标题", "正文"));
		// Runs work the share posted to the main looper; getNextStartedActivity then returns the
		// next intent started anywhere in the app, or null if none was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	// 邮件：标题作主题、正文作内容交给邮件应用
	@Test
	public void emailSendsTheItem() {
		Intent intent = share(PlatformType.EMAIL);
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("标题", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("正文", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	// 短信：正文填进短信内容
	@Test
	public void smsSendsTheText() {
		Intent intent = share(PlatformType.SMS);
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		// The URI carries no recipient number.
		assertEquals("smsto:", intent.getDataString());
		assertEquals("正文", intent.getStringExtra("sms_body"));
	}

	@Test
	public void noPlatformFails() {
		// A null platform. If nothing reported back, result would still be null and the assert
		// would throw instead of passing.
		BShare.instance(app).share(app, new BSShareItem(null, "标题", "正文"), handler);
		assertFalse(result.isSuccess());
	}

	// 新浪的 token 存在 BShare 清的键下；清掉后分享到新浪时验证失败
	@Test
	public void removeCredentialClearsTheToken() {
		BSShareItem item = new BSShareItem(PlatformType.SINAMINIBLOG, "标题", "正文");
		// Shares once with credential strings and a null handler so that "token" is stored under
		// sina_access_token in the BSUtils preferences.
		BShare.instance(app).share(app, item, "key", "secret", "token", "tokenSecret", null);
		assertEquals("token", BSUtils.getSharedPreference(app).getString("sina_access_token", null));
		BShare.instance(app).removeCredential(app, PlatformType.SINAMINIBLOG);
		// The same item, shared again, now reports through the recording handler.
		BShare.instance(app).share(app, item, handler);
		assertFalse(result.isSuccess());
	}
}
