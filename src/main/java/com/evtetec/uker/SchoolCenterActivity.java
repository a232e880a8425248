/*
 * Lists schools from a local SQLite table, filtered by choices held in static fields of
 * SchoolFilterActivity and ordered by one of three sortable headers. Each query runs on a
 * QuerySchoolCenterThread. It builds a WHERE clause from those static fields, reads the logo URL
 * of every row, and posts the new cursor to myHandler. The handler swaps the cursor in on the main
 * thread and rebuilds the list adapter. On the first query a DownloadPictureThread saves missing
 * logos to Utils.IMAGES_PATH and then asks the handler to redraw so the saved files appear. The
 * fields select, orderBy and mListLogoUrl are shared between the main thread and these worker
 * threads.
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
 * The activity itself is the listener for row taps and for the back, filter and three sort header
 * clicks.
 */
public class SchoolCenterActivity  extends ActivityMenu implements AdapterView.OnItemClickListener,android.view.View.OnClickListener {
	
	/**
	 * Opened in onCreate before the first query thread starts, used by each query thread, and
	 * closed in onDestroy.
	 */
	private SQLiteDatabase sdb;
	
	private ListView mListViewSchoolCenter;
	
	private ImageView mImageButtonBack;
	private ImageView mImageButtonFilter;
	
	private LinearLayout mLinearLayoutFilterResult;
	private LinearLayout mLinearLayoutHot;
	private LinearLayout mLinearLayoutTimesSort;
	private LinearLayout mLinearLayoutFirstChar;
	private TextView mTextViewRecommend;
	
	private TextView mTextViewFilterResult;
	private TextView mTextViewHot;
	private TextView mTextViewTIMESSort;
	private TextView mTextViewFirstChar;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Current result set. The adapter and onItemClick read it by list position, and it is replaced
	 * only inside myHandler on the main thread.
	 */
	private Cursor mCursorSchoolCenter;
	/**
	 * Logo URLs in the same row order as the cursor, rebuilt by each query. The download thread
	 * and getView both index it by position.
	 */
	private List<String> mListLogoUrl = new ArrayList<String>();
	private String nameFormat;
	private String schoolSortFormat;
	private String schoolAreaFormat;
	private String schoolCityFormat;
	private String schoolFilterResultFormat;
	
	private static final int REQUEST_CODE_FILTER = 1;
	
	/**
	 * Kept between queries and rewritten by each header click. Times_sort2 is the numeric cast of
	 * Times_sort selected in the query, so rank sorts compare numbers rather than text.
	 */
	private String orderBy = "Times_sort2 asc";
	/**
	 * Each flag toggles on its header click, and 0 selects descending order while 1 selects
	 * ascending. sortFlag starts at 1 to agree with the initial ascending orderBy, so the first
	 * rank click switches to descending.
	 */
	private int hotFlag = 0;
	private int sortFlag = 1;
	private int firstCharFlag = 0;
	
	/**
	 * Rebuilt by every query thread. The handler reads it to decide whether to show the filter
	 * result count.
	 */
	private String select = null;
	private String[] selectArgs = null;
	
