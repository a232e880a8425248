package com.fenrilin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.fenrilin.api.renren.connect.AccessTokenManager;
import com.fenrilin.api.renren.connect.Util;
import com.fenrilin.core.BSShareItem;
import com.fenrilin.core.BShareHandler;
import com.fenrilin.core.BShareWindowHandler;
import com.fenrilin.core.Config;
import com.fenrilin.core.DefaultHandler;
import com.fenrilin.core.PlatformType;
import com.fenrilin.core.ShareResult;
import com.fenrilin.platform.EMail;
import com.fenrilin.platform.GeneralPlatform;
import com.fenrilin.platform.IPlatform;
import com.fenrilin.platform.Platform;
import com.fenrilin.platform.SMS;
import com.fenrilin.ui.MoreList;
import com.fenrilin.ui.ShareList;
import com.fenrilin.utils.BSUtils;

import java.util.List;

/**
 * this class can represents all functionalities provided by the library.<br>
 * 
 * It can be obtained by calling instance() static method.<br>
 */
public class BShare {

	/**
	 * Every show, hide and dismiss request is posted here, so the static shareList and moreList
	 * fields are only read and written on the main thread. The show and dismiss methods may
	 * therefore be called from any thread.
	 */
	private static Handler UI_HANDLER = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {

			Bundle b = msg.getData();
			BShareHandler h = b.get("bshareHandler") == null ? null
					: (BShareHandler) b.get("bshareHandler");

			Context ctx = (Context) msg.obj;

			BSShareItem shareItem = b.get("shareItem") == null ? null
					: (BSShareItem) b.get("shareItem");

			IPlatform platform = b.get("platform") == null ? null
					: (IPlatform) b.get("platform");

			switch (msg.what) {
			case HIDE_SHARE_LIST:
				// A hide only clears the field when the list is showing. A list that exists but is
				// not showing keeps its reference, whereas DISMISS_SHARE_LIST clears it in both
				// cases.
				if (BShare.shareList != null && BShare.shareList.isShowing()) {
					BShare.shareList.hide();
					BShare.shareList = null;
				}

				break;
			case DISMISS_SHARE_LIST:
				if (BShare.shareList != null && BShare.shareList.isShowing()) {
					BShare.shareList.dismiss();
					BShare.shareList = null;
				} else {
					if (BShare.shareList != null) {
						BShare.shareList = null;
					}
				}
				break;
			case HIDE_MORE_LIST:
				if (BShare.moreList != null && BShare.moreList.isShowing()) {
					BShare.moreList.hide();
					BShare.moreList = null;
				}
				break;
			case DISMISS_MORE_LIST:
				if (BShare.moreList != null && BShare.moreList.isShowing()) {
					BShare.moreList.dismiss();
					BShare.moreList = null;
				} else {
					if (BShare.moreList != null) {
						BShare.moreList = null;
					}
				}
				break;
			case SHOW_SHARE_LIST:
				if (ctx != null && shareItem != null) {
					if (h == null) {
						h = new DefaultHandler();
					}
					// A list still open is closed before the new one takes the field. The
					// window-close callback resets the field to null, while it still holds that
					// list, so that later hide or dismiss messages do not act on a closed window.
					if (BShare.shareList != null && BShare.shareList.isShowing()) {
						BShare.shareList.dismiss();
					}
					BShare.shareList = new ShareList(ctx, shareItem,
							new BShareWindowHandler() {

								@Override
								public void onWindowClose(Object obj) {
									if (BShare.shareList == obj) {
										BShare.shareList = null;
									}
								}
							}, h);
					BShare.shareList.show();
				}
				break;
			case SHOW_MORE_LIST:
				if (ctx != null && shareItem != null) {
					if (h == null) {
						h = new DefaultHandler();
					}
					if (BShare.moreList != null && BShare.moreList.isShowing()) {
						BShare.moreList.dismiss();
					}
					BShare.moreList = new MoreList(ctx, shareItem,
							new BShareWindowHandler() {

								@Override
								public void onWindowClose(Object obj) {
									if (BShare.moreList == obj) {
										BShare.moreList = null;
									}
								}
							}, h);
					BShare.moreList.show();
				}
				break;
			case GEN_SHOW:
				if (platform != null) {
					platform.share();
				}
				break;
			default:
				break;
			}

		}

	};

	private static final int HIDE_SHARE_LIST = 1;
	private static final int DISMISS_SHARE_LIST = 2;
	private static final int HIDE_MORE_LIST = 3;
	private static final int SHOW_SHARE_LIST = 4;
	private static final int SHOW_MORE_LIST = 5;
	private static final int DISMISS_MORE_LIST = 6;
	private static final int GEN_SHOW = 7;

	static ShareList shareList;
	static MoreList moreList;
	private static BShare instance = new BShare();
	
	private static boolean allowVerify = true;

	/**
	 * private constructor.
	 */
	private BShare() {

	}

	/**
	 * BShare instance method for obtaining BShare singleton.
	 * On first use, a device uuid is loaded from or stored into the shared preferences.
	 */
	public static BShare instance(Context context) {

		// The device id is loaded only while ShareStatistic.di is empty. Once it is non-empty,
		// later calls skip the preferences entirely.
		if (TextUtils.isEmpty(ShareStatistic.di)) {

			SharedPreferences sp = BSUtils.getSharedPreference(context);
			String uuid;
			// A freshly generated uuid is stored only if it is non-empty. An empty result is still
			// assigned to di, so the next call tries to generate it again.
			if (!sp.contains("uuid")) {
				uuid = BSUtils.getUUID(context);
				if (!TextUtils.isEmpty(uuid)) {
					sp.edit().putString("uuid", uuid).commit();
				}
			} else {
				uuid = sp.getString("uuid", "");
			}

			ShareStatistic.di = uuid;
		}

		return instance;
	}

	/**
	 * Hide the share list
	 */
	public void hideShareList() {
		UI_HANDLER.sendEmptyMessage(HIDE_SHARE_LIST);
	}

	/**
	 * Dismiss the share list.
	 */
	public void dismissShareList() {
		UI_HANDLER.sendEmptyMessage(DISMISS_SHARE_LIST);
	}

	/**
	 * Hide the more list.
	 */
	public void hideMoreList() {
		UI_HANDLER.sendEmptyMessage(HIDE_MORE_LIST);
	}

	/**
	 * Dismiss the more list.
	 */
	public void dismissMoreList() {
		UI_HANDLER.sendEmptyMessage(DISMISS_MORE_LIST);
	}

	/**
	 * Display the share list on top of Context using the specified shareItem.
	 * 
	 * @param ctx
	 * @param shareItem
	 */
	public void showShareList(Context ctx, BSShareItem shareItem) {
		showShareList(ctx, shareItem, null);
	}

	/**
	 * Display more list on top of Context using the specified shareItem.
	 * 
	 * @param ctx
	 * @param shareItem
	 */
	public void showMoreList(Context ctx, BSShareItem shareItem) {
		showMoreList(ctx, shareItem, null);
	}

	/**
	 * Display more list on top of Context using the specified shareItem. <br>
	 * The platformList will be displayed on the list rather than the default
	 * configuration.
	 * 
	 * @param platformList
	 * @param ctx
	 * @param shareItem
	 */
	public void showMoreList(List<PlatformType> platformList, Context ctx,
			BSShareItem shareItem) {
		showMoreList(platformList, ctx, shareItem, null);
	}

	/**
	 * Show list on top of Context using the specified shareItem.
	 * 
	 * @param ctx
	 * @param shareItem
	 * @param handler
	 */
	public void showShareList(Context ctx, BSShareItem shareItem,
			BShareHandler handler) {

		// The Context rides in msg.obj rather than the Bundle, because a Context cannot be
		// parcelled. handleMessage reads it back from msg.obj.
		Message msg = UI_HANDLER.obtainMessage(SHOW_SHARE_LIST, ctx);
		Bundle b = new Bundle();
		b.putParcelable("shareItem", shareItem);
		// A null handler is allowed here, and handleMessage substitutes a DefaultHandler for it on
		// the main thread.
		b.putParcelable("bshareHandler", handler);
		msg.setData(b);
		UI_HANDLER.sendMessage(msg);
	}

	/**
	 * Show list on top of Context using the specified shareItem.
	 * 
	 * @param ctx
	 * @param shareItem
	 * @param handler
	 */
	public void showMoreList(Context ctx, BSShareItem shareItem,
			BShareHandler handler) {

		Message msg = UI_HANDLER.obtainMessage(SHOW_MORE_LIST, ctx);
		Bundle b = new Bundle();
		b.putParcelable("shareItem", shareItem);
		b.putParcelable("bshareHandler", handler);
		msg.setData(b);
		UI_HANDLER.sendMessage(msg);
	}

	/**
	 * Show list on top of Context using the specified shareItem. <br>
	 * The platformList will be displayed on the list rather than the default
	 * configuration.
	 * 
	 * @param platformList
	 * @param ctx
	 * @param shareItem
	 * @param handler
	 */
	public void showMoreList(List<PlatformType> platformList, Context ctx,
			BSShareItem shareItem, BShareHandler handler) {

		// This substitute DefaultHandler is passed on, so the null check in handleMessage never
		// triggers for this path.
		if (handler == null) {
			handler = new DefaultHandler();
		}

		// Config is global, so the given platformList replaces the more-list platforms for every
		// later showMoreList call as well, not only this one.
		Config.configObject().setMoreList(platformList);
		showMoreList(ctx, shareItem, handler);
	}

	
	/**
	 * Share out on the platform specified in the shareItem.
	 * 
	 * @param ctx
	 * @param shareItem
	 */
	public void share(Context ctx, BSShareItem shareItem) {
		share(ctx, shareItem, null);
	}
	
	/**
	 * Share out using custom appkey and secret on the specified platform in the shareItem.
	 * 
	 * @param ctx
	 * @param shareItem
	 */
	public void share(Context ctx, BSShareItem shareItem, String appkey, String appSecret) {
		share(ctx, shareItem, appkey, appSecret, null);
	}
	
	/**
	 * Share out using custom appkey , secret and access token and secret on the specified platform in the shareItem.
	 * 
	 * @param ctx
	 * @param shareItem
	 */
	public void share(Context ctx, BSShareItem shareItem, String appkey, String appSecret, String accessToken, String accessTokenSecret) {
		share(ctx, shareItem, appkey, appSecret, accessToken, accessTokenSecret, null);
	}

	/**
	 * Share out on the platform specified in the shareItem.
	 * 
	 * @param ctx
	 * @param shareItem
	 * @param handler
	 */
	public void share(Context ctx, BSShareItem shareItem, BShareHandler handler) {

		if (handler == null) {
			handler = new DefaultHandler();
		}

		ShareResult sr = new ShareResult(false, null);

		// shareItem must be non-null, or this line throws. A missing platform is reported straight
		// back through the handler with a failed ShareResult, and nothing is shared.
		PlatformType p = shareItem.getPlatform();
		if (p == null) {
			handler.onShareComplete(p, sr);
		} else {
			IPlatform platform = Platform
					.getPlatform(ctx, shareItem.getPlatform());
			platform.setShareItem(shareItem);
			platform.setBShareHandler(handler);
			// share(platform) runs only when validation passes. Any failure is reported by
			// validation itself and not by this method. allowVerify is static, so the setting
			// applies to every caller of the singleton.
			if (platform.validation(allowVerify)) {
				share(platform);
			}
		}

	}

	/**
	 * Share out using custom appkey and appSecret on the specified platform in
	 * the shareItem.
	 * 
	 * @param ctx
	 * @param shareItem
	 * @param appKey
	 * @param appSecret
	 */
	public void share(Context ctx, BSShareItem shareItem, String appKey,
			String appSecret, BShareHandler handler) {

		if (handler == null) {
			handler = new DefaultHandler();
		}

		ShareResult sr = new ShareResult(false, null);

		PlatformType p = shareItem.getPlatform();
		if (p == null) {
			handler.onShareComplete(p, sr);
		} else {
			IPlatform platform = Platform
					.getPlatform(ctx, shareItem.getPlatform());
			// The custom key and secret are set before the share item and handler, so the platform
			// already holds them when validation(allowVerify) runs.
			platform.setupAppkeyAndSecret(appKey, appSecret);
			platform.setShareItem(shareItem);
			platform.setBShareHandler(handler);
			if (platform.validation(allowVerify)) {
				share(platform);
			}
		}
	}

	/**
	 * Share out using custom appkey and appSecret on the specified platform in
	 * the shareItem.
	 * 
	 * @param ctx
	 * @param shareItem
	 * @param appKey
	 * @param appSecret
	 * @param accessToken
	 * @param accessTokenSecret
	 */
	public void share(Context ctx, BSShareItem shareItem, String appKey,
			String appSecret, String accessToken, String accessTokenSecret,
			BShareHandler handler) {

		if (handler == null) {
			handler = new DefaultHandler();
		}

		ShareResult sr = new ShareResult(false, null);

		PlatformType p = shareItem.getPlatform();
		if (p == null) {
			handler.onShareComplete(p, sr);
		} else {
			IPlatform platform = Platform
					.getPlatform(ctx, shareItem.getPlatform());
			platform.setupAppkeyAndSecret(appKey, appSecret);
			// The access token and secret are given to the platform on top of the custom key and
			// secret, before validation.
			platform.setAccessTokenAndSecret(accessToken, accessTokenSecret);
			platform.setShareItem(shareItem);
			platform.setBShareHandler(handler);
			if (platform.validation(allowVerify)) {
				share(platform);
			}
		}
	}

	/**
	 * Routes a validated platform either to the main thread or to a background thread.
	 * GeneralPlatform, EMail and SMS are posted to UI_HANDLER as GEN_SHOW, so their share() runs
	 * on the main looper. Every other platform's share() runs on a fresh thread per call, with no
	 * pooling and no join, so it must not touch views directly.
	 */
	private void share(final IPlatform platform) {

		if (platform instanceof GeneralPlatform
				|| platform instanceof EMail || platform instanceof SMS) {

			Message msg = UI_HANDLER.obtainMessage(GEN_SHOW);
			Bundle b = new Bundle();
			// The platform travels through the Bundle as a Serializable and is read back in
			// handleMessage under the same "platform" key. Any type sent this way has to be
			// Serializable, and the key strings on both sides must stay in step.
			b.putSerializable("platform", platform);
			msg.setData(b);
			UI_HANDLER.sendMessage(msg);
		} else {
			Thread thread = new Thread(new Runnable() {

				public void run() {
					platform.share();
				}
			});
			thread.start();
			
		}
	}

	/**
	 * Remove all credentials including accessTokens and cookies.
	 * 
	 * @param ctx
	 */
	public void removeAllCredential(Context ctx) {
		// CookieSyncManager.createInstance must be called before CookieManager is used on older
		// Android releases. removeAllCookie clears every WebView cookie in the app, not just those
		// of the sharing platforms.
		CookieSyncManager.createInstance(ctx);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		SharedPreferences sp = BSUtils.getSharedPreference(ctx);
		// Each removal opens its own editor and commits synchronously. These blocking disk writes
		// happen on the caller's thread.
		sp.edit().remove("sina_access_token").commit();
		sp.edit().remove("sina_access_token_secret").commit();

		sp.edit().remove("sohu_access_token").commit();
		sp.edit().remove("sohu_access_token_secret").commit();

		sp.edit().remove("qqmb_access_token").commit();
		sp.edit().remove("qqmb_access_token_secret").commit();

		sp.edit().remove("kaixin_access_token").commit();
		sp.edit().remove("kaixin_access_token_secret").commit();

		sp.edit().remove("renren_access_token").commit();
		sp.edit().remove("renren_access_token_secret").commit();
		Util.clearCookies(ctx);
		AccessTokenManager atm = new AccessTokenManager(ctx);
		atm.clearPersistSession();

	}

	/**
	 * Remove the credential on the specified platform.
	 * 
	 * @param ctx
	 * @param p
	 */
	public void removeCredential(Context ctx, PlatformType p) {

		// Even this single-platform removal wipes every WebView cookie, so the web sessions of all
		// other platforms are lost too.
		CookieSyncManager.createInstance(ctx);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		SharedPreferences sp = BSUtils.getSharedPreference(ctx);

		// p must be non-null, since switching on a null enum throws. Platform types without a case
		// here leave their stored tokens in place.
		switch (p) {
		case SINAMINIBLOG:
			sp.edit().remove("sina_access_token").commit();
			sp.edit().remove("sina_access_token_secret").commit();
			break;
		case SOHUMINIBLOG:
			sp.edit().remove("sohu_access_token").commit();
			sp.edit().remove("sohu_access_token_secret").commit();
			break;
		case QQMB:
			sp.edit().remove("qqmb_access_token").commit();
			sp.edit().remove("qqmb_access_token_secret").commit();
			break;
		case KAIXIN:
			sp.edit().remove("kaixin_access_token").commit();
			sp.edit().remove("kaixin_access_token_secret").commit();
			break;
		case RENREN:
			sp.edit().remove("renren_access_token").commit();
			sp.edit().remove("renren_access_token_secret").commit();
			// Renren also keeps a session in AccessTokenManager and in its own cookies, so both
			// are cleared in addition to the preference keys.
			Util.clearCookies(ctx);
			AccessTokenManager atm = new AccessTokenManager(ctx);
			atm.clearPersistSession();

			break;
		}
	}
	
	/**
	 * Set whether platforms are verified before sharing.
	 *  
	 * @param allowVerify
	 */
	public void allowVerify(boolean allowVerify) {
		BShare.allowVerify = allowVerify;
	}
	
	public boolean isAllowVerify() {
		return allowVerify;
	}

}
