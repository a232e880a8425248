/*
 * Shows one school's ranking for each year as a list. onCreate opens the app's uker.db SQLite file
 * and starts a background thread. That thread reads the row of cmsware_publish_3 whose ContentID
 * matches the static contentId of SchoolDetailActivity, and fills two parallel lists of labels and
 * rankings in matching order. The thread drives the UI by sending messages to myHandler: one to
 * show a progress dialog before the query, then one to refresh the list and one to dismiss the
 * dialog after it. The adapter reads the shared lists by position, and onDestroy closes the cursor
 * and the database.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 院校详情界面 -> 各年度排名
 * */
public class SchoolDetailRankingsHistoryActivity extends Activity {
	
	/**
	 * Message codes handled by myHandler; the worker thread sends SHOW_PROGRESS_DIALOG first, then
	 * REFRESH_VIEW and DISMISS_PROGRESS_DIALOG once the query is done.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	
	/**
	 * Opened in onCreate, queried on the worker thread, closed and set to null in onDestroy.
	 */
	private SQLiteDatabase sdb;
	private ProgressDialog mProgressDialog;
	
	private ListView mListViewSchoolDetailRankingsHistory;
	
	/**
	 * Kept as a field so onDestroy can close it; it is not closed when the thread finishes
	 * reading.
	 */
	private Cursor mCursorSchoolCenter;
	
	/**
	 * Parallel lists: entry i of mListYears labels entry i of mListSorts, so every add to one is
	 * paired with an add to the other. If only the 2015 and 2013 columns hold values, both lists
	 * get three entries: latest, 2015, 2013.
	 */
	private List<String> mListYears = new ArrayList<String>();
	private List<String> mListSorts = new ArrayList<String>();
	