	/**
	 * What values for myHandler messages. REFRESH_VIEW carries arg1 1 when obj holds a newly
	 * queried cursor.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_center_activity);
		
		initViews();
		
	    // Opens the app's database file by absolute path under its package data directory. The
	    // query thread started below needs it open.
	    sdb = SQLiteDatabase.openOrCreateDatabase("/data/data/" + this.getPackageName() +"/databases/uker.db", null);
		
		nameFormat = getResources().getString(R.string.school_name_format);
		schoolSortFormat = getResources().getString(R.string.school_sort_format);
		schoolAreaFormat = getResources().getString(R.string.school_area_format);
		schoolCityFormat = getResources().getString(R.string.school_city_format);
		schoolFilterResultFormat = getResources().getString(R.string.school_filter_result);
		
		// Only this first query also downloads logos. Later queries, started by header clicks or
		// the filter screen, pass false.
		new QuerySchoolCenterThread(true).start();
	}
	
    @Override
    protected void onDestroy() {
    	// The filter choices live in static fields that outlive this activity, so they are cleared
    	// below to make the next visit start unfiltered.
    	super.onDestroy();
    	
    	if (mCursorSchoolCenter != null) {
    		mCursorSchoolCenter.close();
    		mCursorSchoolCenter = null;
    	}
    	
    	if (sdb != null) {
    		sdb.close();
    		sdb = null;
    	}
    	
    	SchoolFilterActivity.mListChooseArea.clear();
    	SchoolFilterActivity.mListChooseAreaCity.clear();
    	SchoolFilterActivity.mListChooseCity.clear();
    	SchoolFilterActivity.mListChooseSort.clear();
    	SchoolFilterActivity.keywordSchoolName = "";
    }
	
	private void initViews() {
		mListViewSchoolCenter = (ListView)findViewById(R.id.listview_school_center);
		mImageButtonBack = (ImageView)findViewById(R.id.imageview_back);
		mImageButtonFilter = (ImageView)findViewById(R.id.imageview_filter);
		mTextViewFilterResult = (TextView)findViewById(R.id.textview_school_filter_result);
		mTextViewHot = (TextView)findViewById(R.id.textview_hot);
		mTextViewTIMESSort = (TextView)findViewById(R.id.textview_school_sort_times);
		mTextViewFirstChar = (TextView)findViewById(R.id.textview_school_first_char);
		mTextViewRecommend = (TextView)findViewById(R.id.textview_school_recomm);
		mLinearLayoutHot = (LinearLayout)findViewById(R.id.linearlayout_hot); 
		mLinearLayoutTimesSort = (LinearLayout)findViewById(R.id.linearlayout_sort_times);
		mLinearLayoutFirstChar = (LinearLayout)findViewById(R.id.linearlayout_first_char);
		mLinearLayoutFilterResult = (LinearLayout)findViewById(R.id.linearylayout_school_filter_result);
		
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
			// List positions match cursor rows because MyAdapter maps each position straight to a
			// row. A null cursor or a missing column throws here, and the catch keeps the tap from
			// ending the activity.
			mCursorSchoolCenter.moveToPosition(position);
			
			Intent intent = new Intent();
			intent.putExtra("CONTENTID", mCursorSchoolCenter.getInt(mCursorSchoolCenter.getColumnIndex("ContentID")));
			intent.putExtra("INDEXID", mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("IndexID")));
			intent.setClass(SchoolCenterActivity.this, SchoolDetailActivity.class);
			
			startActivity(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Any dialog still open from an earlier query is dismissed before a new one is made,
			// so overlapping queries leave only one dialog tracked in mProgressDialog.
			case SHOW_PROGRESS_DIALOG:
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					
					mProgressDialog = null;
				}
				
				mProgressDialog = new ProgressDialog(SchoolCenterActivity.this);
				mProgressDialog.setIndeterminate(true);
				// Not cancelable, so the user waits until DISMISS_PROGRESS_DIALOG arrives after
				// the query has posted its result.
				mProgressDialog.setCancelable(false);
				
				mProgressDialog.setMessage((String)msg.obj);
				mProgressDialog.show();
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				
				break;
			case DISMISS_PROGRESS_DIALOG:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			// arg1 0 comes from DownloadPictureThread. In that case the current cursor stays and
			// only the adapter is rebuilt, so newly saved logo files get drawn.
			case REFRESH_VIEW:
				if (msg.arg1 == 1) {
					// 查询线程的新游标在这里（主线程）换上，旧的这时才关：适配器只在主线程读游标
					mCursorSchoolCenter = Utils.swapCursor(mCursorSchoolCenter, msg.obj);
				}
				// An empty or failed result hides the count and shows a toast, but the adapter is
				// still replaced below, so the list then shows zero rows.
				if (mCursorSchoolCenter == null || mCursorSchoolCenter.getCount() <= 0) {
					mLinearLayoutFilterResult.setVisibility(View.GONE);
					Utils.showTostView(SchoolCenterActivity.this, R.layout.filter_no_result);
				} else {
					// The match count is shown only when the last query built a non-empty filter;
					// an unfiltered list hides it.
					if (select != null && !select.equals("")) {
						mLinearLayoutFilterResult.setVisibility(View.VISIBLE);
						mTextViewFilterResult.setText(""+mCursorSchoolCenter.getCount());
					} else {
						mLinearLayoutFilterResult.setVisibility(View.GONE);
					}
				}
				
				mListViewSchoolCenter.setAdapter(new MyAdapter());
				break;
			}
		}
		
	};
	
	/**
	 * Runs one query off the main thread and posts the outcome to myHandler. Several can run at
	 * once when headers are clicked quickly, and each one writes the shared select field.
	 */
	private class QuerySchoolCenterThread extends Thread {
		private boolean isDownloadPic;
		
