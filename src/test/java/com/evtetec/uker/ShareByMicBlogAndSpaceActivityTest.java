/*
 * Robolectric tests for sharing and account binding. A shadow of the library's Platform records
 * the share item it receives. The tests check that a bound account sends the built text, that an
 * unbound one leads to the binding screen, and that binding twice clears both the app's token key
 * and the library's stored token.
 */
package com.evtetec.uker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.evtetec.uker.sharedata.SharedPreferencesSettings;
import com.fenrilin.core.BSShareItem;
import com.fenrilin.core.PlatformType;
import com.fenrilin.platform.Platform;
import com.fenrilin.utils.BSUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/**
 * The package must be instrumented, or the shadow would not replace Platform's method.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareByMicBlogAndSpaceActivityTest.ShadowPlatform.class, instrumentedPackages = "com.fenrilin.platform")
public class ShareByMicBlogAndSpaceActivityTest {

	/** 记下平台收到的分享内容 */
	@Implements(Platform.class)
	public static class ShadowPlatform {
		/**
		 * Static, so the shadow instance created inside the library and the test see the same
		 * value.
		 */
		static BSShareItem shared;

		@Implementation
		protected void setShareItem(BSShareItem shareItem) {
			shared = shareItem;
		}
	}

	private Activity shareScreen() {
		// The share screen builds its text from these extras.
		Intent intent = new Intent()
				.putExtra(Utils.INTENT_KEY_SHARE_HEADER, "【头】")
				.putExtra(Utils.INTENT_KEY_SHARE_TITLE, "标题")
				.putExtra(Utils.INTENT_KEY_SHARE_URL, "http://a.example")
				.putExtra(Utils.INTENT_KEY_SHARE_TITLE_QQ_SPACE, "空间标题");
		return Robolectric.buildActivity(ShareByMicBlogAndSpaceActivity.class, intent).setup().get();
	}

	// 已绑定的腾讯微博：分享内容带着启动方给的文字到达腾讯微博
	@Test
	public void shareReachesTheChosenPlatform() {
		Activity activity = shareScreen();
		// The token is stored after setup but before the click, so it is read when sharing starts.
		new SharedPreferencesSettings(activity).setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_TENCT_MICBLOG_TOKEN, "token");
		activity.findViewById(R.id.textview_share_to_qq).performClick();

		assertEquals(PlatformType.QQMB, ShadowPlatform.shared.getPlatform());
		// Header and title joined directly, then a space and the URL.
		assertEquals("【头】标题 http://a.example", ShadowPlatform.shared.getText());
		// Sharing copies the app's token into the library's own preferences under the platform
		// key.
		assertEquals("token", BSUtils.getSharedPreference(activity).getString("qqmb_access_token", null));
	}

	// 未绑定：提示未绑定，确认后打开账号绑定
	@Test
	public void unboundAccountLeadsToBinding() {
		Activity activity = shareScreen();
		// No token was stored for this platform, so the not-bound dialog is expected.
		activity.findViewById(R.id.textview_share_to_sina).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NotBindAccountDialog);
		dialog.findViewById(R.id.textview_confirm).performClick();

		assertEquals(ShareAccountBindActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	// 绑定再解除：应用的token键和平台的凭据都被清掉
	@Test
	public void unbindClearsTheToken() {
		Activity activity = Robolectric.buildActivity(ShareAccountBindActivity.class).setup().get();
		SharedPreferencesSettings settings = new SharedPreferencesSettings(activity);
		// First click binds, so the app key and the library key must hold the same token.
		activity.findViewById(R.id.button_share_account_bind_sina).performClick();
		assertEquals(settings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SINA_ACCOUNT_TOKEN, ""),
				BSUtils.getSharedPreference(activity).getString("sina_access_token", null));
		// Second click on the same button unbinds.
		activity.findViewById(R.id.button_share_account_bind_sina).performClick();

		// The app key is back to empty and the library key is gone.
		assertEquals("", settings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SINA_ACCOUNT_TOKEN, ""));
		assertNull(BSUtils.getSharedPreference(activity).getString("sina_access_token", null));
	}
}