	/**
	 * Raw column values of the matched row, each of which may be null or empty; newestSort comes
	 * from Times_sort and the others from Times_Pm_ followed by the year.
	 */
	private String newestSort,m2015Sort,m2014Sort,m2013Sort,m2012Sort,m2011Sort,m2010Sort,
		m2009Sort,m2008Sort,m2007Sort,m2006Sort,m2005Sort,m2004Sort,m2003Sort,m2002Sort,m2001Sort,m2000Sort;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_detail_rankings_history_activity);
		// The path is built from the package name, for example
		// /data/data/com.evtetec.uker/databases/uker.db.
		sdb = SQLiteDatabase.openOrCreateDatabase("/data/data/" + getPackageName() + "/databases/uker.db", null);
		// The list view must be bound before the thread starts, because REFRESH_VIEW sets its
		// adapter.
		initViews();
		// The query runs off the main thread, and its results reach the screen only through
		// myHandler.
		new QuerySchoolCenterThread().start();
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
	}
	
	private void initViews() {
		mListViewSchoolDetailRankingsHistory = (ListView) findViewById(R.id.listview_school_detail_rankings_history);
	}
	
	private class QuerySchoolCenterThread extends Thread {
		
		@Override
		public void run() {
			super.run();
			// The dialog text travels in msg.obj and is cast back to String in handleMessage.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);
			try {
				// Selects all columns of the rows whose ContentID equals the id, which is passed
				// as a bound argument after being turned into a string.
				mCursorSchoolCenter = sdb.query("cmsware_publish_3", null,
						" ContentID = ? ", new String[] {
								"" + SchoolDetailActivity.contentId }, null, null, null);
				
				// Only the first matching row is read.
				mCursorSchoolCenter.moveToFirst();
				
				newestSort = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Times_sort"));
				m2015Sort = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Times_Pm_2015"));
				m2014Sort = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Times_Pm_2014"));
				m2013Sort = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Times_Pm_2013"));
				m2012Sort = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Times_Pm_2012"));
				m2011Sort = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Times_Pm_2011"));
				m2010Sort = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Times_Pm_2010"));
				m2009Sort = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Times_Pm_2009"));
				m2008Sort = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Times_Pm_2008"));
				m2007Sort = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Times_Pm_2007"));
				m2006Sort = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Times_Pm_2006"));
				m2005Sort = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Times_Pm_2005"));
				m2004Sort = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Times_Pm_2004"));
				m2003Sort = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Times_Pm_2003"));
				m2002Sort = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Times_Pm_2002"));
				m2001Sort = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Times_Pm_2001"));
				m2000Sort = mCursorSchoolCenter.getString(mCursorSchoolCenter
						.getColumnIndex("Times_Pm_2000"));
				
				// The latest ranking is always added first, without the null or empty test the
				// yearly columns get. The value "99999999" is shown as the not-ranked text instead
				// of the number.
				mListSorts.add("99999999".equals(
						newestSort)?"未计入排名":newestSort);
				mListYears.add("最新排名");
				
				// A year is added only when its column is non-null and non-empty, so a missing
				// year leaves no row. Years are checked newest first, from 2015 down to 2000,
				// which gives the display order.
				if (m2015Sort != null && !"".equals(m2015Sort)) {
					mListSorts.add(m2015Sort.equals(
							"99999999")?"未计入排名":m2015Sort);
					mListYears.add("2015年度");
				}
				
				if (m2014Sort != null && !"".equals(m2014Sort)) {
					mListSorts.add(m2014Sort.equals("99999999")?"未计入排名":m2014Sort);
					mListYears.add("2014年度");
				}
				
				if (m2013Sort != null && !"".equals(m2013Sort)) {
					mListSorts.add(m2013Sort.equals("99999999")?"未计入排名":m2013Sort);
					mListYears.add("2013年度");
				}
				
				if (m2012Sort != null && !"".equals(m2012Sort)) {
					mListSorts.add(m2012Sort.equals("99999999")?"未计入排名":m2012Sort);
					mListYears.add("2012年度");
				}
				
				if (m2011Sort != null && !"".equals(m2011Sort)) {
					mListSorts.add(m2011Sort.equals("99999999")?"未计入排名":m2011Sort);
					mListYears.add("2011年度");
				}
				
				if (m2010Sort != null && !"".equals(m2010Sort)) {
					mListSorts.add(m2010Sort.equals("99999999")?"未计入排名":m2010Sort);
					mListYears.add("2010年度");
				}
				
				if (m2009Sort != null && !"".equals(m2009Sort)) {
					mListSorts.add(m2009Sort.equals("99999999")?"未计入排名":m2009Sort);
					mListYears.add("2009年度");
				}
				
				if (m2008Sort != null && !"".equals(m2008Sort)) {
					mListSorts.add(m2008Sort.equals("99999999")?"未计入排名":m2008Sort);
					mListYears.add("2008年度");
				}
				
				if (m2007Sort != null && !"".equals(m2007Sort)) {
					mListSorts.add(m2007Sort.equals("99999999")?"未计入排名":m2007Sort);
					mListYears.add("2007年度");
				}
				
				if (m2006Sort != null && !"".equals(m2006Sort)) {
					mListSorts.add(m2006Sort.equals("99999999")?"未计入排名":m2006Sort);
					mListYears.add("2006年度");
				}
				
				if (m2005Sort != null && !"".equals(m2005Sort)) {
					mListSorts.add(m2005Sort.equals("99999999")?"未计入排名":m2005Sort);
					mListYears.add("2005年度");
				}
				
				if (m2004Sort != null && !"".equals(m2004Sort)) {
					mListSorts.add(m2004Sort.equals("99999999")?"未计入排名":m2004Sort);
					mListYears.add("2004年度");
				}
				
				if (m2003Sort != null && !"".equals(m2003Sort)) {
					mListSorts.add(m2003Sort.equals("99999999")?"未计入排名":m2003Sort);
					mListYears.add("2003年度");
				}
				
				if (m2002Sort != null && !"".equals(m2002Sort)) {
					mListSorts.add(m2002Sort.equals("99999999")?"未计入排名":m2002Sort);
					mListYears.add("2002年度");
				}
				
				if (m2001Sort != null && !"".equals(m2001Sort)) {
					mListSorts.add(m2001Sort.equals("99999999")?"未计入排名":m2001Sort);
					mListYears.add("2001年度");
				}
				
				if (m2000Sort != null && !"".equals(m2000Sort)) {
					mListSorts.add(m2000Sort.equals("99999999")?"未计入排名":m2000Sort);
					mListYears.add("2000年度");
				}
				
				// Debug output of both list sizes, which the paired adds keep equal.
				System.out.println("***years size="+mListYears.size()+",sort size="+mListSorts.size());
			} catch (Exception e) {
				// On any exception the lists keep the entries added so far, and the messages below
				// are still sent.
				e.printStackTrace();
			}
			// Sent outside the try, so the list is refreshed and the dialog dismissed even after a
			// failure.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				// A new adapter over the shared lists is set each time this message arrives.
				mListViewSchoolDetailRankingsHistory
						.setAdapter(new SchoolSortAdapter());
				break;
			case SHOW_PROGRESS_DIALOG:
				// Any earlier dialog is dismissed and dropped before a new one is built, so at
				// most one is showing.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
				mProgressDialog = new ProgressDialog(
						SchoolDetailRankingsHistoryActivity.this);
				mProgressDialog.setIndeterminate(true);
				// Cannot be cancelled by the user, so it stays up until DISMISS_PROGRESS_DIALOG
				// arrives.
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage((String) msg.obj);
				mProgressDialog.show();
				// Gravity is set on the dialog window after show().
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				break;
			case DISMISS_PROGRESS_DIALOG:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			}
		}
	};
	
	/**
	 * Builds one row for each entry of mListSorts, pairing it with the label at the same index in
	 * mListYears.
	 */
	private class SchoolSortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListSorts == null ? 0 : mListSorts
					.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the list entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Inflates a new row only when no recycled view is passed in.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_rankings_history,
						null);
			}
			// A new holder is made and the three child views are looked up on every call; the
			// holder is not attached to the view.
			HolderView holderView = new HolderView();
			holderView.mTextViewYear = (TextView) view.findViewById(R.id.textview_item_year);
			holderView.mTextViewSort = (TextView) view.findViewById(R.id.textview_item_sort);
			holderView.mViewLine = view.findViewById(R.id.view_item_horizontal_line);
			
			try {
				holderView.mTextViewYear.setText(mListYears.get(position));
				holderView.mTextViewSort.setText(mListSorts.get(position));
					// Row 0 is always the latest ranking, so its label is red; every yearly row
					// uses the blue colour resource.
					if (position == 0) {
						holderView.mTextViewYear.setTextColor(Color.RED);
					} else {
						holderView.mTextViewYear.setTextColor(getResources()
								.getColor(R.color.blue));
					}
					
					if (position == (mListSorts.size() - 1)) {
						holderView.mViewLine.setVisibility(View.GONE);
					} else {
						holderView.mViewLine.setVisibility(View.GONE);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}
	
	/**
	 * Holds the year label, the ranking text and the separator view of one row.
	 */
	private class HolderView {
		private TextView mTextViewYear, mTextViewSort;
		private View mViewLine;
	}
}
