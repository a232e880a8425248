/*
 * Hosts the school detail screens as tabs. An ActivityGroup starts a child activity for each tab
 * and places that child's decor view in the container. The intent extras are copied into public
 * static fields (school id, content id, picture URL), which makes them reachable from other
 * classes. Each tab click swaps the container content, records the tab in selectedTabId and calls
 * updateView. updateView highlights that tab and sets the title through the static title view,
 * which onDestroy clears.
 */
package com.evtetec.uker;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SchoolDetailActivity extends ActivityGroup implements View.OnClickListener {
	/**
	 * Read from the TABPOSITION extra. Only the value 3 changes the first content, by opening the
	 * photo tab.
	 */
	private int tabPosition = 0;
	private LinearLayout container = null;
	private TextView mTextViewReview = null, mTextViewSubject = null, mTextViewMostTop = null, mTextViewPhoto = null, mTextViewRankingsHistory = null;
	/**
	 * Kept static so the static setTitle can reach it. It belongs to the most recently created
	 * instance.
	 */
	public static TextView mTextViewTitle = null;
	private ImageView mImageViewBack = null, mImageViewCall = null;
	private View view = null;

	/**
	 * Overwritten on each onCreate from the extras. getStringExtra returns null for a missing
	 * extra, so schoolID and pictureUrl can become null here.
	 */
	public static String schoolID = "100", pictureUrl = "", schoolChineseName = "",schoolEnglishName = "",schoolEnglishNameShort = "";
	/**
	 * contentId becomes -1 when CONTENTID is absent. selectedTabId holds the R.id of the
	 * highlighted tab, or 0 until one is chosen.
	 */
	public static int contentId = -1, selectedTabId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.school_detail_activity);
		
		container = (LinearLayout) findViewById(R.id.containerBody);
		container.removeAllViews();
		// Must run before updateView, which dereferences the tab text views.
		initViews();
		
		try {
			contentId = getIntent().getIntExtra("CONTENTID", -1);
			schoolID = getIntent().getStringExtra("INDEXID");
			tabPosition = getIntent().getIntExtra("TABPOSITION", 0);
			pictureUrl = getIntent().getStringExtra("PICTUREURL");
			System.out.println("***content id="+ contentId +",index/school id="+ schoolID);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// When tabPosition is 3, the photo tab opens and is highlighted. Any other value shows the
		// review content without calling updateView, so the tab backgrounds and title stay as the
		// layout set them.
		if(3 == tabPosition){
			container.removeAllViews();
			// The string id keys the embedded activity in the LocalActivityManager. That is why
			// the photo tab uses "view04" here and in onClick, and the review tab uses "view01".
			view = getLocalActivityManager().startActivity("view04", new Intent(SchoolDetailActivity.this, SchoolDetailPhotoViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
			container.addView(view);
			selectedTabId = R.id.textview_photo;
			updateView(selectedTabId);
		}else{
			view = getLocalActivityManager().startActivity("view01", new Intent(SchoolDetailActivity.this, SchoolDetailReviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
			container.addView(view);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initViews() {
		mTextViewReview = (TextView) findViewById(R.id.textview_review);
		mTextViewSubject = (TextView) findViewById(R.id.textview_subject);
		mTextViewMostTop = (TextView) findViewById(R.id.textview_most_top);
		mTextViewPhoto = (TextView) findViewById(R.id.textview_photo);
		mTextViewRankingsHistory = (TextView) findViewById(R.id.textview_rankings_history);

		mImageViewBack = (ImageView) findViewById(R.id.imageview_back);
		mImageViewCall = (ImageView) findViewById(R.id.imageview_call);
		mTextViewTitle = (TextView) findViewById(R.id.textview_title);

		mTextViewReview.setOnClickListener(this);
		mTextViewSubject.setOnClickListener(this);
		mTextViewMostTop.setOnClickListener(this);
		mTextViewPhoto.setOnClickListener(this);
		mTextViewRankingsHistory.setOnClickListener(this);

		mImageViewBack.setOnClickListener(this);
		mImageViewCall.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("onDestroy...");
		// Clears the static reference only when it still points at this instance's view. This
		// keeps a newer instance's title view from being wiped.
		if (mTextViewTitle != null && mTextViewTitle.getContext() == this) {
			mTextViewTitle = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageview_back:
				finish();
				break;
			case R.id.textview_most_top: // most top
				container.removeAllViews();
				view = getLocalActivityManager().startActivity("view03", new Intent(SchoolDetailActivity.this, SchoolDetailMostTopActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
				container.addView(view);
				selectedTabId = R.id.textview_most_top;
				updateView(selectedTabId);
				break;
			case R.id.textview_subject: // subject
				container.removeAllViews();
				view = getLocalActivityManager().startActivity("view02", new Intent(SchoolDetailActivity.this, SchoolDetailSubjectActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
				container.addView(view);
				selectedTabId = R.id.textview_subject;
				updateView(selectedTabId);
				break;
			case R.id.textview_photo: // photo
				container.removeAllViews();
				view = getLocalActivityManager().startActivity("view04", new Intent(SchoolDetailActivity.this, SchoolDetailPhotoViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
				container.addView(view);
				selectedTabId = R.id.textview_photo;
				updateView(selectedTabId);
				break;
			case R.id.imageview_call:
				// Opens a dialog with a prompt text and a phone number, instead of switching tabs.
				CallDialog cd = new CallDialog(SchoolDetailActivity.this, "免费拨打电话\n咨询留学问题","4000-000-000");
				cd.show();
				break;
			case R.id.textview_review: // review
				container.removeAllViews();
				view = getLocalActivityManager().startActivity("view01", new Intent(SchoolDetailActivity.this, SchoolDetailReviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
				container.addView(view);
				selectedTabId = R.id.textview_review;
				updateView(selectedTabId);
				break;
			case R.id.textview_rankings_history: // rankings history
				container.removeAllViews();
				view = getLocalActivityManager().startActivity("view05", new Intent(SchoolDetailActivity.this, SchoolDetailRankingsHistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
				container.addView(view);
				selectedTabId = R.id.textview_rankings_history;
				updateView(selectedTabId);
				break;
		}
	}
	
	private void updateView(int tabId){
		// Clears all five backgrounds first, so that exactly one tab shows the highlight
		// afterwards.
		mTextViewMostTop.setBackgroundDrawable(null);
		mTextViewPhoto.setBackgroundDrawable(null);
		mTextViewRankingsHistory.setBackgroundDrawable(null);
		mTextViewReview.setBackgroundDrawable(null);
		mTextViewSubject.setBackgroundDrawable(null);
		
		switch (tabId) {
			case R.id.textview_most_top:
				mTextViewMostTop.setBackgroundResource(R.drawable.top_tab_bg);
				break;
			case R.id.textview_subject:
				mTextViewSubject.setBackgroundResource(R.drawable.top_tab_bg);
				break;
			case R.id.textview_photo:
				mTextViewPhoto.setBackgroundResource(R.drawable.top_tab_bg);
				break;
			case R.id.textview_review:
				mTextViewReview.setBackgroundResource(R.drawable.top_tab_bg);
				break;
			case R.id.textview_rankings_history:
				mTextViewRankingsHistory.setBackgroundResource(R.drawable.top_tab_bg);
				break;
		}
		
		// The photo tab shows the picture position from SchoolDetailPhotoViewActivity as its
		// title. Every other tab shows the fixed school detail title.
		if (tabId != R.id.textview_photo)
			setTitle("学校详情");
		else
			setTitle(SchoolDetailPhotoViewActivity.currentPicturePosition);
	}
	
	/**
	 * Calls with a String argument resolve to this static overload, not
	 * Activity.setTitle(CharSequence), because String is the more specific type. It requires
	 * mTextViewTitle to be non-null, which holds from initViews until onDestroy clears it.
	 */
	public static void setTitle(String title){
		mTextViewTitle.setText(title);
	}
}
