/*
 * Lists four share platforms with their bound state and toggles the binding of a row when its
 * button is tapped. The arrays PLATFORMS, TOKEN_KEYS, SECRET_KEYS, BUTTON_IDS and TEXTVIEW_IDS
 * share indexes. The package-visible ones are also read by ShareByMicBlogAndSpaceActivity, so
 * reordering one means reordering all. Bound state lives only in preferences, where a non-empty
 * token means bound. Each click flips one row and then redraws all four.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetec.uker.sharedata.SharedPreferencesSettings;
import com.fenrilin.BShare;
import com.fenrilin.core.PlatformType;
import com.fenrilin.platform.Platform;

import java.util.UUID;

/**
 * 功能说明：分享账号绑定——新浪微博、腾讯微博、QQ空间、人人网各一行，显示是否已绑定，按钮绑定或解除绑定
 */
public class ShareAccountBindActivity extends Activity implements View.OnClickListener {

	// 四个平台，下标与下面的token键、控件一一对应
	static final PlatformType[] PLATFORMS = { PlatformType.SINAMINIBLOG, PlatformType.QQMB,
			PlatformType.QZONE, PlatformType.RENREN };
	static final String[] TOKEN_KEYS = { SharedPreferencesSettings.PREFERENCE_KEY_SINA_ACCOUNT_TOKEN,
			SharedPreferencesSettings.PREFERENCE_KEY_TENCT_MICBLOG_TOKEN,
			SharedPreferencesSettings.PREFERENCE_KEY_QQ_PLACE_TOKEN,
			SharedPreferencesSettings.PREFERENCE_KEY_RENREN_TOKEN };
	// 人人网只有token
	static final String[] SECRET_KEYS = { SharedPreferencesSettings.PREFERENCE_KEY_SINA_ACCOUNT_TOKEN_SECRET,
			SharedPreferencesSettings.PREFERENCE_KEY_TENCT_MICBLOG_TOKEN_SECRET,
			SharedPreferencesSettings.PREFERENCE_KEY_QQ_PLACE_OPEN_ID, null };
	/**
	 * The order must match PLATFORMS; the button's index picks the platform.
	 */
	private static final int[] BUTTON_IDS = { R.id.button_share_account_bind_sina, R.id.button_share_account_bind_qq,
			R.id.button_share_account_bind_qq_space, R.id.button_share_account_bind_renren };
	private static final int[] TEXTVIEW_IDS = { R.id.textview_share_account_bind_sina, R.id.textview_share_account_bind_qq,
			R.id.textview_share_account_bind_qq_space, R.id.textview_share_account_bind_renren };

	private ImageView mImageViewBack;
	/**
	 * Both view arrays are sized from PLATFORMS so every loop over them covers exactly the four
	 * rows.
	 */
	private Button[] mButtons = new Button[PLATFORMS.length];
	private TextView[] mTextViews = new TextView[PLATFORMS.length];
	private SharedPreferencesSettings mSharedPreferencesSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_account_bind_activity);
		mSharedPreferencesSettings = new SharedPreferencesSettings(this);
		initViews();
		showBindState();
	}

	private void initViews() {
		mImageViewBack = (ImageView) findViewById(R.id.imageview_back);
		mImageViewBack.setOnClickListener(this);
		for (int i = 0; i < PLATFORMS.length; i++) {
			mButtons[i] = (Button) findViewById(BUTTON_IDS[i]);
			mTextViews[i] = (TextView) findViewById(TEXTVIEW_IDS[i]);
			mButtons[i].setOnClickListener(this);
		}
	}

	/** 该平台的token键不为空即已绑定 */
	static boolean isBind(SharedPreferencesSettings settings, int i) {
		// With an empty default, a key that was never set reads as unbound.
		return !TextUtils.isEmpty(settings.getPreferenceValue(TOKEN_KEYS[i], ""));
	}

	private void showBindState() {
		for (int i = 0; i < PLATFORMS.length; i++) {
			boolean bind = isBind(mSharedPreferencesSettings, i);
			mTextViews[i].setText(bind ? "已绑定" : "未绑定");
			mButtons[i].setText(bind ? "解除绑定" : "绑定");
		}
	}

	/**
	 * 绑定：平台的登录服务不在这里，由本机生成token，存进应用自己的键和平台自己的凭据
	 */
	private void bind(int i) {
		// Fresh random values are made on every bind. Where SECRET_KEYS holds null (the last
		// entry), the secret stays null and only the token is stored.
		String token = UUID.randomUUID().toString();
		String secret = SECRET_KEYS[i] == null ? null : UUID.randomUUID().toString();
		mSharedPreferencesSettings.setPreferenceValue(TOKEN_KEYS[i], token);
		if (SECRET_KEYS[i] != null) {
			mSharedPreferencesSettings.setPreferenceValue(SECRET_KEYS[i], secret);
		}
		// The platform object receives the same token and secret that were just stored, so the two
		// stay alike.
		Platform.getPlatform(this, PLATFORMS[i]).setAccessTokenAndSecret(token, secret);
	}

	/**
	 * 解除绑定：removeCredential 不管QQ空间，分享时用的是应用自己的token，清掉它就解除了绑定
	 */
	private void unbind(int i) {
		// The platform credential is removed first. Then the token that isBind checks is emptied,
		// plus the secret where there is one.
		BShare.instance(this).removeCredential(this, PLATFORMS[i]);
		mSharedPreferencesSettings.setPreferenceValue(TOKEN_KEYS[i], "");
		if (SECRET_KEYS[i] != null) {
			mSharedPreferencesSettings.setPreferenceValue(SECRET_KEYS[i], "");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageview_back) {
			finish();
			return;
		}
		for (int i = 0; i < PLATFORMS.length; i++) {
			if (v.getId() == BUTTON_IDS[i]) {
				// The state is read at click time, so each tap toggles it: a bound row unbinds and
				// an unbound row binds.
				if (isBind(mSharedPreferencesSettings, i)) {
					unbind(i);
				} else {
					bind(i);
				}
			}
		}
		// Redraws after every click, even one that matched no button.
		showBindState();
	}
}