		public QuerySchoolCenterThread (boolean isDownloadPic) {
			this.isDownloadPic = isDownloadPic;
		}
		
		@Override
		public void run() {
			super.run();
			
			// Asks the main thread to show the progress dialog with this message before the query
			// begins.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);
			Cursor cursor = null;
			List<String> logoUrls = new ArrayList<String>();
			try {
				String selectArgsString = "";
				// Reset so that filters removed on the filter screen no longer apply. Each
				// condition below is prefixed with " and " once select is non-empty.
				select = "";
				selectArgs = null;
				
				if (SchoolFilterActivity.keywordSchoolName != null && !SchoolFilterActivity.keywordSchoolName.equals("")) {
					if (!selectArgsString.equals("")) {
						select += " and ";
						selectArgsString += ",";
					}
					
					// quotes in the keyword are doubled so they stay inside the SQL literal
					String keyword = SchoolFilterActivity.keywordSchoolName.replace("'", "''");
					// For the keyword ab the clause reads IndexID != 0 AND (S_Name like '%ab%' or
					// E_Name like '%ab%'), which matches the text anywhere in either name column.
					select += " IndexID != 0 AND (S_Name like '%" + keyword + "%'" + " or E_Name like '%" + keyword + "%')"; 
					selectArgsString += "0";
				}
				 
				// Skipped when no area is chosen or when the choices include 全部, so that entry
				// puts no limit on the area.
				if (SchoolFilterActivity.mListChooseArea != null && SchoolFilterActivity.mListChooseArea.size() > 0 
						&& !SchoolFilterActivity.mListChooseArea.contains("全部")) {
					if (!select.equals("")) {
						select += " and ";
					}
					
					List<String> mListArea = new ArrayList<String>();
					for (int i = 0; i < SchoolFilterActivity.mListChooseArea.size(); i++) {
						mListArea.add("'"+SchoolFilterActivity.mListChooseArea.get(i)+"'");
					}
					// Each name is wrapped in single quotes and the list's toString brackets
					// become parentheses: choices A and B give ['A', 'B'] and then ('A', 'B'),
					// ready for an SQL IN list.
					String area = mListArea.toString().replace("[", "(").replace("]", ")");
					System.out.println("***area in=" + area);
					// Encodes with the platform default charset and decodes as UTF-8, so the text
					// comes back unchanged when the default is UTF-8.
					String args = new String(area.getBytes(), "UTF-8");
					select += " Area in " + args;
				}
				
				// Follows the same pattern as the area filter, applied to the City column.
				if (SchoolFilterActivity.mListChooseCity != null && SchoolFilterActivity.mListChooseCity.size() > 0
						&& !SchoolFilterActivity.mListChooseCity.contains("全部")) {
					if (!select.equals("")) {
						select += " and ";
					}
					
					List<String> mListCity = new ArrayList<String>();
					for (int i = 0; i < SchoolFilterActivity.mListChooseCity.size(); i++) {
						mListCity.add("'"+SchoolFilterActivity.mListChooseCity.get(i)+"'");
					}
					String citys = mListCity.toString().replace("[", "(").replace("]", ")");
					System.out.println("***citys in=" + citys);
					String args = new String(citys.getBytes(), "UTF-8");
					select += " City in " + args;
				}
				
				// Each chosen rank band becomes one condition, and the conditions are joined with
				// OR. The result is wrapped in parentheses and ANDed with the other filters, so a
				// school matches if it falls in any chosen band.
				if (SchoolFilterActivity.mListChooseSort != null && SchoolFilterActivity.mListChooseSort.size() > 0
						&& !SchoolFilterActivity.mListChooseSort.contains("全部") && !SchoolFilterActivity.mListChooseSort.contains("全部")) {
					String tmpSelect = "";
					String[] timessort;
					String tmpSelectArgsString = "";
					for (int i = 0; i < SchoolFilterActivity.mListChooseSort.size(); i++) {						
						if (SchoolFilterActivity.mListChooseSort.get(i).equals("未计入排名")) {
							if (!tmpSelectArgsString.equals("")) {
								tmpSelectArgsString += ",";
							}
							
							if (!tmpSelect.equals("")) {
								tmpSelect += " OR ";
							}
							// 未计入排名 matches only rows whose numeric rank equals 99999999.
							tmpSelect += " Times_sort2 = " + "99999999" + " ";
							tmpSelectArgsString += "99999999";
						} else if (SchoolFilterActivity.mListChooseSort.get(i).equals("100以后")) {
							if (!tmpSelectArgsString.equals("")) {
								tmpSelectArgsString += ",";
							}
							
							if (!tmpSelect.equals("")) {
								tmpSelect += " OR ";
							}
							// 100以后 matches ranks above 100 but leaves out the 99999999 rows.
							tmpSelect += " (Times_sort2 > " + "100"+ " AND Times_sort2 != 99999999)";
							tmpSelectArgsString += "100,99999999";
						} else {
							if (!tmpSelectArgsString.equals("")) {
								tmpSelectArgsString += ",";
							}
							
							if (!tmpSelect.equals("")) {
								tmpSelect += " OR ";
							}
							// Any other entry is read as low-high: 1-10 splits into [1, 10] and
							// gives (Times_sort2 >= 1 AND Times_sort2 <= 10). An entry without a
							// dash throws here, which ends the query in the catch below with a
							// null cursor.
							timessort = SchoolFilterActivity.mListChooseSort.get(i).split("-");
							tmpSelect += " (Times_sort2 >= " + timessort[0]
									+ " AND Times_sort2 <= " + timessort[1] +")";
							tmpSelectArgsString += timessort[0] + "," + timessort[1];
						}
						
					}
					if (tmpSelect != null && !tmpSelect.equals("")) {
						System.out.println("****sort =" + tmpSelect + ",args="+ tmpSelectArgsString);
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
				
				if (!selectArgsString.equals("")) {
					selectArgs = selectArgsString.split(",");
				}
				
				if (select != null && !select.equals("")) {
					System.out.println("***select=" + select);
				}
				
				if (select != null) {
					// The projection puts Times_sort cast to a number, named Times_sort2, ahead of
					// all columns, and the filters and orderBy use that alias. An empty select
					// adds no WHERE clause.
					cursor = sdb.query("cmsware_publish_3", 
							new String[]{" cast(Times_sort as number) as Times_sort2 ", "*"}, 
							select, 
							null, null, null, orderBy);
				} else {
					cursor = sdb.query("cmsware_publish_3", 
							new String[]{" cast(Times_sort as number) as Times_sort2 ", "*"}, 
							null, null, null, null, orderBy);
				}
				
				// The logo list holds one entry per cursor row in the same order. getView looks up
				// the logo by list position, so a new list is built whenever the cursor is
				// replaced.
				cursor.moveToFirst();
				// On an empty cursor moveToFirst fails and isAfterLast is already true, so the
				// loop adds nothing.
				int logoUrlIndex = cursor.getColumnIndex("Logo");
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
				// This runs even if the query failed, and the download thread then works from
				// whatever list was built, possibly an empty one.
				if (isDownloadPic) {
					new DownloadPictureThread().start();
				}
			}
			
			// Posted after the download thread starts, so the download's own REFRESH_VIEW can
			// arrive first and redraw with the previous cursor. This message then swaps in the new
			// one, and a failed query posts a null cursor.
			myHandler.obtainMessage(REFRESH_VIEW, 1, 0, cursor).sendToTarget();
			
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Saves every missing logo, then posts REFRESH_VIEW with arg1 0 so rows redraw from disk even
	 * if a download failed.
	 */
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
			
			myHandler.sendEmptyMessage(REFRESH_VIEW);
		}
	}
	
	private void downloadPicture() {
		if (mListLogoUrl != null && mListLogoUrl.size() > 0) {
			for (int i = 0; i < mListLogoUrl.size(); i++) {
				try {
					String imageUrl = mListLogoUrl.get(i);
					// The file name is the URL text after its last slash: a/b/logo.png is stored
					// as logo.png under Utils.IMAGES_PATH, the same name getView looks for.
					String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
					
					File file = new File(Utils.IMAGES_PATH);
					if (!file.exists()) {
						file.mkdirs(); 
					}
					
					File fileTmp = new File(Utils.IMAGES_PATH + imageName);
					// A file that already exists is not fetched again. Failures are caught for
					// each URL separately, so the remaining logos still download.
					if (!fileTmp.exists()) {
						Utils.saveImageFromUrl(imageUrl, imageName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Maps list position n to cursor row n and to mListLogoUrl entry n. It holds no rows of its
	 * own, so it must be rebuilt whenever the cursor changes.
	 */
	private class MyAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mCursorSchoolCenter == null ? 0 : mCursorSchoolCenter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.list_item_school_center, null);
			}
			
			int mPosition = position;
			HolderView holderView = new HolderView();
			holderView.mTextViewEnglishName = (TextView)view.findViewById(R.id.textview_item_english_name);
			holderView.mTextViewChinseseName = (TextView)view.findViewById(R.id.textview_item_chinese_name);
			holderView.mTextViewSort = (TextView)view.findViewById(R.id.textview_item_sort);
			holderView.mTextViewArea = (TextView)view.findViewById(R.id.textview_item_area);
			holderView.mImageViewPic = (ImageView)view.findViewById(R.id.imageview_item_image);
			
			String logoUrl = "";
			try {
				// Moves the shared cursor to the requested row before reading. Any read error is
				// caught, and the row then keeps whatever its reused view showed last.
				mCursorSchoolCenter.moveToPosition(mPosition);
				String chineName = mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("S_Name"));
				String englishName = mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("E_Name"));
				String sort = mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("Times_Pm"));
				// A rank of 99999999 is shown as 无 instead of the number.
				if (sort.equals("99999999")) {
					sort = "无";
				}
				
				holderView.mTextViewEnglishName.setText(englishName);
				holderView.mTextViewChinseseName.setText(chineName);
				holderView.mTextViewSort.setText(sort);
				holderView.mTextViewArea.setText(mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("Area")));
				
				// Uses the logo list built by the same query as the cursor. If the file is not on
				// disk yet, the default logo is shown until the download finishes and the list
				// redraws.
				logoUrl = mListLogoUrl.get(mPosition);
				String imageName = logoUrl.substring(logoUrl.lastIndexOf("/") + 1, logoUrl.length());
				
				File file = new File(Utils.IMAGES_PATH);
				if (!file.exists()) {
					file.mkdirs(); 
				}

				File fileTmp = new File(Utils.IMAGES_PATH + imageName);
				if (fileTmp.exists()) {
					holderView.mImageViewPic.setImageBitmap(BitmapFactory.decodeFile(Utils.IMAGES_PATH + imageName));
				} else {
					holderView.mImageViewPic.setImageResource(R.drawable.default_school_logo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("*****logo url=" + logoUrl);
			}
			
			return view;
		}
		
	}
	
	private class HolderView {
		private TextView mTextViewEnglishName;
		private TextView mTextViewChinseseName;
		private TextView mTextViewSort;
		private TextView mTextViewArea;
		private ImageView mImageViewPic;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageview_back:
			finish();
			break;
		case R.id.imageview_filter:
			Intent intent = new Intent();
			intent.setClass(SchoolCenterActivity.this, SchoolFilterActivity.class);
			startActivityForResult(intent, REQUEST_CODE_FILTER);
			break;
		case R.id.linearlayout_hot:
			resetTitleViewBackground();
			mLinearLayoutHot.setBackgroundResource(R.drawable.textview_school_center_title_select_bg);
			// The flag toggles before the order is chosen, so the first hot click switches 0 to 1
			// and sorts by Hits_Total ascending. Each header click re-runs the query with the
			// current filters but without downloading logos.
			hotFlag = hotFlag == 0 ? 1:0;
			if (hotFlag == 0) {
				orderBy = "Hits_Total desc";
			} else {
				orderBy = "Hits_Total asc";
			}
			setTopSortDrawable(0);
			new QuerySchoolCenterThread(false).start();
			break;
		case R.id.linearlayout_sort_times:
			resetTitleViewBackground();
			mLinearLayoutTimesSort.setBackgroundResource(R.drawable.textview_school_center_title_select_bg);
			sortFlag = sortFlag == 0 ? 1:0;
			if (sortFlag == 0) {
				orderBy = "Times_sort2 desc";
			} else {
				orderBy = "Times_sort2 asc";
			}
			setTopSortDrawable(1);
			new QuerySchoolCenterThread(false).start();
			break;
		case R.id.linearlayout_first_char:
			resetTitleViewBackground();
			mLinearLayoutFirstChar.setBackgroundResource(R.drawable.textview_school_center_title_select_bg);
			firstCharFlag = firstCharFlag == 0 ? 1:0;
			if (firstCharFlag == 0) {
				orderBy = "E_letter desc";
			} else {
				orderBy = "E_letter asc";
			}
			setTopSortDrawable(2);
			new QuerySchoolCenterThread(false).start();
			break;
		}
	}
	
