/*
 * Shares text, and optionally a picture, to one of four platforms. onCreate builds an editable
 * message from the caller's extras and shows a preview image when a picture is shared. Tapping a
 * target calls share with its index, which matches ShareAccountBindActivity.PLATFORMS. share
 * checks isBind and, if bound, sends through BShare with the stored token and secret; results come
 * back through mBShareHandler on the UI thread. The not-bound dialog appears both before sending
 * and after a failed share, and confirming it opens ShareAccountBindActivity.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evtetec.uker.sharedata.SharedPreferencesSettings;
import com.fenrilin.BShare;
import com.fenrilin.core.BSShareItem;
import com.fenrilin.core.BShareHandler;
import com.fenrilin.core.PlatformType;
import com.fenrilin.core.ShareResult;

/**
 * 功能说明：分享到新浪微博、腾讯微博、QQ空间、人人网；内容由启动方传入（标题头、标题、网址，可带图片），
 * 账号未绑定时提示去绑定
 */
public class ShareByMicBlogAndSpaceActivity extends Activity implements View.OnClickListener {

	/**
	 * Extras used here: a picture flag, a local file path for the preview, and an image URL
	 * appended to the sent text.
	 */
	public static final String INTENT_KEY_IS_SHARE_PICTURE = "intent_key_is_share_picture";
	public static final String INTENT_KEY_SHARE_FILE_PATH = "intent_key_share_file_path";
	public static final String INTENT_KEY_SHARE_FILE_URL = "intent_key_share_file_url";

	// 与 ShareAccountBindActivity.PLATFORMS 的下标一一对应
	private static final int[] SHARE_TO_IDS = { R.id.textview_share_to_sina, R.id.textview_share_to_qq,
			R.id.textview_share_to_qq_space, R.id.textview_share_to_renren };

	private ImageView mImageViewBack;
	private EditText mEditTextShareMessage;
	private ImageView mImageViewSend;
	private NotBindAccountDialog mNotBindAccountDialog;
	private SharedPreferencesSettings mSharedPreferencesSettings;

	private String mTitle;
	/**
	 * Used as the item title only for QZONE; every other platform uses mTitle.
	 */
	private String mTitleQQSpace;
	// 分享图片时为" "+图片的网络URL，接在正文后发出
	private String mFileUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_by_micblog_and_space_activity);
		mSharedPreferencesSettings = new SharedPreferencesSettings(this);
		initViews();

		Bundle extras = getIntent().getExtras();
		mTitle = extras.getString(Utils.INTENT_KEY_SHARE_TITLE, "");
		mTitleQQSpace = extras.getString(Utils.INTENT_KEY_SHARE_TITLE_QQ_SPACE, "");
		// Builds header + title + space + URL, so header "H", title "T" and URL "U" give "HT U".
		// Missing extras become "", which leaves a single space.
		mEditTextShareMessage.setText(extras.getString(Utils.INTENT_KEY_SHARE_HEADER, "") + mTitle + " "
				+ extras.getString(Utils.INTENT_KEY_SHARE_URL, ""));
		if (extras.getBoolean(INTENT_KEY_IS_SHARE_PICTURE, false)) {
			// The leading space separates the URL from the message. Without a picture mFileUrl
			// stays "", so nothing is appended.
			mFileUrl = " " + extras.getString(INTENT_KEY_SHARE_FILE_URL, "");
			// decodeFile returns null when the file cannot be decoded, and the preview is then
			// left empty.
			mImageViewSend.setImageBitmap(BitmapFactory.decodeFile(extras.getString(INTENT_KEY_SHARE_FILE_PATH)));
		} else {
			mImageViewSend.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		mImageViewBack = (ImageView) findViewById(R.id.imageview_back);
		mEditTextShareMessage = (EditText) findViewById(R.id.edittext_share_message);
		mImageViewSend = (ImageView) findViewById(R.id.imageview_send);
		mImageViewBack.setOnClickListener(this);
		for (int id : SHARE_TO_IDS) {
			findViewById(id).setOnClickListener(this);
		}

		// 未绑定账号：确认后去绑定
		mNotBindAccountDialog = new NotBindAccountDialog(this);
		mNotBindAccountDialog.setDialogCallback(new DialogCallbackImpl() {

			@Override
			public void confirm(String[] args) {
				// The confirm arguments are ignored; confirming always opens the binding screen.
				startActivity(new Intent(ShareByMicBlogAndSpaceActivity.this, ShareAccountBindActivity.class));
			}

			@Override
			public void cancel() {
			}
		});
	}

	/**
	 * 用应用保存的token分享到第i个平台；token为空即未绑定
	 */
	private void share(int i) {
		if (!ShareAccountBindActivity.isBind(mSharedPreferencesSettings, i)) {
			mNotBindAccountDialog.show();
			return;
		}
		PlatformType platform = ShareAccountBindActivity.PLATFORMS[i];
		String secretKey = ShareAccountBindActivity.SECRET_KEYS[i];
		// The content is the editor text at tap time, so the user's edits are what gets shared,
		// followed by mFileUrl.
		BSShareItem item = new BSShareItem(platform, platform == PlatformType.QZONE ? mTitleQQSpace : mTitle,
				mEditTextShareMessage.getText().toString() + mFileUrl);
		// For a platform with no secret key, null is passed instead of a secret.
		BShare.instance(this).share(this, item, null, null,
				mSharedPreferencesSettings.getPreferenceValue(ShareAccountBindActivity.TOKEN_KEYS[i], ""),
				secretKey == null ? null : mSharedPreferencesSettings.getPreferenceValue(secretKey, ""), mBShareHandler);
	}

	private BShareHandler mBShareHandler = new BShareHandler() {

		@Override
		public void onShareComplete(PlatformType platform, final ShareResult result) {
			// 要登录的平台在 BShare 的后台线程里回调；失败即该平台没有token
			runOnUiThread(new Runnable() {
				public void run() {
					// Any failure shows the bind prompt, whatever its cause.
					if (result.isSuccess()) {
						Utils.showTost(ShareByMicBlogAndSpaceActivity.this, "分享成功");
					} else {
						mNotBindAccountDialog.show();
					}
				}
			});
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageview_back) {
			finish();
			return;
		}
		// Checks every target id; a view that matches none does nothing.
		for (int i = 0; i < SHARE_TO_IDS.length; i++) {
			if (v.getId() == SHARE_TO_IDS[i]) {
				share(i);
			}
		}
	}
}
