/*
 * Shows schools from the local SQLite table cmsware_publish_3 in a list, sorts them by hits,
 * ranking or first letter, filters them by the selections SchoolFilterActivity keeps in static
 * fields, and returns the tapped school's name and id to the caller. Each query runs on a
 * QuerySchoolCenterThread, which builds a WHERE clause from those static selections, collects the
 * logo URLs row for row, and posts the new cursor to myHandler. The handler swaps the cursor in on
 * the main thread and rebuilds MyAdapter. After the first load only, a DownloadPictureThread saves
 * missing logos to disk and posts another refresh so rows show them. onDestroy closes the cursor
 * and database and clears the shared filter state.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择学校界面
 */
public class ChooseSchoolActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Message codes handled by myHandler; the query and download threads post them so that all
	 * view work happens on the main thread.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	/**
	 * Request code for SchoolFilterActivity; onActivityResult re-queries only for this code with
	 * RESULT_OK.
	 */
	private static final int REQUEST_CODE_FILTER = 1;
	private ListView mListViewSchoolCenter;
	private Cursor mCursorSchoolCenter;
	private SQLiteDatabase sdb;
	private ImageView mImageButtonBack;
	private ImageView mImageButtonFilter;
	private List<String> mListLogoUrl = new ArrayList<String>();
	private TextView mTextViewHot;
	private TextView mTextViewTIMESSort;
	private LinearLayout mLinearLayoutHot;
	private LinearLayout mLinearLayoutTimesSort;
	/**
	 * ORDER BY clause the query thread reads on each run; onClick replaces it and then starts a
	 * new query.
	 */
	private String orderBy = "Hits_Total desc";
	/**
	 * Each flag toggles between 0 and 1 on a tap of its header. For example, hotFlag starts at 0,
	 * so the first tap sets it to 1 and sorts Hits_Total ascending. firstCharFlag starts at 1, so
	 * the first tap sets it to 0 and sorts E_letter descending.
	 */
	private int hotFlag = 0;
	private int sortFlag = 0;
	private int firstCharFlag = 1;
	private TextView mTextViewFirstChar;
	private LinearLayout mLinearLayoutFirstChar;
	private String nameFormat;
	private String schoolSortFormat;
	/**
	 * WHERE clause the query thread last built; the empty string means no filter. The handler
	 * reads it to decide whether to show the filter result count.
	 */
	private String select = null;
	private String[] selectArgs = null;
	private String schoolAreaFormat;
	private String schoolCityFormat;
	private LinearLayout mLinearLayoutFilterResult;
	private TextView mTextViewFilterResult;
	private String schoolFilterResultFormat;
	private ProgressDialog mProgressDialog;
	private TextView mTextViewRecommend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_school_activity);
		initViews();
		// The path is built from the package name, giving the app's own databases directory. The
		// database must be open before the query thread below starts, because that thread reads
		// sdb.
		sdb = SQLiteDatabase.openOrCreateDatabase("/data/data/"
				+ getPackageName() + "/databases/uker.db", null);
		nameFormat = getResources()
				.getString(R.string.school_name_format);
		schoolSortFormat = getResources().getString(
				R.string.school_sort_format);
		schoolAreaFormat = getResources().getString(
				R.string.school_area_format);
		schoolCityFormat = getResources().getString(
				R.string.school_city_format);
		schoolFilterResultFormat = getResources().getString(
				R.string.school_filter_result);
		// 请求学校中心数据（系统的列表界面中显示的数据）并下载图片
		new QuerySchoolCenterThread(true).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing here releases the cursor the adapter has been reading; both fields are nulled
		// after closing.
		if (mCursorSchoolCenter != null) {
			mCursorSchoolCenter.close();
			mCursorSchoolCenter = null;
		}
		if (sdb != null) {
			sdb.close();
			sdb = null;
		}
		// The filter selections are static and shared with SchoolFilterActivity, so they are reset
		// here; otherwise the next visit would open already filtered. An empty keyword is what the
		// query treats as no keyword.
		SchoolFilterActivity.mListChooseArea.clear();
		SchoolFilterActivity.mListChooseAreaCity.clear();
		SchoolFilterActivity.mListChooseCity.clear();
		SchoolFilterActivity.mListChooseSort.clear();
		SchoolFilterActivity.keywordSchoolName = "";
	}

	private void initViews() {
		mListViewSchoolCenter = (ListView) findViewById(R.id.listview_school_center);
		mImageButtonBack = (ImageView) findViewById(R.id.imageview_back);
		mImageButtonFilter = (ImageView) findViewById(R.id.imageview_filter);
		mTextViewFilterResult = (TextView) findViewById(R.id.textview_school_filter_result);
		mTextViewHot = (TextView) findViewById(R.id.textview_hot);
		mTextViewTIMESSort = (TextView) findViewById(R.id.textview_school_sort_times);
		mTextViewFirstChar = (TextView) findViewById(R.id.textview_school_first_char);
		mTextViewRecommend = (TextView) findViewById(R.id.textview_school_recomm);
		mLinearLayoutHot = (LinearLayout) findViewById(R.id.linearlayout_hot);
		mLinearLayoutTimesSort = (LinearLayout) findViewById(R.id.linearlayout_sort_times);
		mLinearLayoutFirstChar = (LinearLayout) findViewById(R.id.linearlayout_first_char);
		mLinearLayoutFilterResult = (LinearLayout) findViewById(R.id.linearylayout_school_filter_result);
		mListViewSchoolCenter.setOnItemClickListener(this);
		mImageButtonBack.setOnClickListener(this);
		mImageButtonFilter.setOnClickListener(this);
		mLinearLayoutHot.setOnClickListener(this);
		mLinearLayoutTimesSort.setOnClickListener(this);
		mLinearLayoutFirstChar.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// A list position equals a cursor row, because MyAdapter's count is the cursor's count
			// and rows are bound in cursor order.
			mCursorSchoolCenter.moveToPosition(position);
			Intent intent = new Intent();
			intent.putExtra(
					"SCHOOLNAME",
					mCursorSchoolCenter.getString(mCursorSchoolCenter
							.getColumnIndex("S_Name")));
			intent.putExtra(
					"SCHOOLID",
					mCursorSchoolCenter.getString(mCursorSchoolCenter
							.getColumnIndex("IndexID")));
			// The caller receives the S_Name and IndexID columns of the tapped row as the
			// SCHOOLNAME and SCHOOLID extras.
			ChooseSchoolActivity.this.setResult(RESULT_OK, intent);
			ChooseSchoolActivity.this.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class QuerySchoolCenterThread extends Thread {
		/**
		 * True only for the query started in onCreate; queries started by sorting or filtering
		 * reuse the logos already on disk.
		 */
		private boolean isDownloadPic;

		public QuerySchoolCenterThread(boolean isDownloadPic) {
			this.isDownloadPic = isDownloadPic;
		}

		@Override
		public void run() {
			super.run();
			// Posted before the query so the dialog is visible while the database is read.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);

			Cursor cursor = null;
			List<String> logoUrls = new ArrayList<String>();
			try {
				String selectArgsString = "";
				// The clause is rebuilt from scratch on every run, so each query reflects only the
				// current static filter selections.
				select = "";
				selectArgs = null;
				String[] timessort = null;
				if (SchoolFilterActivity.keywordSchoolName != null
						&& !SchoolFilterActivity.keywordSchoolName.equals("")) {
					if (!selectArgsString.equals("")) {
						select += " and ";
						selectArgsString += ",";
					}
					// 转义单引号，避免关键字破坏 SQL 语句
					String keyword = SchoolFilterActivity.keywordSchoolName
							.replace("'", "''");
					// For the keyword Oxford this adds " IndexID != 0 AND (S_Name like '%Oxford%'
					// or E_Name like '%Oxford%')", which matches either the Chinese or the English
					// name.
					select += " IndexID != 0 AND (S_Name like '%"
							+ keyword + "%'"
							+ " or E_Name like '%"
							+ keyword + "%')";
					selectArgsString += "0";
				}
				// An empty area list, or one containing the 全部 option, adds no area condition.
				if (SchoolFilterActivity.mListChooseArea != null
						&& SchoolFilterActivity.mListChooseArea.size() > 0
						&& !SchoolFilterActivity.mListChooseArea.contains("全部")) {
					if (!select.equals(""))
						select += " and ";
					List<String> mListArea = new ArrayList<String>();
					for (int i = 0; i < SchoolFilterActivity.mListChooseArea
							.size(); i++) {
						mListArea.add("'"
								+ SchoolFilterActivity.mListChooseArea.get(i)
								+ "'");
					}
					// List.toString gives "['A', 'B']", and replacing the brackets turns it into
					// "('A', 'B')" for the SQL IN list.
					String areas = mListArea.toString();
					areas = areas.replace("[", "(");
					areas = areas.replace("]", ")");
					System.out.println("***area in=" + areas);
					areas = new String(areas.getBytes(), "UTF-8");
					select += " Area in " + areas;
				}
				// Follows the same pattern as the area filter, applied to the City column.
				if (SchoolFilterActivity.mListChooseCity != null
						&& SchoolFilterActivity.mListChooseCity.size() > 0
						&& !SchoolFilterActivity.mListChooseCity.contains("全部")) {
					if (!select.equals(""))
						select += " and ";
					List<String> mListCity = new ArrayList<String>();
					for (int i = 0; i < SchoolFilterActivity.mListChooseCity
							.size(); i++) {
						mListCity.add("'"
								+ SchoolFilterActivity.mListChooseCity.get(i)
								+ "'");
					}
					String citys = mListCity.toString();
					citys = citys.replace("[", "(");
					citys = citys.replace("]", ")");
					System.out.println("***citys in=" + citys);
					citys = new String(citys.getBytes(), "UTF-8");
					select += " City in " + citys;
				}
				// Each chosen ranking option becomes one condition. The options are joined with
				// OR, and the whole group is later ANDed onto the clause.
				if (SchoolFilterActivity.mListChooseSort != null
						&& SchoolFilterActivity.mListChooseSort.size() > 0
						&& !SchoolFilterActivity.mListChooseSort.contains("全部")) {
					if (!SchoolFilterActivity.mListChooseSort.contains("全部")) {
						String tmpSelect = "";
						String tmpSelectArgsString = "";
						for (int i = 0; i < SchoolFilterActivity.mListChooseSort
								.size(); i++) {
							if (SchoolFilterActivity.mListChooseSort.get(i)
									.equals("未计入排名")) {
								if (!tmpSelectArgsString.equals("")) {
									tmpSelectArgsString += ",";
								}
								if (!tmpSelect.equals(""))
									tmpSelect += " OR ";
								// The 未计入排名 option matches rows whose numeric rank is the marker
								// value 99999999. MyAdapter shows that same value as 无.
								tmpSelect += " Times_sort2 = 99999999 ";
								tmpSelectArgsString += "99999999";
							} else if (SchoolFilterActivity.mListChooseSort.get(
									i).equals("100以后")) {
								if (!tmpSelectArgsString.equals("")) {
									tmpSelectArgsString += ",";
								}
								if (!tmpSelect.equals(""))
									tmpSelect += " OR ";
								// The 100以后 option takes ranks above 100 but leaves out the
								// 99999999 marker rows that the other option selects.
								tmpSelect += " (Times_sort2 > 100 AND Times_sort2 != 99999999)";
								tmpSelectArgsString += "100,99999999";

							} else {
								if (!tmpSelectArgsString.equals("")) {
									tmpSelectArgsString += ",";
								}
								if (!tmpSelect.equals(""))
									tmpSelect += " OR ";

								// Any other option is read as "low-high". For example, "1-20"
								// becomes (Times_sort2 >= 1 AND Times_sort2 <= 20). An option
								// without a hyphen throws here; the outer catch prints it, no
								// cursor is assigned, and the logo list stays empty.
								timessort = SchoolFilterActivity.mListChooseSort
										.get(i).split("-");
								tmpSelect += " (Times_sort2 >= "
										+ timessort[0] + " AND Times_sort2 <= "
										+ timessort[1] + ")";
								tmpSelectArgsString += timessort[0] + ","
										+ timessort[1];
							}
						}

						if (tmpSelect != null && !tmpSelect.equals("")) {
							System.out.println("****sort =" + tmpSelect
									+ ",args=" + tmpSelectArgsString);
							// The OR group is wrapped in parentheses so that, for example, " Area
							// in ('X') and (  (A) OR (B))" keeps the area condition applying to
							// both ranges.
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
				}
				if (!selectArgsString.equals(""))
					selectArgs = selectArgsString.split(",");
				if (select != null && !select.equals("")) {
					System.out.println("***select=" + select);
				}
				// select is set to a string above, so this branch is the one taken. Android's
				// query builder adds no WHERE for an empty selection, which returns every row.
				if (select != null) {
					// Times_sort is cast to a numeric Times_sort2 column so that the ranking
					// filter and the Times_sort2 ordering compare numbers; compared as text, "100"
					// would sort before "9".
					cursor = sdb
							.query("cmsware_publish_3",
									new String[] {
											" cast(Times_sort as number) as Times_sort2 ", "*" },
									select,
									null, null, null, orderBy);
				} else {
					cursor = sdb.query("cmsware_publish_3",
							new String[] {
									" cast(Times_sort as number) as Times_sort2 ", "*" }, null,
							null, null, null, orderBy);
				}
				// The logo list is built to match the new cursor row for row.
				cursor.moveToFirst();
				int logoUrlIndex = cursor
						.getColumnIndex("Logo");
				System.out.println("******logo rul index =" + logoUrlIndex
						+ ",cursor size=" + cursor.getCount());
				// Collects the Logo column of every row in cursor order. These are the URLs
				// downloadPicture works through.
				while (!cursor.isAfterLast()) {
					String url = cursor.getString(cursor
							.getColumnIndex("Logo"));
					logoUrls.add(url);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// A new list replaces the old one, which a running download may still be reading.
				mListLogoUrl = logoUrls;
				// The download thread starts even when the query failed. With an empty list it
				// downloads nothing but still posts a refresh.
				if (isDownloadPic)
					new DownloadPictureThread().start();
			}
			// arg1 = 1 tells the handler that obj carries a new cursor to swap in. The download
			// thread's refresh leaves arg1 at 0, so that refresh only rebuilds the adapter.
			myHandler.obtainMessage(REFRESH_VIEW, 1, 0, cursor).sendToTarget();
			// Queued after the refresh, so the dialog closes only once the list has been rebuilt.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Reads mListLogoUrl by index. The file name is the text after the last '/', so
	 * ".../img/abc.png" is saved as "abc.png". Files that already exist are skipped. Each URL has
	 * its own try, so a null or failing URL does not stop the others.
	 */
	private void downloadPicture() {
		if (mListLogoUrl != null && mListLogoUrl.size() > 0) {
			for (int i = 0; i < mListLogoUrl.size(); i++) {
				try {
					String imageUrl = mListLogoUrl.get(i);
					String imageName = imageUrl.substring(
							imageUrl.lastIndexOf("/") + 1, imageUrl.length());
					File imageDir = new File(Utils.IMAGES_PATH);
					if (!imageDir.exists()) {
						imageDir.mkdirs();
					}
					File imageFile = new File(Utils.IMAGES_PATH + imageName);
					if (!imageFile.exists())
						Utils.saveImageFromUrl(imageUrl, imageName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created during field initialization on the main thread, so handleMessage runs there. That is
	 * why cursor swaps and adapter reads never overlap.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				if (msg.arg1 == 1) {
					// 查询线程的新游标在这里（主线程）换上，旧的这时才关：适配器只在主线程读游标
					mCursorSchoolCenter = Utils.swapCursor(mCursorSchoolCenter, msg.obj);
				}
				// The filter count is shown only when a filter produced rows; an empty result
				// hides it and shows a toast instead. In both cases the adapter is reset.
				if (mCursorSchoolCenter != null
						&& mCursorSchoolCenter.getCount() > 0) {

					// The count of matching schools is shown only when a filter clause was
					// applied; an unfiltered list hides the bar.
					if (select != null && !select.equals("")) {
						mLinearLayoutFilterResult.setVisibility(View.VISIBLE);
						mTextViewFilterResult.setText(mCursorSchoolCenter
								.getCount() + "");
					} else {
						mLinearLayoutFilterResult.setVisibility(View.GONE);
					}
				} else {
					mLinearLayoutFilterResult.setVisibility(View.GONE);
					Utils.showTostView(ChooseSchoolActivity.this,
							R.layout.filter_no_result);
				}
				// A new adapter on every refresh forces the list to rebind all rows, so logos that
				// were downloaded in the meantime replace the default image.
				mListViewSchoolCenter.setAdapter(new MyAdapter());
				break;
			case SHOW_PROGRESS_DIALOG:
				// Any earlier dialog is dismissed first so that only one is shown. It is not
				// cancelable, so the user cannot close it before DISMISS_PROGRESS_DIALOG arrives.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				mProgressDialog = new ProgressDialog(ChooseSchoolActivity.this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage((String) msg.obj);
				mProgressDialog.show();
				// Gravity is set after show() because the dialog's window is used only once it is
				// shown.
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				break;
			case DISMISS_PROGRESS_DIALOG:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			}
		};

	};

	private class DownloadPictureThread extends Thread {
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
			// Posts a refresh even if the downloads failed; the refresh keeps the current cursor
			// and only rebinds the rows.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A zero count before the first cursor arrives keeps the list empty, so getView never
			// reads a null cursor.
			return mCursorSchoolCenter == null ? 0 : mCursorSchoolCenter
					.getCount();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than row data; callers read the cursor themselves, as
			// onItemClick does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int mPosition = position;
			View view;
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) ChooseSchoolActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 取得布局文件
				view = layoutInflater.inflate(R.layout.list_item_school_center,
						null);
			} else {
				view = convertView;
			}
			// The child views are looked up again on every bind. The holder is not stored on the
			// view, so a recycled view gets no saved lookups.
			HolderView holderView = new HolderView();
			holderView.mTextViewEnglishName = (TextView) view
					.findViewById(R.id.textview_item_english_name);
			holderView.mTextViewChinseseName = (TextView) view
					.findViewById(R.id.textview_item_chinese_name);
			holderView.mTextViewSort = (TextView) view
					.findViewById(R.id.textview_item_sort);
			holderView.mTextViewArea = (TextView) view
					.findViewById(R.id.textview_item_area);
			holderView.mImageViewPic = (ImageView) view
					.findViewById(R.id.imageview_item_image);

			String logoUrl = "";
			try {
				// Moves the shared cursor. This is safe to do only because getView and onItemClick
				// both run on the main thread.
				mCursorSchoolCenter.moveToPosition(mPosition);
				String chineName = mCursorSchoolCenter
						.getString(mCursorSchoolCenter
								.getColumnIndex("S_Name"));
				String englishName = mCursorSchoolCenter
						.getString(mCursorSchoolCenter
								.getColumnIndex("E_Name"));
				String sort = mCursorSchoolCenter
						.getString(mCursorSchoolCenter
								.getColumnIndex("Times_Pm"));
				// A rank of 99999999 is displayed as 无. A null Times_Pm throws here, and the catch
				// leaves the remaining fields of a recycled row as they were.
				if (sort.equals("99999999")) {
					sort = "无";
				}
				holderView.mTextViewEnglishName.setText(englishName);
				holderView.mTextViewChinseseName.setText(chineName);
				holderView.mTextViewSort.setText(sort);
				holderView.mTextViewArea
						.setText(mCursorSchoolCenter.getString(mCursorSchoolCenter
								.getColumnIndex("Area")));

				logoUrl = mCursorSchoolCenter
						.getString(mCursorSchoolCenter
								.getColumnIndex("Logo"));
				// Uses the same naming rule as downloadPicture, so a downloaded logo is found
				// under the same file name.
				String imageName = logoUrl.substring(
						logoUrl.lastIndexOf("/") + 1, logoUrl.length());
				File imageDir = new File(Utils.IMAGES_PATH);
				if (!imageDir.exists()) {
					imageDir.mkdirs();
				}
				File imageFile = new File(Utils.IMAGES_PATH + imageName);
				// Decodes the cached file on each bind; when no file exists yet, the default
				// school logo is shown.
				if (imageFile.exists())
					holderView.mImageViewPic.setImageBitmap(BitmapFactory
							.decodeFile(Utils.IMAGES_PATH + imageName));
				else
					holderView.mImageViewPic
							.setImageResource(R.drawable.default_school_logo);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("*****logo url=" + logoUrl);
			}
			return view;
		}

	}

	/**
	 * Holds the child views of one row for a single getView call.
	 */
	private class HolderView {
		private TextView mTextViewEnglishName;
		private TextView mTextViewChinseseName;
		private TextView mTextViewSort;
		private TextView mTextViewArea;
		private ImageView mImageViewPic;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button finishes without setting a result.
		case R.id.imageview_back:
			ChooseSchoolActivity.this.finish();
			break;
		case R.id.imageview_filter:
			Intent intent = new Intent();
			intent.setClass(this, SchoolFilterActivity.class);
			// SchoolFilterActivity records its choices in its static fields; onActivityResult then
			// re-queries with them.
			startActivityForResult(intent, REQUEST_CODE_FILTER);
			break;
		case R.id.linearlayout_hot:
			resetTitleViewBackground();
			mLinearLayoutHot
					.setBackgroundResource(R.drawable.textview_school_center_title_select_bg);
			// Each tap reverses the direction: 0 gives descending hits and 1 gives ascending. The
			// query started below uses the new orderBy.
			hotFlag = hotFlag == 0 ? 1 : 0;
			if (hotFlag == 0)
				orderBy = "Hits_Total desc";
			else
				orderBy = "Hits_Total asc";
			setTopSortDrawable(0);
			new QuerySchoolCenterThread(false).start();
			break;
		case R.id.linearlayout_sort_times:
			resetTitleViewBackground();
			mLinearLayoutTimesSort
					.setBackgroundResource(R.drawable.textview_school_center_title_select_bg);
			// Ranking sorts by the computed numeric Times_sort2 column; 0 gives descending order
			// and 1 gives ascending.
			sortFlag = sortFlag == 0 ? 1 : 0;
			if (sortFlag == 0)
				orderBy = "Times_sort2 desc";
			else
				orderBy = "Times_sort2 asc";
			setTopSortDrawable(1);
			new QuerySchoolCenterThread(false).start();
			break;
		case R.id.linearlayout_first_char:
			resetTitleViewBackground();
			mLinearLayoutFirstChar
					.setBackgroundResource(R.drawable.textview_school_center_title_select_bg);
			// For first letter, 0 sorts E_letter descending and 1 ascending; the flag starts at 1.
			firstCharFlag = firstCharFlag == 0 ? 1 : 0;
			if (firstCharFlag == 0)
				orderBy = "E_letter desc";
			else
				orderBy = "E_letter asc";
			setTopSortDrawable(2);
			new QuerySchoolCenterThread(false).start();
			break;
		}
	}

	/**
	 * First resets all three headers to the neutral icon, then gives only the chosen header (0
	 * hot, 1 ranking, 2 first letter) an arrow chosen from its flag. For ranking, flag 0 shows the
	 * up arrow; for hot and first letter, flag 0 shows the down arrow.
	 */
	private void setTopSortDrawable(int postion) {
		try {
			mTextViewHot.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.textview_sort_drawable),
					null);
			mTextViewTIMESSort.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.textview_sort_drawable),
					null);
			mTextViewFirstChar.setCompoundDrawablesWithIntrinsicBounds(null,
					null, getResources().getDrawable(R.drawable.textview_sort_drawable),
					null);
			switch (postion) {
			case 0:
				if (hotFlag == 0)
					mTextViewHot
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.textview_sort_drawable_down),
									null);
				else
					mTextViewHot
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources()
											.getDrawable(
													R.drawable.textview_sort_drawable_up),
									null);
				break;
			case 1:
				if (sortFlag == 0)
					mTextViewTIMESSort
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.textview_sort_drawable_up),
									null);
				else
					mTextViewTIMESSort
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.textview_sort_drawable_down),
									null);
				break;
			case 2:
				if (firstCharFlag == 0)
					mTextViewFirstChar
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.textview_sort_drawable_down),
									null);
				else
					mTextViewFirstChar
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.textview_sort_drawable_up),
									null);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_FILTER:
			// Only RESULT_OK re-queries. Any other result keeps the current list and cursor.
			if (resultCode == RESULT_OK) {
				System.out.println("***result ok");
				new QuerySchoolCenterThread(false).start();
			}
			break;
		}
	}

	private void resetTitleViewBackground() {

		// Clears all three highlights so that only the header the caller highlights next stays
		// selected.
		mLinearLayoutTimesSort.setBackgroundDrawable(null);
		mLinearLayoutHot.setBackgroundDrawable(null);
		mLinearLayoutFirstChar.setBackgroundDrawable(null);
	}

}
