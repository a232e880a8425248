/*
 * Shows a school's photos one at a time in an ImageSwitcher, where horizontal flings step through
 * the list and wrap around at both ends. A background thread fetches the photo list as a JSON
 * array and stores image URLs and page URLs in reversed order. It then caches the current picture
 * and its two neighbours to a local folder and posts REFRESH_VIEW, whose handler decodes the
 * cached file on the UI thread. Worker threads and the UI thread share currentPosition, direction,
 * hadCollect and the two URL lists, and each worker ends by posting a refresh message and then
 * DISMISS_PROGRESS_DIALOG. Buttons save the current picture to a download folder, toggle its
 * favourite row in the PHOTO table, or open a popup to share by SNS, e-mail or SMS.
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

public class SchoolDetailPhotoViewActivity extends Activity implements
		GestureDetector.OnGestureListener, ViewSwitcher.ViewFactory, View.OnClickListener {

	private DatabaseHelper mDatabaseHelper;
	private GestureDetector mGestureDetector;
	/**
	 * Index of the shown picture in both mListUrls and mListWebUrls; onFling wraps it so it stays
	 * within 0..size-1.
	 */
	private int currentPosition = 0;
	/**
	 * Set before a DownloadPictureThread starts; on REFRESH_VIEW the handler reads it to choose
	 * the slide animations. It stays 0 until the first fling.
	 */
	private int direction = 0;// -1------previous ,0--------current,1-------next
	private ImageSwitcher mSwitcher;
	private ProgressDialog mProgressDialog;
	/**
	 * One image URL per JSON item, kept index-aligned with mListWebUrls.
	 */
	private List<String> mListUrls = new ArrayList<String>();
	/**
	 * Raw response from getPictureBySchool; while it is null, the worker threads skip caching and
	 * downloading.
	 */
	private String result = "";
	/**
	 * Page URL for each picture at the same index as mListUrls; every share branch sends it as the
	 * link.
	 */
	private List<String> mListWebUrls = new ArrayList<String>();

	private ImageView mTextViewShare;
	private ImageView mTextViewDownload;
	private ImageView mTextViewCollect;
	private TextView mTextViewPage;
	private ImageView mImageViewBack;
	private PopupWindow mPopupWindowShare;

	private TextView mTextViewShareBySns;
	private TextView mTextViewShareByEmail;
	private TextView mTextViewShareByMessage;
	private TextView mTextViewShareCancel;

	private int screenWidth = 0;
	private int screenHeigh = 0;
	/**
	 * 1 when the current URL has a row in the PHOTO table, otherwise 0. It is recomputed after
	 * each query and read by the handler to pick the collect icon.
	 */
	private int hadCollect = 0;
	/**
	 * Resource format that is filled with the 1-based page number as a string and the list size.
	 */
	private String pageFormat = "";
	/**
	 * Cached file path of the shown picture; REFRESH_VIEW sets it and the SNS share passes it on.
	 */
	private String currentPicturePath = "";

	/**
	 * Static page label, also handed to SchoolDetailActivity.setTitle on each refresh.
	 */
	public static String currentPicturePosition = "";

	/**
	 * Message codes for myHandler; worker threads post these codes instead of touching views
	 * themselves.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int REFRESH_COLLECT = 4;
	private static final int DOWNLOAD_END = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_detail_photo_view_activity);
		// The detector uses this activity as its listener and gets every touch event through
		// dispatchTouchEvent.
		mGestureDetector = new GestureDetector(this);
		mDatabaseHelper = new DatabaseHelper(this);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen size is the target size given to Utils.zoomDrawable for every shown picture.
		screenWidth = metric.widthPixels;
		screenHeigh = metric.heightPixels;
		try {
			// Start index from the intent. If there are no extras, the exception is caught and 0
			// is kept. The list loader may later replace it with the index of
			// SchoolDetailActivity.pictureUrl.
			currentPosition = this.getIntent().getExtras()
					.getInt("POSITION", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Views must exist before the loader starts, because its messages update them.
		initViews();

		new GetSchoolPhotos().start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Cursor cursor = null;
		try {
			// Checks whether the current URL is a favourite. If the list is still empty, get
			// throws, the catch leaves hadCollect unchanged, and the icon below follows that old
			// value.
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

		if (hadCollect == 1)
		{
			mTextViewCollect.setBackgroundResource(R.drawable.collect_selected);
    	}
        else 
        {
        	mTextViewCollect.setBackgroundResource(R.drawable.collect_normal);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
			mDatabaseHelper = null;
		}
	}

	private void initViews() {
		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher_school_photo);
		mSwitcher.setFactory(this);
		// The factory must be set first: setFactory creates the switcher's child views, and
		// getCurrentView returns one of them.
		mSwitcher.getCurrentView().requestFocus();

		mTextViewShare = (ImageView) findViewById(R.id.textview_share);
		mTextViewDownload = (ImageView) findViewById(R.id.textview_download);
		mTextViewCollect = (ImageView) findViewById(R.id.textview_collect);
		mTextViewPage = (TextView) findViewById(R.id.textview_page);
		mImageViewBack = (ImageView) findViewById(R.id.imageview_back);

		mTextViewShare.setOnClickListener(this);
		mTextViewDownload.setOnClickListener(this);
		mTextViewCollect.setOnClickListener(this);
		mImageViewBack.setOnClickListener(this);

		pageFormat = getResources().getString(R.string.photo_page_format);

		// The share popup is inflated once and reused; its four text views also route through
		// onClick.
		LayoutInflater mLi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLi.inflate(R.layout.share_choose_more, null);
		mTextViewShareBySns = (TextView) view
				.findViewById(R.id.textview_share_choose_by_sns);
		mTextViewShareByEmail = (TextView) view
				.findViewById(R.id.textview_share_choose_by_email);
		mTextViewShareCancel = (TextView) view
				.findViewById(R.id.textview_share_choose_cancel);
		mTextViewShareByMessage = (TextView) view
				.findViewById(R.id.textview_share_choose_by_message);
		mPopupWindowShare = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindowShare.setFocusable(true);
		mPopupWindowShare.update();

		// With a background drawable and outside touch enabled, a tap outside the popup dismisses
		// it.
		mPopupWindowShare.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindowShare.setOutsideTouchable(true);

		mTextViewShareBySns.setOnClickListener(this);
		mTextViewShareByEmail.setOnClickListener(this);
		mTextViewShareCancel.setOnClickListener(this);
		mTextViewShareByMessage.setOnClickListener(this);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true keeps the detector tracking the gesture, so onFling can fire.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		System.out.println("****onFling***,e1.getX=" + e1.getX() + ",e2.getx="
				+ e2.getX());
		if (mListUrls.size() < 1)
			return true;
		// A leftward swipe longer than 150 px shows the next picture; with 5 pictures at index 4,
		// the index becomes 5, which equals size and wraps to 0. Shorter or vertical flings change
		// nothing.
		if (e1.getX() - e2.getX() > 150) {
			currentPosition++;
			if (currentPosition == mListUrls.size()) {
				currentPosition = 0;
			}
			direction = 1;
			System.out.println("***onFling show next, position="
					+ currentPosition);
			new DownloadPictureThread().start();
		} else if (e2.getX() - e1.getX() > 150) {
			currentPosition--;
			direction = -1;

			if (currentPosition < 0) {
				currentPosition = mListUrls.size() - 1;
			}
			System.out.println("***onFling show previous,position="
					+ currentPosition);
			new DownloadPictureThread().start();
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
		// The detector is asked first, so a handled gesture stops the default handling.
		return mGestureDetector.onTouchEvent(event)
				|| super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Child views receive every event first, then the detector sees it too, so a fling that
		// starts over the switcher or a button still turns the page.
		super.dispatchTouchEvent(ev);
		return mGestureDetector.onTouchEvent(ev);
	}

	@Override
	public View makeView() {
		System.out.println("************library activity--->makeview");
		// The ImageSwitcher calls this once for each of its two children; each child fills the
		// switcher.
		ImageView mImageView = new ImageView(this);
		mImageView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return mImageView;
	}

	private class GetSchoolPhotos extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据下载中...";
			// The dialog is shown through the handler because only the UI thread may show it.
			myHandler.sendMessage(msg);
			result = WrapperInterFace.getPictureBySchool(
					SchoolDetailPhotoViewActivity.this,
					SchoolDetailActivity.schoolID);
			if (result != null) {
				try {
					if (mListUrls != null && mListUrls.size() > 0) {
						mListUrls.clear();
					}
					JSONArray jarrary;
					jarrary = new JSONArray(result);
					for (int i = 0; i < jarrary.length(); i++) {
						Object item = jarrary.get(i);
						// Each item must be a JSON object with imageUrl and URL strings. A missing
						// key throws JSONException, which ends the loop and skips downloadPicture,
						// but the refresh and dismiss messages below are still sent.
						JSONObject jobject = (JSONObject) item;
						System.out.println("***school image url ="
								+ jobject.getString("imageUrl"));
						mListUrls.add(jobject.getString("imageUrl"));
						mListWebUrls.add(jobject.getString("URL"));
					}

					// Both lists are reversed together so index i still pairs an image with its
					// page; for example, [a,b,c] becomes [c,b,a].
					Collections.reverse(mListUrls);
					Collections.reverse(mListWebUrls);

					// A case-insensitive match on the picture chosen in SchoolDetailActivity
					// overrides the intent position; with no match, the intent position stays.
					if (SchoolDetailActivity.pictureUrl != null
							&& !"".equals(SchoolDetailActivity.pictureUrl)) {
						for (int i = 0; i < mListUrls.size(); i++) {
							if (SchoolDetailActivity.pictureUrl
									.equalsIgnoreCase(mListUrls.get(i))) {
								currentPosition = i;
								break;
							}
						}
					}
					// Caching runs on this worker thread so the file usually exists by the time
					// REFRESH_VIEW decodes it.
					downloadPicture();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// direction is still 0 here, so the first picture appears without a slide animation.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}

	// 下载网络图片并保存到本地
	private void downloadPicture() {
		// Caches the previous, current and next pictures. Adding size before the modulo keeps the
		// index non-negative: with size 5 at position 0, it yields 4, 0, 1. With size 1, all three
		// are the same URL, and any file already present is skipped.
		if (mListUrls == null || mListUrls.size() <= 0)
			return;
		for (int i = -1; i < 2; i++) {
			String imageUrl = mListUrls.get((mListUrls.size() + currentPosition
					+ i)
					% mListUrls.size());
			// The file name is the text after the last '/', so two URLs that end in the same
			// segment share one cached file.
			String imageName = imageUrl.substring(
					imageUrl.lastIndexOf("/") + 1, imageUrl.length());
			System.out.println("***download image name=" + imageName);
			File filePath = new File(Utils.IMAGES_PATH);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			File file = new File(Utils.IMAGES_PATH + imageName);
			if (file.exists()) {

			} else {
				Utils.saveImageFromUrl(imageUrl, imageName);
			}
		}
	}

	// 下载网络图片并保存到本地
	private int downloadAndSavePicture() {
		// Returns 0 if the file is already in the save folder; otherwise it returns what
		// Utils.saveImageFromUrl returns, which DOWNLOAD_END shows as a success toast for 1 or a
		// failure toast for 2.
		String imageUrl = mListUrls.get(currentPosition);
		String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1,
				imageUrl.length());
		System.out.println("***download image name=" + imageName);
		File filePath = new File(Utils.IMAGES_SAVE_PATH);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		File file = new File(Utils.IMAGES_SAVE_PATH + imageName);
		if (file.exists()) {
			return 0;
		} else {
			return Utils.saveImageFromUrl(imageUrl, Utils.IMAGES_SAVE_PATH,
					imageName);
		}
	}

	/**
	 * This handler is created on the UI thread as the activity is built, so every case below runs
	 * there.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DISMISS_PROGRESS_DIALOG:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				// Any earlier dialog is dismissed and replaced, so overlapping threads show only
				// the latest message.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
				mProgressDialog = new ProgressDialog(
						SchoolDetailPhotoViewActivity.this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage((String) msg.obj);
				mProgressDialog.show();
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				break;
			case REFRESH_VIEW:
				// Case 0 sets no animations, case 1 slides from the right edge leftwards, and case
				// -1 slides the other way.
				switch (direction) {
				case 0:
					// nothing loaded yet: leave page text and collect state untouched
					if (mListUrls.size() < 1)
						return;
					String imageUrl = mListUrls.get((mListUrls.size() + currentPosition)
							% mListUrls.size());
					String imageName = imageUrl.substring(
							imageUrl.lastIndexOf("/") + 1, imageUrl.length());
					System.out.println("***show image name=" + imageName);
					File filePath = new File(Utils.IMAGES_PATH);
					if (!filePath.exists()) {
						filePath.mkdirs();
					}
					currentPicturePath = Utils.IMAGES_PATH + imageName;
					File file = new File(Utils.IMAGES_PATH + imageName);
					// If the cached file is missing (for example, the download failed), the
					// launcher icon is shown as a placeholder.
					if (file.exists()) {
						mSwitcher.setImageDrawable(Utils.zoomDrawable(
								new BitmapDrawable(
										BitmapFactory.decodeFile(Utils.IMAGES_PATH
												+ imageName)), screenWidth,
								screenHeigh));
					} else {
						mSwitcher.setImageResource(R.drawable.ic_launcher);
					}
					myHandler.postDelayed(scorllRunnable, 1000);
					break;

				case 1:
					String imageUrl2 = mListUrls.get((mListUrls.size() + currentPosition)
							% mListUrls.size());
					String imageName2 = imageUrl2.substring(
							imageUrl2.lastIndexOf("/") + 1, imageUrl2.length());
					System.out.println("***show image name=" + imageName2);
					File filePath2 = new File(Utils.IMAGES_PATH);
					if (!filePath2.exists()) {
						filePath2.mkdirs();
					}
					currentPicturePath = Utils.IMAGES_PATH + imageName2;
					File file2 = new File(Utils.IMAGES_PATH + imageName2);
					// Left-push animations are set for this swap only. Afterwards the switcher is
					// reset to the right-push pair, which is the state the next change starts
					// from.
					mSwitcher.setInAnimation(
							getApplicationContext(), R.anim.push_left_in);
					mSwitcher.setOutAnimation(getApplicationContext(),
							R.anim.push_left_out);
					if (file2.exists()) {
						mSwitcher.setImageDrawable(Utils.zoomDrawable(
								new BitmapDrawable(
										BitmapFactory.decodeFile(Utils.IMAGES_PATH
												+ imageName2)), screenWidth,
								screenHeigh));
					} else {
						mSwitcher.setImageResource(R.drawable.ic_launcher);
					}
					mSwitcher.setInAnimation(
							getApplicationContext(), R.anim.push_right_in);
					mSwitcher.setOutAnimation(getApplicationContext(),
							R.anim.push_right_out);
					// At index 0, after wrapping forward from the last picture, the same image is
					// set again with left-push animations, and then the right-push pair is
					// restored.
					if (currentPosition == 0) {
						mSwitcher.setInAnimation(
								getApplicationContext(), R.anim.push_left_in);
						mSwitcher.setOutAnimation(getApplicationContext(),
								R.anim.push_left_out);
						if (file2.exists()) {
							mSwitcher.setImageDrawable(Utils.zoomDrawable(
									new BitmapDrawable(
											BitmapFactory.decodeFile(Utils.IMAGES_PATH
													+ imageName2)), screenWidth,
									screenHeigh));
						} else {
							mSwitcher.setImageResource(R.drawable.ic_launcher);
						}
						mSwitcher.setInAnimation(
								getApplicationContext(), R.anim.push_right_in);
						mSwitcher.setOutAnimation(getApplicationContext(),
								R.anim.push_right_out);
					}
					myHandler.postDelayed(scorllRunnable, 1000);
					break;
				default:
					break;

				case -1:
					String imageUrl3 = mListUrls.get((mListUrls.size() + currentPosition)
							% mListUrls.size());
					String imageName3 = imageUrl3.substring(
							imageUrl3.lastIndexOf("/") + 1, imageUrl3.length());
					System.out.println("***show image name=" + imageName3);
					File filePath3 = new File(Utils.IMAGES_PATH);
					if (!filePath3.exists()) {
						filePath3.mkdirs();
					}
					currentPicturePath = Utils.IMAGES_PATH + imageName3;
					File file3 = new File(Utils.IMAGES_PATH + imageName3);
					// The mirror of case 1: right-push for this swap, then left-push left in
					// place.
					mSwitcher.setInAnimation(
							getApplicationContext(), R.anim.push_right_in);
					mSwitcher.setOutAnimation(getApplicationContext(),
							R.anim.push_right_out);
					if (file3.exists()) {
						mSwitcher.setImageDrawable(Utils.zoomDrawable(
								new BitmapDrawable(
										BitmapFactory.decodeFile(Utils.IMAGES_PATH
												+ imageName3)), screenWidth,
								screenHeigh));
					} else {
						mSwitcher.setImageResource(R.drawable.ic_launcher);
					}
					mSwitcher.setInAnimation(
							getApplicationContext(), R.anim.push_left_in);
					mSwitcher.setOutAnimation(getApplicationContext(),
							R.anim.push_left_out);
					myHandler.postDelayed(scorllRunnable, 1000);
					break;
				}

				// For currentPosition 2 of 5, the format receives "3" and 5. The empty-list return
				// in case 0 skips this label and the icon update.
				currentPicturePosition = String.format(pageFormat, (currentPosition + 1) + "", mListUrls.size());
				mTextViewPage.setText(String.format(pageFormat, (currentPosition + 1) + "", mListUrls.size()));
				SchoolDetailActivity.setTitle(currentPicturePosition);
				// hadCollect was set by the worker thread's query for this position before it
				// posted REFRESH_VIEW.
				if (hadCollect == 1)
					mTextViewCollect
							.setBackgroundResource(R.drawable.collect_selected);
				else
					mTextViewCollect
							.setBackgroundResource(R.drawable.collect_normal);

				break;
			case REFRESH_COLLECT:
				// After a toggle, the icon and a toast layout both reflect the re-queried state.
				if (hadCollect == 1) {
					mTextViewCollect
							.setBackgroundResource(R.drawable.collect_selected);
					Utils.showTostView(SchoolDetailPhotoViewActivity.this,
							R.layout.collect_successful);
				} else {
					mTextViewCollect
							.setBackgroundResource(R.drawable.collect_normal);
					Utils.showTostView(SchoolDetailPhotoViewActivity.this,
							R.layout.collect_cancel);
				}
				break;
			case DOWNLOAD_END:
				// arg1 is 0 when the file already existed, 1 when saved, and 2 when saving failed.
				// The value -1 (result null) matches no case, so only the dialog is dismissed.
				switch (msg.arg1) {
				case 0:
					Utils.showTost(SchoolDetailPhotoViewActivity.this,
							"图片已经存在于sdcard/UKER/download目录!");
					break;
				case 1:
					Utils.showTostView(SchoolDetailPhotoViewActivity.this,
							R.layout.download_photo_successful);
					break;
				case 2:
					Utils.showTost(SchoolDetailPhotoViewActivity.this,
							"图片下载失败，请重试！");
					break;
				}
				break;
			}
		};
	};

	private Runnable scorllRunnable = new Runnable() {

		@Override
		public void run() {
		}
	};

	@Override
	public void onClick(View v) {
		// One Intent is created per click and filled only by the share branches.
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.imageview_back:
			SchoolDetailPhotoViewActivity.this.finish();
			break;
		case R.id.textview_download:
			new DownloadAndSavePictureThread().start();
			break;
		case R.id.textview_share:
			// The popup is anchored at the bottom centre of the window.
			if (mPopupWindowShare != null)
				mPopupWindowShare.showAtLocation(
						(View) findViewById(R.id.textview_share), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.textview_collect:
			new CollectThread().start();
			break;
		case R.id.textview_share_choose_by_sns:
			// Like the e-mail branch: no picture list (a failed request) means nothing to share.
			try {
				// Sends the school names, page URL, header text, a title, the picture flag, the
				// local cached path and the image URL to the SNS share screen. An exception from
				// an empty list is caught, and the popup is still dismissed.
				mIntent.putExtra(Utils.INTENT_KEY_SHARE_TITLE, SchoolDetailActivity.schoolEnglishName+"("+SchoolDetailActivity.schoolChineseName+")");
				mIntent.putExtra(Utils.INTENT_KEY_SHARE_URL, mListWebUrls.get(currentPosition));
				mIntent.putExtra(Utils.INTENT_KEY_SHARE_HEADER, "【分享示例网#英国留学#大学美图】");
				mIntent.putExtra(Utils.INTENT_KEY_SHARE_TITLE_QQ_SPACE, "推荐美图：英国"+SchoolDetailActivity.schoolEnglishName+"("+SchoolDetailActivity.schoolChineseName+")美图欣赏");
				mIntent.putExtra(ShareByMicBlogAndSpaceActivity.INTENT_KEY_IS_SHARE_PICTURE, true);
				mIntent.putExtra(ShareByMicBlogAndSpaceActivity.INTENT_KEY_SHARE_FILE_PATH, currentPicturePath);
				mIntent.putExtra(ShareByMicBlogAndSpaceActivity.INTENT_KEY_SHARE_FILE_URL, mListUrls.get(currentPosition));
				mIntent.setClass(SchoolDetailPhotoViewActivity.this, ShareByMicBlogAndSpaceActivity.class);
				startActivity(mIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mPopupWindowShare != null && mPopupWindowShare.isShowing()) {
				mPopupWindowShare.dismiss();
			}
			break;
		case R.id.textview_share_choose_by_email:
			try {
				mIntent.setAction(Intent.ACTION_SEND);
				mIntent.setType("plain/text");
				mIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "推荐美图："+SchoolDetailActivity.schoolEnglishName+"("+SchoolDetailActivity.schoolChineseName+")美图欣赏 - 来自示例网portal.example");
				mIntent.putExtra(android.content.Intent.EXTRA_TEXT, "在示例网学校中心（http://school.portal.example）发现了大量的英国大学美图，推荐给你。 \n\n"+SchoolDetailActivity.schoolEnglishName+"("+SchoolDetailActivity.schoolChineseName+") "+mListWebUrls.get(currentPosition)+"  (分享自示例网Android客户端) \n\n你也可以下载客户端，让英国留学一手掌控！http://app.portal.example");
				String imageUrl = mListUrls.get(currentPosition);
				String imageName = imageUrl.substring(
						imageUrl.lastIndexOf("/") + 1, imageUrl.length());
				System.out.println("***download image name=" + imageName);
				// The attachment is the copy under IMAGES_SAVE_PATH, the folder the download
				// button writes to, not the cache folder.
				File file = new File(Utils.IMAGES_SAVE_PATH + imageName);
				//将文件转换成Uri以供发送
				Uri fileUri = Uri.fromFile(file);
				//传递附件
				mIntent.putExtra(Intent.EXTRA_STREAM,fileUri);
				mIntent.setType("image/*");
				startActivity(Intent.createChooser(mIntent, "选择"));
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

			try {
				// An empty smsto: address lets the user choose the recipient; the body carries the
				// school names and page URL.
				mIntent.setAction(Intent.ACTION_SENDTO);
				mIntent.setData(Uri.parse("smsto:"));
				mIntent.putExtra("sms_body", "在示例网学校中心发现了大量的英国大学美图，推荐给你！"+ SchoolDetailActivity.schoolEnglishName+"("+SchoolDetailActivity.schoolChineseName
								+ ") "+mListWebUrls.get(currentPosition));
				startActivity(mIntent);
			} catch (Exception e) { // no picture list, or no SMS app
				e.printStackTrace();
			}
			if (mPopupWindowShare != null && mPopupWindowShare.isShowing()) {
				mPopupWindowShare.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Started by each fling after currentPosition and direction are updated.
	 */
	private class DownloadPictureThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据加载中...";
			myHandler.sendMessage(msg);
			// A null result means the list never loaded, so there is nothing to cache.
			if (result != null) {
				try {
					downloadPicture();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Cursor cursor = null;
			try {
				// hadCollect is recomputed for the new position before REFRESH_VIEW so the icon
				// matches the picture.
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

	private class DownloadAndSavePictureThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "图片下载中...";
			myHandler.sendMessage(msg);
			// flag stays -1 when no list loaded; any exception during saving turns it into 2.
			int flag = -1;
			if (result != null) {
				try {
					flag = downloadAndSavePicture();
				} catch (Exception e) {
					e.printStackTrace();
					flag = 2;
				}
			}

			Message msg2 = new Message();
			msg2.what = DOWNLOAD_END;
			msg2.arg1 = flag;
			myHandler.sendMessage(msg2);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}

	private class CollectThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "收藏中...";
			myHandler.sendMessage(msg);
			try {
				// Toggles on the current state: it inserts a row with the URL, the file name after
				// the last '/', content_id and school_id, or deletes every row with this URL.
				if (hadCollect == 0) // add to favourite
				{
					ContentValues value = new ContentValues();
					value.put("url", mListUrls.get(currentPosition));
					String imageUrl = mListUrls.get(currentPosition);
					value.put("name", imageUrl.substring(
							imageUrl.lastIndexOf("/") + 1, imageUrl.length()));
					value.put("content_id", SchoolDetailActivity.contentId);
					value.put("school_id", SchoolDetailActivity.schoolID);
					mDatabaseHelper.insert(DataType.PHOTO, value);
				} else // cancel from favorite
				{
					mDatabaseHelper.delete(DataType.PHOTO, "url = ? ",
							new String[] { mListUrls.get(currentPosition) });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Cursor cursor = null;
			try {
				// The table is re-queried rather than hadCollect being flipped, so the icon
				// reflects the table even if the insert or delete failed.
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

			// REFRESH_COLLECT shows the result toast before the dialog is dismissed.
			myHandler.sendEmptyMessage(REFRESH_COLLECT);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}
}
