/*
 * Home screen that opens the app's feature screens from a grid of tiles, offers a share popup,
 * prepares the bundled database and share picture, and runs update checks. Worker threads never
 * touch dialogs themselves; they post message codes to myHandler, which builds and dismisses the
 * progress and download dialogs on the main thread. onCreate sets up the views, starts the publish
 * service and Parse push, starts the copy thread, then asks the Umeng update agent to check.
 * onResume redraws badge counts from shared preferences. Static fields expose the live instance to
 * exit() and tell other classes whether it is resumed and not yet destroyed.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evtetec.uker.sharedata.SharedPreferencesSettings;
import com.parse.PushService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class MainActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Message codes understood by myHandler; only their distinctness matters, since handleMessage
	 * switches on them.
	 */
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int CAN_UPDATE = 5;
	private static final int SHOW_UPDATE_DIALOG = 7;
	private static final int DISMISS_UPDATE_DIALOG = 8;

	/**
	 * Points at the most recently created instance and is read by exit(); onDestroy clears it only
	 * if it still points at the instance being destroyed, so an older instance's destroy cannot
	 * null out a newer one.
	 */
	public static MainActivity mainActivity = null;
	
	public static String RECOMMAND_PIC_URL = "http://app.studyabroad.example/images/sns_share.gif";//推荐图片的网络地址
	
	/**
	 * Version tag of the database bundled in raw resources; CopyDatabaseThread replaces the
	 * on-device copy only when Utils.compareVersion ranks this tag above the stored one.
	 */
	public static String DATABASE_ASSET_VERSION = "20131117";//数据库版本号
	
	/**
	 * onClick checks for this package with Utils.checkApkExist and launches it if installed,
	 * otherwise opens the web page in FeedbackActivity.
	 */
	public static String OFFER_PACKAGE_NAME = "com.evtetec.offer";//offer的包名
	
	private ImageView mImageViewMostTop;//高考榜单
	private ImageView mImageViewSchoolCenter;//学校中心
	private ImageView mImageViewSubjectCenter;//专业中心
	private ImageView mImageViewSortCenter;//排名中心
	private ImageView mImageViewFreeEvaluate;//免费评估
	private ImageView mImageViewFreeApply;//免费申请
	private ImageView mImageViewMyCollect;//我的收藏
	private ImageView mImageViewSchoolSubscription;//学校动态订阅
	private ImageView mImageViewGiveEvaluate;//给我评价
	private ImageView mImageViewMore;//更多精彩
	
	private PopupWindow mPopupWindowShare;//分享方式选择
	private TextView mTextViewShareBySns;//通过微博客户端，微信客户端
	private TextView mTextViewShareByEmail;//通过邮箱
	private TextView mTextViewShareByMessage;//通过短信
	private TextView mTextViewShareCancel;//取消分享
	
	private TextView mTextViewMoreNewest;//更多有新推送的提示
	private TextView mTextViewMosttopNewest;//高考榜单最热数据更新
	
	/**
	 * Read by DownloadAPKThread as the source of Uker.apk.
	 */
	private String serverAPKUrl = "";//apk的下载地址
	private AlertDialog alertDialogDownload;
	private ProgressDialog mProgressDialog;
	private ProgressBar mProgressBarDownload;
	/**
	 * Inflated once in initViews and reused as the body of every download dialog.
	 */
	private View downloadProgressView;//下载APK的进度条view
	private TextView mTextViewDownload;
	
	private SharedPreferencesSettings preferencesSettings;
	
	/**
	 * Set true on each onResume and false only in onDestroy, so it stays true while the screen is
	 * paused.
	 */
	public static boolean isMainActivityExit = false;
	
	/**
	 * Built during construction on the main thread, so handleMessage runs there and may create and
	 * show dialogs posted from worker threads.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				//显示进度对话框
				case SHOW_PROGRESS_DIALOG:
					// Any earlier progress dialog is closed and dropped first, so repeated SHOW
					// messages never stack dialogs.
					if(mProgressDialog != null){
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(MainActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					// msg.obj must be a String; it becomes the dialog caption.
					mProgressDialog.setMessage((String)msg.obj);
					mProgressDialog.show();
					// Gravity is set after show(), once the dialog window exists.
					mProgressDialog.getWindow().setGravity(Gravity.CENTER);
					break;
				//关闭进度对话框
				case DISMISS_PROGRESS_DIALOG:
					// The field keeps its reference after dismissal; the next SHOW message
					// replaces it.
					if(mProgressDialog != null){
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
					}
					break;
				//弹出更新对话框
				case CAN_UPDATE:
					// Only the positive button starts DownloadAPKThread; the negative button just
					// closes the dialog.
					new AlertDialog.Builder(MainActivity.this).setMessage("发现新版本，是否要更新？")
							   .setPositiveButton("更新", new DialogInterface.OnClickListener() {
					     		public void onClick(DialogInterface dialog, int which) {
					     			new DownloadAPKThread().start();
					     		}
					     }).setNegativeButton("取消", null).show();
					break;
				//弹出下载apk的进度对话框
				case SHOW_UPDATE_DIALOG:
					// Any exception from building or showing is printed and the dialog is skipped,
					// so a failure here cannot crash the handler.
					try {
						// A new dialog is built on every SHOW message and the old reference is
						// overwritten.
						alertDialogDownload = new AlertDialog.Builder(MainActivity.this).create();
						alertDialogDownload.setTitle("数据下载中...");
						alertDialogDownload.setView(downloadProgressView);
						alertDialogDownload.setCancelable(false);
						alertDialogDownload.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				
				//消失下载apk的进度框
				case DISMISS_UPDATE_DIALOG:
					try {
						// Null until the first SHOW_UPDATE_DIALOG has been handled.
						if(alertDialogDownload != null){
							alertDialogDownload.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}	
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must run before initViews, whose findViewById calls need the inflated
		// layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		mainActivity = this;
		initViews();
		// Starts PublishMessageService on every creation of this screen.
		startService(new Intent().setClass(this, PublishMessageService.class));
		PushService.subscribe(this, "", MainActivity.class);
		// Notifications opened from Parse push go to MessageNoticeActivity by default.
		PushService.setDefaultPushCallback(this, MessageNoticeActivity.class);
		//复制数据库
		new CopyDatabaseThread().start();
		
		// Turns on Umeng crash reporting for this context.
		MobclickAgent.onError(this);
		// Created before versionCheck, whose listener writes to it, and before onResume, whose
		// getNumber reads it.
		preferencesSettings = new SharedPreferencesSettings(this);
		//版本检测，有更新则提示
		versionCheck();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the calls in onPause so both analytics libraries can time each visible
		// session.
		StatService.onResume(this);//百度统计
		MobclickAgent.onResume(this);
		// Badges are recomputed on every return to this screen, so counts changed elsewhere show
		// up.
		isMainActivityExit = true;
		getNumber();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);//百度统计
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isMainActivityExit = false;
		if (mainActivity == this) {
			mainActivity = null;
		}
	}

	/*
	 * 初始化控件
	 */
	private void initViews(){
		// All ten tiles share this activity as their listener; onClick tells them apart by view
		// id.
		mImageViewMyCollect = (ImageView)findViewById(R.id.imageview_my_collect);
		mImageViewSchoolSubscription = (ImageView)findViewById(R.id.imageview_school_subscription);
		mImageViewGiveEvaluate = (ImageView)findViewById(R.id.imageview_give_evaluate);
		mImageViewMore = (ImageView)findViewById(R.id.imageview_more);
		mImageViewMostTop = (ImageView)findViewById(R.id.imageview_most_top);
		mImageViewSchoolCenter = (ImageView)findViewById(R.id.imageview_school_center);
		mImageViewSubjectCenter = (ImageView)findViewById(R.id.imageview_subject_center);
		mImageViewSortCenter = (ImageView)findViewById(R.id.imageview_sort_center);
		mImageViewFreeEvaluate = (ImageView)findViewById(R.id.imageview_free_evaluate);
		mImageViewFreeApply = (ImageView)findViewById(R.id.imageview_free_apply);
		
		mTextViewMosttopNewest = (TextView)findViewById(R.id.textview_most_top_newest);
		mTextViewMoreNewest = (TextView)findViewById(R.id.textview_more_newest);
		
		mImageViewMyCollect.setOnClickListener(this);
		mImageViewSchoolSubscription.setOnClickListener(this);
		mImageViewGiveEvaluate.setOnClickListener(this);
		mImageViewMore.setOnClickListener(this);
		mImageViewMostTop.setOnClickListener(this);
		mImageViewSchoolCenter.setOnClickListener(this);
		mImageViewSubjectCenter.setOnClickListener(this);
		mImageViewSortCenter.setOnClickListener(this);
		mImageViewFreeEvaluate.setOnClickListener(this);
		mImageViewFreeApply.setOnClickListener(this);
		
		LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with no parent, since the popup window holds it.
		View popupView = mLayoutInflater.inflate(R.layout.share_choose_more, null);
		mTextViewShareBySns = (TextView)popupView.findViewById(R.id.textview_share_choose_by_sns);
		mTextViewShareByEmail = (TextView)popupView.findViewById(R.id.textview_share_choose_by_email);
		mTextViewShareCancel = (TextView)popupView.findViewById(R.id.textview_share_choose_cancel);
		mTextViewShareByMessage = (TextView)popupView.findViewById(R.id.textview_share_choose_by_message);
		
		// The popup fills the screen width and wraps its content height.
		mPopupWindowShare = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindowShare.setFocusable(true);
	    mPopupWindowShare.update();
	    // The background drawable together with outside-touchable lets a tap outside the popup
	    // close it.
	    mPopupWindowShare.setBackgroundDrawable(new BitmapDrawable());
	    mPopupWindowShare.setOutsideTouchable(true);
	    
	    mTextViewShareBySns.setOnClickListener(this);
	    mTextViewShareByEmail.setOnClickListener(this);
	    mTextViewShareCancel.setOnClickListener(this);
	    mTextViewShareByMessage.setOnClickListener(this);
	    //升级的进度框控件
	    downloadProgressView = mLayoutInflater.inflate(R.layout.download_progressbar, null);
	    mProgressBarDownload = (ProgressBar)downloadProgressView.findViewById(R.id.progressbar_download);
	    mTextViewDownload = (TextView)downloadProgressView.findViewById(R.id.textview_download);
			 
	}
	
	/*
	 * 显示提示数字
	 */
	private void getNumber(){
		
		// Sums the database-update flag and software-update flag, each defaulting to 0, plus
		// MoreActivity.notReadMessage; for example 1 + 1 + 3 unread shows "5".
		int result = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_DATABASE_HAD_UPDATE, 0)+
				preferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_HAD_UPDATE, 0);
		result += MoreActivity.notReadMessage;
		if(result==0){
			// INVISIBLE rather than GONE keeps the badge's space in the layout.
			mTextViewMoreNewest.setVisibility(View.INVISIBLE);
		}else{
			mTextViewMoreNewest.setVisibility(View.VISIBLE);
			mTextViewMoreNewest.setText(result+"");
		}
		// Counts from 1 to 99 are shown as digits and 100 or more as "N"; for example 42 shows
		// "42" and 150 shows "N".
		long itemCount = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_MOST_TOP_NEWS_COUNT, 0L);
		if(itemCount==0){
			mTextViewMosttopNewest.setVisibility(View.INVISIBLE);
		}else{
			mTextViewMosttopNewest.setVisibility(View.VISIBLE);
			if(itemCount<100){
				mTextViewMosttopNewest.setText(itemCount+"");
			}else{
				mTextViewMosttopNewest.setText("N");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent serves most branches; the SMS branch replaces it with its own.
		Intent intent = new Intent();
		switch(v.getId()){
			//点击高考榜单图片
			case R.id.imageview_most_top:
				intent.setClass(this, MostTopActivity.class);
				// If MostTopActivity is already in the task, the activities above it are cleared
				// instead of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			//点击学校中心图片
			case R.id.imageview_school_center:
				intent.setClass(this, SchoolCenterActivity.class);
				startActivity(intent);
				break;
			//点击专业中心图片
			case R.id.imageview_subject_center:
				intent.setClass(this, SubjectCenterActivity.class);
				startActivity(intent);
				break;
			//点击排名中心图片
			case R.id.imageview_sort_center:
				intent.setClass(this, SortCenterActivity.class);
				startActivity(intent);
				break;
			//点击免费评估图片
			case R.id.imageview_free_evaluate:
				intent.setClass(this, FreeEvaluateActivity.class);
				startActivity(intent);
				break;
			//点击免费申请图片
			case R.id.imageview_free_apply://跳转到offer程序
				if(Utils.checkApkExist(this, OFFER_PACKAGE_NAME)){
					startActivity(getPackageManager().getLaunchIntentForPackage(OFFER_PACKAGE_NAME));
				}else{
					//打开offer主页
					intent.setClass(this, FeedbackActivity.class);
					intent.putExtra(FeedbackActivity.INTENT_KEY_URL, getString(R.string.offer_home));
					intent.putExtra(FeedbackActivity.INTENT_KEY_TITLE, "免费申请");
					startActivity(intent);
				}
				break;
			//点击我的收藏图片
			case R.id.imageview_my_collect:
				intent.setClass(this, MyCollectActivity.class);
				startActivity(intent);
				break;
			//点击学校动态订阅
			case R.id.imageview_school_subscription:
				intent.setClass(this, SchoolDynamicSubscriptionActivity.class);
				startActivity(intent);
				break;
			//点击给我评价，弹出分享方式选择
			case R.id.imageview_give_evaluate:
				if(mPopupWindowShare != null){
					// Anchored through the tapped tile's window and shown at the bottom centre of
					// the screen.
					mPopupWindowShare.showAtLocation((View) findViewById(R.id.imageview_give_evaluate),
						      Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			//点击更多精彩
			case R.id.imageview_more:
				intent.setClass(this, MoreActivity.class);
				startActivity(intent);
				break;
			case R.id.textview_share_choose_by_sns:
				// onClick already runs on the UI thread, so runOnUiThread runs this at once and
				// the picture exists before the share screen starts.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							File file = new File(Utils.IMAGES_PATH + "recommand_pic.png");
							if (!file.exists()) {
								Utils.copydb(MainActivity.this, R.raw.recommand_pic, Utils.IMAGES_PATH + "recommand_pic.png");// 拷贝推荐图片到sd卡
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				intent.putExtra(Utils.INTENT_KEY_SHARE_HEADER, "【英国留学必备】");
				intent.putExtra(Utils.INTENT_KEY_SHARE_TITLE, "找到一个非常棒的英国留学客户端软件，启航平台推出的，它有最新的留学资讯，还有完整的英国大学及专业数据，还能查看十二年的TIMES排名，快去下载试试吧，让我们的英国留学一手掌控！");
				intent.putExtra(Utils.INTENT_KEY_SHARE_URL, "下载地址http://app.studyabroad.example");
				intent.putExtra(Utils.INTENT_KEY_SHARE_TITLE_QQ_SPACE, "推荐你一个英国留学的必备手机客户端，启航平台推出的哦！");
				// True means the share screen also needs the file path given on the next line.
				intent.putExtra(ShareByMicBlogAndSpaceActivity.INTENT_KEY_IS_SHARE_PICTURE, true);// 分享时是否有图片，分享图片时必须有图片路径
				intent.putExtra(ShareByMicBlogAndSpaceActivity.INTENT_KEY_SHARE_FILE_PATH, Utils.IMAGES_PATH+"recommand_pic.png");// 分享图片时的图片路径
				intent.putExtra(ShareByMicBlogAndSpaceActivity.INTENT_KEY_SHARE_FILE_URL, RECOMMAND_PIC_URL);// 分享图片的网络URL
				intent.setClass(this, ShareByMicBlogAndSpaceActivity.class);
				startActivity(intent);
				// The popup is closed after the share screen is launched.
				if (mPopupWindowShare != null && mPopupWindowShare.isShowing()) {
		  			mPopupWindowShare.dismiss();
		  		}
			break;
			case R.id.textview_share_choose_by_email:
			try {
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								File file = new File(Utils.IMAGES_PATH + "recommand_pic.png");
								if (!file.exists()) {
									Utils.copydb(MainActivity.this, R.raw.recommand_pic, Utils.IMAGES_PATH + "recommand_pic.png");// 拷贝推荐图片到sd卡
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					// The attachment is a fixed file URI given as the stream extra below.
					Uri uri = Uri.parse("file:///mnt/sdcard/UKER/temp/recommand_pic.png");
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "推荐你一个英国留学的必备手机客户端，启航平台推出的哦！");
					emailIntent.putExtra(Intent.EXTRA_TEXT, "【英国留学必备】找到一个非常棒的英国留学客户端软件，启航平台推出的，它有最新的留学资讯，" +
							"还有完整的英国大学及专业数据，还能查看十二年的TIMES排名，快去下载试试吧，让我们的英国留学一手掌控！下载地址http://app.studyabroad.example");
					emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
					// The image type together with the stream extra lets the system match apps
					// that accept an image attachment.
					emailIntent.setType("image/*");
					// Started without a chooser; if no app can handle it, the outer catch prints
					// the exception and the popup is still closed.
					startActivity(emailIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mPopupWindowShare != null && mPopupWindowShare.isShowing()) {
		  			mPopupWindowShare.dismiss();
		  		}
				break;
			case R.id.textview_share_choose_cancel:
				if (mPopupWindowShare != null && mPopupWindowShare.isShowing()) {
		  			mPopupWindowShare.dismiss();
		  		}
				break;
			case R.id.textview_share_choose_by_message:
				// SENDTO with a bare "smsto:" opens a messaging app with the body filled in and no
				// recipient.
				intent = new Intent(Intent.ACTION_SENDTO);  
				intent.setData(Uri.parse("smsto:"));  
				intent.putExtra("sms_body", "找到一个非常棒的英国留学客户端软件，启航平台推出的，快去下载试试吧，让我们的英国留学一手掌控！下载地址http://app.studyabroad.example");  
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
	
	public static void exit(){
		// mainActivity is null before the first onCreate and after the latest instance is
		// destroyed, so this is meant for callers that run while the screen is alive.
		mainActivity.finish();
	}
	
	/*
	 * 复制数据库和推荐图片
	 */
	private class CopyDatabaseThread extends Thread{
		/**
		 * Each of the two copy steps catches its own exceptions, so DISMISS_PROGRESS_DIALOG is
		 * always sent and the progress dialog always closes.
		 */
		public void run() {
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);
			//复制数据库
			try {
				System.out.println("***package name="+getPackageName());
				// The databases folder under the app's private data is created if missing so the
				// copy has a target.
				File dbDir = new File("/data/data/"+getPackageName()+"/databases/");
				if(!dbDir.exists()){
					dbDir.mkdirs();
				}
				File file = new File("/data/data/"+getPackageName()+"/databases/uker.db");
				// First run: copy the bundled database and record its version tag.
				if(!file.exists()){
					Utils.copydb(MainActivity.this, R.raw.uker_20131117, "/data/data/"+ getPackageName()+"/databases/uker.db");
					Utils.writeDatabaseVersionCode(MainActivity.this, DATABASE_ASSET_VERSION);
				}else{
					String localVersionCode = Utils.getDatabaseVersionCode(MainActivity.this);
					// Replace only when the bundled tag ranks higher; an equal or older tag keeps
					// the existing file.
					if(Utils.compareVersion(DATABASE_ASSET_VERSION, localVersionCode)>0){
						// The old file is deleted before the new copy is written to the same path.
						file.delete();
						Utils.copydb(MainActivity.this, R.raw.uker_20131117, "/data/data/"+ getPackageName()+"/databases/uker.db");
						Utils.writeDatabaseVersionCode(MainActivity.this, DATABASE_ASSET_VERSION);
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			//复制推荐图片
			try {
				// The same picture copy the share branches perform, skipped when the file is
				// already present.
				File file = new File(Utils.IMAGES_PATH + "recommand_pic.png");
				if (!file.exists()) {
					Utils.copydb(MainActivity.this, R.raw.recommand_pic, Utils.IMAGES_PATH + "recommand_pic.png");// 拷贝推荐图片到sd卡
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/*
	 * 版本检测
	 */
	private void versionCheck(){
		try {
			// Turns on Umeng's own logging.
			Log.LOG = true;
			// Checks for updates on any network, not only Wi-Fi.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			// Automatic popup is off so the listener below decides what to show.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			    @Override
			    public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo){               
			        Utils.logDebug("***umeng---apk updatev state=" + updateStatus);
			        switch (updateStatus) {
				        // On an update the Umeng dialog is shown and the software-update flag is
				        // set to 1, which getNumber adds to the "more" badge on the next onResume.
				        case 0: // has update
				        	Utils.logDebug("***umeng---apk has update---");
				            UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
				            preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_HAD_UPDATE, 1);
				            break;
				        case 1: // has no update
				        	Utils.logDebug("***umeng---apk has no update---");
				            break;
				        case 2: // none wifi
				        	Utils.logDebug("***umeng---apk has update/ no wifi connect---");
				            break;
				        case 3: // time out
				        	Utils.logDebug("***umeng---apk has update / time out---");
				            break;
			        }
			    }    
			});
			
			// Starts the check; the listener is called later when the result returns.
			UmengUpdateAgent.update(this);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 下载apk安装文件
	 */
	private class DownloadAPKThread extends Thread{
		/**
		 * Shows the download dialog, deletes any old Uker.apk so a stale file is not installed,
		 * downloads, closes the dialog, then hands the file to the installer.
		 */
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_UPDATE_DIALOG;
			msg.obj = "下载中...";
			myHandler.sendMessage(msg);
			File file = new File(Utils.IMAGES_PATH+"Uker.apk");
			if(file.exists()){
				file.delete();
			}
			// Runs on this worker thread, so it may block without freezing the screen.
			Utils.downloadBIN(serverAPKUrl, Utils.IMAGES_PATH, "Uker.apk");
			myHandler.sendEmptyMessage(DISMISS_UPDATE_DIALOG);
			Utils.installAPK(MainActivity.this, Utils.IMAGES_PATH + "Uker.apk");
		}
	}
	
	
}
