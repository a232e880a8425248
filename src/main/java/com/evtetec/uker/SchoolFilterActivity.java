/*
 * Presents a school filter screen with four tabs (area, city, rank range and keyword), each with
 * its own panel, and keeps the user's choices in static lists that outlive the activity instance.
 * Database reads run on worker threads that post messages to one handler. That handler shows and
 * hides a progress dialog and rebuilds list adapters on the main thread, in the order the messages
 * were sent. Area rows load when the screen opens, and city rows load each time the city tab
 * opens, filtered by the chosen areas. Tapping a row toggles a choice, and the leading "all" row
 * and specific rows exclude each other. Finishing stores the keyword and returns RESULT_OK, while
 * going back empties every choice first.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SchoolFilterActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Message codes for myHandler. Each worker thread sends SHOW_PROGRESS_DIALOG first and
	 * DISMISS_PROGRESS_DIALOG last, with its refresh codes in between.
	 */
	private static final int REFRESH_VIEW_ARER = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int REFRESH_VIEW_CITY = 4;
	private static final int REFRESH_VIEW_ALL = 5;
	private static final int REFRESH_VIEW_SORT = 6;

	// view
	private TextView mTextViewArea, mTextViewCity, mTextViewSort,
			mTextViewKeyword, mTextViewComplete, mTextViewDelete;

	private TextView mTextViewResert;
	private ImageView mImageViewBack;
	private EditText mEditTextKeyword;
	private LinearLayout mLinearLayoutArea, mLinearLayoutCity, mLinearLayoutSort,
			mLinearLayoutKeyword;

	private ListView mListViewArea, mListViewCity, mListViewSort;
	// dialog
	private ProgressDialog mProgressDialog;

	/**
	 * Chosen entries per list, static so they stay readable after this instance finishes. After
	 * any tap handled by onItemClick, each list holds either "all" or specific names, not both.
	 */
	public static List<String> mListChooseArea = new ArrayList<String>();
	public static List<String> mListChooseCity = new ArrayList<String>();
	public static List<String> mListChooseSort = new ArrayList<String>();
	private List<String> mListSort = new ArrayList<String>();

	/**
	 * The keyword text is copied here only when the finish tab is tapped; clearList and
	 * ResetThread empty it.
	 */
	public static String keywordSchoolName = "";

	/**
	 * Holds the same area choices as mListChooseArea, but each wrapped in single quotes so
	 * queryCity can turn the list's toString into an SQL IN list.
	 */
	public static List<String> mListChooseAreaCity = new ArrayList<String>();

	private List<String> mListArea = new ArrayList<String>();
	private List<String> mListCity = new ArrayList<String>();
	private CityAdapter mCityAdapter;
	private AreaAdapter mAreaAdapter;
	private SortAdapter mSortAdapter;

	// database
	private SQLiteDatabase sdb;
	/**
	 * Kept as fields rather than locals so onDestroy can close whichever cursors the threads
	 * opened.
	 */
	private Cursor mCursorArea, mCursorCity;

	// save data
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_filter_activity);

		// initViews must run before the query thread starts, because the thread's handler messages
		// set adapters on the list views found there. The database is opened before the thread
		// starts because the thread queries sdb at once.
		initViews();
		sdb = SQLiteDatabase.openOrCreateDatabase("/data/data/"
				+ getPackageName() + "/databases/uker.db", null);

		new QuerySchoolCenterThread().start();

	}

	/**
	 * Called only by the back button, so the static lists hold no choices and no keyword after
	 * leaving that way.
	 */
	private void clearList() {
		mListChooseArea.clear();
		mListChooseCity.clear();
		mListChooseSort.clear();
		mListChooseAreaCity.clear();
		keywordSchoolName = "";
	}

	private void initViews() {
		mTextViewArea = (TextView) findViewById(R.id.textview_area);
		mTextViewCity = (TextView) findViewById(R.id.textview_city);
		mTextViewSort = (TextView) findViewById(R.id.textview_sort);
		mTextViewKeyword = (TextView) findViewById(R.id.textview_keyword);
		mTextViewResert = (TextView) findViewById(R.id.textview_resert);

		mLinearLayoutArea = (LinearLayout) findViewById(R.id.linearlayout_area);
		mLinearLayoutCity = (LinearLayout) findViewById(R.id.linearlayout_city);
		mLinearLayoutSort = (LinearLayout) findViewById(R.id.linearlayout_sort);
		mLinearLayoutKeyword = (LinearLayout) findViewById(R.id.linearlayout_keyword);

		mListViewArea = (ListView) findViewById(R.id.listview_school_center_area);
		mListViewCity = (ListView) findViewById(R.id.listview_school_center_city);

		mEditTextKeyword = (EditText) findViewById(R.id.edittext_keyword);
		mImageViewBack = (ImageView) findViewById(R.id.imageview_back);
		mTextViewComplete = (TextView) findViewById(R.id.textview_finish);

		mListViewSort = (ListView) findViewById(R.id.listview_school_center_sort);

		mTextViewDelete = (TextView) findViewById(R.id.textview_delete_input);

		mTextViewArea.setOnClickListener(this);
		mTextViewCity.setOnClickListener(this);
		mTextViewSort.setOnClickListener(this);
		mTextViewKeyword.setOnClickListener(this);
		mTextViewResert.setOnClickListener(this);
		mImageViewBack.setOnClickListener(this);
		mTextViewComplete.setOnClickListener(this);

		mListViewArea.setOnItemClickListener(this);
		mListViewCity.setOnItemClickListener(this);
		mListViewSort.setOnItemClickListener(this);

		mTextViewDelete.setOnClickListener(this);

		// The static sort choice may still hold entries from an earlier instance, so it is emptied
		// here and later set to "all" to match the freshly built mListSort.
		mListChooseSort.clear();
		// Builds thirteen rank entries; index 0 is the "all" entry that onItemClick treats as
		// excluding the rest.
		mListSort.add("全部");
		mListSort.add("1-10");
		mListSort.add("11-20");
		mListSort.add("21-30");
		mListSort.add("31-40");
		mListSort.add("41-50");
		mListSort.add("51-60");
		mListSort.add("61-70");
		mListSort.add("71-80");
		mListSort.add("81-90");
		mListSort.add("91-100");
		mListSort.add("100以后");
		mListSort.add("未计入排名");

		mListChooseSort.add("全部");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cursors are closed before the database they came from.
		if (null != mCursorArea) {
			mCursorArea.close();
			mCursorArea = null;
		}
		if (null != mCursorCity) {
			mCursorCity.close();
			mCursorCity = null;
		}
		if (null != sdb) {
			sdb.close();
			sdb = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_back: {
			// Back leaves without setResult, so the caller gets the default RESULT_CANCELED.
			clearList();
			finish();
			break;
		}
		case R.id.textview_area: {
			hindAllViews();
			mTextViewArea.setBackgroundResource(R.drawable.filter_area_selected);
			mLinearLayoutArea.setVisibility(View.VISIBLE);
		}
			break;
		case R.id.textview_finish: {
			// The area, city and sort choices are already in the static lists; only the keyword
			// needs copying here before returning RESULT_OK.
			keywordSchoolName = mEditTextKeyword.getText().toString();
			this.setResult(RESULT_OK);
			finish();
			break;
		}
		case R.id.textview_keyword:
			hindAllViews();
			mTextViewKeyword.setBackgroundResource(R.drawable.filter_keyword_selected);
			mLinearLayoutKeyword.setVisibility(View.VISIBLE);
			break;
		case R.id.textview_city:
			hindAllViews();
			mTextViewCity.setBackgroundResource(R.drawable.filter_city_selected);
			mLinearLayoutCity.setVisibility(View.VISIBLE);

			// The city list depends on the current area choice, so it is re-queried each time this
			// tab opens, which also resets the city choice to "all".
			new QueryCityThread().start();

			break;
		case R.id.textview_sort:
			hindAllViews();
			mTextViewSort.setBackgroundResource(R.drawable.filter_sort_selected);
			mLinearLayoutSort.setVisibility(View.VISIBLE);
			break;
		case R.id.textview_resert: {
			new ResetThread().start();
			break;
		}
		case R.id.textview_delete_input: {
			// Removes the last character and puts the caret at the end, so "abc" becomes "ab"; an
			// empty field is left as it is.
			String key = mEditTextKeyword.getText().toString();
			if (key != null && !key.equals("")) {
				key = key.substring(0, key.length() - 1);
				mEditTextKeyword.setText(key);
				mEditTextKeyword.setSelection(key.length());
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Collapses all four panels and resets every tab background, so the caller can then mark
	 * exactly one tab and panel as selected.
	 */
	private void hindAllViews() {
		mLinearLayoutArea.setVisibility(View.GONE);
		mLinearLayoutCity.setVisibility(View.GONE);
		mLinearLayoutSort.setVisibility(View.GONE);
		mLinearLayoutKeyword.setVisibility(View.GONE);

		mTextViewArea.setBackgroundResource(R.drawable.filter_area_normal);
		mTextViewCity.setBackgroundResource(R.drawable.filter_city_normal);
		mTextViewKeyword
				.setBackgroundResource(R.drawable.filter_keyword_normal);
		mTextViewSort.setBackgroundResource(R.drawable.filter_sort_normal);

	}

	/**
	 * Runs on a worker thread; it returns the cities it collects, and the handler then swaps them
	 * in, resets the city choice to "all" and rebuilds the city adapter.
	 */
	private List<String> queryCity() {
		List<String> cities = new ArrayList<String>();
		try {
			// The quoted "all" marker in mListChooseAreaCity means no area restriction. Grouping
			// by City yields one row per distinct city.
			if (mListChooseAreaCity.contains("'全部'")) {
				System.out.println("**choose area="
						+ mListChooseAreaCity.toString());
				mCursorCity = sdb.query("cmsware_publish_3",
						new String[] { "City" }, null, null, "City", null,
						null);
			} else {
				// Builds the IN list from the quoted names. For example, elements 'North' and
				// 'East' print as ['North', 'East'], which becomes ('North', 'East') in the clause
				// Area in ('North', 'East').
				String areas = mListChooseAreaCity.toString()
						.replace("[", "(").replace("]", ")");
				System.out.println("***area in=" + areas);
				String areas1 = new String(areas.getBytes(), "UTF-8");
				mCursorCity = sdb.query("cmsware_publish_3",
						new String[] { "City" }, " Area in " + areas1, null,
						"City", null, null);
			}
			// The "all" row is added to the list only when the query returned at least one city.
			if (mCursorCity.getCount() > 0) {
				cities.add("全部");
			}

			for (mCursorCity.moveToFirst(); !mCursorCity.isAfterLast(); mCursorCity
					.moveToNext()) {
				cities.add(mCursorCity.getString(0));
			}

		} catch (Exception e) {
			// Any failure is swallowed, so the method returns whatever rows it had added, possibly
			// none, and the handler then shows that partial or empty list.
			e.printStackTrace();
		}
		System.out.println("***list city size=" + cities.size());
		return cities;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pisition,
			long id) {
		switch (parent.getId()) {
		case R.id.listview_school_center_area: {
			System.out.println("***area***");
			// Unchecking removes the tapped name and also "all" (index 0) from both the plain and
			// the quoted lists; removing an absent entry changes nothing. Unchecking the last
			// chosen item leaves nothing chosen.
			if (mListChooseArea.contains(mListArea.get(pisition))) {
				// The checkmark is set directly for immediate feedback; notifyDataSetChanged then
				// redraws every row from the choice list anyway.
				view.findViewById(R.id.imageview_item_image)
						.setBackgroundResource(R.drawable.checkmark_off);
				mListChooseArea.remove(mListArea.get(pisition));
				mListChooseArea.remove(mListArea.get(0));

				mListChooseAreaCity.remove("'" + mListArea.get(pisition) + "'");
				mListChooseAreaCity.remove("'" + mListArea.get(0) + "'");
				mAreaAdapter.notifyDataSetChanged();
			} else {
				view.findViewById(R.id.imageview_item_image)
						.setBackgroundResource(R.drawable.checkmark_on);

				// Checking removes "all" first, and tapping "all" itself clears every choice, so
				// the result is either ["all"] or specific names only. For example, with ["all"]
				// chosen, tapping index 3 gives [that name], and tapping index 0 afterwards gives
				// ["all"] again.
				mListChooseArea.remove(mListArea.get(0));
				mListChooseAreaCity.remove("'" + mListArea.get(0) + "'");

				if (pisition == 0) {
					mListChooseArea.clear();
					mListChooseAreaCity.clear();
				}
				mListChooseArea.add(mListArea.get(pisition));

				mListChooseAreaCity.add("'" + mListArea.get(pisition) + "'");

				mAreaAdapter.notifyDataSetChanged();
			}
			break;
		}
		case R.id.listview_school_center_city: {
			System.out.println("***city***");
			// City rows follow the same toggle rules as area rows, without a quoted copy, because
			// cities are not fed into a query here.
			if (mListChooseCity.contains(mListCity.get(pisition))) {
				view.findViewById(R.id.imageview_item_image)
						.setBackgroundResource(R.drawable.checkmark_off);

				mListChooseCity.remove(mListCity.get(pisition));
				mListChooseCity.remove(mListCity.get(0));
				mCityAdapter.notifyDataSetChanged();

			} else {
				view.findViewById(R.id.imageview_item_image)
						.setBackgroundResource(R.drawable.checkmark_on);
				mListChooseCity.remove(mListCity.get(0));
				if (pisition == 0)
					mListChooseCity.clear();
				mListChooseCity.add(mListCity.get(pisition));
				mCityAdapter.notifyDataSetChanged();
			}
			break;
		}
		case R.id.listview_school_center_sort: {
			System.out.println("***sort***");
			// Sort rows use the same toggle rules over the fixed mListSort entries.
			if (mListChooseSort.contains(mListSort.get(pisition))) {
				view.findViewById(R.id.imageview_item_image)
						.setBackgroundResource(R.drawable.checkmark_off);

				mListChooseSort.remove(mListSort.get(pisition));
				mListChooseSort.remove(mListSort.get(0));
				mSortAdapter.notifyDataSetChanged();
			} else {
				view.findViewById(R.id.imageview_item_image)
						.setBackgroundResource(R.drawable.checkmark_on);
				mListChooseSort.remove(mListSort.get(0));
				if (pisition == 0)
					mListChooseSort.clear();
				mListChooseSort.add(mListSort.get(pisition));
				mSortAdapter.notifyDataSetChanged();
			}
			System.out.println("***choose sort="
					+ mListChooseSort.toString());
			break;
		}
		default:
			break;
		}
	}

	/**
	 * This handler is created while the activity is being constructed on the main thread, so it
	 * handles its messages there, where view and adapter changes must happen.
	 */
	private Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW_ARER: {
				mAreaAdapter = new AreaAdapter();
				mListViewArea.setAdapter(mAreaAdapter);
				break;
			}
			case REFRESH_VIEW_CITY: {
				// The city list and choice change here, on the thread that the adapter reads them
				// on. "all" is selected only when there is a city, so an empty result leaves both
				// lists empty.
				mListCity = (List<String>) msg.obj;
				mListChooseCity.clear();
				if (mListCity.size() > 0) {
					mListChooseCity.add("全部");
				}
				mCityAdapter = new CityAdapter();
				mListViewCity.setAdapter(mCityAdapter);
				break;
			}
			case SHOW_PROGRESS_DIALOG: {
				// Any dialog still showing is dismissed before a new one replaces it, so a second
				// show does not leave the first dialog on screen.
				if (null != mProgressDialog) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
				mProgressDialog = new ProgressDialog(SchoolFilterActivity.this);
				mProgressDialog.setIndeterminate(true);
				// The dialog cannot be cancelled, so the user waits for the matching
				// DISMISS_PROGRESS_DIALOG message.
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage((String) msg.obj);
				mProgressDialog.show();
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				break;
			}
			case DISMISS_PROGRESS_DIALOG: {

				if (null != mProgressDialog && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			}
			case REFRESH_VIEW_ALL: {

				// The new adapters redraw checkmarks from the choice lists that ResetThread just
				// set to "all"; the city rows themselves are not re-queried.
				mAreaAdapter = new AreaAdapter();
				mListViewArea.setAdapter(mAreaAdapter);

				mCityAdapter = new CityAdapter();
				mListViewCity.setAdapter(mCityAdapter);
				mEditTextKeyword.setText("");

				mSortAdapter = new SortAdapter();
				mListViewSort.setAdapter(mSortAdapter);
				break;
			}

			case REFRESH_VIEW_SORT: {
				mSortAdapter = new SortAdapter();
				mListViewSort.setAdapter(mSortAdapter);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Holds a row's two child views; getView makes a new one on each call instead of caching it on
	 * the row.
	 */
	private class HolderView {
		private ImageView mImageViewPic;
		private TextView mTextViewName;
	}

	/**
	 * Shows mListArea. getItem returns the position rather than the name, and onItemClick reads
	 * names from mListArea by position. The three adapters differ only in the list they show and
	 * the choice list they check.
	 */
	private class AreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return null == mListArea ? 0 : mListArea.size();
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
			int mPosition = position;
			View view = convertView;
			HolderView holderView = null;
			// A recycled row is reused; a row is inflated only when none is offered.
			if (null == view) {
				view = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.list_item_school_filter_area, null);
			}
			holderView = new HolderView();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);
			holderView.mImageViewPic = (ImageView) view
					.findViewById(R.id.imageview_item_image);

			String name = mListArea.get(mPosition);
			holderView.mTextViewName.setText(name);
			// The checkmark state comes only from the choice list, so notifying or rebuilding the
			// adapter is enough to show a changed choice.
			if (mListChooseArea.contains(name)) {
				holderView.mImageViewPic
						.setBackgroundResource(R.drawable.checkmark_on);

			} else {
				holderView.mImageViewPic
						.setBackgroundResource(R.drawable.checkmark_off);

			}
			return view;
		}

	}

	/**
	 * Same as AreaAdapter but over mListCity and mListChooseCity. mListCity is replaced on each
	 * city query, which is why the handler builds a new adapter each time.
	 */
	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return null == mListCity ? 0 : mListCity.size();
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
			int mPosition = position;
			View view = convertView;
			HolderView holderView = null;
			if (null == view) {
				view = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.list_item_school_filter_area, null);
			}
			holderView = new HolderView();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);
			holderView.mImageViewPic = (ImageView) view
					.findViewById(R.id.imageview_item_image);

			String name = mListCity.get(mPosition);
			holderView.mTextViewName.setText(name);
			if (mListChooseCity.contains(name)) {
				holderView.mImageViewPic
						.setBackgroundResource(R.drawable.checkmark_on);

			} else {
				holderView.mImageViewPic
						.setBackgroundResource(R.drawable.checkmark_off);

			}
			return view;
		}

	}

	/**
	 * Started once from onCreate to load the distinct areas and preselect "all".
	 */
	private class QuerySchoolCenterThread extends Thread {

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);
			try {
				// The query runs before any list is cleared, so if it throws, the area lists keep
				// their previous contents.
				mCursorArea = sdb.query("cmsware_publish_3",
						new String[] { "Area" }, null, null, "Area", null, null);
				mListArea.clear();
				mListChooseAreaCity.clear();
				mListChooseArea.clear();
				mListChooseCity.clear();
				// "all" is added and preselected only when at least one area exists; with no rows,
				// every area list stays empty.
				if (mCursorArea.getCount() > 0) {
					mListArea.add("全部");
					mListChooseArea.add("全部");
					mListChooseAreaCity.add("'全部'");
				}
				for (mCursorArea.moveToFirst(); !mCursorArea.isAfterLast(); mCursorArea
						.moveToNext()) {
					mListArea.add(mCursorArea.getString(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			myHandler.sendEmptyMessage(REFRESH_VIEW_ARER);
			// The sort adapter is built here too, because the sort rows are fixed and need no
			// query.
			myHandler.sendEmptyMessage(REFRESH_VIEW_SORT);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}

	private class QueryCityThread extends Thread {

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);

			// queryCity runs on this worker thread; only its result list travels to the main
			// thread inside the message.
			myHandler.obtainMessage(REFRESH_VIEW_CITY, queryCity()).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}

	/**
	 * Same pattern over the fixed mListSort entries and mListChooseSort.
	 */
	private class SortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return null == mListSort ? 0 : mListSort.size();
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
			int mPosition = position;
			View view = convertView;
			HolderView holderView = null;
			if (null == view) {
				view = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.list_item_school_filter_area, null);
			}
			holderView = new HolderView();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);
			holderView.mImageViewPic = (ImageView) view
					.findViewById(R.id.imageview_item_image);

			String name = mListSort.get(mPosition);
			holderView.mTextViewName.setText(name);
			if (mListChooseSort.contains(name)) {
				holderView.mImageViewPic
						.setBackgroundResource(R.drawable.checkmark_on);

			} else {
				holderView.mImageViewPic
						.setBackgroundResource(R.drawable.checkmark_off);

			}
			return view;
		}

	}

	/**
	 * Sets each filter back to "all" and empties the keyword, then has the handler rebuild all
	 * three lists.
	 */
	private class ResetThread extends Thread {

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "重置数据中...";
			myHandler.sendMessage(msg);
			try {
				mListChooseArea.clear();
				mListChooseArea.add("全部");
				mListChooseAreaCity.clear();
				// The quoted marker must be reset along with the plain list, because queryCity
				// checks only the quoted list for "all".
				mListChooseAreaCity.add("'全部'");

				mListChooseCity.clear();
				mListChooseCity.add("全部");

				mListChooseSort.clear();
				mListChooseSort.add("全部");

				keywordSchoolName = "";

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The EditText itself is cleared by the handler on REFRESH_VIEW_ALL, because views may
			// only be changed on the main thread.
			myHandler.sendEmptyMessage(REFRESH_VIEW_ALL);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}

}
