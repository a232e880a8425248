/*
 * Shows the details of one study subject and lets the user bookmark, share, call or apply for it.
 * onCreate reads the subject id from the launching Intent and builds the views. It then starts a
 * background thread that reads the subject row and its school row from the local content database
 * into String fields. That thread posts messages to the main-thread Handler, which copies those
 * fields into the TextViews and shows or hides a progress dialog. Bookmarking uses a second store
 * reached through DatabaseHelper; onResume and CollectThread keep the hadCollect flag in step with
 * it. The share popup reads shareMessage, which is built when the popup is opened.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetec.uker.database.DataType;
import com.evtetec.uker.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class SubjectDetailActivity extends Activity implements OnClickListener{
	private ProgressDialog mProgressDialog; 
	private TextView mTextViewSubjectEnglishName,mTextViewSubjectChineseName,mTextViewSchoolChineseName,mTextViewSchoolEnglishName,mTextViewSchoolSort,mTextViewSubjectDirection,mTextViewDegreeType,mTextViewSubjectWebsite,mTextViewShareWebsite;
	private ImageView mImageViewBack,mImageViewFreeEvaluate,mImageViewFreeApply;
	private TextView mTextViewCall;
	private ImageView mTextViewCollect,mTextViewShare;
	/**
	 * Cursors from the background query stay open after it finishes and are closed only in
	 * onDestroy.
	 */
	private Cursor mCursorSchool,mCursorSubject;
	/**
	 * Raw connection to the content database, separate from mDatabaseHelper, which holds the
	 * bookmarks.
	 */
	private SQLiteDatabase sdb;

	/**
	 * Filled by QuerySchoolAndSubjectThread and read by the Handler and click branches. The empty
	 * defaults are what REFRESH_VIEW shows for any field the query did not reach.
	 */
	private String subjectEnglishName = "";private String subjectChineseName = "";private String schoolChineseName = "";private String schoolEnglishName = "";private String schoolSort = "";private String subjectDirection = "";private String degreeTypes  = "";private String website = "";private String schoolId = "";
	/**
	 * Each list gathers the usable values from several numbered columns of the subject row before
	 * they are joined into one display string.
	 */
	private List<String> mListSubjectDirection = new ArrayList<String>();
	private List<String> mListDegreeType = new ArrayList<String>();
	/**
	 * hadCollect is 1 when a bookmark row with this subjectId exists in DataType.SUBJECT and 0
	 * otherwise; CollectThread uses it to choose between insert and delete.
	 */
	private String subjectId = "";private String subjectUrl = "";private int hadCollect = 0;
	/**
	 * shareMessage is set only when the share popup opens, so the SNS choice in that popup always
	 * sends the text of the last opening.
	 */
	private String schoolPhoneNumber = ""; private String shareMessage  = "";

	
	private DatabaseHelper mDatabaseHelper;
	private PopupWindow mPopupWindowShare;
	private TextView mTextViewShareBySns,mTextViewShareByEmail,mTextViewShareCancel,mTextViewShareByMessage;

	
	/**
	 * What codes for myHandler; background threads use them to ask for UI work, because views may
	 * only be touched on the main thread.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int REFRESH_COLLECT = 5;
	
	/**
	 * A Handler with no argument binds to the looper of the creating thread; this field is set
	 * while the activity is built on the main thread, so handleMessage runs there.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case REFRESH_VIEW: 
				// Any exception while setting the texts is printed and swallowed, so a failed
				// refresh leaves the views as they were.
				try{
					mTextViewSubjectEnglishName.setText(subjectEnglishName);
					mTextViewSubjectChineseName.setText(subjectChineseName);
					mTextViewSchoolChineseName.setText(schoolChineseName);
					mTextViewSchoolEnglishName.setText(schoolEnglishName);
					mTextViewSchoolSort.setText(schoolSort);
					mTextViewSubjectDirection.setText(subjectDirection);
					mTextViewDegreeType.setText(degreeTypes);
					mTextViewSubjectWebsite.setText(website);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case REFRESH_COLLECT:
				// The toast reports the state after the toggle: a bookmark that was just added
				// shows the success layout, and a removed one shows the cancel layout.
				if(hadCollect == 1){
					mTextViewCollect.setBackgroundResource(R.drawable.collect_selected);
				Utils.showTostView(SubjectDetailActivity.this,R.layout.collect_successful);
				}else{
					mTextViewCollect.setBackgroundResource(R.drawable.collect_normal);
					Utils.showTostView(SubjectDetailActivity.this,R.layout.collect_cancel);
				}
				break;
			case SHOW_PROGRESS_DIALOG: 
				// A dialog already on screen is dismissed and replaced, so two quick SHOW messages
				// never leave a stray dialog behind.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
				mProgressDialog = new ProgressDialog(SubjectDetailActivity.this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				// The message text comes in msg.obj, for example the loading text that
				// QuerySchoolAndSubjectThread sends.
				mProgressDialog.setMessage((String) msg.obj);
				mProgressDialog.show();
				// The window is re-centred after show(), once the dialog's window has been set up.
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				break;
			case DISMISS_PROGRESS_DIALOG: 
				// The dialog is only dismissed here and the field keeps pointing to it; the next
				// SHOW clears it.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			default: break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_detail_activity);
		// Opens the database file by its full path inside this app's databases folder. The file is
		// created if it does not exist, and in that case the later queries fail inside the
		// thread's catch block.
		sdb = SQLiteDatabase.openOrCreateDatabase("/data/data/"+getPackageName()+"/databases/uker.db", null);
		mDatabaseHelper = new DatabaseHelper(this);
		try{
			// getStringExtra gives null when the Intent has no SUBJECTID extra, so subjectId can
			// be null from here on.
			subjectId = getIntent().getStringExtra("SUBJECTID");
			System.out.println("***subject id="+subjectId);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Views must be found before the query thread starts, because the Handler writes into them
		// when the thread finishes.
		initViews();
		new QuerySchoolAndSubjectThread().start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Cursor cursorSubject = null;
		try{
			// The bookmark state is read again each time the screen comes to the front, so a
			// bookmark added or removed on another screen shows up here. If the query throws,
			// hadCollect keeps its previous value.
			cursorSubject = mDatabaseHelper.query(DataType.SUBJECT, null, "subject_id = ? ", new String[]{subjectId}, null);
			if(cursorSubject.getCount() > 0){
				hadCollect = 1;
			}else{
				hadCollect = 0;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursorSubject != null){
				cursorSubject.close();
			}
		}
		if(hadCollect == 1){
			mTextViewCollect.setBackgroundResource(R.drawable.collect_selected);
		}else{
			mTextViewCollect.setBackgroundResource(R.drawable.collect_normal);
		}
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each resource is closed and the field set to null, so running this again does nothing
		// more.
		if(mCursorSchool != null){
			mCursorSchool.close();
			mCursorSchool = null;
		}
		if(mCursorSubject != null){
			mCursorSubject.close();
			mCursorSubject = null;
		}
		if(sdb != null){
			sdb.close();
			sdb = null;
		}
		if(mDatabaseHelper != null){
			mDatabaseHelper.close();
			mDatabaseHelper = null;
		}
	}

	private void initViews(){
		mTextViewSubjectEnglishName = (TextView)findViewById(R.id.textview_subject_english_name);mTextViewSubjectChineseName = (TextView)findViewById(R.id.textview_subject_china_name);mImageViewBack = (ImageView)findViewById(R.id.imageview_back);mImageViewFreeEvaluate = (ImageView)findViewById(R.id.imageview_free_evaluate);mImageViewFreeApply = (ImageView)findViewById(R.id.imageview_free_apply);mTextViewCall = (TextView)findViewById(R.id.textview_call);mTextViewSchoolChineseName = (TextView)findViewById(R.id.textview_school_chinese_name);mTextViewSchoolEnglishName = (TextView)findViewById(R.id.textview_school_english_name);mTextViewSchoolSort = (TextView)findViewById(R.id.textview_school_sort);mTextViewSubjectDirection = (TextView)findViewById(R.id.textview_school_subject_direction);mTextViewDegreeType = (TextView)findViewById(R.id.textview_school_subject_degreetype);mTextViewSubjectWebsite = (TextView)findViewById(R.id.textview_school_subject_website);mTextViewShareWebsite = (TextView)findViewById(R.id.textview_share_school_subject_website);mTextViewShare = (ImageView)findViewById(R.id.textview_share);mTextViewCollect = (ImageView)findViewById(R.id.textview_collect);
		
		mImageViewBack.setOnClickListener(this); mImageViewFreeEvaluate.setOnClickListener(this); mImageViewFreeApply.setOnClickListener(this); mTextViewCall.setOnClickListener(this);mTextViewShareWebsite.setOnClickListener(this);mTextViewShare.setOnClickListener(this);mTextViewCollect.setOnClickListener(this);mTextViewSubjectWebsite.setOnClickListener(this);
		 
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mPopView = inflater.inflate(R.layout.share_choose_more, null);
		mTextViewShareBySns = (TextView) mPopView.findViewById(R.id.textview_share_choose_by_sns); mTextViewShareByEmail = (TextView) mPopView.findViewById(R.id.textview_share_choose_by_email); mTextViewShareCancel = (TextView) mPopView.findViewById(R.id.textview_share_choose_cancel); mTextViewShareByMessage = (TextView)mPopView.findViewById(R.id.textview_share_choose_by_message);
		// The share popup is built once and reused. It spans the full width and is as tall as its
		// content.
		mPopupWindowShare = new PopupWindow(mPopView, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		mPopupWindowShare.setFocusable(true);
		mPopupWindowShare.update();
		// An empty background together with setOutsideTouchable lets a touch outside the popup
		// close it, and setFocusable lets the back key close it.
		mPopupWindowShare.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindowShare.setOutsideTouchable(true);
		mTextViewShareBySns.setOnClickListener(this);mTextViewShareByEmail.setOnClickListener(this);mTextViewShareCancel.setOnClickListener(this);mTextViewShareByMessage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A new Intent is made for each click; only some branches fill it in and start it.
		Intent mIntent = new Intent();
		switch(v.getId()){
		case R.id.imageview_back:
			finish();
			break;
		case R.id.textview_call:
			new CallDialog(SubjectDetailActivity.this,"免费拨打电话\n咨询留学问题","4000-000-000").show();
			break;
		// Both the share icon and the website text open the share popup, with shareMessage built
		// from subjectUrl.
		case R.id.textview_share:
		case R.id.textview_school_subject_website:
			if(mPopupWindowShare != null){
				// The names come from the TextViews rather than the fields. For example, "Law",
				// "法律" and a URL u give "Law(法律) u".
				shareMessage = mTextViewSubjectEnglishName.getText().toString()+"("+mTextViewSubjectChineseName.getText().toString()+") "+subjectUrl;
				// The popup is anchored to the share icon's view and placed at the bottom centre
				// of that window.
				mPopupWindowShare.showAtLocation((View) SubjectDetailActivity.this.findViewById(R.id.textview_share), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.textview_collect:
			// Adding or removing the bookmark runs off the main thread. The result reaches the UI
			// through REFRESH_COLLECT.
			new CollectThread().start();
			break;
		case R.id.imageview_free_evaluate:
			mIntent.setClass(SubjectDetailActivity.this,FreeEvaluateActivity.class);mIntent.putExtra("SCHOOLNAME", schoolChineseName);mIntent.putExtra("SCHOOLID", schoolId);mIntent.putExtra(FreeEvaluateActivity.INTENT_KEY_SUBJECT_NAME, subjectEnglishName+"("+subjectChineseName+")"); startActivity(mIntent);
			break;
		case R.id.imageview_free_apply:
			// If the package named by MainActivity.OFFER_PACKAGE_NAME is installed, that app is
			// launched. Otherwise FeedbackActivity opens with the offer_major string as its URL.
			if(Utils.checkApkExist(SubjectDetailActivity.this,MainActivity.OFFER_PACKAGE_NAME)){
				startActivity(getPackageManager().getLaunchIntentForPackage(MainActivity.OFFER_PACKAGE_NAME));
			}else{
				mIntent.setClass(SubjectDetailActivity.this,FeedbackActivity.class);mIntent.putExtra(FeedbackActivity.INTENT_KEY_URL, getString(R.string.offer_major));mIntent.putExtra(FeedbackActivity.INTENT_KEY_TITLE, "免费申请");startActivity(mIntent);
			}
			break;
		case R.id.textview_share_choose_by_sns:
			try{
				// The share text, a fixed header and a separate title are passed as extras for
				// ShareByMicBlogAndSpaceActivity. The popup is dismissed only if starting the
				// activity did not throw.
				mIntent.putExtra(Utils.INTENT_KEY_SHARE_TITLE, shareMessage);mIntent.putExtra(Utils.INTENT_KEY_SHARE_HEADER, "【分享学海在线#英国留学#大学专业】");mIntent.putExtra(Utils.INTENT_KEY_SHARE_TITLE_QQ_SPACE, "推荐专业:"+mTextViewSubjectEnglishName.getText().toString()+"("+mTextViewSubjectChineseName.getText().toString()+")");mIntent.setClass(SubjectDetailActivity.this,ShareByMicBlogAndSpaceActivity.class);startActivity(mIntent);
				if (mPopupWindowShare != null && mPopupWindowShare.isShowing()) {
					mPopupWindowShare.dismiss();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case R.id.textview_share_choose_by_email:
			try{
				// ACTION_SEND with text/plain goes through a chooser, so the user picks the mail
				// or other app.
				mIntent.setAction(Intent.ACTION_SEND); mIntent.setType("text/plain"); mIntent.putExtra(Intent.EXTRA_SUBJECT, "推荐专业："+mTextViewSubjectEnglishName.getText().toString()+"("+mTextViewSubjectChineseName.getText().toString()+")"+"- 来自学海在线xuehai.example"); mIntent.putExtra(Intent.EXTRA_TEXT, "在学海在线专业中心（http://major.xuehai.example）找到了个非常好的英国大学专业，推荐给你。 \n\n"+shareMessage+"  (分享自学海在线Android客户端) \n\n你也可以下载客户端，让英国留学一手掌控！http://app.xuehai.example"); startActivity(Intent.createChooser(mIntent, "选择")); 
			}catch(Exception e){
				e.printStackTrace();
			}
			// The popup is dismissed in its own try block, so it closes even if starting the
			// chooser failed.
			try{
				if (mPopupWindowShare != null && mPopupWindowShare.isShowing()) {
					mPopupWindowShare.dismiss();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case R.id.textview_share_choose_cancel:
			if (mPopupWindowShare != null && mPopupWindowShare.isShowing()) {
				mPopupWindowShare.dismiss();
			}
			break;
		case R.id.textview_share_choose_by_message:
			// An smsto: URI with no recipient lets the messaging app ask for one. The body takes
			// the names and subjectUrl straight from the views and fields instead of shareMessage.
			mIntent.setAction(Intent.ACTION_SENDTO); mIntent.setData(Uri.parse("smsto:"));  mIntent.putExtra("sms_body", "在学海在线专业中心找到个非常好的英国大学专业，推荐给你！"+mTextViewSubjectEnglishName.getText().toString()+"("+mTextViewSubjectChineseName.getText().toString()+") "+subjectUrl);
			try {
				startActivity(mIntent);
			} catch (Exception e) { // 没有短信应用
				e.printStackTrace();
			}
			// Dismissal happens after the try block, so the popup closes whether or not a
			// messaging app was found.
			if (mPopupWindowShare != null && mPopupWindowShare.isShowing()) {
				mPopupWindowShare.dismiss();
			}
			break;
		case R.id.textview_share_school_subject_website:
			if(mPopupWindowShare != null){
				// Same as the share icon branch, but the message uses website. Both are read from
				// the same URL column of the subject row.
				shareMessage = mTextViewSubjectEnglishName.getText().toString()+"("+mTextViewSubjectChineseName.getText().toString()+") "+website;
				mPopupWindowShare.showAtLocation((View) SubjectDetailActivity.this.findViewById(R.id.textview_share), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		}
	}

	/**
	 * Toggles the bookmark for this subject. It inserts the current names when hadCollect is 0 and
	 * deletes every row with this subjectId otherwise.
	 */
	private class CollectThread extends Thread{
		public void run(){
			super.run();
			Message mMessage = new Message();
			mMessage.what = SHOW_PROGRESS_DIALOG;mMessage.obj = "收藏中...";myHandler.sendMessage(mMessage);
			try{
				if(hadCollect == 0){
					ContentValues initialValues = new ContentValues();
					initialValues.put("subject_id", subjectId);
					initialValues.put("english_name", subjectEnglishName);
					initialValues.put("chinese_name", subjectChineseName);
					initialValues.put("school_chinese_name", schoolChineseName);
					initialValues.put("school_english_name", schoolEnglishName);
					mDatabaseHelper.insert(DataType.SUBJECT, initialValues);
				}else{
					mDatabaseHelper.delete(DataType.SUBJECT, "subject_id = ? ", new String[]{subjectId});
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// hadCollect is recomputed from the table after the write instead of simply being
			// flipped. A failed insert or delete therefore leaves the icon showing the real stored
			// state.
			Cursor cursorSubject = null;
			try{
				cursorSubject = mDatabaseHelper.query(DataType.SUBJECT, null, "subject_id = ? ", new String[]{subjectId}, null);
				if(cursorSubject.getCount() > 0){
					hadCollect = 1;
				}else{
					hadCollect = 0;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursorSubject != null){
					cursorSubject.close();
				}
			}
			// The Handler handles these in the order they are sent, so the icon and toast update
			// before the dialog is dismissed.
			myHandler.sendEmptyMessage(REFRESH_COLLECT);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Loads the subject row from cmsware_publish_4 by IndexID, then its school row from
	 * cmsware_publish_3 by the subject's SchoolID. The results go into the String fields. An empty
	 * result makes moveToFirst return false, so the next getString throws; the catch block then
	 * skips the remaining steps.
	 */
	private class QuerySchoolAndSubjectThread extends Thread{
		public void run(){
			super.run();
			Message mMessage = new Message();
			mMessage.what = SHOW_PROGRESS_DIALOG;mMessage.obj = "数据查询中...";myHandler.sendMessage(mMessage);
			try{
				mCursorSubject = sdb.query("cmsware_publish_4", null, " IndexID = ? ",new String[]{subjectId}, null, null, null);mCursorSubject.moveToFirst();
				subjectUrl = mCursorSubject.getString(mCursorSubject.getColumnIndex("URL"));
				schoolId = mCursorSubject.getString(mCursorSubject.getColumnIndex("SchoolID"));
				subjectEnglishName = mCursorSubject.getString(mCursorSubject.getColumnIndex("Z_E_Name"));
				subjectChineseName = mCursorSubject.getString(mCursorSubject.getColumnIndex("Z_Name"));
				// Each of the seven DegreeType columns is kept only if it is non-null, non-empty
				// and not "无". ProDire and its six numbered columns are filtered the same way
				// below.
				String degreeType = mCursorSubject.getString(mCursorSubject.getColumnIndex("DegreeType"));if(degreeType != null && !degreeType.equals("") && !degreeType.equals("无")
						){mListDegreeType.add(degreeType);}
				degreeType = mCursorSubject.getString(mCursorSubject.getColumnIndex("DegreeType01"));if(degreeType != null && !degreeType.equals("") && !degreeType.equals("无")){mListDegreeType.add(degreeType);}
				degreeType = mCursorSubject.getString(mCursorSubject.getColumnIndex("DegreeType02"));if(degreeType != null && !degreeType.equals("") && !degreeType.equals("无") ){mListDegreeType.add(degreeType);}
				degreeType = mCursorSubject.getString(mCursorSubject.getColumnIndex("DegreeType03"));if(degreeType != null && !degreeType.equals("") && !degreeType.equals("无") ){mListDegreeType.add(degreeType);}
				degreeType = mCursorSubject.getString(mCursorSubject.getColumnIndex("DegreeType04"));if(degreeType != null && !degreeType.equals("") && !degreeType.equals("无") ){mListDegreeType.add(degreeType);}
				degreeType = mCursorSubject.getString(mCursorSubject.getColumnIndex("DegreeType05"));if(degreeType != null && !degreeType.equals("") && !degreeType.equals("无") ){mListDegreeType.add(degreeType);}
				degreeType = mCursorSubject.getString(mCursorSubject.getColumnIndex("DegreeType06"));if(degreeType != null && !degreeType.equals("") && !degreeType.equals("无") ){mListDegreeType.add(degreeType);}
				String direction = mCursorSubject.getString(mCursorSubject.getColumnIndex("ProDire"));if(direction != null && !direction.equals("") && !direction.equals("无") ){mListSubjectDirection.add(direction);}
				direction = mCursorSubject.getString(mCursorSubject.getColumnIndex("ProDire01"));if(direction != null && !direction.equals("") && !direction.equals("无") ){mListSubjectDirection.add(direction);}
				direction = mCursorSubject.getString(mCursorSubject.getColumnIndex("ProDire02"));if(direction != null && !direction.equals("") && !direction.equals("无") ){mListSubjectDirection.add(direction);}
				direction = mCursorSubject.getString(mCursorSubject.getColumnIndex("ProDire03"));if(direction != null && !direction.equals("") && !direction.equals("无") ){mListSubjectDirection.add(direction);}
				direction = mCursorSubject.getString(mCursorSubject.getColumnIndex("ProDire04"));if(direction != null && !direction.equals("") && !direction.equals("无") ){mListSubjectDirection.add(direction);}
				direction = mCursorSubject.getString(mCursorSubject.getColumnIndex("ProDire05"));if(direction != null && !direction.equals("") && !direction.equals("无") ){mListSubjectDirection.add(direction);}
				direction = mCursorSubject.getString(mCursorSubject.getColumnIndex("ProDire06"));if(direction != null && !direction.equals("") && !direction.equals("无") ){mListSubjectDirection.add(direction);}
				website = mCursorSubject.getString(mCursorSubject.getColumnIndex("URL"));
				mCursorSchool = sdb.query("cmsware_publish_3", null, " IndexID = ? ",new String[]{schoolId}, null, null, null);mCursorSchool.moveToFirst();mCursorSchool.getString(mCursorSchool.getColumnIndex("IndexID"));
				schoolChineseName = mCursorSchool.getString(mCursorSchool.getColumnIndex("S_Name"));
				schoolEnglishName = mCursorSchool.getString(mCursorSchool.getColumnIndex("E_Name"));
				schoolSort = mCursorSchool.getString(mCursorSchool.getColumnIndex("Times_Pm")); schoolPhoneNumber = mCursorSchool.getString(mCursorSchool.getColumnIndex("Telephone"));
				// The Times_Pm value "99999999" is shown as "无". Any other value is wrapped, so
				// "12" becomes "第12名".
				if(schoolSort.equals("99999999")){
					schoolSort = "无";
				}else{
					schoolSort = "第"+schoolSort+"名";
				}
				// The list's toString is reformatted: ["MSc", "MA"] gives "[MSc, MA]", then "MSc,
				// MA", then "MSc/ MA". The space after each comma stays, and an empty list gives
				// "".
				subjectDirection = mListSubjectDirection.toString().replace("[","").replace("]","").replace(",", "/");
				degreeTypes = mListDegreeType.toString().replace("[","").replace("]","").replace(",", "/");
			}catch(Exception e){
				e.printStackTrace();
			}
			// Both messages are sent even after an exception, so the screen shows whatever fields
			// were filled and the dialog always closes.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
