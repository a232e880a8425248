/*
 * Shows the user's collected photos one at a time in an ImageSwitcher. Flings move between them,
 * and buttons download the image, toggle its collected state or share it. Worker threads do the
 * database and network work and never touch views. Instead they post message codes to myHandler,
 * which updates the switcher, page label, collect icon, progress dialog and toasts on the main
 * thread. currentPosition, direction, hadCollect and the two url lists are shared between the main
 * thread and these workers.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evtetec.uker.database.DataType;
import com.evtetec.uker.database.DatabaseHelper;
import com.evtetec.uker.jasonparse.WrapperInterFace;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own gesture listener for flings, as the view factory for the switcher's children,
 * and as the click listener for the toolbar buttons and the share popup's entries.
 */
public class MyCollectPhotoViewActivity extends Activity implements
		GestureDetector.OnGestureListener, ViewSwitcher.ViewFactory, View.OnClickListener {
	/**
	 * Message codes for myHandler.what. They must stay distinct because handleMessage switches on
	 * them.
	 */
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int DOWNLOAD_END = 5;
	private static final int REFRESH_COLLECT = 4;
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;

		private TextView mTextViewTitle;

	private ImageView mTextViewShare;
	private ImageView mImageViewBack;

	private ImageView mTextViewDownload;
	private TextView mTextViewPage;
	/**
	 * Index into mListUrls of the photo on screen. It is taken from the POSITION extra at create
	 * time, and flings keep it wrapped inside 0 to size minus one.
	 */
	private int currentPosition = 0;
	/**
	 * Tells REFRESH_VIEW which way the last fling went: -1 previous, 1 next, 0 no fling yet. It
	 * picks the branch and the slide animations.
	 */
	private int direction = 0;

	private GestureDetector mGestureDetector;

	private ImageSwitcher mSwitcher;
	private TextView mTextViewShareBySns;
	private TextView mTextViewShareByEmail;
	private TextView mTextViewShareCancel;
	private TextView mTextViewShareByMessage;
	private PopupWindow mPopupWindowShare;
	/**
	 * Image addresses in display order. Index i here pairs with index i of mListWebUrls, so both
	 * lists must be filled and cleared together.
	 */
	private List<String> mListUrls = new ArrayList<String>();
	private ProgressDialog mProgressDialog;
	/**
	 * Only checked against null by the download threads. It is non-null from the start, so those
	 * threads go ahead with their work.
	 */
	private String result = "";

	private List<String> mListWebUrls = new ArrayList<String>();

	private int screenWidth = 0;
	private int screenHeigh = 0;
	private ImageView mTextViewCollect;
	/**
	 * 1 when the current url has a row in the PHOTO table, otherwise 0. Worker threads and
	 * onResume write it; the handler reads it to pick the icon, and CollectThread reads it to
	 * choose insert or delete.
	 */
	private int hadCollect = 0;
	/**
	 * Cursor over the whole PHOTO table from the query thread. It stays open until onDestroy
	 * closes it.
	 */
	private Cursor mCursorCollectPhoto;
	private DatabaseHelper mDatabaseHelper;

	/**
	 * Resource format string filled with the 1-based position as text and the total count.
	 */
	private String pageFormat = "";
	/**
	 * Public and static, so the last formatted page text outlives this instance and is visible to
	 * other classes.
	 */
	public static String currentPicturePosition = "";
	/**
	 * Cache path of the image last chosen by REFRESH_VIEW. The social share entry passes it on.
	 */
	private String currentPicturePath = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_photo_view_activity);
		// The activity itself is the listener, so onFling below receives the detected flings.
		mGestureDetector = new GestureDetector(this);
		mDatabaseHelper = new DatabaseHelper(this);
		// Screen size in pixels, later handed to Utils.zoomDrawable to size each decoded image.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeigh = metric.heightPixels;

		try {
			// If the intent carries no extras, getExtras() returns null and the call throws. The
			// catch then leaves currentPosition at 0.
			currentPosition = getIntent().getExtras().getInt("POSITION", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Views must exist before the query thread starts, because its REFRESH_VIEW message writes
		// to them.
		initViews();

		new QueryCollectPhotosThread().start();

	}

	@Override
	protected void onResume() {

		super.onResume();
		Cursor cursor = null;
		try {
			// On the first resume the query thread may not have filled mListUrls yet. get() then
			// throws, the exception is caught, and the query thread sets hadCollect.
			cursor = mDatabaseHelper.query(DataType.PHOTO, null, "url = ? ",
					new String[] { mListUrls.get(currentPosition) }, null);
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
		// Runs even if the query failed, so the icon shows the last known hadCollect. It also
		// refreshes the state when returning from a share screen.
		if (hadCollect == 1) {
			mTextViewCollect.setBackgroundResource(R.drawable.collect_selected);
		} else {
			mTextViewCollect.setBackgroundResource(R.drawable.collect_normal);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the cursor kept by the query thread and the database helper. Both fields are
		// nulled so they are not closed twice.
		super.onDestroy();
		if (mCursorCollectPhoto != null) {
			mCursorCollectPhoto.close();
			mCursorCollectPhoto = null;
		}
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
			mDatabaseHelper = null;
		}

	}

	private void initViews() {
		
		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher_school_photo);
		// setFactory has to come first. It asks makeView for the switcher's children, and
		// getCurrentView has nothing to return before that.
		mSwitcher.setFactory(this);
		mSwitcher.getCurrentView().requestFocus();
		
		mTextViewShare = (ImageView) findViewById(R.id.textview_share);
		mTextViewDownload = (ImageView) findViewById(R.id.textview_download);
		mTextViewCollect = (ImageView) findViewById(R.id.textview_collect);
		mTextViewPage = (TextView) findViewById(R.id.textview_page);
		mImageViewBack = (ImageView) findViewById(R.id.imageview_back);
		mTextViewTitle = (TextView) findViewById(R.id.textview_title);
		mTextViewShare.setOnClickListener(this);
		mTextViewDownload.setOnClickListener(this);
		mTextViewCollect.setOnClickListener(this);

		mImageViewBack.setOnClickListener(this);
		pageFormat = getResources().getString(R.string.photo_page_format);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutShare = inflater.inflate(R.layout.share_choose_more, null);
		mTextViewShareBySns = (TextView) layoutShare
				.findViewById(R.id.textview_share_choose_by_sns);
		mTextViewShareByEmail = (TextView) layoutShare
				.findViewById(R.id.textview_share_choose_by_email);
		mTextViewShareCancel = (TextView) layoutShare
				.findViewById(R.id.textview_share_choose_cancel);
		mTextViewShareByMessage = (TextView) layoutShare
				.findViewById(R.id.textview_share_choose_by_message);
		// The share menu is inflated once here and reused on every share tap, spanning the full
		// screen width.
		mPopupWindowShare = new PopupWindow(layoutShare,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindowShare.setFocusable(true);
		mPopupWindowShare.update();
		// A background drawable together with outside-touchable makes taps outside the popup
		// dismiss it.
		mPopupWindowShare.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindowShare.setOutsideTouchable(true);

		mTextViewShareBySns.setOnClickListener(this);
		mTextViewShareByEmail.setOnClickListener(this);
		mTextViewShareCancel.setOnClickListener(this);
		mTextViewShareByMessage.setOnClickListener(this);

	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture from its first touch, so the detector keeps tracking
		// it and can report the fling.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		System.out.println("****onFling***,e1.getX=" + e1.getX()
				+ ",e2.getx=" + e2.getX());
		// Only horizontal travel of more than 150 pixels counts, and velocity is ignored. With 5
		// photos, a left swipe at position 4 gives 5, which wraps to 0. A right swipe at 0 gives
		// -1, which wraps to 4.
		if (mListUrls.size() >= 1) {
			if (e1.getX() - e2.getX() > 150) {
				currentPosition = currentPosition + 1;
				if (currentPosition == mListUrls.size()) {
					currentPosition = 0;
				}
				direction = 1;
				System.out.println("***onFling show next, position=" + currentPosition);
				// Each accepted fling starts a new thread that caches the neighbours and then
				// posts REFRESH_VIEW for the new position.
				new DownloadPictureThread().start();

			} else if (e2.getX() - e1.getX() > 150) {
				currentPosition = currentPosition - 1;
				direction = -1;
				if (currentPosition < 0) {
					currentPosition = mListUrls.size() - 1;
				}
				System.out.println("***onFling show previous,position="+ currentPosition);
				new DownloadPictureThread().start();
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;

	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("***onTouchEvent()*****");
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Normal dispatch runs first so buttons still get their clicks. Every event is then also
		// given to the detector, so a fling over the switcher or a button is still seen. The
		// detector's answer replaces super's return value.
		super.dispatchTouchEvent(ev);
		return mGestureDetector.onTouchEvent(ev);
	}

	@Override
	public View makeView() {
		System.out.println("************library activity--->makeview");
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return imageView;
	}

	/**
	 * Caches the previous, current and next pictures under Utils.IMAGES_PATH so the next fling in
	 * either direction is likely to find its file. It does network work and is only called from
	 * worker threads. Returns at once on an empty list.
	 */
	private void downloadPicture() {
		if (mListUrls == null || mListUrls.size() <= 0) {
			return;
		}
		// previous, current and next picture
		int position = 0;
		for (int i = -1; i < 2; i++) {
			// Adding the size keeps the sum non-negative before the modulo. With 5 photos at
			// position 0, i = -1, 0, 1 gives indexes 4, 0 and 1. With a single photo, all three
			// give 0.
			position = (mListUrls.size() + currentPosition + i)
					% mListUrls.size();
			String url = mListUrls.get(position);
			// The file name is the text after the last slash. Two urls ending in the same segment
			// therefore share one cache file.
			String image_name = url.substring(url.lastIndexOf("/") + 1, url.length());
			System.out.println("***download image name=" + image_name);
			File dirFile = new File(Utils.IMAGES_PATH);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File file = new File(Utils.IMAGES_PATH + image_name);
			// Files already on disk are not fetched again.
			if (!file.exists()) {
				Utils.saveImageFromUrl(url, image_name);
			}

		}
	}

	/**
	 * Saves the current picture under Utils.IMAGES_SAVE_PATH. Returns 0 when the file is already
	 * there, otherwise the result of Utils.saveImageFromUrl. The DOWNLOAD_END handler reads 0 as
	 * already present, 1 as success and 2 as failure. On an empty list, get throws, and the
	 * calling thread turns that into 2.
	 */
	private int downloadAndSavePicture() {
		String url = mListUrls.get(currentPosition);
		String image_name = url.substring(url.lastIndexOf("/") + 1,url.length());
		System.out.println("***download image name=" + image_name);
		File dirFile = new File(Utils.IMAGES_SAVE_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(Utils.IMAGES_SAVE_PATH + image_name);
		if (file.exists()) {
			return 0;
		} else {
			return Utils.saveImageFromUrl(url, Utils.IMAGES_SAVE_PATH,image_name);
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by the share branches. Each branch fills it differently, and the
		// other branches ignore it.
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.imageview_back:
			finish();
			break;
		case R.id.textview_download:
			// Download picture.
			new DownloadAndSavePictureThread().start();
			break;
		case R.id.textview_share:
			// share
			if (mPopupWindowShare != null) {
				mPopupWindowShare.showAtLocation((View) findViewById(R.id.textview_share), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

			break;
		case R.id.textview_collect:
			// collect.
			new CollectThread().start();
			break;
		case R.id.textview_share_choose_by_sns:
			// sns
			intent.putExtra(Utils.INTENT_KEY_SHARE_TITLE, SchoolDetailActivity.schoolEnglishName + "("	+ SchoolDetailActivity.schoolChineseName + ")");
			// The share screen receives the link, header text, the cached file path from the last
			// refresh and the image url for the current position.
			intent.putExtra(Utils.INTENT_KEY_SHARE_URL, mListWebUrls.get(currentPosition));
			intent.putExtra(Utils.INTENT_KEY_SHARE_HEADER, "【分享示例网#英国留学#大学美图】");
			intent.putExtra(Utils.INTENT_KEY_SHARE_TITLE_QQ_SPACE, "推荐美图：英国" 
					+ SchoolDetailActivity.schoolEnglishName + "(" + SchoolDetailActivity.schoolChineseName
					+ ")美图欣赏");
			intent.putExtra(ShareByMicBlogAndSpaceActivity.INTENT_KEY_IS_SHARE_PICTURE, true);
			intent.putExtra(ShareByMicBlogAndSpaceActivity.INTENT_KEY_SHARE_FILE_PATH, currentPicturePath);
			intent.putExtra(ShareByMicBlogAndSpaceActivity.INTENT_KEY_SHARE_FILE_URL, mListUrls.get(currentPosition));
			intent.setClass(this, ShareByMicBlogAndSpaceActivity.class);
			startActivity(intent);
			
			if(mPopupWindowShare != null && mPopupWindowShare.isShowing()){
				mPopupWindowShare.dismiss();
			}
			
			break;
		case R.id.textview_share_choose_by_email:
			// by email.
			try {
				intent.setAction(android.content.Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra("android.intent.extra.SUBJECT", "推荐美图：" + SchoolDetailActivity.schoolEnglishName + "("
						+ SchoolDetailActivity.schoolChineseName
						+ ")美图欣赏 - 来自示例网sample.example");
				intent.putExtra("android.intent.extra.TEXT",
								"在示例网学校中心（http://school.sample.example）发现了大量的英国大学美图，推荐给你。 \n\n"
								+ SchoolDetailActivity.schoolEnglishName + "(" + SchoolDetailActivity.schoolChineseName
								+ ") "
								+ mListWebUrls.get(currentPosition)
								+ "  (分享自示例网Android客户端) \n\n你也可以下载客户端，让英国留学一手掌控！http://app.sample.example"
								);
				String url = mListUrls.get(currentPosition);
				String image_name = url.substring(url.lastIndexOf("/") + 1,url.length());
				System.out.println("***download image name=" + image_name);
				File file = new File(Utils.IMAGES_SAVE_PATH + image_name);
				Uri uri = Uri.fromFile(file);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.setType("image/*");
				// Errors such as an empty list or no app to handle the chooser are caught, so the
				// popup is still dismissed below.
				startActivity(Intent.createChooser(intent, "选择"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(mPopupWindowShare != null && mPopupWindowShare.isShowing()){
				mPopupWindowShare.dismiss();
			}
			break;
		case R.id.textview_share_choose_cancel:
			// cancel.
			if(mPopupWindowShare != null && mPopupWindowShare.isShowing()){
				mPopupWindowShare.dismiss();
			}
			break;
		case R.id.textview_share_choose_by_message:
			// by_message.
			intent.setAction(android.content.Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:"));
			intent.putExtra("sms_body","在示例网学校中心发现了大量的英国大学美图，推荐给你！" + SchoolDetailActivity.schoolEnglishName + "("+ SchoolDetailActivity.schoolChineseName	+ ") "+ mListWebUrls.get(currentPosition));
			try {
				startActivity(intent);
			} catch (Exception e) { // 没有短信应用
				e.printStackTrace();
			}
			if(mPopupWindowShare != null && mPopupWindowShare.isShowing()){
				mPopupWindowShare.dismiss();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Created during construction on the main thread, so its messages run there and may update
	 * views. The workers post SHOW first and DISMISS last, and messages are handled in that order.
	 * A dialog is therefore hidden only after the matching refresh.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// In each branch, the slide animations are set before the image changes because the
			// switcher applies them to that change. They are then set back to the left-slide pair
			// for later changes.
			case REFRESH_VIEW:
				switch (direction) {
				case -1:
					// The modulo maps the index back into range. The decoded file is shown when
					// cached; otherwise the launcher icon stands in.
					String url = mListUrls.get((mListUrls.size() + currentPosition)
					 % mListUrls.size());
					String image_name = url.substring(url.lastIndexOf("/") + 1, url.length());
					System.out.println("***show image name=" + image_name);
					File dirFile = new File(Utils.IMAGES_PATH);
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					// Recorded before the existence check, so the share path is set even when the
					// file is missing.
					currentPicturePath = Utils.IMAGES_PATH + image_name;
					File file = new File(Utils.IMAGES_PATH + image_name);
					mSwitcher.setInAnimation(getApplicationContext(),R.anim.push_right_in);
					mSwitcher.setOutAnimation(getApplicationContext(),R.anim.push_right_out);
					
					if (file.exists()) {
						mSwitcher.setImageDrawable(Utils.zoomDrawable(new BitmapDrawable(BitmapFactory.decodeFile(Utils.IMAGES_PATH + image_name)),screenWidth,screenHeigh));
					} else {
						mSwitcher.setImageResource(R.drawable.ic_launcher);
					}
					
					mSwitcher.setInAnimation(getApplicationContext(),R.anim.push_left_in);
					mSwitcher.setOutAnimation(getApplicationContext(),R.anim.push_left_out);
					
					myHandler.postDelayed(scorllRunnable, 1000);
					break;
				case 0:
					if(mListUrls.size() >=1){
						url = mListUrls.get((mListUrls.size() + currentPosition)
						 % mListUrls.size());
						image_name = url.substring(url.
						 lastIndexOf("/") + 1, url.length());
						System.out.println("***show image name=" + image_name);
						dirFile = new File(Utils.IMAGES_PATH);
						if (!dirFile.exists()) {
							dirFile.mkdirs();
						}
						currentPicturePath = Utils.IMAGES_PATH + image_name;
						file = new File(Utils.IMAGES_PATH + image_name);
						if (file.exists()) {
							mSwitcher.setImageDrawable(Utils.zoomDrawable(new BitmapDrawable(BitmapFactory.decodeFile(Utils.IMAGES_PATH + image_name)),screenWidth,screenHeigh));
						} else {
							mSwitcher.setImageResource(R.drawable.ic_launcher);
						}
						myHandler.postDelayed(scorllRunnable, 1000);
						break;
					}
					// Nothing to show: page, title and collect state stay as they are.
					return;
				case 1:
					url = mListUrls.get((mListUrls.size() + currentPosition)
							% mListUrls.size());
					image_name = url.substring(url.lastIndexOf("/") + 1, url.length());
					System.out.println("***show image name=" + image_name);
					dirFile = new File(Utils.IMAGES_PATH);
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					currentPicturePath = Utils.IMAGES_PATH + image_name;
					file = new File(Utils.IMAGES_PATH + image_name);
					mSwitcher.setInAnimation(getApplicationContext(),R.anim.push_left_in);
					mSwitcher.setOutAnimation(getApplicationContext(),R.anim.push_left_out);
					if (file.exists()) {
						mSwitcher.setImageDrawable(Utils.zoomDrawable(new BitmapDrawable(BitmapFactory.decodeFile(Utils.IMAGES_PATH + image_name)),screenWidth,screenHeigh));
					} else {
						mSwitcher.setImageResource(R.drawable.ic_launcher);
					}
					
					mSwitcher.setInAnimation(getApplicationContext(),R.anim.push_right_in);
					mSwitcher.setOutAnimation(getApplicationContext(),R.anim.push_right_out);
					
					if(currentPosition == 0){
						mSwitcher.setInAnimation(getApplicationContext(),R.anim.push_left_in);
						mSwitcher.setOutAnimation(getApplicationContext(),R.anim.push_left_out);
						if (file.exists()) {
							mSwitcher.setImageDrawable(Utils.zoomDrawable(new BitmapDrawable(BitmapFactory.decodeFile(Utils.IMAGES_PATH + image_name)),screenWidth,screenHeigh));
						} else {
							mSwitcher.setImageResource(R.drawable.ic_launcher);
						}
						mSwitcher.setInAnimation(getApplicationContext(),R.anim.push_right_in);
						mSwitcher.setOutAnimation(getApplicationContext(),R.anim.push_right_out);
					}
					
					myHandler.postDelayed(scorllRunnable, 1000);
					break;
				default:
					break;
				}
				// For position 2 of 5 this fills the format with "3" and 5. The same text goes to
				// both the page label and the title.
				currentPicturePosition = String.format(pageFormat,""+ (currentPosition + 1), mListUrls.size());
				mTextViewPage.setText(String.format(pageFormat, ""
						+ (currentPosition + 1), mListUrls.size()));
				mTextViewTitle.setText(currentPicturePosition);
				if(hadCollect == 1){
					mTextViewCollect.setBackgroundResource(R.drawable.collect_selected);
				}else{
					mTextViewCollect.setBackgroundResource(R.drawable.collect_normal);
				}
				break;
			case SHOW_PROGRESS_DIALOG: {
				// Any dialog still showing is removed first, so at most one is on screen. It
				// cannot be cancelled, so it stays until DISMISS_PROGRESS_DIALOG arrives.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}

				mProgressDialog = new ProgressDialog(MyCollectPhotoViewActivity.this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage((String) msg.obj);
				mProgressDialog.show();
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				break;
			}
			case DISMISS_PROGRESS_DIALOG:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			// CollectThread has already re-read the table, so the toast reflects the stored state
			// rather than the tap.
			case REFRESH_COLLECT:
				if (hadCollect == 1) {
					mTextViewCollect
							.setBackgroundResource(R.drawable.collect_selected);
					Utils.showTostView(MyCollectPhotoViewActivity.this, R.layout.collect_successful);
				} else {
					mTextViewCollect
							.setBackgroundResource(R.drawable.collect_normal);
					Utils.showTostView(MyCollectPhotoViewActivity.this, R.layout.collect_cancel);
				}
				break;
			case DOWNLOAD_END:
				// arg1 carries the value from downloadAndSavePicture, or 2 after an exception. It
				// stays -1 when the download was skipped, which falls to default and shows
				// nothing.
				switch (msg.arg1) {
				case 0:
					Utils.showTost(MyCollectPhotoViewActivity.this, "图片已经存在于sdcard/UKER/download目录!");
					break;
				case 1:
					Utils.showTostView(MyCollectPhotoViewActivity.this, R.layout.download_photo_successful);
					break;
				case 2:
					Utils.showTost(MyCollectPhotoViewActivity.this, "图片下载失败，请重试！");
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};
	private Runnable scorllRunnable = new Runnable() {
		@Override
		public void run() {
		}

	};

	/**
	 * Worker started on each fling. It shows the dialog, caches the neighbours, rechecks whether
	 * the new position is collected, then asks for a redraw and a dismissal, in that order.
	 */
	private class DownloadPictureThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据加载中...";
			myHandler.sendMessage(msg);
			if (result != null) {
				// A failed download is only logged, so the view still refreshes and shows the
				// fallback icon.
				try {
					downloadPicture();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Cursor cursor = null;
			try {
				cursor = mDatabaseHelper.query(DataType.PHOTO, null,
						"url = ? ",
						new String[] { mListUrls.get(currentPosition) }, null);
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
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	private class GetSchoolPhotos extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据下载中...";
			myHandler.sendMessage(msg);
			result = WrapperInterFace.getPictureBySchool(
					MyCollectPhotoViewActivity.this, SchoolDetailActivity.schoolID);
			if (result != null) {
				try {
					if (mListUrls != null && mListUrls.size() > 0) {
						mListUrls.clear();
					}
					JSONArray jarrary = new JSONArray(result);
					for (int i = 0; i < jarrary.length(); i++) {
						Object jsonItem = jarrary.get(i);
						JSONObject jobject = (JSONObject) jsonItem;
						System.out.println("***school image url ="
								+ jobject.getString("imageUrl"));
						mListUrls.add(jobject.getString("imageUrl"));
						mListWebUrls.add(jobject.getString("URL"));
					}
					Collections.reverse(mListUrls);
					Collections.reverse(mListWebUrls);

					if (SchoolDetailActivity.pictureUrl != null && !"".equals(SchoolDetailActivity.pictureUrl)) {
						for (int i = 0; i < mListUrls.size(); i++) {
							if ((SchoolDetailActivity.pictureUrl).equalsIgnoreCase(mListUrls
									.get(i))) {
								currentPosition = i;
								break;
							}
						}
						
					}
					downloadPicture();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Toggles the collected state of the current photo. It inserts a row with url, file name and
	 * the ids from SchoolDetailActivity when hadCollect is 0, and deletes the rows for that url
	 * otherwise.
	 */
	private class CollectThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "收藏中...";
			myHandler.sendMessage(msg);
			try {
				if (hadCollect == 0) {
					ContentValues cv = new ContentValues();

					cv.put("url", mListUrls.get(currentPosition));

					String url = mListUrls.get(currentPosition);
					String image_name = url.substring(url.lastIndexOf("/") + 1,
							url.length());
					cv.put("name", image_name);
					cv.put("content_id", SchoolDetailActivity.contentId);
					cv.put("school_id", SchoolDetailActivity.schoolID);

					mDatabaseHelper.insert(DataType.PHOTO, cv);
				} else {
					mDatabaseHelper.delete(DataType.PHOTO, "url = ? ",
							new String[] { mListUrls.get(currentPosition) });
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The table is re-queried instead of flipping the flag, so hadCollect matches the
			// stored rows even if the insert or delete failed. A deleted photo stays in mListUrls,
			// so this viewer still shows it until the list is loaded again.
			Cursor cursor = null;
			try {
				cursor = mDatabaseHelper.query(DataType.PHOTO, null,
						"url = ? ",
						new String[] { mListUrls.get(currentPosition) }, null);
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
			myHandler.sendEmptyMessage(REFRESH_COLLECT);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Saves the current picture for the user. -1 marks a skipped download, and any exception
	 * during the save is reported as 2.
	 */
	private class DownloadAndSavePictureThread extends Thread {
		@Override
		public void run() {
			super.run();
			int result_d = -1;
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "图片下载中...";
			myHandler.sendMessage(msg);
			if (result != null) {
				try {
					result_d = downloadAndSavePicture();
				} catch (Exception e) {
					e.printStackTrace();
					result_d = 2;
				}

			}
			Message newMsg = new Message();
			newMsg.what = DOWNLOAD_END;
			newMsg.arg1 = result_d;
			myHandler.sendMessage(newMsg);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Loads the viewer's content at create time. It reads the url column of every PHOTO row, in
	 * cursor order, into both lists, then posts REFRESH_VIEW. Because direction is still 0, the
	 * entry at currentPosition is shown.
	 */
	private class QueryCollectPhotosThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);
			try {
				// Both lists are cleared together so their indexes stay paired.
				mListUrls.clear();
				mListWebUrls.clear();
				mCursorCollectPhoto = mDatabaseHelper.query(DataType.PHOTO,
						null, null, null, null);

				if (mCursorCollectPhoto != null
						&& mCursorCollectPhoto.getCount() > 0) {
					mCursorCollectPhoto.moveToFirst();
					while (!mCursorCollectPhoto.isAfterLast()) {
						mListUrls.add(mCursorCollectPhoto
								.getString(mCursorCollectPhoto
										.getColumnIndex("url")));
						// The PHOTO table keeps only the picture's address; sharing links to it
						mListWebUrls.add(mListUrls.get(mListUrls.size() - 1));
						mCursorCollectPhoto.moveToNext();
					}
				}
				// Every photo listed here comes from the collected table.
				hadCollect = mListUrls.size() > 0 ? 1 : 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent even after an exception, so the dialog is always dismissed. With an empty list,
			// the refresh returns early and leaves the screen unchanged.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