	/**
	 * Resets all three headers to the plain sort icon, then gives only the clicked one (0 hot, 1
	 * rank, 2 first letter) an arrow chosen by its flag. For hot, flag 0 shows the down arrow; for
	 * rank and first letter, flag 0 shows the up arrow.
	 */
	private void setTopSortDrawable(int postion) {
		try {
			mTextViewHot.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.textview_sort_drawable), null);
			mTextViewTIMESSort.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.textview_sort_drawable), null);
			mTextViewFirstChar.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.textview_sort_drawable), null);
			
			switch (postion) {
			case 0:
				if (hotFlag == 0) {
					mTextViewHot.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.textview_sort_drawable_down), null);
				} else {
					mTextViewHot.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.textview_sort_drawable_up), null);
				}
				break;
			case 1:
				if (sortFlag == 0) {
					mTextViewTIMESSort.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.textview_sort_drawable_up), null);
				} else {
					mTextViewTIMESSort.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.textview_sort_drawable_down), null);
				}
				break;
			case 2:
				if (firstCharFlag == 0) {
					mTextViewFirstChar.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.textview_sort_drawable_up), null);
				} else {
					mTextViewFirstChar.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.textview_sort_drawable_down), null);
				}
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
			// The filter screen stores its choices in its static fields, so RESULT_OK only needs a
			// re-query. A cancelled filter leaves the list as it is.
			if (resultCode == Activity.RESULT_OK) {
				System.out.println("***result ok");
				new QuerySchoolCenterThread(false).start();
			}
			break;
		}
	}
	
	/**
	 * Clears the highlight from all three headers so the caller can mark only the one that was
	 * clicked.
	 */
	private void resetTitleViewBackground() {
		mLinearLayoutTimesSort.setBackgroundDrawable(null);
		mLinearLayoutHot.setBackgroundDrawable(null);
		mLinearLayoutFirstChar.setBackgroundDrawable(null);
	}
}
