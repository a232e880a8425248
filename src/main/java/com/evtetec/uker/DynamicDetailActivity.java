/*
 * Shows one news item and lets the user share or collect it. The item arrives either as a
 * serialized Dynamic extra or, when a push payload carries an indexId, is fetched by that id on a
 * worker thread. Worker threads look up the item's related schools in the local database, download
 * school logos and inline pictures into Utils.IMAGES_PATH, and then post messages to myHandler,
 * which fills the views on the main thread. Collecting toggles a MOST_TOP row keyed by the item's
 * title, and hadCollect carries that state between onResume, CollectThread and the handler.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetec.uker.database.DataType;
import com.evtetec.uker.database.DatabaseHelper;
import com.evtetec.uker.jasonparse.WrapperInterFace;
import com.evtetec.uker.model.Dynamic;
import com.evtetec.uker.model.ReadType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DynamicDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra key under which callers pass the Dynamic to show; onCreate reads it.
     */
    public static String SEC_KEY = "com.android.dream.uker.dynamic";
    private TextView mTextViewTopTitle;
    private TextView mTextViewPublishDate;
    private TextView mTextViewContent;
    private ImageView mImageViewBack;
    private ImageView mImageViewPic1;
    private ImageView mImageViewPic2;
    private LinearLayout mLinearLayoutAboutSchoolNotice;
    private LinearLayout mLinearLayoutAboutSchoolDetail;
    private ImageView mTextViewShare;
    private ImageView mTextViewCollect;

    private Cursor mCursorMostTop;
    private Cursor mCursorSchool;

    private PopupWindow mPopupWindowShare;
    private TextView mTextViewShareBySns;
    private TextView mTextViewShareByEmail;
    private TextView mTextViewShareCancel;
    private TextView mTextViewShareByMessage;

    /**
     * The item on screen. The fetch thread replaces it when indexId is set. If neither the extra
     * nor the fetch supplies it, later getter calls throw and the surrounding catches absorb the
     * error.
     */
    private Dynamic mDynamic;
    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase sdb;

    /**
     * Filled by the worker threads from the src attributes in the content. Only the first two
     * entries are displayed, in pic1 and pic2.
     */
    private List<String> mListPicUrls = new ArrayList<String>();
    /**
     * Set to 1 when a MOST_TOP row with this title exists and 0 otherwise. It decides whether
     * CollectThread inserts or deletes, and which collect icon is shown.
     */
    private int hadCollect = 0;
    private ProgressDialog mProgressDialog;

    /**
     * These five lists are parallel. Each school is appended to all of them in one step by a
     * worker, so index i in every list describes the same school.
     */
    private List<String> schoolIds = new ArrayList<String>();
    private List<String> schoolChineseNames = new ArrayList<String>();
    private List<String> schoolEnglishNames = new ArrayList<String>();
    private List<String> logoUrls = new ArrayList<String>();
    private List<Integer> contentIds = new ArrayList<Integer>();

    /**
     * Message codes for myHandler. Workers post them so that all view and dialog changes run on
     * the main thread.
     */
    private static final int REFRESH_VIEW = 1;
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int REFRESH_COLLECT_VIEW = 4;
    private static final int REFRESH_PICTURE_VIEW = 5;

    /**
     * Stays empty unless the push payload has an "indexId" key. A non-empty value selects the
     * fetch thread and the MESSAGE_NOTICE read type, and it makes Back open MainActivity.
     */
    private String indexId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.dynamic_detail_activity);

	initViews();
	mDatabaseHelper = new DatabaseHelper(this);
	// Opens the database file directly by path, separately from DatabaseHelper, for the school
	// table queries. onDestroy closes both handles.
	sdb = SQLiteDatabase.openOrCreateDatabase("/data/data/" + getPackageName() + "/databases/uker.db", null);

	try {
	    // A missing extra leaves mDynamic null. A failed cast is caught here.
	    mDynamic = (Dynamic) getIntent().getSerializableExtra(SEC_KEY);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	try {
	    Intent intent = getIntent();
	    String action = intent.getAction();
	    // If the extras or the push payload are absent, an exception ends this block and is only
	    // logged, so indexId stays empty.
	    String channel = intent.getExtras().getString("com.parse.Channel");
	    JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));

	    Log.d("MyParseReceiver", "dynamic detail received action " + action + " on channel " + channel + " with extras:");
	    Iterator<String> itr = json.keys();
	    while (itr.hasNext()) {
		String key = itr.next();
		String value = json.getString(key);
		// The key is matched case-insensitively. Only indexId is kept; every other key is just
		// logged.
		if ("indexId".equalsIgnoreCase(key)) {
		    indexId = value;
		}
		Log.d("MyParseReceiver", "...dynamic detail=" + key + " => " + json.getString(key));
	    }
	} catch (Exception ee) {
	    Log.d("MyParseReceiver", "Exception: " + ee.getMessage());
	}

	// A non-empty indexId means the item must still be fetched; otherwise the Dynamic extra is
	// rendered directly.
	if (indexId != null && !"".equals(indexId)) {
	    new GetDynamicDataAndRefereshViewThread().start();
	} else {
	    new RefereshViewThread().start();
	}

	try {
	    if (indexId != null && !"".equals(indexId)) {
		// push to read: a pushed item comes with its indexId only
		new SaveToReadThread(this, indexId, ReadType.MESSAGE_NOTICE.ordinal()).start();
	    } else {
		// If mDynamic is null, this throws and the catch below skips recording the read.
		new SaveToReadThread(this, mDynamic.getIndexId(), ReadType.MOST_TOP.ordinal()).start();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    @Override
    protected void onResume() {
	super.onResume();
	try {
	    // Runs on every resume, so the collect icon matches the database after the user returns
	    // from another screen.
	    mCursorMostTop = mDatabaseHelper.query(DataType.MOST_TOP, null, "title = ? ", new String[] { mDynamic.getTitle() }, null);
	    if (mCursorMostTop.getCount() > 0) {
		hadCollect = 1;
	    } else {
		hadCollect = 0;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

	if (hadCollect == 1) {
	    mTextViewCollect.setBackgroundResource(R.drawable.collect_selected);
	} else {
	    mTextViewCollect.setBackgroundResource(R.drawable.collect_normal);
	}
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Releases both cursors and both database handles opened by this activity.
	if (mCursorMostTop != null) {
	    mCursorMostTop.close();
	    mCursorMostTop = null;
	}

	if (mCursorSchool != null) {
	    mCursorSchool.close();
	    mCursorSchool = null;
	}

	if (mDatabaseHelper != null) {
	    mDatabaseHelper.close();
	    mDatabaseHelper = null;
	}

	if (sdb != null) {
	    sdb.close();
	    sdb = null;
	}
    }

    private void initViews() {
	mTextViewTopTitle = (TextView) findViewById(R.id.textview_top_title);
	mTextViewPublishDate = (TextView) findViewById(R.id.textview_push_date);
	mTextViewContent = (TextView) findViewById(R.id.textview_top_content);
	mImageViewBack = (ImageView) findViewById(R.id.imageview_back);
	mTextViewShare = (ImageView) findViewById(R.id.textview_share);
	mTextViewCollect = (ImageView) findViewById(R.id.textview_collect);
	mImageViewPic1 = (ImageView) findViewById(R.id.imageview_pic1);
	mImageViewPic2 = (ImageView) findViewById(R.id.imageview_pic2);
	mLinearLayoutAboutSchoolNotice = (LinearLayout) findViewById(R.id.linearlayout_about_school_notice);
	mLinearLayoutAboutSchoolDetail = (LinearLayout) findViewById(R.id.linearlayout_about_school_detail);

	mTextViewTopTitle.setOnClickListener(this);
	mTextViewPublishDate.setOnClickListener(this);
	mTextViewContent.setOnClickListener(this);
	mImageViewBack.setOnClickListener(this);
	mTextViewShare.setOnClickListener(this);
	mTextViewCollect.setOnClickListener(this);

	// The share popup is inflated once and reused. Giving it a background drawable, together with
	// setOutsideTouchable, lets a touch outside the popup dismiss it.
	View mViewPopupWindow = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.share_choose_more, null);
	mTextViewShareBySns = (TextView) mViewPopupWindow.findViewById(R.id.textview_share_choose_by_sns);
	mTextViewShareByEmail = (TextView) mViewPopupWindow.findViewById(R.id.textview_share_choose_by_email);
	mTextViewShareCancel = (TextView) mViewPopupWindow.findViewById(R.id.textview_share_choose_cancel);
	mTextViewShareByMessage = (TextView) mViewPopupWindow.findViewById(R.id.textview_share_choose_by_message);
	mPopupWindowShare = new PopupWindow(mViewPopupWindow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	mPopupWindowShare.setFocusable(true);
	mPopupWindowShare.update();
	mPopupWindowShare.setBackgroundDrawable(new BitmapDrawable());
	mPopupWindowShare.setOutsideTouchable(true);

	mTextViewShareBySns.setOnClickListener(this);
	mTextViewShareByEmail.setOnClickListener(this);
	mTextViewShareCancel.setOnClickListener(this);
	mTextViewShareByMessage.setOnClickListener(this);
    }

    /**
     * Handles clicks from both the page views and the share popup; the branch is chosen by view
     * id.
     */
    public void onClick(View v) {
	Intent intent = new Intent();
	switch (v.getId()) {
	case R.id.imageview_back:
	    // When the page was opened from a push, Back starts MainActivity before finishing;
	    // otherwise it only finishes.
	    if (indexId != null && !"".equals(indexId)) {
		intent.setClass(DynamicDetailActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	    } else {
		finish();
	    }
	    break;
	case R.id.textview_us_website:
	    Utils.startBrowser(this, getString(R.string.about_us_website));
	    break;
	case R.id.textview_us_tel:
	    new AlertDialog.Builder(this).setMessage(R.string.dial_info).setPositiveButton(R.string.about_us_tel, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + DynamicDetailActivity.this.getString(R.string.about_us_tel)));
		    DynamicDetailActivity.this.startActivity(intent);
		}
	    }).show();
	    break;
	case R.id.textview_share:
	    if (mPopupWindowShare != null) {
		mPopupWindowShare.showAtLocation((View) findViewById(R.id.textview_share), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	    }
	    break;
	case R.id.textview_collect:
	    // Collecting touches the database, so it runs on a worker thread that reports back through
	    // myHandler.
	    new CollectThread().start();
	    break;
	case R.id.textview_share_choose_by_sns:
	    // The title comes from the text view, which REFRESH_VIEW filled. The link comes from
	    // mDynamic.
	    intent.putExtra(Utils.INTENT_KEY_SHARE_TITLE, mTextViewTopTitle.getText().toString());
	    intent.putExtra(Utils.INTENT_KEY_SHARE_URL, mDynamic.getUrl());
	    intent.putExtra(Utils.INTENT_KEY_SHARE_HEADER, "【分享星桥网#英国留学#最头条】");
	    intent.putExtra(Utils.INTENT_KEY_SHARE_TITLE_QQ_SPACE, mTextViewTopTitle.getText().toString());
	    intent.setClass(this, ShareByMicBlogAndSpaceActivity.class);
	    startActivity(intent);
	    if (mPopupWindowShare != null && mPopupWindowShare.isShowing()) {
		mPopupWindowShare.dismiss();
	    }
	    break;
	case R.id.textview_share_choose_by_email:
	    // Shows a chooser for a plain-text ACTION_SEND. Any failure is caught so that the popup
	    // still gets dismissed below.
	    try {
		intent.setAction(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "推荐留学新闻：" + mTextViewTopTitle.getText().toString() + "- 来自星桥网starbridge.example");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, "在星桥网（http://www.starbridge.example）发现一篇对你有用的文章，推荐给你。 \n\n" + mTextViewTopTitle.getText().toString() + " "
		    + mDynamic.getUrl() + "  (分享自星桥网Android客户端)\n\n 你也可以下载客户端，让英国留学一手掌控！http://app.starbridge.example");
		startActivity(Intent.createChooser(intent, "选择"));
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
	    // An smsto: URI with no recipient lets the messaging app prompt for one. The body carries
	    // the title and the link.
	    intent.setAction("android.intent.action.SENDTO");
	    intent.setData(Uri.parse("smsto:"));
	    intent.putExtra("sms_body", "在星桥网发现一篇对你有用的文章，推荐给你！" + mTextViewTopTitle.getText().toString() + " " + mDynamic.getUrl() + "  (分享自星桥网Android客户端)");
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

    private void downloadPicture(String imageUrl) {
	// The file name is the text after the last '/': ".../img/a.jpg" becomes "a.jpg", and a URL
	// with no '/' is used whole. Two URLs that end in the same segment share one cached file.
	String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
	File file = new File(Utils.IMAGES_PATH);
	if (!file.exists()) {
	    file.mkdirs();
	}
	File file_ = new File(Utils.IMAGES_PATH + imageName);
	// Downloads only on a cache miss, so revisiting a page reuses files already on disk.
	if (!file_.exists()) {
	    Utils.saveImageFromUrl(imageUrl, imageName);
	}
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and may touch views.
     */
    private Handler myHandler = new Handler() {
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case REFRESH_VIEW:
		try {
		    mTextViewTopTitle.setText(mDynamic.getTitle());
		    // The stored time is in seconds and is multiplied by 1000 for milliseconds:
		    // "1400000000" becomes 1400000000000L.
		    mTextViewPublishDate.setText(Utils.getFormatTime(Long.parseLong(mDynamic.getTime()) * 1000));
		    System.out.println("*****dynamic content=" + mDynamic.getContent().substring(0, Math.min(30, mDynamic.getContent().length())));
		    // Image tags are removed in either case because the pictures are shown separately in
		    // pic1 and pic2.
		    String content = mDynamic.getContent().replaceAll("<img[^>]*src=[^>]*>", "").replaceAll("<IMG[^>]*src=[^>]*>", "").trim();
		    // After trimming, the first three characters are dropped: "<p>Hello" becomes "Hello".
		    // Text of three characters or fewer is kept as is.
		    if (content != null && content.length() > 3) {
			content = content.substring(3);
		    }
		    // Paragraph tags and the first newline are removed before Html.fromHtml renders the
		    // rest. The spanned result then has its underlines removed.
		    mTextViewContent.setText(com.evtetec.uker.utils.Utils.removeUnderlines(Html.fromHtml(content.replaceAll("<p>", "").replaceAll("</p>", "").replaceFirst("\n", ""))));
		    System.out.println("*****schoolids size=" + schoolIds.size());
		    // With no related schools, both the heading and the list container are hidden.
		    if (schoolIds == null || schoolIds.size() < 1) {
			mLinearLayoutAboutSchoolNotice.setVisibility(View.GONE);
			mLinearLayoutAboutSchoolDetail.setVisibility(View.GONE);
		    } else {
			mLinearLayoutAboutSchoolNotice.setVisibility(View.VISIBLE);
			mLinearLayoutAboutSchoolDetail.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(DynamicDetailActivity.this);
			for (int i = 0; i < schoolIds.size(); i++) {
			    // A final copy of the index that the click listener below can capture.
			    final int schoolPosition = i;
			    System.out.println("****add " + schoolChineseNames.get(i) + ", and position=" + schoolPosition);
			    View view = inflater.inflate(R.layout.list_item_relative_school, null);
			    ImageView mImageViewSchoolIcon = (ImageView) view.findViewById(R.id.imageview_item_image);
			    TextView mTextViewSchoolChineseName = (TextView) view.findViewById(R.id.textview_item_chinese_name);
			    TextView mTextViewSchoolEnglishName = (TextView) view.findViewById(R.id.textview_item_english_name);
			    mTextViewSchoolChineseName.setText(schoolChineseNames.get(i));
			    mTextViewSchoolEnglishName.setText(schoolEnglishNames.get(i));
			    String logoUrl = logoUrls.get(i);
			    String imageName = logoUrl.substring(logoUrl.lastIndexOf("/") + 1, logoUrl.length());
			    File file = new File(Utils.IMAGES_PATH);
			    if (!file.exists()) {
				file.mkdirs();
			    }
			    // A logo is shown only if its file already exists. The worker downloads logos
			    // before it posts REFRESH_VIEW.
			    if (new File(Utils.IMAGES_PATH + imageName).exists()) {
				mImageViewSchoolIcon.setImageBitmap(BitmapFactory.decodeFile(Utils.IMAGES_PATH + imageName));
			    }
			    View.OnClickListener loadSchoolLitener = new View.OnClickListener() {
				public void onClick(View v) {
				    try {
					Intent intent = new Intent();
					// SchoolDetailActivity receives the school's ContentID and IndexID under these
					// keys.
					intent.putExtra("CONTENTID", contentIds.get(schoolPosition));
					intent.putExtra("INDEXID", schoolIds.get(schoolPosition));
					intent.setClass(DynamicDetailActivity.this, SchoolDetailActivity.class);
					startActivity(intent);
				    } catch (Exception e) {
					e.printStackTrace();
				    }
				}
			    };
			    mImageViewSchoolIcon.setOnClickListener(loadSchoolLitener);
			    mTextViewSchoolChineseName.setOnClickListener(loadSchoolLitener);
			    mTextViewSchoolEnglishName.setOnClickListener(loadSchoolLitener);
			    mLinearLayoutAboutSchoolDetail.addView(view);
			}
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
		break;
	    case SHOW_PROGRESS_DIALOG:
		// Any dialog still showing is replaced. The new one cannot be cancelled, so only
		// DISMISS_PROGRESS_DIALOG removes it.
		if (mProgressDialog != null) {
		    if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		    }
		    mProgressDialog = null;
		}
		mProgressDialog = new ProgressDialog(DynamicDetailActivity.this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage((String) msg.obj);
		mProgressDialog.show();
		mProgressDialog.getWindow().setGravity(Gravity.CENTER);
		break;
	    case DISMISS_PROGRESS_DIALOG:
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
		    mProgressDialog.dismiss();
		}
		break;
	    case REFRESH_COLLECT_VIEW:
		// hadCollect holds the state after the toggle, so 1 here means the item was just
		// collected.
		if (hadCollect == 1) {
		    mTextViewCollect.setBackgroundResource(R.drawable.collect_selected);
		    Utils.showTostView(DynamicDetailActivity.this, R.layout.collect_successful);
		} else {
		    mTextViewCollect.setBackgroundResource(R.drawable.collect_normal);
		    Utils.showTostView(DynamicDetailActivity.this, R.layout.collect_cancel);
		}
		break;
	    case REFRESH_PICTURE_VIEW:
		try {
		    // The size checks guard the two slots. A picture is set only when its file was
		    // downloaded.
		    if (mListPicUrls.size() > 0) {
			String imageName0 = mListPicUrls.get(0).substring(mListPicUrls.get(0).lastIndexOf("/") + 1, mListPicUrls.get(0).length());
			if (new File(Utils.IMAGES_PATH + imageName0).exists()) {
			    mImageViewPic1.setImageBitmap(BitmapFactory.decodeFile(Utils.IMAGES_PATH + imageName0));
			}
		    }

		    if (mListPicUrls.size() > 1) {
			String imageName1 = mListPicUrls.get(1).substring(mListPicUrls.get(1).lastIndexOf("/") + 1, mListPicUrls.get(1).length());
			if (new File(Utils.IMAGES_PATH + imageName1).exists()) {
			    mImageViewPic2.setImageBitmap(BitmapFactory.decodeFile(Utils.IMAGES_PATH + imageName1));
			}
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
		break;
	    }
	};
    };

    /**
     * Renders an item that was passed in as an extra. The school lookups and downloads run here,
     * off the main thread.
     */
    private class RefereshViewThread extends Thread {
	@Override
	public void run() {
	    super.run();

	    Message msg = new Message();
	    msg.what = SHOW_PROGRESS_DIALOG;
	    msg.obj = "数据刷新中...";
	    myHandler.sendMessage(msg);

	    try {
		// SchoolID is a comma-separated list. For "12,,null,7", only 12 and 7 are queried, because
		// empty and literal "null" parts are skipped.
		String[] schools = mDynamic.getSchoolId().split(",");
		for (int i = 0; i < schools.length; i++) {
		    System.out.println("***school id=" + schools[i]);
		    if (schools[i] == null || "".equals(schools[i]) || "null".equals(schools[i])) {
		        // nothing
		    } else {
			// Each id is expected to match a row. With no match, moveToFirst fails and the read
			// throws before the id is added; the catch then skips this and all later ids.
			mCursorSchool = sdb.query("cmsware_publish_3", null, " IndexID = ? ", new String[] { schools[i] }, null, null, null);
			mCursorSchool.moveToFirst();
			String chineseName = mCursorSchool.getString(mCursorSchool.getColumnIndex("S_Name"));
			schoolIds.add(schools[i]);
			schoolChineseNames.add(chineseName);
			schoolEnglishNames.add(mCursorSchool.getString(mCursorSchool.getColumnIndex("E_Name")));
			logoUrls.add(mCursorSchool.getString(mCursorSchool.getColumnIndex("Logo")));
			contentIds.add(mCursorSchool.getInt(mCursorSchool.getColumnIndex("ContentID")));
			downloadPicture(mCursorSchool.getString(mCursorSchool.getColumnIndex("Logo")));
		    }
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	    try {
		String mContent = mDynamic.getContent();
		// Each pass cuts past one src=" and then takes the text up to the next quote. For <img
		// src="a.jpg">, picUrl is "a.jpg" and the rest is "\">", so the loop ends. A src=" with no
		// closing quote makes substring throw, which ends the loop and keeps the URLs found so
		// far.
		while (mContent.contains("src=\"")) {
		    int start = mContent.indexOf("src=\"");
		    mContent = mContent.substring(start + 5);
		    int end = mContent.indexOf("\"");
		    String picUrl = mContent.substring(0, end);
		    mListPicUrls.add(picUrl);
		    System.out.println(picUrl);
		    mContent = mContent.substring(end);
		}

		try {
		    // load pictures
		    for (int i = 0; i < mListPicUrls.size(); i++) {
			downloadPicture(mListPicUrls.get(i));
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    // Handler messages are processed in send order, so the text and the school list are set
	    // first, then the pictures, and then the dialog closes. These sends run even when the
	    // steps above failed.
	    myHandler.sendEmptyMessage(REFRESH_VIEW);
	    myHandler.sendEmptyMessage(REFRESH_PICTURE_VIEW);
	    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

	}
    }

    /**
     * Builds mDynamic from the server's "top" JSON object, fetched by indexId, and then runs the
     * same school and picture steps as RefereshViewThread.
     */
    private class GetDynamicDataAndRefereshViewThread extends Thread {
	@Override
	public void run() {
	    super.run();

	    Message msg = new Message();
	    msg.what = SHOW_PROGRESS_DIALOG;
	    msg.obj = "数据获取中...";
	    myHandler.sendMessage(msg);

	    try {
		String result = WrapperInterFace.getTopNewsByIndexId(DynamicDetailActivity.this, indexId);
		// On a null result, mDynamic is not replaced. With no extra it stays null, and the school
		// and picture steps throw into their catches.
		if (result != null) {
		    JSONObject object = new JSONObject(result);
		    JSONObject jobject = (JSONObject) object.get("top");
		    mDynamic = new Dynamic();
		    mDynamic.setSchoolId(jobject.getString("SchoolID"));
		    mDynamic.setContent(jobject.getString("topContent"));
		    mDynamic.setIntroduction(jobject.getString("topIntro"));
		    mDynamic.setTime(jobject.getString("topPublishDate"));
		    mDynamic.setTitle(jobject.getString("topTitle"));
		    mDynamic.setUrl(jobject.getString("topURL"));
		}

		String[] schools = mDynamic.getSchoolId().split(",");
		for (int i = 0; i < schools.length; i++) {
		    System.out.println("***school id=" + schools[i]);
		    if (schools[i] == null || "".equals(schools[i]) || "null".equals(schools[i])) {
			// nothing
		    } else {
			// As in RefereshViewThread, an id without a matching row makes the reads throw, which
			// skips this id and every later one.
			mCursorSchool = sdb.query("cmsware_publish_3", null, " IndexID = ? ", new String[] { schools[i] }, null, null, null);
			mCursorSchool.moveToFirst();
			String chineseName = mCursorSchool.getString(mCursorSchool.getColumnIndex("S_Name"));
			schoolIds.add(schools[i]);
			schoolChineseNames.add(chineseName);
			schoolEnglishNames.add(mCursorSchool.getString(mCursorSchool.getColumnIndex("E_Name")));
			logoUrls.add(mCursorSchool.getString(mCursorSchool.getColumnIndex("Logo")));
			contentIds.add(mCursorSchool.getInt(mCursorSchool.getColumnIndex("ContentID")));
			downloadPicture(mCursorSchool.getString(mCursorSchool.getColumnIndex("Logo")));
		    }
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	    try {
		String mContent = mDynamic.getContent();
		while (mContent.contains("src=\"")) {
		    int start = mContent.indexOf("src=\"");
		    mContent = mContent.substring(start + 5);
		    int end = mContent.indexOf("\"");
		    String picUrl = mContent.substring(0, end);
		    mListPicUrls.add(picUrl);
		    System.out.println(picUrl);
		    mContent = mContent.substring(end);
		}

		try {
		    // load pictures, here off the main thread, as RefereshViewThread does
		    for (int i = 0; i < mListPicUrls.size(); i++) {
			downloadPicture(mListPicUrls.get(i));
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	    myHandler.sendEmptyMessage(REFRESH_VIEW);
	    myHandler.sendEmptyMessage(REFRESH_PICTURE_VIEW);
	    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
	}
    }

    /**
     * Toggles the collected state: it inserts all six item fields when hadCollect is 0 and deletes
     * by title otherwise. It then re-reads the table instead of flipping the flag.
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
		    cv.put("title", mDynamic.getTitle());
		    cv.put("content", mDynamic.getContent());
		    cv.put("introduction", mDynamic.getIntroduction());
		    cv.put("schoolId", mDynamic.getSchoolId());
		    cv.put("time", mDynamic.getTime());
		    cv.put("url", mDynamic.getUrl());
		    mDatabaseHelper.insert(DataType.MOST_TOP, cv);
		} else {
		    mDatabaseHelper.delete(DataType.MOST_TOP, "title = ? ", new String[] { mDynamic.getTitle() });
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	    try {
		// hadCollect is taken from the table after the change, so a failed insert or delete leaves
		// the flag true to what is stored.
		mCursorMostTop = mDatabaseHelper.query(DataType.MOST_TOP, null, "title = ? ", new String[] { mDynamic.getTitle() }, null);
		if (mCursorMostTop.getCount() > 0) {
		    hadCollect = 1;
		} else {
		    hadCollect = 0;
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    // REFRESH_COLLECT_VIEW updates the icon and shows the matching toast before the progress
	    // dialog is dismissed.
	    myHandler.sendEmptyMessage(REFRESH_COLLECT_VIEW);
	    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
	}
    }

}
