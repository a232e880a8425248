/*
 * Builds the settings screen: it binds the layout's rows to click handlers, shows version and
 * unread badges taken from shared preferences and a static counter, and runs version checks and
 * downloads. Checks and downloads run on plain Threads that post message codes to myHandler, which
 * shows or dismisses the checking, progress and download dialogs on the main thread. The check
 * threads store the server's version and download URL in fields and preferences. The confirm
 * callbacks of the new-version dialogs then start the download threads that read those fields.
 * Preference flags written here become badges through getSoftwareAndDataInfo on each onResume.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetec.uker.jasonparse.WrapperInterFace;
import com.evtetec.uker.sharedata.SharedPreferencesSettings;
import com.evtetec.uker.utils.DownloadCallBackInterface;
import com.umeng.common.Log;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for most rows and for the share popup; the software-update text and
 * layout are wired to the separate listener field instead.
 */
public class MoreActivity extends Activity implements View.OnClickListener{
	private TextView mTextViewNoticeNotifySettings;
	private TextView mTextViewShareAccountBind;
	private TextView mTextViewDataUpdate;
	private TextView mTextViewSoftwareUpdate;
	private TextView mTextViewRecommendFriend;
	private TextView mTextViewAboutUs;
	private ImageView mImageViewBack;
	private TextView mTextViewFeedback;
	/**
	 * Badges beside the software and data rows; getSoftwareAndDataInfo fills each with either the
	 * local version or a red "1".
	 */
	private TextView mTextViewSoftwareInfo, mTextViewDataInfo, mTextViewUserTeacher;//新版本信息
	private LinearLayout mLayoutSoftwareUpdate, mLayoutDataUpdate;
	private ImageView mImageViewDownloadUSAerAPK;
	/**
	 * The info text shows the count held in notReadMessage and is hidden when that count is zero.
	 */
	private TextView mTextViewMessageNoticeSettings, mTextViewMessageNoticeInfo;
	private LinearLayout mLayoutMessageNotice;

	//退出确认框
	private ExitApplicationConfirmDialog mExitApplicationConfirmDialog = null;

	//分享-选择框
	private PopupWindow mPopupWindowShare;
	/**
	 * Options inside the share popup; every option dismisses the popup after it acts.
	 */
	private TextView mTextViewShareBySns, mTextViewShareByEmail, mTextViewShareCancel, mTextViewShareByMessage;

	private TextView mTextViewExitApplication;

	/**
	 * Message codes for myHandler's what field. The check threads put their outcome in arg1: 0
	 * when the check threw, 1 when nothing newer was found, 2 when the server has a newer version.
	 */
	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;			
	private final static int SOFTWARE_UPDATE = 4;
	private final static int DATA_UPDATE = 5;
	private final static int SHOW_CHECK_UPDATE_DIALOG = 7;
	private final static int DISMISS_CHECK_UPDATE_DIALOG = 8;
	private final static int SHOW_UPDATE_DIALOG = 9;
	private final static int DISMISS_UPDATE_DIALOG = 10;
	
	/**
	 * Rebuilt for every SHOW_PROGRESS_DIALOG message, so repeated messages never leave two on
	 * screen.
	 */
	private ProgressDialog mProgressDialog;	
	private CheckUpdateDialog mCheckUpdateDialog = null;
	/**
	 * Two instances of the same dialog class, one for the app and one for the database, each with
	 * its own confirm callback that starts the matching download thread.
	 */
	private FindNewVersionDialog mFindNewVersionDialog = null;
	private FindNewVersionDialog mFindNewVersionDialogData = null;
	
	/**
	 * Written by the check threads and read later by the download threads, so a download uses
	 * whatever the last check stored. They stay null until a check parses a server reply.
	 */
	private String serverAPKUrl, serverDbVersion, serverDatabaseUrl;
	private SharedPreferencesSettings preferencesSettings;
	
	//意见反馈
	FeedbackAgent feedbackAgent;

