/*
 * Shows a ranked list of schools read from the app's local SQLite database, filtered by the static
 * selections held in SchoolFilterActivity and ordered by the numeric Times rank. onCreate opens
 * the database and starts QuerySchoolCenterThread, which builds a WHERE clause from those
 * selections and queries off the main thread. That thread collects the Logo value of each row,
 * then posts the new cursor to myHandler, which swaps it into mCursorSchoolCenter and rebuilds the
 * adapter that reads rows from that one cursor. On the first query, DownloadPictureThread also
 * fetches missing logo files and posts another refresh. Returning OK from the filter screen reruns
 * the query without downloading, and onDestroy closes the cursor and database and clears the
 * shared filter state.
 */
package com.evtetec.uker;

import android.app.ProgressDialog;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SortCenterActivity extends ActivityMenu implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Message codes for myHandler; a REFRESH_VIEW message carries a new cursor in obj only when
	 * arg1 is 1, otherwise it just rebuilds the adapter over the current cursor.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;

	/**
	 * Matched in onActivityResult to rerun the query after the filter screen returns.
	 */
	private static final int REQUEST_CODE_FILTER = 1;

	private ListView mListViewSortCenter;
	private ImageView mImageViewBack;
	private ImageView mImageViewFilter;

	/**
	 * Opened in onCreate, used by the query thread, and closed and set to null in onDestroy.
	 */
	private SQLiteDatabase sdb = null;

	/**
	 * Reset and rebuilt by every QuerySchoolCenterThread run; select ends up as the WHERE text
	 * passed to the query.
	 */
	private String select = null;
	private String[] selectArgs = null;

	/**
	 * The current result set, replaced only on the main thread through myHandler and read by
	 * MyAdapter and onItemClick.
	 */
	private Cursor mCursorSchoolCenter = null;
	// 排名
	private String nameFormat;
	private String schoolSortFormat;
	private String schoolAreaFormat;
	/**
	 * Applied to the City column in getView.
	 */
	private String schoolCityFormat;

	private ImageView mTextViewShare;
	private PopupWindow mPopupWindowShare;

	private TextView mTextViewShareBySns;
	private TextView mTextViewShareByEmail;
	private TextView mTextViewShareByMessage;
	private TextView mTextViewShareCancel;

	private ProgressDialog mProgressDialog;

	/**
	 * Logo URLs from the last query; each query assigns a fresh list rather than clearing this
	 * one, and downloadPicture reads it.
	 */
	private List<String> mListLogoUrl = new ArrayList<String>();
	
	
	/**排序**/
	private String orderBy ="Times_sort2 asc";	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sort_center_activity);

		this.initViews();

		// openOrCreateDatabase creates an empty file if none exists; a query on the missing table
		// then throws inside the worker, which catches it and posts a null cursor.
		sdb = SQLiteDatabase.openOrCreateDatabase(
				"/data/data/" + this.getPackageName() + "/databases/uker.db",
				null);
		// The format strings are loaded before the first query starts below, so getView can rely
		// on them.
		nameFormat = getResources().getString(R.string.school_name_format);
		schoolSortFormat = getResources().getString(R.string.school_sort_format);
		schoolAreaFormat = getResources().getString(R.string.school_area_format);
		schoolCityFormat = getResources().getString(R.string.school_city_format);

		// Passing true makes the first load also download logos.
		new QuerySchoolCenterThread(true).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCursorSchoolCenter != null) {
			mCursorSchoolCenter.close();
			mCursorSchoolCenter = null;
		}
		if (sdb != null) {
			sdb.close();
			sdb = null;
		}
		
		// The filter choices are static fields on SchoolFilterActivity and outlive this screen, so
		// clearing them here makes the next visit start unfiltered; an empty keyword is treated
		// the same as null by the query.
		SchoolFilterActivity.mListChooseArea.clear();
		SchoolFilterActivity.mListChooseAreaCity.clear();
		SchoolFilterActivity.mListChooseCity.clear();
		SchoolFilterActivity.mListChooseSort.clear();
		SchoolFilterActivity.keywordSchoolName = "";
		
	}

	/**
	 * Finds the header views and builds the share popup; every clickable item, including those
	 * inside the popup, routes to onClick.
	 */
	private void initViews() {
		mListViewSortCenter = (ListView) this
				.findViewById(R.id.listview_sort_center);
		mImageViewBack = (ImageView) this.findViewById(R.id.imageview_back);
		mImageViewFilter = (ImageView) this.findViewById(R.id.imageview_filter);
		mTextViewShare = (ImageView) this.findViewById(R.id.textview_share);

		mListViewSortCenter.setOnItemClickListener(this);
		mImageViewBack.setOnClickListener(this);
		mImageViewFilter.setOnClickListener(this);
		mTextViewShare.setOnClickListener(this);

		// 分享views
		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mLayoutInflater.inflate(
				R.layout.share_choose_more, null);
		mTextViewShareBySns = (TextView) contentView
				.findViewById(R.id.textview_share_choose_by_sns);
		mTextViewShareByEmail = (TextView) contentView
				.findViewById(R.id.textview_share_choose_by_email);
		mTextViewShareCancel = (TextView) contentView
				.findViewById(R.id.textview_share_choose_cancel);
		mTextViewShareByMessage = (TextView) contentView
				.findViewById(R.id.textview_share_choose_by_message);

		// The popup spans the full width and wraps its content's height.
		mPopupWindowShare = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 需要设置一下此参数，点击外边可消失
		mPopupWindowShare.setFocusable(true);
		mPopupWindowShare.update();
		// 设置点击窗口外边窗口消失
		mPopupWindowShare.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindowShare.setOutsideTouchable(true);

		mTextViewShareBySns.setOnClickListener(this);
		mTextViewShareByEmail.setOnClickListener(this);
		mTextViewShareCancel.setOnClickListener(this);
		mTextViewShareByMessage.setOnClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cursor holds the rows the adapter was built from; a requery swaps both on the
		// main thread.
		mCursorSchoolCenter.moveToPosition(position);
		// The list position is used directly as the cursor row, matching how getView fills rows;
		// the chosen row's ContentID and IndexID go to SchoolDetailActivity as extras.
		Intent intent = new Intent();
		intent.putExtra(
				"CONTENTID",
				mCursorSchoolCenter.getInt(mCursorSchoolCenter
						.getColumnIndex("ContentID")));
		intent.putExtra(
				"INDEXID",
				mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("IndexID")));
		intent.setClass(this, SchoolDetailActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Bound to the looper of the thread that builds the activity, so worker threads use it for
	 * every UI change.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case REFRESH_VIEW:
				// Only QuerySchoolCenterThread sends arg1 = 1; the download thread's empty message
				// has arg1 = 0 and just rebuilds the adapter over the existing cursor.
				if (msg.arg1 == 1) {
					// 查询线程的新游标在这里（主线程）换上，旧的这时才关：适配器只在主线程读游标
					mCursorSchoolCenter = Utils.swapCursor(mCursorSchoolCenter, msg.obj);
				}
				// The adapter is replaced every time, so an empty result shows zero rows; it also
				// shows a toast.
				mListViewSortCenter.setAdapter(new MyAdapter());
				// A null cursor after a failed query also leads to the no-result toast.
				if (mCursorSchoolCenter == null
						|| mCursorSchoolCenter.getCount() <= 0) {
					Utils.showTostView(SortCenterActivity.this,
							R.layout.filter_no_result);
				}
				break;

			// Any earlier dialog is dismissed and dropped first, so at most one is on screen; its
			// text comes from obj.
			case SHOW_PROGRESS_DIALOG:
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
				mProgressDialog = new ProgressDialog(SortCenterActivity.this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage((String) msg.obj);
				mProgressDialog.show();
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				break;
			// The dialog reference is kept here; the next SHOW_PROGRESS_DIALOG replaces it.
			case DISMISS_PROGRESS_DIALOG:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			}
		};
	};

	/**
	 * Holds one row's text views; getView fills a new one on each call and does not attach it to
	 * the view.
	 */
	private class HolderView {
		private TextView mTextViewEnglishName;
		private TextView mTextViewChineseName;
		private TextView mTextViewSort;
		private TextView mTextViewArea;
		private TextView mTextViewCity;
		private TextView mTextViewNumber;		
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null cursor gives zero rows.
			return mCursorSchoolCenter == null ? 0 : mCursorSchoolCenter
					.getCount();
		}

		@Override
		public Object getItem(int position) {
			// The item and its id are just the position; row data is read straight from the
			// cursor.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			final int mPosition = position;
			// Reuses convertView when the list passes one back, otherwise inflates the row layout
			// without a parent.
			if (convertView == null) {
				LayoutInflater mLayoutInflater = (LayoutInflater) SortCenterActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mLayoutInflater.inflate(
						R.layout.list_item_sort_center, null);
			}

			holderView = new HolderView();
			holderView.mTextViewEnglishName = (TextView) convertView
					.findViewById(R.id.textview_item_english_name);
			holderView.mTextViewChineseName = (TextView) convertView
					.findViewById(R.id.textview_item_chinese_name);

			holderView.mTextViewSort = (TextView) convertView
					.findViewById(R.id.textview_item_sort);
			holderView.mTextViewArea = (TextView) convertView
					.findViewById(R.id.textview_item_area);
			holderView.mTextViewCity = (TextView) convertView
					.findViewById(R.id.textview_item_city);
			holderView.mTextViewNumber = (TextView) convertView
					.findViewById(R.id.textview_number);

			// Moves the shared cursor to this row; getView and onItemClick both reposition it
			// themselves, and both run on the main thread.
			mCursorSchoolCenter.moveToPosition(mPosition);

			String chineName = mCursorSchoolCenter
					.getString(mCursorSchoolCenter
							.getColumnIndex("S_Name"));
			String englishName = mCursorSchoolCenter
					.getString(mCursorSchoolCenter
							.getColumnIndex("E_Name"));
			// The displayed rank comes from Times_Pm, while filtering and ordering use the numeric
			// Times_sort2 alias.
			String sort = mCursorSchoolCenter
					.getString(mCursorSchoolCenter
							.getColumnIndex("Times_Pm"));

			// 99999999 表示未计入排名
			if (sort.equals("99999999")) {
				sort = "无";
			}

			holderView.mTextViewEnglishName.setText(englishName);
			holderView.mTextViewChineseName.setText(chineName);
			holderView.mTextViewSort.setText(sort);
			holderView.mTextViewArea
					.setText(mCursorSchoolCenter.getString(mCursorSchoolCenter
							.getColumnIndex("Area")));
			// The City value is the single argument to schoolCityFormat.
			holderView
			.mTextViewCity
			.setText(String
					.format(schoolCityFormat,
							mCursorSchoolCenter
							.getString(mCursorSchoolCenter
									.getColumnIndex("City"))));

			// The number badge shows the same text as the rank field.
			holderView.mTextViewNumber.setText(sort);
			// List positions 0, 1 and 2 get the red background and the rest blue; this follows
			// position, not rank, so under a filter that starts at rank 50 the first three rows
			// are still red.
			if (position > 2) {
				holderView.mTextViewNumber.setBackgroundResource(R.drawable.textview_blue_bg);
			} else {
				holderView.mTextViewNumber.setBackgroundResource(R.drawable.delete_red_bg);
			}

			return convertView;
		}

	}

	// 下载图片
	private class DownloadPictureThread extends Thread {

		/**
		 * Any exception from downloadPicture is caught, so the refresh below is still sent.
		 */
		@Override
		public void run() {
			super.run();
			if (mListLogoUrl != null) {
				try {
					downloadPicture();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
			// Sent with arg1 = 0, so the adapter is rebuilt without swapping the cursor.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
		}

	}

	// 查询排名信息线程
	private class QuerySchoolCenterThread extends Thread {
		/**
		 * True only for the query started in onCreate; filter reruns pass false.
		 */
		private boolean isDownloadPic;

		public QuerySchoolCenterThread(boolean isDownloadPic) {
			this.isDownloadPic = isDownloadPic;
		}

		@Override
		public void run() {
			super.run();
			// Sent before any query work so the dialog is showing while the worker runs.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);
			Cursor cursor = null;
			List<String> logoUrls = new ArrayList<String>();
			try {
				// selectArgsString collects the filter values alongside select and is split into
				// selectArgs below; the query itself uses the values written inline in select.
				String selectArgsString = "";
				select = "";
				selectArgs = null;
				// For example, the keyword King's becomes King''s, giving " IndexID != 0 AND
				// (S_Name like '%King''s%' or E_Name like '%King''s%')".
				if (SchoolFilterActivity.keywordSchoolName != null
						&& !SchoolFilterActivity.keywordSchoolName.equals("")) {
					if (!selectArgsString.equals("")) {
						select += " and ";
						selectArgsString += ",";
					}
					// 转义单引号，避免破坏SQL字符串
					String keyword = SchoolFilterActivity.keywordSchoolName.replace("'", "''");
					select += " IndexID != 0 AND (S_Name like '%"
							+ keyword + "%'"
							+ " or E_Name like '%"
							+ keyword + "%')";
					selectArgsString += "0";
				}

				// Skipped when nothing is chosen or "全部" is among the choices. For ["London",
				// "Wales"], each item is quoted, and List.toString gives "['London', 'Wales']",
				// which becomes " Area in ('London', 'Wales')".
				if (SchoolFilterActivity.mListChooseArea != null
						&& SchoolFilterActivity.mListChooseArea.size() > 0
						&& !SchoolFilterActivity.mListChooseArea.contains("全部")) {
					if (!select.equals("")) {
						select += " and ";
					}
					List<String> mListArea = new ArrayList<String>();
					for(int i=0;i<SchoolFilterActivity.mListChooseArea.size();i++){
						
						mListArea.add("'"+SchoolFilterActivity.mListChooseArea.get(i)+"'");
					}
					String areas = mListArea.toString().replace("[", "(").replace("]", ")");
					System.out.println("***area in="+areas);
					String areas1= new String(areas.getBytes(),"UTF-8");
					select += " Area in " + areas1;
				}

				// The City clause is built the same way as the Area one.
				if (SchoolFilterActivity.mListChooseCity != null
						&& SchoolFilterActivity.mListChooseCity.size() > 0
						&& !SchoolFilterActivity.mListChooseCity.contains("全部")) {
					if (!select.equals("")) {
						select += " and ";
					}
					List<String> mListCity = new ArrayList<String>();
					for(int i=0;i<SchoolFilterActivity.mListChooseCity.size();i++){
						
						mListCity.add("'"+SchoolFilterActivity.mListChooseCity.get(i)+"'");
					}
					String citys = mListCity.toString().replace("[", "(").replace("]", ")");
					System.out.println("***citys in="+citys);
					String citys1= new String(citys.getBytes(),"UTF-8");
					select += " City in " + citys1;
					
				}

				// Each chosen rank label becomes one condition, joined with OR. "未计入排名" matches
				// 99999999 exactly, "100以后" matches ranks above 100 except that value, and any
				// other label is split on "-" into inclusive bounds, so "1-20" gives "
				// (Times_sort2 >= 1 AND Times_sort2 <= 20)".
				if (SchoolFilterActivity.mListChooseSort != null
						&& SchoolFilterActivity.mListChooseSort.size() > 0
						&& !SchoolFilterActivity.mListChooseSort.contains("全部")
						&& !SchoolFilterActivity.mListChooseSort.contains("全部")) {

					String tmpSelect = "";
					String tmpSelectArgsString = "";

					for (int i = 0; i < SchoolFilterActivity.mListChooseSort
							.size(); i++) {
						if (SchoolFilterActivity.mListChooseSort.get(i).equals(
								"未计入排名")) {
							if (!tmpSelectArgsString.equals("")) {
								tmpSelectArgsString += ",";
							}
							if (!tmpSelect.equals("")) {
								tmpSelect += " OR ";
							}
							tmpSelect += " Times_sort2 = 99999999 ";
							tmpSelectArgsString += "99999999";

						} else if (SchoolFilterActivity.mListChooseSort.get(i)
								.equals("100以后")) {
							if (!tmpSelectArgsString.equals("")) {
								tmpSelectArgsString += ",";
							}
							if (!tmpSelect.equals("")) {
								tmpSelect += " OR ";
							}
							tmpSelect += " (Times_sort2 > 100 AND Times_sort2 != 99999999)";
							tmpSelectArgsString += "100,99999999";
						} else {
							if (!tmpSelectArgsString.equals("")) {
								tmpSelectArgsString += ",";
							}
							if (!tmpSelect.equals("")) {
								tmpSelect += " OR ";
							}
							// A label without "-" makes timessort[1] throw; the catch below then
							// leaves the cursor null and the logo list empty.
							String[] timessort = SchoolFilterActivity.mListChooseSort
									.get(i).split("-");
							tmpSelect += " (Times_sort2 >= "
									+ timessort[0]
									+ " AND Times_sort2 <= "
									+ timessort[1]
									+ ")";
							tmpSelectArgsString += timessort[0] + ","
									+ timessort[1];
						}

					}
					// The whole OR group is wrapped in parentheses so it combines with the
					// keyword, area and city clauses as a single AND term.
					if (tmpSelect != null && !tmpSelect.equals("")) {
						System.out.println("****sort ="+tmpSelect+",args="+tmpSelectArgsString);
						if (!select.equals("")) {
							select += " and ";
						}
						select += " ( " + tmpSelect + ")";
						if (!selectArgsString.equals("")) {
							selectArgsString += ",";
						}
						selectArgsString += tmpSelectArgsString;
					}
				}

				// Splitting on commas turns "100,99999999" into two entries.
				if (!selectArgsString.equals("")) {
					selectArgs = selectArgsString.split(",");
				}
				if (select != null && !select.equals("")) {
					System.out.println("***select="+select);
				}

				// An empty select produces no WHERE clause and returns all rows. The projection
				// adds Times_sort cast to a number as Times_sort2, so filters and orderBy compare
				// numbers rather than text, and "9" sorts before "10".
				if (select != null) {
					cursor = sdb.query(
							"cmsware_publish_3",
							new String[] {
								" cast(Times_sort as number) as Times_sort2 ","*"
							}, select,
							null, null, null,
							orderBy);
				} else {
					cursor = sdb.query(
							"cmsware_publish_3",
							new String[] {
								" cast(Times_sort as number) as Times_sort2 ","*"
							}, null,
							null, null, null,
							orderBy);
				}

				// Walks every row to collect Logo values; this leaves the cursor after the last
				// row, and getView repositions it for each row.
				cursor.moveToFirst();
				int logoUrlIndex = cursor
						.getColumnIndex("Logo");
				while (!cursor.isAfterLast()) {
					String url = cursor.getString(logoUrlIndex);
					logoUrls.add(url);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// A new list replaces the old one, which a running download may still be reading.
				mListLogoUrl = logoUrls;
				// Runs in finally, so the list is published and the download started even when the
				// query threw partway.
				if (isDownloadPic) {
					new DownloadPictureThread().start();
				}
			}
			// Carries arg1 = 1 and the cursor, which is null if the query failed; the handler
			// processes messages in order, so the list is refreshed before the dialog is
			// dismissed.
			myHandler.obtainMessage(REFRESH_VIEW, 1, 0, cursor).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * For each URL, the file name is the text after the last "/", so ".../logo/abc.png" becomes
	 * "abc.png". The images directory is created if needed, and only files not already present are
	 * fetched.
	 */
	private void downloadPicture() {
		if (mListLogoUrl == null || mListLogoUrl.size() <= 0) {
			return;
		}
		for (int i = 0; i < mListLogoUrl.size(); i++) {
			String imageUrl = mListLogoUrl.get(i);
			String imageName = imageUrl.substring(
					imageUrl.lastIndexOf("/") + 1, imageUrl.length());
			File file = new File(Utils.IMAGES_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(Utils.IMAGES_PATH + imageName);
			if (!file.exists()) {
				Utils.saveImageFromUrl(imageUrl, imageName);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A single intent is created up front and filled according to which view was clicked.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.imageview_back:
			this.finish();
			break;
		case R.id.imageview_filter:
			intent.setClass(this, SchoolFilterActivity.class);
			startActivityForResult(intent, REQUEST_CODE_FILTER);
			break;
		case R.id.textview_share:
			if (mPopupWindowShare != null) {
				// Shows the popup at the bottom centre of the window that holds the share view.
				mPopupWindowShare.showAtLocation(
						(View) this.findViewById(R.id.textview_share),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
						0, 0);
			}
			break;
		case R.id.textview_share_choose_by_sns:
			// Passes the header, title, link and a separate QQ space title to
			// ShareByMicBlogAndSpaceActivity, then closes the popup.
			intent.putExtra(Utils.INTENT_KEY_SHARE_HEADER,
					"【分享示例网#英国留学#最新TIMES排名】");
			intent.putExtra(Utils.INTENT_KEY_SHARE_TITLE,
					"了解最新英国大学TIMES排名，查看近十二年的排名变化趋势，就去示例网排名中心");
			intent.putExtra(Utils.INTENT_KEY_SHARE_URL,
					"http://timesrank.studyhub.example");
			intent.putExtra(Utils.INTENT_KEY_SHARE_TITLE_QQ_SPACE,
					"推荐：最新英国大学TIMES排名信息，查看近12年的排名变化趋势");
			intent.setClass(this, ShareByMicBlogAndSpaceActivity.class);
			this.startActivity(intent);
			if (mPopupWindowShare != null && mPopupWindowShare.isShowing()) {
				mPopupWindowShare.dismiss();
			}

			break;
		case R.id.textview_share_choose_by_email:
			try {
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT,
						"最新英国大学TIMES排名信息，查看近12年的排名变化趋势 - 来自示例网studyhub.example");
				intent.putExtra(
						Intent.EXTRA_TEXT,
						"在示例网找到非常完整的英国大学排名信息，推荐给你。 "
								+ "了解最新英国大学TIMES排名，查看近12年的排名变化趋势，就去示例网排名中心。 "
								+ "http://timesrank.studyhub.example"
								+ "  (分享自示例网Android客户端) 你也可以下载客户端，让英国留学一手掌控！"
								+ "http://app.studyhub.example");
				// The chooser lets the user pick a mail or text app; any failure is caught, so the
				// popup is still dismissed below.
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
			// "smsto:" with no number opens the message composer, and sms_body prefills its text.
			intent.setAction(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:"));
			intent.putExtra(
					"sms_body",
					"在示例网找到的英国大学排名信息，推荐给你。"
							+ "了解最新英国大学TIMES排名，查看近十二年的排名变化趋势，就去示例网排名中心 "
							+ "http://timesrank.studyhub.example");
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_FILTER:
			// Only RESULT_OK reruns the query, which reads the static selections the filter screen
			// updated; false skips downloading the logos again.
			if (resultCode == RESULT_OK) {
				new QuerySchoolCenterThread(false).start();
			}
			break;
		}
	}
}
