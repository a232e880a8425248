/*
 * Static helpers with no shared state: storage paths and share-intent keys, a database version
 * kept in preferences, version comparison, file copying and HTTP download, toasts, and intents
 * that install an APK or open a browser. downloadBIN is the one download routine, and
 * saveImageFromUrl turns its boolean into 1 or 2. copydb and downloadBIN do blocking I/O on
 * whatever thread calls them.
 */
package com.evtetec.uker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.evtetec.uker.sharedata.SharedPreferencesSettings;
import com.evtetec.uker.utils.DownloadCallBackInterface;

/**
 * 公用方法：文件路径、下载、Toast、版本号等
 */
public class Utils {

	// 图片缓存目录
	public static final String IMAGES_PATH = "/mnt/sdcard/UKER/temp/";

	// 用户下载图片保存目录
	public static final String IMAGES_SAVE_PATH = "/mnt/sdcard/UKER/download/";

	// 分享内容的intent key
	public static final String INTENT_KEY_SHARE_HEADER = "intent_key_share_header";
	public static final String INTENT_KEY_SHARE_TITLE = "intent_key_share_title";
	public static final String INTENT_KEY_SHARE_URL = "intent_key_share_url";
	public static final String INTENT_KEY_SHARE_TITLE_QQ_SPACE = "intent_key_share_title_qq_space";

	private static final String TAG = "UKER";

	// 判断程序是否已安装
	public static boolean checkApkExist(Context context, String packageName) {
		try {
			// A missing package throws NameNotFoundException, which is turned into false.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	// 把raw资源复制到指定文件
	public static void copydb(Context context, int rawId, String destPath) throws IOException {
		File destFile = new File(destPath);
		// Missing parent directories are created; FileOutputStream overwrites any existing file.
		destFile.getParentFile().mkdirs();
		InputStream is = context.getResources().openRawResource(rawId);
		FileOutputStream fos = new FileOutputStream(destFile);
		byte[] buffer = new byte[8192];
		int count;
		// read returns -1 at the end, and the > 0 test also stops the loop then.
		while ((count = is.read(buffer)) > 0) {
			fos.write(buffer, 0, count);
		}
		fos.close();
		is.close();
	}

	// 本地数据库版本号(yyyyMMdd)，没有时为""
	public static String getDatabaseVersionCode(Context context) {
		// An empty default means a version that was never written reads as "", which
		// compareVersion treats as 0.
		return new SharedPreferencesSettings(context).getPreferenceValue(
				SharedPreferencesSettings.PREFERENCE_KEY_DATABASE_VERSION, "");
	}

	public static void writeDatabaseVersionCode(Context context, String versionCode) {
		new SharedPreferencesSettings(context).setPreferenceValue(
				SharedPreferencesSettings.PREFERENCE_KEY_DATABASE_VERSION, versionCode);
	}

	// 按点分开逐段比数字，"1.10" 比 "1.9" 新；缺的段和空版本算 0
	public static int compareVersion(String a, String b) {
		// Splits on a literal dot and compares segment by segment as numbers. "1.10" against
		// "1.9": 1 equals 1, then 10 > 9, so the result is 1. "1.0" against "1" gives 0 because
		// the missing segment counts as 0, and "" splits to one empty segment, which is also 0. A
		// non-numeric segment throws NumberFormatException.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && x[i].length() > 0 ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && y[i].length() > 0 ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return p > q ? 1 : -1;
			}
		}
		return 0;
	}

	// 查询线程交来的新游标在主线程换上，旧的这时才关（适配器只在主线程读游标）
	public static Cursor swapCursor(Cursor old, Object fresh) {
		// Closes the old cursor before returning the new one. A null fresh value returns null, and
		// a non-Cursor value throws ClassCastException.
		if (old != null) {
			old.close();
		}
		return (Cursor) fresh;
	}

	// 软件版本名
	public static String getAPKVersionName(Context context) {
		try {
			// Returns "" if the app's own package cannot be found.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	public static void logDebug(String msg) {
		Log.d(TAG, msg);
	}

	public static void showTost(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	// 以布局为内容的Toast
	public static void showTostView(Context context, int layoutId) {
		Toast toast = new Toast(context);
		toast.setView(LayoutInflater.from(context).inflate(layoutId, null));
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void downloadBIN(String url, String dir, String fileName) {
		downloadBIN(url, dir, fileName, null);
	}

	/**
	 * 下载文件到dir目录，成功返回true；失败时删除未下载完的文件
	 */
	public static boolean downloadBIN(String url, String dir, String fileName,
			DownloadCallBackInterface callBack) {
		File file = new File(dir, fileName);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A non-200 response returns false before any file or directory is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength returns -1 when the length is unknown, so the callback's total can
			// be -1.
			long fileSize = conn.getContentLength();
			file.getParentFile().mkdirs();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long completeSize = 0;
			int count;
			while ((count = is.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
				completeSize += count;
				if (callBack != null) {
					// Called after every chunk with the bytes written so far and the total.
					callBack.callBack(completeSize, fileSize);
				}
			}
			fos.close();
			is.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception deletes the partly written file, so a failed download leaves no file
			// behind.
			file.delete();
			return false;
		} finally {
			// Runs on every exit path, including the early non-200 return.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 安装APK
	public static void installAPK(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-activity context start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// 用浏览器打开网页
	public static void startBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	// 毫秒时间转成日期
	public static String getFormatTime(long millis) {
		// Formats in the device's default time zone, so 0 gives "1970-01-01" only where that zone
		// is at or ahead of UTC.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	// 下载图片到缓存目录
	public static void saveImageFromUrl(String url, String fileName) {
		saveImageFromUrl(url, IMAGES_PATH, fileName);
	}

	// 下载图片到dir目录：1 成功，2 失败
	public static int saveImageFromUrl(String url, String dir, String fileName) {
		// 1 means success and 2 means any failure, including a non-200 response.
		return downloadBIN(url, dir, fileName, null) ? 1 : 2;
	}

	// 把图片缩放到w*h
	public static Drawable zoomDrawable(Drawable drawable, int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// setBounds changes the passed drawable itself, which is then drawn stretched into a new w
		// by h ARGB_8888 bitmap.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		return new BitmapDrawable(bitmap);
	}
}