	/**
	 * Static and public, so it outlives this activity instance; onResume reads it, and zero hides
	 * the count.
	 */
	public static int notReadMessage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity) ;
		// Views and dialogs must exist before onResume runs getSoftwareAndDataInfo, which writes
		// into them.
		initViews();
		preferencesSettings = new SharedPreferencesSettings(this);
		// Created once here and reused by the feedback row's click.
		feedbackAgent = new FeedbackAgent(this);
		feedbackAgent.sync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		android.util.Log.d("dream", "****more activity onResume()****");

		// Re-reads the flags on every resume, so a flag changed by a check thread or another
		// screen shows up when the user returns.
		getSoftwareAndDataInfo();
	}

	//初始化需要访问的变量）
	private void initViews()
	{
		// Each lookup assumes the id exists in more_activity; a missing id gives null, and the
		// setOnClickListener calls below would then throw.
		mTextViewNoticeNotifySettings = (TextView)findViewById(R.id.textview_notice_notify_settings) ;
		mTextViewShareAccountBind = (TextView)findViewById(R.id.textview_share_account_bind);
		mTextViewDataUpdate = (TextView)findViewById(R.id.textview_data_update);
		mTextViewSoftwareUpdate = (TextView)findViewById(R.id.textview_software_update);
		mTextViewRecommendFriend = (TextView)findViewById(R.id.textview_recommend_friend);
		mTextViewAboutUs = (TextView)findViewById(R.id.textview_about_us);
		mImageViewBack = (ImageView)findViewById(R.id.imageview_back);
		mTextViewFeedback = (TextView)findViewById(R.id.textview_feedback);
		mTextViewSoftwareInfo = (TextView)findViewById(R.id.textview_software_info);
		mTextViewDataInfo = (TextView)findViewById(R.id.textview_data_info);
		mTextViewUserTeacher = (TextView)findViewById(R.id.textview_user_teacher);
		mLayoutSoftwareUpdate = (LinearLayout)findViewById(R.id.linearlayout_software_update);
		mLayoutDataUpdate = (LinearLayout)findViewById(R.id.linearlayout_data_update);
		mImageViewDownloadUSAerAPK = (ImageView)findViewById(R.id.imageview_recommand_downlaod);
		mTextViewMessageNoticeSettings = (TextView)findViewById(R.id.textview_message_notify_settings);
		mTextViewMessageNoticeInfo = (TextView)findViewById(R.id.textview_message_notify_info);
		mLayoutMessageNotice = (LinearLayout)findViewById(R.id.linearlayout_message_notify);
		
		mTextViewNoticeNotifySettings.setOnClickListener(this);
		mTextViewShareAccountBind.setOnClickListener(this);
		mTextViewDataUpdate.setOnClickListener(this);
		// These two views go to the update-library listener rather than to this activity's
		// onClick.
		mTextViewSoftwareUpdate.setOnClickListener(listener);
		mTextViewRecommendFriend.setOnClickListener(this);
		mTextViewAboutUs.setOnClickListener(this);
		mImageViewBack.setOnClickListener(this);
		mTextViewFeedback.setOnClickListener(this);
		mLayoutSoftwareUpdate.setOnClickListener(listener);
		mLayoutDataUpdate.setOnClickListener(this);
		mImageViewDownloadUSAerAPK.setOnClickListener(this);
		mTextViewUserTeacher.setOnClickListener(this);
		mTextViewMessageNoticeSettings.setOnClickListener(this);
		mLayoutMessageNotice.setOnClickListener(this);

		//选择框
		LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the popup's own width and height below decide its size.
		View mPopupWindowView = mLayoutInflater.inflate(R.layout.share_choose_more, null);
		mTextViewShareBySns = (TextView) mPopupWindowView.findViewById(R.id.textview_share_choose_by_sns);
		mTextViewShareByEmail = (TextView) mPopupWindowView.findViewById(R.id.textview_share_choose_by_email);
		mTextViewShareCancel = (TextView) mPopupWindowView.findViewById(R.id.textview_share_choose_cancel);
		mTextViewShareByMessage = (TextView) mPopupWindowView.findViewById(R.id.textview_share_choose_by_message);
		// FILL_PARENT width and WRAP_CONTENT height make the popup span the screen and be only as
		// tall as its options.
		mPopupWindowShare = new PopupWindow(mPopupWindowView, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindowShare.setFocusable(true);
		mPopupWindowShare.update();
		// A background is needed for outside touches and Back to dismiss the popup; a
		// BitmapDrawable with no bitmap draws nothing, so the popup looks unchanged.
		mPopupWindowShare.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindowShare.setOutsideTouchable(true);
		mTextViewShareBySns.setOnClickListener(this);
		mTextViewShareByEmail.setOnClickListener(this);
		mTextViewShareCancel.setOnClickListener(this);
		mTextViewShareByMessage.setOnClickListener(this);

		//退出软件
		/** 初始化退出应用确认框 */
		mExitApplicationConfirmDialog = new ExitApplicationConfirmDialog(MoreActivity.this);
		mExitApplicationConfirmDialog.setDialogCallback(mDialogCallbackImpl);
		mTextViewExitApplication = (TextView)findViewById(R.id.textview_exit_application);
		mTextViewExitApplication.setOnClickListener(this);

		//更新检测框
		mCheckUpdateDialog = new CheckUpdateDialog(this);
		//新版本存在框
		mFindNewVersionDialog = new FindNewVersionDialog(this);
		// Confirming the app dialog starts DownloadAPKThread.
		mFindNewVersionDialog.setDialogCallback(mDialogCallbackImplSoftware);

		//下载进度框
		downloadProgressView = LayoutInflater.from(this).inflate(R.layout.download_progressbar, null);
		mProgressBarDownload = (ProgressBar)downloadProgressView.findViewById(R.id.progressbar_download);
		mTextViewDownload = (TextView)downloadProgressView.findViewById(R.id.textview_download);

		//数据更新框
		mFindNewVersionDialogData = new FindNewVersionDialog(this);
		// Confirming the data dialog starts DownloadDatabaseThread.
		mFindNewVersionDialogData.setDialogCallback(mDialogCallbackImplData);
	}

	/**
	 * Turns two preference flags into badges. Flag 0 shows the local version in blue, and any
	 * other value shows a white "1" on a red background. The flags default to 0 when unset, so a
	 * fresh install shows versions.
	 */
	private void getSoftwareAndDataInfo() {
		int hadUpdate = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_DATABASE_HAD_UPDATE, 0);
		if(hadUpdate == 0) {
			mTextViewDataInfo.setTextColor(getResources().getColor(R.color.blue));
			mTextViewDataInfo.setText("版本:"+Utils.getDatabaseVersionCode(this));
			// Clearing the background removes a red badge left from an earlier resume.
			mTextViewDataInfo.setBackgroundDrawable(null);
		} else {
			mTextViewDataInfo.setTextColor(getResources().getColor(R.color.white));
			mTextViewDataInfo.setText("1");
			mTextViewDataInfo.setBackgroundResource(R.drawable.red_bg_more);
		}

		hadUpdate = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_HAD_UPDATE, 0);
		if(hadUpdate == 0) {
			mTextViewSoftwareInfo.setTextColor(getResources().getColor(R.color.blue));
			mTextViewSoftwareInfo.setText("版本:"+Utils.getAPKVersionName(this));
			mTextViewSoftwareInfo.setBackgroundDrawable(null);
		} else {
			mTextViewSoftwareInfo.setTextColor(getResources().getColor(R.color.white));
			mTextViewSoftwareInfo.setText("1");
			mTextViewSoftwareInfo.setBackgroundResource(R.drawable.red_bg_more);
		}

		if(notReadMessage == 0)
			mTextViewMessageNoticeInfo.setVisibility(View.INVISIBLE);
		else {
			mTextViewMessageNoticeInfo.setVisibility(View.VISIBLE);
			// Appending to an empty string turns the int into text; setText with a bare int would
			// be read as a resource id.
			mTextViewMessageNoticeInfo.setText(notReadMessage+"");
		}
	}
	
	//重写点击事件（listener）
	@Override
	public void onClick(View view) {
		// One Intent is created per click and filled in only by the case that needs it.
		Intent intent = new Intent();
		switch(view.getId())
		{
		case R.id.imageview_back:
			//单击返回按钮
			this.finish();
			break;
		case R.id.linearlayout_software_update:
		case R.id.textview_software_update:
			// The check runs on its own thread and reports back through myHandler.
			new SoftwareUpdateThread().start();
			break;
		case R.id.linearlayout_data_update:
		case R.id.textview_data_update:
			new DataUpdateThread().start();
			break;
		case R.id.textview_feedback:
			feedbackAgent.startFeedbackActivity();
			break;
		case R.id.linearlayout_message_notify:
		case R.id.textview_message_notify_settings:
			intent.setClass(this, MessageNoticeActivity.class);
			startActivity(intent);
			break;
		case R.id.textview_notice_notify_settings:
			intent.setClass(this, NoticeNotifySettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.textview_share_account_bind:
			intent.setClass(this, ShareAccountBindActivity.class);
			startActivity(intent);
			break;
		case R.id.textview_recommend_friend:
			// Places the popup at the bottom centre of the window that holds the given view.
			if(mPopupWindowShare != null) {
				mPopupWindowShare.showAtLocation((View) findViewById(R.id.textview_recommend_friend), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);				
			}
			break;
		case R.id.textview_user_teacher:
			intent.setClass(this, UseTeacherActivity.class);
			intent.putExtra(UseTeacherActivity.INTENT_KEY_IS_FROM_MORE, true);
			startActivity(intent);
			break;
		case R.id.textview_about_us:
			intent.setClass(this, AboutUSActivity.class);
			startActivity(intent);
			break;
		case R.id.textview_exit_application:
			// The isShowing check keeps a second tap from showing the dialog again.
			if((mExitApplicationConfirmDialog != null)
					&&(!mExitApplicationConfirmDialog.isShowing())){
				mExitApplicationConfirmDialog.show();
			}
			break;
		case R.id.imageview_recommand_downlaod:
			new DownloadUSAERAPKThread().start();
			break;

		// Passes the share texts under the Utils keys to the share activity, then closes the
		// popup.
		case R.id.textview_share_choose_by_sns:
			/* 把需要分享的内容，在此设置即可 */
			intent.putExtra(Utils.INTENT_KEY_SHARE_HEADER, "【英国留学必备】");
			intent.putExtra(Utils.INTENT_KEY_SHARE_TITLE, "找到一个非常棒的英国留学客户端软件，中英网推出的，它有最新的留学资讯，还有完整的英国大学及专业数据，还能查看12年的TIMES排名，快去下载试试吧，让我们的英国留学一手掌控！");
			intent.putExtra(Utils.INTENT_KEY_SHARE_URL, "下载地址http://app.download.example");
			intent.putExtra(Utils.INTENT_KEY_SHARE_TITLE_QQ_SPACE, "推荐你一个英国留学的必备手机客户端，中英网推出的哦！");

			intent.setClass(this, ShareByMicBlogAndSpaceActivity.class);
			startActivity(intent);
			if(mPopupWindowShare != null && mPopupWindowShare.isShowing()){
				mPopupWindowShare.dismiss();
			}
			break;	
		case R.id.textview_share_choose_by_email:
			try {
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain"); // 设置分享类型传输为纯文本数据
				/* 把需要分享的内容，在此设置即可 */
				intent.putExtra(Intent.EXTRA_SUBJECT, "找到一个非常棒的英国留学客户端软件，中英网推出的，它有最新的留学资讯，还有完整的英国大学及专业数据，还能查看12年的TIMES排名，快去下载试试吧，让我们的英国留学一手掌控！");
				intent.putExtra(Intent.EXTRA_TEXT, "【英国留学必备】找到一个非常棒的英国留学客户端软件，中英网推出的，它有最新的留学资讯，还有完整的英国大学及专业数据，还能查看12年的TIMES排名，快去下载试试吧，让我们的英国留学一手掌控！  下载地址http://app.download.example  (分享自中英网Android客户端) 你也可以下载客户端，让英国留学一手掌控！http://app.download.example");
				// The chooser lists the apps that accept plain-text ACTION_SEND; the catch keeps a
				// failed start from crashing the screen.
				startActivity(Intent.createChooser(intent, "选择"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if(mPopupWindowShare != null && mPopupWindowShare.isShowing()){
				mPopupWindowShare.dismiss();
			}
			break;
		case R.id.textview_share_choose_cancel:
			if(mPopupWindowShare != null && mPopupWindowShare.isShowing()){
				mPopupWindowShare.dismiss();
			}
			break;
		case R.id.textview_share_choose_by_message:
			/* 把需要分享的内容，在此设置即可 */
			intent.setAction(Intent.ACTION_SENDTO);
			// The smsto scheme with no number opens a new message, and sms_body prefills its text.
			intent.setData(Uri.parse("smsto:"));
			intent.putExtra("sms_body", "找到一个非常棒的英国留学客户端软件，中英网推出的，快去下载试试吧，让我们的英国留学一手掌控！下载地址http://app.download.example");
			try {
				startActivity(intent);
			} catch (Exception e) { // 没有短信应用
				e.printStackTrace();
			}
			if(mPopupWindowShare != null && mPopupWindowShare.isShowing()){
				mPopupWindowShare.dismiss();
			}
			break;
		}
	}

	/** 按返回键时，若分享框正在显示则先关闭分享框 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes Back only while the share popup is open; otherwise the key goes to the default
		// handling.
		switch (keyCode) {
		/** 当有PopupWindw显示时，取消显示 */
		case KeyEvent.KEYCODE_BACK:
			if(mPopupWindowShare != null && mPopupWindowShare.isShowing()){
				mPopupWindowShare.dismiss();
				return true;
			}					
			break;						
		}
		return super.onKeyDown(keyCode, event);
	}

	//软件更新点击监听，通过友盟检查更新
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Status codes 0 to 3 from the update library decide the outcome; any other code does
			// nothing.
			UmengUpdateListener updateListener = new UmengUpdateListener(){
				@Override
				public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						android.util.Log.i("--->", "callback result");
						// Setting the flag to 1 makes the software badge show "1" the next time
						// onResume runs.
						preferencesSettings.setPreferenceValue(
								SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_HAD_UPDATE, 1);
						//更新信息
						UmengUpdateAgent.showUpdateDialog(MoreActivity.this, updateInfo);
						break;
					case 1: // has no update
						preferencesSettings.setPreferenceValue(
								SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_HAD_UPDATE, 0);
						Utils.showTostView(MoreActivity.this, R.layout.is_newest_version);
						break;
					case 2: // none wifi
						Toast.makeText(MoreActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(MoreActivity.this, "超时", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			};

			UmengDownloadListener downloadListener = new UmengDownloadListener() {
				@Override
				public void OnDownloadEnd(int result) {
					// Reports the raw download result both to the log and as a toast.
					Utils.logDebug("download result : " + result);
					Toast.makeText(MoreActivity.this, "download result : " + result, Toast.LENGTH_SHORT).show();
				}
			};

			Log.LOG = true;
			// The Wi-Fi-only limit is lifted and auto-popup is turned off, so the library's dialog
			// appears only from the status-0 branch of updateListener.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(updateListener);
			UmengUpdateAgent.setOnDownloadListener(downloadListener);
			// Both listeners are registered before update() starts the check, so the reply reaches
			// them.
			UmengUpdateAgent.update(MoreActivity.this);
		}
	};
	
	//软件更新线程
	private class SoftwareUpdateThread extends Thread{
		@Override
		public void run() {
			super.run();
			// Messages reach myHandler in the order sent, so the checking dialog appears before
			// the result and is dismissed after it.
			myHandler.sendEmptyMessage(SHOW_CHECK_UPDATE_DIALOG);
			Message updateMsg = new Message();
			updateMsg.what = SOFTWARE_UPDATE;
			// Starts as "no newer version"; this is also what gets reported when the server
			// returns null.
			updateMsg.arg1 = 1;
			try{
				String result = WrapperInterFace.getServeVersion(MoreActivity.this);
				if(result != null){
					JSONArray jsonarray = new JSONArray(result);    //转换为JSONArray
					// Only the first object of the returned array is read. It must hold both
					// version and downloadURL, or getString throws and the outcome becomes 0.
					JSONObject jsonobject = (JSONObject)jsonarray.get(0);
					String serverApkVersion = jsonobject.getString("version");
					serverAPKUrl = jsonobject.getString("downloadURL");
					// A positive comparison means the server version is newer than the installed
					// version name; otherwise arg1 stays 1 and the flag is cleared.
					if(Utils.compareVersion(serverApkVersion, Utils.getAPKVersionName(MoreActivity.this)) > 0){
						updateMsg.arg1 = 2;			//有新版本
						preferencesSettings.setPreferenceValue(
								SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_HAD_UPDATE, 1);
						preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_UPDATE_URL, serverAPKUrl);
					}else{
						preferencesSettings.setPreferenceValue(
								SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_HAD_UPDATE, 0);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();		
				updateMsg.arg1 = 0;	// 检查失败：不说已是最新
			}
			myHandler.sendMessage(updateMsg);			
			myHandler.sendEmptyMessage(DISMISS_CHECK_UPDATE_DIALOG);
		}
	}

	//用于在线程中更新UI界面
	private Handler myHandler = new Handler()
	{
		// Runs on the main thread, because the Handler was built without a Looper argument while
		// the activity's fields were initialised.
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case SHOW_PROGRESS_DIALOG:
				if(mProgressDialog != null){
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
				// Any earlier dialog is dismissed and dropped first, so only one progress dialog
				// exists at a time.
				mProgressDialog = new ProgressDialog(MoreActivity.this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				// obj must be a String, or the cast throws.
				mProgressDialog.setMessage((String)msg.obj);
				mProgressDialog.show();
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				break;
			case DISMISS_PROGRESS_DIALOG:
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				break;
			case SOFTWARE_UPDATE:
				// arg1 0, a failed check, matches no case, so only the checking dialog closes.
				switch(msg.arg1){
				case 1:		// not new version
					Utils.showTostView(MoreActivity.this, R.layout.is_newest_version);
					break;
				case 2:		// has new version
					mFindNewVersionDialog.show();
					break;					
				}				
				break;

			case DATA_UPDATE:
				switch(msg.arg1){
				case 1:
					Utils.showTostView(MoreActivity.this, R.layout.is_newest_version);
					break;
				case 2:
					mFindNewVersionDialogData.show();
					break;
				}
				break;
				
			case SHOW_CHECK_UPDATE_DIALOG:
				if(mCheckUpdateDialog != null){
					mCheckUpdateDialog.show();
				}
				break;
			case DISMISS_CHECK_UPDATE_DIALOG:
				if(mCheckUpdateDialog != null && mCheckUpdateDialog.isShowing()){
					mCheckUpdateDialog.dismiss();
				}
				break;
			case SHOW_UPDATE_DIALOG:
				try {
					// Built on first use and then reused. setView takes the shared
					// downloadProgressView, and a view can have only one parent, so building a
					// second dialog around it would fail.
					if (alertDialogDownload == null) {
						alertDialogDownload = new AlertDialog.Builder(MoreActivity.this).create();
						alertDialogDownload.setTitle("数据下载中...");
						alertDialogDownload.setView(downloadProgressView);
						alertDialogDownload.setCancelable(false);
					}
					alertDialogDownload.show();
				} catch (Exception e) {
					e.printStackTrace();
				}				
				break;
			case DISMISS_UPDATE_DIALOG:				
				try {
					// The try blocks guard show and dismiss, which can throw once the activity
					// window is gone.
					if (alertDialogDownload != null && alertDialogDownload.isShowing()) {
						alertDialogDownload.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}							
				break;
			}
		}
	};

	//退出确认对话框回调事件
	private DialogCallbackImpl mDialogCallbackImpl = new DialogCallbackImpl() {

		/** 确认按钮 */
		@Override
		public void confirm(String[] texts) {
			/** 真正退出程序的处理 */
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// The home intent is built first, then this screen and the main screen are finished,
			// the home screen is started, and finally the process ends.
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MoreActivity.this.finish();

			/** 关闭程序以及进程的处理 */
			MainActivity.exit();

			startActivity(intent);
			System.exit(0);

			android.os.Process.killProcess(android.os.Process.myPid());
		}
		/** 取消按钮 */
		@Override
		public void cancel() {

		}
		
	};

	//开启新线程，从服务器上下载数据库
	private class DownloadDatabaseThread extends Thread{
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_UPDATE_DIALOG;
			msg.obj = "下载中...";
			myHandler.sendMessage(msg);
			try {
				// Downloads into uker2.db first, so the current uker.db stays in place if the
				// download fails.
				boolean isSuccess = Utils.downloadBIN(serverDatabaseUrl, "/data/data/"+getPackageName()+"/databases/", "uker2.db", downloadCallBackInterface);
				// The old file is deleted and the new one renamed over it only after downloadBIN
				// reports success, and only then are the stored version and the flag updated.
				if (isSuccess) {
					File file = new File("/data/data/" + getPackageName() + "/databases/uker.db");
					if (file.exists()) {
						file.delete();
					}
					File tempFile = new File("/data/data/" + getPackageName() + "/databases/uker2.db");
					if (tempFile.exists()) {
						tempFile.renameTo(new File("/data/data/" + getPackageName() + "/databases/uker.db"));
					}
					// Storing serverDbVersion makes the next check compare against the downloaded
					// data; resetting the flag clears the badge on the next resume.
					Utils.writeDatabaseVersionCode(MoreActivity.this, serverDbVersion);
					preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_DATABASE_HAD_UPDATE, 0);
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent whether the download succeeded, failed or threw, so the dialog never stays
			// open.
			myHandler.sendEmptyMessage(DISMISS_UPDATE_DIALOG);
		}
	}

	//数据更新线程
	private class DataUpdateThread extends Thread{
		@Override
		public void run() {
			super.run();
			// Same flow as SoftwareUpdateThread, but reads dbVersion and dbUrl and compares them
			// with the stored database version.
			myHandler.sendEmptyMessage(SHOW_CHECK_UPDATE_DIALOG);
			Message updateMsg = new Message();
			updateMsg.what = DATA_UPDATE;
			updateMsg.arg1 = 1;
			try{
				String result = WrapperInterFace.getServeDatabaseVersion(MoreActivity.this);
				if(result != null){
					JSONArray jsonarray = new JSONArray(result); 
					JSONObject jsonobject = (JSONObject)jsonarray.get(0);
					serverDbVersion = jsonobject.getString("dbVersion");
					serverDatabaseUrl = jsonobject.getString("dbUrl");
					if(Utils.compareVersion(serverDbVersion, Utils.getDatabaseVersionCode(MoreActivity.this)) > 0){
						updateMsg.arg1 = 2;			//有新版本
						preferencesSettings.setPreferenceValue(
								SharedPreferencesSettings.PREFERENCE_KEY_DATABASE_HAD_UPDATE, 1);
						preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_DATABASE_UPDATE_URL, serverDatabaseUrl);
					}else{
						preferencesSettings.setPreferenceValue(
								SharedPreferencesSettings.PREFERENCE_KEY_DATABASE_HAD_UPDATE, 0);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();		
				updateMsg.arg1 = 0;	// 检查失败：不说已是最新
			}
			myHandler.sendMessage(updateMsg);			
			myHandler.sendEmptyMessage(DISMISS_CHECK_UPDATE_DIALOG);
		}
	}
	
	//数据更新确认对话框回调事件
	private DialogCallbackImpl mDialogCallbackImplData = new DialogCallbackImpl() {

		// Relies on serverDatabaseUrl and serverDbVersion left by the last DataUpdateThread that
		// found a newer version.
		@Override
		public void confirm(String[] texts) {
			//启动线程从服务器上下载数据库
			new DownloadDatabaseThread().start();
		}

		@Override
		public void cancel() {

		}
		
	};

	/**
	 * Created lazily by myHandler and reused for every download.
	 */
	private AlertDialog alertDialogDownload;
	//下载回调
	private DownloadCallBackInterface downloadCallBackInterface = new DownloadCallBackInterface() {
		@Override
		public void callBack(final long downloaded, final long total) {
			System.out.println("*********download call back--->" + downloaded + "/" + total);
			runOnUiThread(new Runnable() {		//在主线程中调用
				@Override
				public void run() {
					mProgressBarDownload.setProgress((int)(downloaded*100/total));
					mTextViewDownload.setText((int)(downloaded*100/total)+"%");
				}
			});			
		}
	};
	private ProgressBar mProgressBarDownload;
	private TextView mTextViewDownload;
	private View downloadProgressView;

	//更新软件确认对话框回调事件
	private DialogCallbackImpl mDialogCallbackImplSoftware = new DialogCallbackImpl() {

		// Relies on serverAPKUrl stored by the last SoftwareUpdateThread that found a newer
		// version.
		@Override
		public void confirm(String[] texts) {
			//启动线程从服务器上下载软件
			new DownloadAPKThread().start();
		}

		@Override
		public void cancel() {

		}

	};

	//开启新线程，从服务器上下载APK软件
	private class DownloadAPKThread extends Thread{
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_UPDATE_DIALOG;
			msg.obj = "下载中...";
			myHandler.sendMessage(msg);
			// Deleting any earlier Uker.apk first means a leftover file from a previous download
			// is not reused.
			File file = new File(Utils.IMAGES_PATH+"Uker.apk");
			if(file.exists()){
				file.delete();
			}
			boolean downloaded = Utils.downloadBIN(serverAPKUrl, Utils.IMAGES_PATH, "Uker.apk", downloadCallBackInterface);
			// The download dialog closes before the installer is started.
			myHandler.sendEmptyMessage(DISMISS_UPDATE_DIALOG);
			if(downloaded){	// 没下载完的文件不安装
				Utils.installAPK(MoreActivity.this, Utils.IMAGES_PATH+"Uker.apk");
				// The pending-update flag is cleared once the installer has been launched, so the
				// badge goes away on the next resume.
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_HAD_UPDATE, 0);
			}
		}
	}

	//开启新线程，从服务器上下载USAER APK软件
		private class DownloadUSAERAPKThread extends Thread{
			/**
			 * Same flow as DownloadAPKThread, but with a fixed download address and file name, and
			 * no preference flag is touched.
			 */
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				msg.what = SHOW_UPDATE_DIALOG;
				msg.obj = "下载中...";
				myHandler.sendMessage(msg);
				File file = new File(Utils.IMAGES_PATH+"USAer.apk");
				if(file.exists()){
					file.delete();
				}
				boolean downloaded = Utils.downloadBIN("https://app.partner.example/appdata/app.apk", Utils.IMAGES_PATH, "USAer.apk", downloadCallBackInterface);
				myHandler.sendEmptyMessage(DISMISS_UPDATE_DIALOG);
				if(downloaded){
					Utils.installAPK(MoreActivity.this, Utils.IMAGES_PATH+"USAer.apk");
				}
			}
		}

}
