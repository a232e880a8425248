/*
 * Shows one school's detail page. A background thread reads the school's row from the local
 * "cmsware_publish_3" table by SchoolDetailActivity.contentId and downloads its logo, then posts
 * messages to myHandler. The handler fills each text row on the UI thread and hides any row whose
 * value is null or empty. Collect and subscribe buttons each start a thread that inserts or
 * deletes a row keyed by SchoolDetailActivity.schoolID through DatabaseHelper, then re-queries so
 * hadCollect or hadSubscription matches the table before the handler repaints the button. onResume
 * re-reads both flags each time the screen comes to the front, and a popup offers sharing by SNS
 * screen, email or SMS using the names the handler displayed.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetec.uker.database.DataType;
import com.evtetec.uker.database.DatabaseHelper;

import java.io.File;

public class SchoolDetailReviewActivity extends Activity implements
		View.OnClickListener {
	/**
	 * The single-row result for this school. It is opened on the query thread, read again on the
	 * UI thread in REFRESH_VIEW and by the subscription thread, and closed only in onDestroy, so
	 * it must stay open while the screen lives.
	 */
	private Cursor mCursorSchoolCenter;
	/**
	 * Set on the query thread before REFRESH_VIEW is sent. The handler derives the cached logo's
	 * file name from its last path segment.
	 */
	private String logoUrl;
	private String mapUrl;
	/**
	 * Static, so the value is shared across instances. It is filled from the URL column on the
	 * query thread and appended to every share text.
	 */
	public static String schoolUrl = "";
	/**
	 * Static and filled from the Telephone column in REFRESH_VIEW. It stays empty until that
	 * message has run.
	 */
	public static String schoolPhoneNumber = "";
	// 图片
	private ImageView mImageViewSchoolLogo;
	private ImageView mImageViewSchoolMap;
	private ImageView mImageViewSubscriptionDynamic;
	private ImageView mImageViewFreeEvaluate;
	private ImageView mImageViewFreeApply;
	private ImageView mTextViewShare;
	private ImageView mTextViewCollect;
	// 文字
	private TextView mTextViewSchoolQQ;
	private String schoolQQ = "";
	private String schoolQQFormat;
	private TextView mTextViewschoolArea;
	private String schoolArea = "";
	private String schoolAreaFormat;
	private TextView mTextViewSschoolCity;
	private String schoolCity = "";
	private String schoolCityFormat;
	private TextView mTextViewSchoolTimesSort;
	private String schoolTimeSort = "";
	private String schoolTimesSortFormat;
	private TextView mTextViewSchoolTeacherStudentRatio;
	private String schoolTearcherStudentRatio = "";
	private String schoolTeacherStudentRatioFormat;
	private TextView mTextViewSchoolEmploymentSituation;
	private String schoolEmploymentSituation = "";
	private String schoolEmploymentSituationFormat;
	private TextView mTextViewOverseasStudentRatio;
	private String overSeasStudentRatio = "";
	private String overseasStudentRatioFormat;
	private TextView mTextViewSchoolEnglishTel;
	private String schoolEnglishTel = "";
	private String schoolEnglishTelFormat;
	private TextView mTextViewSchoolAddress;
	private String schoolAddress = "";
	private String schoolAddressFormat;
	private TextView mTextViewSchoolZipCode;
	private String schoolZipCode = "";
	private String schoolZipCodeFormat;
	private TextView mTextViewSchoolIntro;
	private TextView mTextViewSchoolChinaName;
	private TextView mTextViewSchoolEnglishName;
	private TextView mTextViewOneKeyToSchool;
	private TextView mTextViewNewestNotice;
	private String newestNotice = "";
	private String newestNoticeFormat;
	private TextView mTextViewResourceDownload;
	private String resourceDownload = "";
	private String resourceDownloadFormat;
	private TextView mTextViewTearchType;
	private String tearchType = "";
	private String tearchTypeFormat;
	// 线性布局
	private LinearLayout mLinearLayoutSchoolQQ;
	private LinearLayout mLinearLayoutSchoolArea;
	private LinearLayout mLinearLayoutSchoolCity;
	private LinearLayout mLinearLayoutSchoolTimesSort;
	private LinearLayout mLinearLayoutSchoolTeacherStudentRatio;
	private LinearLayout mLinearLayoutSchoolEmploymentSituation;
	private LinearLayout mLinearLayoutOverseasStudentRatio;
	private LinearLayout mLinearLayoutSchoolEnglishTel;
	private LinearLayout mLinearLayoutSchoolAddress;
	private LinearLayout mLinearLayoutSchoolZipCode;
	private LinearLayout mLinearLayoutNewestNotice;
	private LinearLayout mLinearLayoutResourceDownload;
	private LinearLayout mLinearLayoutTearchType;
	// 显示完整学校简介
	private TextView mTextViewShowAllSchoolIntroduction;
	/**
	 * Both coordinates stay empty until REFRESH_VIEW reads them. The navigation click puts them
	 * into the map query as latitude,longitude.
	 */
	private String longitude = "";
	private String latitude = "";
	/**
	 * Plain text of the HTML intro. The intro view shows only its first 150 characters until the
	 * show-all link is clicked.
	 */
	private String schoolIntroduction = "";
	// 分享
	private TextView mTextViewShareBySns;
	private TextView mTextViewShareByEmail;
	private TextView mTextViewShareByMessage;
	private TextView mTextViewShareCancel;
	private View popView;
	private PopupWindow mPopupWindowShare;
	// 是否收藏
	private int hadCollect = 0;
	// 是否关注动态
	private int hadSubscription = 0;
	// 加载提示框
	private ProgressDialog mProgressDialog;

	/**
	 * Asks before unsubscribing. Its confirm callback starts the same thread that subscribes,
	 * which deletes the row instead because the flag is 1 at that point.
	 */
	private SubscriptionCancelConfirmDialog mSubscriptionCancelConfirmDialog = null;

	/**
	 * Holds the user's collect and subscription tables, reached through DataType keys.
	 */
	private DatabaseHelper mDatabaseHelper;

	/**
	 * Opened directly on the app's uker.db file to read school content. It is separate from the
	 * DatabaseHelper connection.
	 */
	private SQLiteDatabase sdb;

	/**
	 * Message codes for myHandler. Each worker thread sends SHOW_PROGRESS_DIALOG first, and ends
	 * with its REFRESH code followed by DISMISS_PROGRESS_DIALOG.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;

	private static final int REFRESH_SUBSCRIPTION = 4;

	private static final int REFRESH_COLLECT = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters. The database must be open and the views found before the query thread
		// starts, because the thread uses sdb and the handler writes to the views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_detail_review_activity);

		// The path is built from the package name, so it points at this app's own databases
		// directory.
		sdb = SQLiteDatabase.openOrCreateDatabase("/data/data/"
				+ getPackageName() + "/databases/uker.db", null);
		mDatabaseHelper = new DatabaseHelper(SchoolDetailReviewActivity.this);

		initViews();
		// The query runs off the UI thread and reports back only through myHandler.
		new QuerySchoolCenterThread().start();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both flags are re-read here, so changes made on other screens while this one was hidden
		// show up when it returns.
		Cursor cursor = null;
		try {
			// If the query throws, the catch only logs, and hadSubscription keeps its previous
			// value.
			cursor = mDatabaseHelper.query(DataType.SCHOOL_SUBSCRIPTION, null,
					"school_id = ? ",
					new String[] { SchoolDetailActivity.schoolID }, null);
			if (cursor.getCount() > 0) {
				hadSubscription = 1;
			} else {
				hadSubscription = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		try {
			// A row in DataType.SCHOOL for this school id means it is collected.
			cursor = mDatabaseHelper.query(DataType.SCHOOL, null,
					"school_id = ? ",
					new String[] { SchoolDetailActivity.schoolID }, null);
			if (cursor.getCount() > 0) {
				hadCollect = 1;
			} else {
				hadCollect = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		//更新收藏状态
		if (hadCollect == 1) {
			mTextViewCollect.setBackgroundResource(R.drawable.collect_selected);
		} else {
			mTextViewCollect.setBackgroundResource(R.drawable.collect_normal);
		}
		
		//更新订阅状态
		if (hadSubscription == 1) {
			mImageViewSubscriptionDynamic.setBackgroundResource(R.drawable.had_subscription_bg);
		} else {
			mImageViewSubscriptionDynamic.setBackgroundResource(R.drawable.subscription_dynamic_bg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed before sdb because sdb produced it. Both are nulled so nothing
		// reuses them after destruction.
		if (mCursorSchoolCenter != null) {
			mCursorSchoolCenter.close();
			mCursorSchoolCenter = null;
		}

		if (sdb != null) {
			sdb.close();
			sdb = null;
		}

		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
			mDatabaseHelper = null;
		}
	}

	/**
	 * Finds every view, wires click listeners, loads the format strings, and builds the share
	 * popup and the cancel dialog. It must finish before any handler message arrives, because the
	 * handler writes to these fields.
	 */
	private void initViews() {
		// 图片
		mImageViewSchoolLogo = (ImageView) findViewById(R.id.imageview_school_logo);
		mImageViewSchoolMap = (ImageView) findViewById(R.id.imageview_school_map);
		mImageViewSubscriptionDynamic = (ImageView) findViewById(R.id.imageview_subscription_dynamic);
		mImageViewFreeEvaluate = (ImageView) findViewById(R.id.imageview_free_evaluate);
		mImageViewFreeApply = (ImageView) findViewById(R.id.imageview_free_apply);
		mTextViewShare = (ImageView) findViewById(R.id.textview_share);
		mTextViewCollect = (ImageView) findViewById(R.id.textview_collect);
		// 文字
		mTextViewSchoolQQ = (TextView) findViewById(R.id.textview_school_qq);
		mTextViewschoolArea = (TextView) findViewById(R.id.textview_school_area);
		mTextViewSschoolCity = (TextView) findViewById(R.id.textview_school_city);
		mTextViewSchoolTimesSort = (TextView) findViewById(R.id.textview_school_times_sort);
		mTextViewSchoolTeacherStudentRatio = (TextView) findViewById(R.id.textview_school_teacher_student_ratio);
		mTextViewSchoolEmploymentSituation = (TextView) findViewById(R.id.textview_school_employment_situation);
		mTextViewOverseasStudentRatio = (TextView) findViewById(R.id.textview_overseas_student_ratio);
		mTextViewSchoolEnglishTel = (TextView) findViewById(R.id.textview_school_english_tel);
		mTextViewSchoolAddress = (TextView) findViewById(R.id.textview_school_address);
		mTextViewSchoolZipCode = (TextView) findViewById(R.id.textview_school_zip_code);
		mTextViewSchoolIntro = (TextView) findViewById(R.id.textview_school_intro);
		mTextViewSchoolChinaName = (TextView) findViewById(R.id.textview_school_china_name);
		mTextViewSchoolEnglishName = (TextView) findViewById(R.id.textview_school_english_name);
		mTextViewOneKeyToSchool = (TextView) findViewById(R.id.textview_one_key_to_school);
		mTextViewNewestNotice = (TextView) findViewById(R.id.textview_newest_notice);
		mTextViewResourceDownload = (TextView) findViewById(R.id.textview_resource_download);
		mTextViewTearchType = (TextView) findViewById(R.id.textview_tearch_type);

		mTextViewCollect.setOnClickListener(this);

		// 线性布局
		mLinearLayoutSchoolQQ = (LinearLayout) findViewById(R.id.linearlayout_school_qq);
		mLinearLayoutSchoolArea = (LinearLayout) findViewById(R.id.linearlayout_school_area);
		mLinearLayoutSchoolCity = (LinearLayout) findViewById(R.id.linearlayout_school_city);
		mLinearLayoutSchoolTimesSort = (LinearLayout) findViewById(R.id.linearlayout_school_times_sort);
		mLinearLayoutSchoolTeacherStudentRatio = (LinearLayout) findViewById(R.id.linearlayout_school_teacher_student_ratio);
		mLinearLayoutSchoolEmploymentSituation = (LinearLayout) findViewById(R.id.linearlayout_school_employment_situation);
		mLinearLayoutOverseasStudentRatio = (LinearLayout) findViewById(R.id.linearlayout_overseas_student_ratio);
		mLinearLayoutSchoolEnglishTel = (LinearLayout) findViewById(R.id.linearlayout_school_english_tel);
		mLinearLayoutSchoolAddress = (LinearLayout) findViewById(R.id.linearlayout_school_address);
		mLinearLayoutSchoolZipCode = (LinearLayout) findViewById(R.id.linearlayout_school_zip_code);
		mLinearLayoutNewestNotice = (LinearLayout) findViewById(R.id.linearlayout_newest_notice);
		mLinearLayoutResourceDownload = (LinearLayout) findViewById(R.id.linearlayout_resource_download);
		mLinearLayoutTearchType = (LinearLayout) findViewById(R.id.linearlayout_tearch_type);
		// 显示完整学校简介
		mTextViewShowAllSchoolIntroduction = (TextView) findViewById(R.id.textview_show_all_school_intro);

		// 监听事件
		mImageViewSubscriptionDynamic.setOnClickListener(this);
		mImageViewFreeEvaluate.setOnClickListener(this);
		mImageViewFreeApply.setOnClickListener(this);
		mTextViewShare.setOnClickListener(this);
		mTextViewShowAllSchoolIntroduction.setOnClickListener(this);

		// 获取文字的格式
		Resources mResources = getResources();
		// 获取文字格式
		schoolQQFormat = mResources.getString(R.string.school_qq_format);
		schoolAreaFormat = mResources.getString(R.string.school_area_format);
		schoolCityFormat = mResources.getString(R.string.school_city_format);
		schoolTimesSortFormat = mResources
				.getString(R.string.school_times_sort_format);
		schoolTeacherStudentRatioFormat = mResources
				.getString(R.string.teacher_student_ratio_format);
		schoolEmploymentSituationFormat = mResources
				.getString(R.string.school_employment_situation_format);
		overseasStudentRatioFormat = mResources
				.getString(R.string.overseas_student_ratio_format);
		schoolEnglishTelFormat = mResources
				.getString(R.string.school_english_tel_format);
		schoolAddressFormat = mResources
				.getString(R.string.school_address_format);
		schoolZipCodeFormat = mResources.getString(R.string.zip_code_format);
		mTextViewOneKeyToSchool.setOnClickListener(this);
		newestNoticeFormat = mResources
				.getString(R.string.newest_notice_format);
		resourceDownloadFormat = mResources
				.getString(R.string.resource_download_format);
		tearchTypeFormat = mResources.getString(R.string.tearch_type_format);

		// 初始化分享选项
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The share choices are inflated with no parent because the popup window hosts them rather
		// than the activity layout.
		View view = mLayoutInflater.inflate(R.layout.share_choose_more, null);
		mTextViewShareBySns = (TextView) view
				.findViewById(R.id.textview_share_choose_by_sns);
		mTextViewShareByEmail = (TextView) view
				.findViewById(R.id.textview_share_choose_by_email);
		mTextViewShareCancel = (TextView) view
				.findViewById(R.id.textview_share_choose_cancel);
		mTextViewShareByMessage = (TextView) view
				.findViewById(R.id.textview_share_choose_by_message);

		// Full width and content height, so the popup spans the screen. onClick anchors it to the
		// bottom centre.
		mPopupWindowShare = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindowShare.setFocusable(true);
		mPopupWindowShare.update();
		// PopupWindow only dismisses on outside touches when a background drawable is set, which
		// is why an empty BitmapDrawable is supplied together with setOutsideTouchable.
		mPopupWindowShare.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindowShare.setOutsideTouchable(true);

		mTextViewShareBySns.setOnClickListener(this);
		mTextViewShareByEmail.setOnClickListener(this);
		mTextViewShareCancel.setOnClickListener(this);
		mTextViewShareByMessage.setOnClickListener(this);

		// The callback field is initialised as part of construction, so it already exists when it
		// is handed to the dialog here.
		mSubscriptionCancelConfirmDialog = new SubscriptionCancelConfirmDialog(
				SchoolDetailReviewActivity.this);
		mSubscriptionCancelConfirmDialog
				.setDialogCallback(mDialogCallbackImpl);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// 分享
		case R.id.textview_share:
			if (mPopupWindowShare != null) {
				mPopupWindowShare.showAtLocation(
						(View) findViewById(R.id.textview_share),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		// 收藏
		case R.id.textview_collect:
			// The thread chooses insert or delete from hadCollect, so repeated clicks alternate
			// between collecting and uncollecting.
			new CollectThread().start();
			break;
		// 免费评估
		case R.id.imageview_free_evaluate:
			intent.setClass(SchoolDetailReviewActivity.this,
					FreeEvaluateActivity.class);
			// Passes the name currently shown on screen, which stays empty if REFRESH_VIEW found
			// no row.
			intent.putExtra("SCHOOLNAME", mTextViewSchoolChinaName.getText()
					.toString());
			intent.putExtra("SCHOOLID", SchoolDetailActivity.schoolID);
			startActivity(intent);
			break;
		// 免费申请 跳转到Offer
		case R.id.imageview_free_apply:
			// If the app with MainActivity.OFFER_PACKAGE_NAME is installed, its launch intent
			// replaces the prepared one. Otherwise FeedbackActivity opens the page from
			// R.string.offer_school.
			if (Utils.checkApkExist(SchoolDetailReviewActivity.this,
					MainActivity.OFFER_PACKAGE_NAME)) {
				intent = getPackageManager().getLaunchIntentForPackage(
						MainActivity.OFFER_PACKAGE_NAME);
				startActivity(intent);
			} else {
				intent.setClass(SchoolDetailReviewActivity.this,
						FeedbackActivity.class);
				intent.putExtra(FeedbackActivity.INTENT_KEY_URL,
						getString(R.string.offer_school));
				intent.putExtra(FeedbackActivity.INTENT_KEY_TITLE, "免费申请");
				startActivity(intent);
			}
			break;
		// 订阅动态
		case R.id.imageview_subscription_dynamic:
			// When already subscribed, only the dialog is shown, and return skips the rest of the
			// switch. Removal happens later through mDialogCallbackImpl.confirm.
			if (hadSubscription == 1) {
				// 如果订阅了，取消时提示用户
				if (mSubscriptionCancelConfirmDialog != null) {
					mSubscriptionCancelConfirmDialog.show();
				}
				return;
			} else {
				new AddSchoolDynamicSubscriptionThread().start();
			}
			break;
		case R.id.textview_one_key_to_school:
			try {
				// For example, latitude "51.5" and longitude "-0.1" give the query q=51.5,-0.1.
				// The catch covers the case where no installed app can view the URI.
				Intent mIntentNavigation = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?q="
								+ latitude + "," + longitude));
				mIntentNavigation.addFlags(0);
				startActivity(mIntentNavigation);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.textview_show_all_school_intro:
			// Replaces the 150-character excerpt with the full text and hides the link, so this
			// can happen only once per screen.
			mTextViewSchoolIntro.setText(schoolIntroduction);
			mTextViewShowAllSchoolIntroduction.setVisibility(View.GONE);
			break;
		// 分享到微博和空间
		case R.id.textview_share_choose_by_sns:
			// The title takes the form "English(Chinese)", built from the two name views. The QQ
			// space title prefixes the same text.
			intent.putExtra(Utils.INTENT_KEY_SHARE_TITLE, mTextViewSchoolEnglishName
							.getText().toString()
							+ "("
							+ mTextViewSchoolChinaName.getText().toString() + ")");
			intent.putExtra(Utils.INTENT_KEY_SHARE_URL, schoolUrl);
			intent.putExtra(Utils.INTENT_KEY_SHARE_HEADER, "【分享学海网#英国留学#我喜欢的大学】");
			intent.putExtra(Utils.INTENT_KEY_SHARE_TITLE_QQ_SPACE, "推荐大学:"
					+ mTextViewSchoolEnglishName.getText().toString() + "("
					+ mTextViewSchoolChinaName.getText().toString() + ")");
			intent.setClass(SchoolDetailReviewActivity.this,
					ShareByMicBlogAndSpaceActivity.class);
			startActivity(intent);
			// The popup is closed after starting the share screen so it is not left open when the
			// user returns.
			if (mPopupWindowShare != null && mPopupWindowShare.isShowing()) {
				mPopupWindowShare.dismiss();
			}
			break;
		// 邮件分享给好友
		case R.id.textview_share_choose_by_email:
			try {
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(
						Intent.EXTRA_SUBJECT,
						"推荐大学："
								+ mTextViewSchoolEnglishName.getText()
										.toString()
								+ "("
								+ mTextViewSchoolChinaName.getText().toString()
								+ ") - 来自学海网StudyHub.example");
				intent.putExtra(
						Intent.EXTRA_TEXT,
						"在学海网学校中心（http://school.studyhub.example）找到了个非常好的英国大学，推荐给你。\n\n "
								+ mTextViewSchoolEnglishName.getText()
										.toString()
								+ "("
								+ mTextViewSchoolChinaName.getText().toString()
								+ ") " + schoolUrl
								+ "  (分享自学海网Android客户端) \n\n你也可以下载客户端，让英国留学一手掌控！http://app.studyhub.example");
				// The chooser lets the user pick any app that accepts ACTION_SEND with text/plain.
				// A failure to start is only logged.
				startActivity(Intent.createChooser(intent, "选择"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mPopupWindowShare != null && mPopupWindowShare.isShowing()) {
				mPopupWindowShare.dismiss();
			}
			break;
		// 取消
		case R.id.textview_share_choose_cancel:
			if (mPopupWindowShare != null && mPopupWindowShare.isShowing()) {
				mPopupWindowShare.dismiss();
			}
			break;
		// 短信分享给好友
		case R.id.textview_share_choose_by_message:
			// ACTION_SENDTO with a bare "smsto:" URI opens a message composer with no recipient,
			// and the body is carried in the "sms_body" extra.
			intent.setAction(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:"));
			intent.putExtra(
					"sms_body",
					"在学海网学校中心找到个非常好的英国大学，推荐给你！"
							+ mTextViewSchoolEnglishName.getText().toString()
							+ "("
							+ mTextViewSchoolChinaName.getText().toString()
							+ ") " + schoolUrl);
			try {
				startActivity(intent);
			} catch (Exception e) { // 没有短信应用
				e.printStackTrace();
			}
			if (mPopupWindowShare != null && mPopupWindowShare.isShowing()) {
				mPopupWindowShare.dismiss();
			}
			break;
		}
	}

	/**
	 * Caches a picture under Utils.IMAGES_PATH, named by the part after the last '/'. For example,
	 * ".../img/logo.png" is stored as "logo.png" and downloaded only if that file is absent. Two
	 * URLs with the same last segment therefore share one cached file, and a null url throws into
	 * the caller's catch.
	 */
	private void downloadPicture(String url) {
		String mFileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		// 判断文件是否存在
		File mFile = new File(Utils.IMAGES_PATH);
		if (!mFile.exists()) {
			mFile.mkdirs();
		}

		File mImageFile = new File(Utils.IMAGES_PATH + mFileName);
		if (!mImageFile.exists()) {
			Utils.saveImageFromUrl(url, mFileName);
		}
	}

	/**
	 * 查询校中心线程
	 */
	private class QuerySchoolCenterThread extends Thread {
		/**
		 * Runs the school query and logo download off the UI thread. The progress dialog is
		 * requested first because dialogs must be created on the thread that owns myHandler.
		 */
		@Override
		public void run() {
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);

			try {
				// contentId + "" turns the id into a String for the selection argument. On an
				// empty result, moveToFirst leaves no row, getString throws into the catch, and
				// the handler later skips the refresh because the count is 0.
				mCursorSchoolCenter = sdb.query("cmsware_publish_3", null,
						" ContentID = ? ", new String[] { SchoolDetailActivity.contentId + "" }, null, null, null);
				mCursorSchoolCenter.moveToFirst();
				logoUrl = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Logo"));
				mapUrl = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Map"));
				schoolUrl = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("URL"));
				// 下载图片
				downloadPicture(logoUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// REFRESH_VIEW is queued before DISMISS so the dialog stays up while the views fill.
			// Both are sent even after a failure, so the dialog is always closed.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	};

	/**
	 * 收藏线程
	 */
	private class CollectThread extends Thread {
		@Override
		public void run() {
			// The insert copies the names from the on-screen views along with the static ids from
			// SchoolDetailActivity. Collecting before REFRESH_VIEW has run would store empty
			// names.
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "收藏中...";
			myHandler.sendMessage(msg);

			try {
				if (hadCollect == 0) {
					ContentValues values = new ContentValues();
					values.put("school_id", SchoolDetailActivity.schoolID);
					values.put("english_name", mTextViewSchoolEnglishName
							.getText().toString());
					values.put("chinese_name", mTextViewSchoolChinaName
							.getText().toString());
					values.put("content_id", SchoolDetailActivity.contentId);
					mDatabaseHelper.insert(DataType.SCHOOL, values);
				} else {
					mDatabaseHelper.delete(DataType.SCHOOL, "school_id = ? ",
							new String[] { SchoolDetailActivity.schoolID });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The state is re-derived from the table rather than flipped locally, so a failed
			// insert or delete leaves the flag and the button matching what is actually stored.
			Cursor cursor = null;
			try {
				cursor = mDatabaseHelper.query(DataType.SCHOOL, null,
						"school_id = ? ",
						new String[] { SchoolDetailActivity.schoolID }, null);
				if (cursor.getCount() > 0) {
					hadCollect = 1;
				} else {
					hadCollect = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// The toast in REFRESH_COLLECT reflects the queried state. For example, a failed
			// insert shows the cancel toast, because hadCollect is still 0.
			myHandler.sendEmptyMessage(REFRESH_COLLECT);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * 添加动态订阅线程
	 */
	private class AddSchoolDynamicSubscriptionThread extends Thread {
		@Override
		public void run() {
			// Despite its name, this thread both subscribes and unsubscribes, depending on
			// hadSubscription. The inserted values come from the current row of
			// mCursorSchoolCenter, so a missing cursor throws into the catch and nothing is
			// stored.
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据添加中...";
			myHandler.sendMessage(msg);

			try {
				if (hadSubscription == 0) {
					ContentValues values = new ContentValues();
					values.put("school_id", SchoolDetailActivity.schoolID);
					values.put("content_id",
							mCursorSchoolCenter.getString(mCursorSchoolCenter
									.getColumnIndex("ContentID")));
					values.put("english_name", mCursorSchoolCenter
							.getString(mCursorSchoolCenter
									.getColumnIndex("E_Name")));
					values.put("chinese_name", mCursorSchoolCenter
							.getString(mCursorSchoolCenter
									.getColumnIndex("S_Name")));
					mDatabaseHelper.insert(DataType.SCHOOL_SUBSCRIPTION, values);
				} else {
					mDatabaseHelper.delete(DataType.SCHOOL_SUBSCRIPTION,
							"school_id = ? ",
							new String[] { SchoolDetailActivity.schoolID });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// As in CollectThread, the flag is rebuilt from the table after the change, whatever
			// happened above.
			Cursor cursor = null;
			try {
				cursor = mDatabaseHelper.query(DataType.SCHOOL_SUBSCRIPTION,
						null, "school_id = ? ",
						new String[] { SchoolDetailActivity.schoolID }, null);
				if (cursor.getCount() > 0) {
					hadSubscription = 1;
				} else {
					hadSubscription = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// The handler repaints the subscribe button and shows the matching toast before the
			// progress dialog closes.
			myHandler.sendEmptyMessage(REFRESH_SUBSCRIPTION);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may touch views. The worker threads only post messages to it.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// An empty or missing cursor skips all filling, and every text row keeps its
					// layout default.
					if (mCursorSchoolCenter != null
							&& mCursorSchoolCenter.getCount() > 0) {
						mCursorSchoolCenter.moveToFirst();
						// These names are written into SchoolDetailActivity's static fields so
						// other screens can read them.
						SchoolDetailActivity.schoolChineseName = mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("S_Name"));
						SchoolDetailActivity.schoolEnglishName = mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("E_Name"));
						SchoolDetailActivity.schoolEnglishNameShort = mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("E_Name_s"));
						
						// 学校名称
						mTextViewSchoolChinaName
								.setText(mCursorSchoolCenter.getString(mCursorSchoolCenter
										.getColumnIndex("S_Name")));
						mTextViewSchoolEnglishName
								.setText(mCursorSchoolCenter.getString(mCursorSchoolCenter
										.getColumnIndex("E_Name")));
						// QQ
						schoolQQ = mCursorSchoolCenter
								.getString(mCursorSchoolCenter
										.getColumnIndex("QQgroup"));
						// Each field follows the same rule: a non-empty value fills its TextView,
						// while null or empty hides the whole LinearLayout row, label included.
						if (schoolQQ != null && !schoolQQ.equals("")) {
							mTextViewSchoolQQ
									.setText(schoolQQ);
						} else {
							mLinearLayoutSchoolQQ.setVisibility(View.GONE);
						}
						// 地区
						schoolArea = mCursorSchoolCenter
								.getString(mCursorSchoolCenter
										.getColumnIndex("Area"));
						if (schoolArea != null && !schoolArea.equals("")) {
							mTextViewschoolArea
									.setText(schoolArea);
						} else {
							mLinearLayoutSchoolArea.setVisibility(View.GONE);
						}
						// 城市
						schoolCity = mCursorSchoolCenter
								.getString(mCursorSchoolCenter
										.getColumnIndex("City"));
						if (schoolCity != null && !schoolCity.equals("")) {
							mTextViewSschoolCity
									.setText(schoolCity);
						} else {
							mLinearLayoutSchoolCity.setVisibility(View.GONE);
						}
						// 时代排名
						schoolTimeSort = mCursorSchoolCenter
								.getString(mCursorSchoolCenter
										.getColumnIndex("Times_Pm"));
						if (schoolTimeSort!=null&&!schoolTimeSort.equals("")) {
							// The value "99999999" is shown as the "not ranked" label instead of
							// the number itself.
							if (schoolTimeSort.equals("99999999")) {
								schoolTimeSort = "未计入排名";
							}
							mTextViewSchoolTimesSort
									.setText(schoolTimeSort);
						} else {
							mLinearLayoutSchoolTimesSort.setVisibility(View.GONE);
						}
						// 师生比例
						schoolTearcherStudentRatio = mCursorSchoolCenter
								.getString(mCursorSchoolCenter
										.getColumnIndex("TSRate"));
						if (schoolTearcherStudentRatio!=null&&!schoolTearcherStudentRatio.equals("")) {
							mTextViewSchoolTeacherStudentRatio
									.setText(schoolTearcherStudentRatio);
						} else {
							mLinearLayoutSchoolTeacherStudentRatio.setVisibility(View.GONE);
						}
						// 就业率
						schoolEmploymentSituation = mCursorSchoolCenter
								.getString(mCursorSchoolCenter
										.getColumnIndex("Jyl"));
						if (schoolEmploymentSituation != null
								&& !schoolEmploymentSituation.equals("")) {
							mTextViewSchoolEmploymentSituation
									.setText(schoolEmploymentSituation);
						} else {
							mLinearLayoutSchoolEmploymentSituation
									.setVisibility(View.GONE);
						}
						// 国际学生比例
						overSeasStudentRatio = mCursorSchoolCenter
								.getString(mCursorSchoolCenter
										.getColumnIndex("Hwxsbl"));
						if (overSeasStudentRatio != null
								&& !overSeasStudentRatio.equals("")) {
							mTextViewOverseasStudentRatio
									.setText(overSeasStudentRatio);
						} else {
							mLinearLayoutOverseasStudentRatio
									.setVisibility(View.GONE);
						}
						// 英文电话号码
						schoolPhoneNumber = mCursorSchoolCenter
								.getString(mCursorSchoolCenter
										.getColumnIndex("Telephone"));
						if (schoolPhoneNumber != null
								&& !schoolPhoneNumber.equals("")) {
							mTextViewSchoolEnglishTel
									.setText(schoolPhoneNumber);
						} else {
							mLinearLayoutSchoolEnglishTel
									.setVisibility(View.GONE);
						}
						// 联系地址
						schoolAddress = mCursorSchoolCenter
								.getString(mCursorSchoolCenter
										.getColumnIndex("Address"));
						if (schoolAddress != null && !schoolAddress.equals("")) {
							mTextViewSchoolAddress.setText(schoolAddress);
						} else {
							mLinearLayoutSchoolAddress.setVisibility(View.GONE);
						}
						// 邮编
						schoolZipCode = mCursorSchoolCenter
								.getString(mCursorSchoolCenter
										.getColumnIndex("Post"));
						if (schoolZipCode != null && !schoolZipCode.equals("")) {
							mTextViewSchoolZipCode.setText(schoolZipCode);
						} else {
							mLinearLayoutSchoolZipCode.setVisibility(View.GONE);
						}
						// 学校简介
						Spanned mSpanned = Html
								.fromHtml(mCursorSchoolCenter
										.getString(mCursorSchoolCenter
												.getColumnIndex("Intro")));
						schoolIntroduction = mSpanned.toString();
						// For example, a 400-character intro shows characters 0 to 149, while a
						// text of exactly 150 characters is shown whole. The show-all link's
						// visibility is not changed here.
						if (schoolIntroduction.length() > 150) {
							mTextViewSchoolIntro.setText(schoolIntroduction.substring(0, 150));
						} else {
							mTextViewSchoolIntro.setText(schoolIntroduction);
						}
						// 最新通知
						newestNotice = "";
						if (newestNotice != null && !newestNotice.equals("")) {
							mTextViewNewestNotice
									.setText(newestNotice);
						} else {
							mLinearLayoutNewestNotice.setVisibility(View.GONE);
						}
						// 资源下载
						resourceDownload = "";
						if (resourceDownload != null
								&& !resourceDownload.equals("")) {
							mTextViewResourceDownload
									.setText(resourceDownload);
						} else {
							mLinearLayoutResourceDownload
									.setVisibility(View.GONE);
						}
						// 教学类型
						tearchType = mCursorSchoolCenter
								.getString(mCursorSchoolCenter
										.getColumnIndex("CourseType"));
						if (tearchType != null && !tearchType.equals("")) {
							mTextViewTearchType
									.setText(tearchType);
						} else {
							mLinearLayoutTearchType.setVisibility(View.GONE);
						}
						// Stored as strings and used only to build the navigation map query.
						longitude = mCursorSchoolCenter
								.getString(mCursorSchoolCenter
										.getColumnIndex("coord_longitude"));
						latitude = mCursorSchoolCenter
								.getString(mCursorSchoolCenter
										.getColumnIndex("coord_latitude"));
						// Logo
						String logoFileName = logoUrl.substring(
								logoUrl.lastIndexOf("/") + 1, logoUrl.length());
						File mFile = new File(Utils.IMAGES_PATH);
						if (!mFile.exists()) {
							mFile.mkdirs();
						}
						File fileLogo = new File(Utils.IMAGES_PATH
								+ logoFileName);
						if (fileLogo.exists()) {
							mImageViewSchoolLogo.setImageBitmap(BitmapFactory
									.decodeFile(Utils.IMAGES_PATH
											+ logoFileName));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				// Any dialog already on screen is dismissed and replaced, so at most one progress
				// dialog is shown. It is non-cancelable, so the user waits for DISMISS.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
				mProgressDialog = new ProgressDialog(
						SchoolDetailReviewActivity.this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage((String) msg.obj);
				mProgressDialog.show();
				// The gravity is applied after show() because the dialog's window is set up by
				// then.
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				break;
			case DISMISS_PROGRESS_DIALOG:
				// The reference is kept after dismissing, and the next SHOW message replaces it.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			case REFRESH_COLLECT:
				// The button background and the toast layout both follow the re-queried flag, not
				// the action that was attempted.
				if (hadCollect == 1) {
					// 设置为已收藏
					mTextViewCollect
							.setBackgroundResource(R.drawable.collect_selected);
					Utils.showTostView(SchoolDetailReviewActivity.this, R.layout.collect_successful);
				} else {
					// 设置为未收藏
					mTextViewCollect
							.setBackgroundResource(R.drawable.collect_normal);
					Utils.showTostView(SchoolDetailReviewActivity.this, R.layout.collect_cancel);
				}
				break;
			case REFRESH_SUBSCRIPTION:
				// Mirrors REFRESH_COLLECT for the subscription button, using the subscription
				// toast layouts.
				if (hadSubscription == 1) {
					mImageViewSubscriptionDynamic
							.setBackgroundResource(R.drawable.had_subscription_bg);
					Utils.showTostView(SchoolDetailReviewActivity.this, R.layout.subscription_successful);
				} else {
					mImageViewSubscriptionDynamic
							.setBackgroundResource(R.drawable.subscription_dynamic_bg);
					Utils.showTostView(SchoolDetailReviewActivity.this, R.layout.subscription_cancel);
				}
				break;
			}
		}
	};

	/**
	 * 取消订阅确认对话框回调
	 */
	private DialogCallbackImpl mDialogCallbackImpl = new DialogCallbackImpl() {

		// Declining leaves the subscription row, the flag and the button as they were.
		@Override
		public void cancel() {

		}

		@Override
		public void confirm(String[] strings) {
			new AddSchoolDynamicSubscriptionThread().start();
		}
	};
}
