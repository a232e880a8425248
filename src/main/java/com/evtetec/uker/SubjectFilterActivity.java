/*
 * Runs a filter screen with six panels, where the user picks subject directions, schools, areas,
 * cities and rank ranges and can type a school-name keyword. onCreate opens the local SQLite file,
 * empties the shared choice lists and starts a worker thread. That thread fills the option lists
 * from the table cmsware_publish_3 and a fixed rank list, then posts messages so myHandler builds
 * the adapters on the main thread. Each adapter ticks a row when its text is in the matching
 * public static choice list, and onItemClick edits those lists. Opening the city panel re-queries
 * cities for the chosen areas, and the finish button stores the keyword and returns RESULT_OK.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the listener for every button and every list, so one onClick switch and one
 * onItemClick switch dispatch on the view id.
 */
public class SubjectFilterActivity extends Activity implements
		OnClickListener, OnItemClickListener {
	/**
	 * These are message codes for myHandler; the worker threads post them so that dialogs and
	 * adapters are changed on the main thread.
	 */
	private final static int REFRESH_VIEW_SUBJECT_DIRECTION = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;
	private final static int REFRESH_VIEW_BELONG_SCHOOL = 4;
	private final static int REFRESH_VIEW_BELONG_AREA = 5;
	private final static int REFRESH_VIEW_ALL = 6;
	private final static int REFRESH_VIEW_CITY = 7;

	/**
	 * Chosen row texts for each panel, kept public and static so they outlive this activity
	 * instance; an adapter ticks a row when the row's text is in the matching list.
	 */
	public static List<String> mListSubjectDirectionChoose = new ArrayList<String>();
	public static List<String> mListBelongSchoolChoose = new ArrayList<String>();
	public static List<String> mListBelongAreaChoose = new ArrayList<String>();
	public static List<String> mListChooseCity = new ArrayList<String>();
	/**
	 * Mirrors mListBelongAreaChoose, but each area is wrapped in single quotes so queryCity can
	 * turn the list's toString form into an SQL IN list; a quoted "全部" here makes queryCity fetch
	 * every city.
	 */
	public static List<String> mListChooseAreaCity = new ArrayList<String>();
	public static List<String> mListChooseSort = new ArrayList<String>();

	/**
	 * Updated from the keyword box only by the finish button, and emptied by clearChooseList.
	 */
	public static String keywordSchoolName = "";

	private TextView mTextViewSubjectDirection;
	private TextView mTextViewBelongSchool;
	private TextView mTextViewBelongArea;
	private TextView mTextViewComplexSort;
	private TextView mTextViewKeyword;
	private TextView mTextViewResert;

	private LinearLayout mLinearLayoutSubjectDirection;
	private LinearLayout mLinearLayoutBelongSchool;
	private LinearLayout mLinearLayoutBelongArea;
	private LinearLayout mLinearLayoutSort;
	private LinearLayout mLinearLayoutKeyword;

	private ListView mListViewSubjectDirection;
	private ListView mListViewBelongSchool;
	private ListView mListViewBelongArea;

	private EditText mEditTextKeyword;

	/**
	 * Opened in onCreate, read by the worker threads and closed in onDestroy.
	 */
	private SQLiteDatabase sdb;
	private Cursor mCursorSubjectDirection;
	private Cursor mCursorBelongSchool;
	private Cursor mCursorBelongArea;

	private SubjectDirectionAdapter mSubjectDirectionAdapter;
	private BelongSchoolAdapter mBelongSchoolAdapter;
	private BelongAreaAdapter mBelongAreaAdapter;

	/**
	 * Option rows shown by the adapters and filled by the worker threads; whenever a list is
	 * non-empty, its index 0 is the "全部" entry.
	 */
	private List<String> mListSubjectDirection = new ArrayList<String>();
	private List<String> mListBelongSchool = new ArrayList<String>();
	private List<String> mListBelongArea = new ArrayList<String>();
	private ProgressDialog mProgressDialog;

	private ImageView mImageViewBack;
	private TextView mTextViewComplete;

	private TextView mTextViewCity;
	private ListView mListViewBelongCity;
	private LinearLayout mLinearLayoutBelongCity;
	private CityAdapter mCityAdapter;
	private List<String> mListCity = new ArrayList<String>();
	private Cursor mCursorCity;

	private ListView mListViewSort;
	private SortAdapter mSortAdapter;
	private List<String> mListSort = new ArrayList<String>();

	private TextView mTextViewDelete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_filter_activity);
		// The path is built from the package name; openOrCreateDatabase creates an empty file if
		// none exists, and then each table query throws and its catch block leaves that option
		// list empty.
		sdb = SQLiteDatabase.openOrCreateDatabase("/data/data/"
				+ getPackageName() + "/databases/uker.db",
				null);
		// Views must be bound before the worker starts, because the messages it posts lead
		// myHandler to use these fields.
		initViews();

		// The static lists keep values from an earlier visit, so they are emptied before the
		// worker thread adds the default "全部" choices to them.
		clearChooseList();
		// The adapters are not set until REFRESH_VIEW_ALL arrives, so the lists show no rows while
		// loading runs.
		new QuerySubjectFilterThread().start();
	}

	/**
	 * Empties every shared choice list and the keyword and adds no defaults; any "全部" entries are
	 * added afterwards by the worker threads.
	 */
	private void clearChooseList() {
		mListBelongAreaChoose.clear();
		mListChooseCity.clear();
		mListChooseAreaCity.clear();
		mListChooseSort.clear();
		mListSubjectDirectionChoose.clear();
		mListBelongSchoolChoose.clear();
		keywordSchoolName = "";
	}

	@Override
	protected void onDestroy() {
		// Each cursor is closed before the database it came from, and every field is nulled so it
		// is not closed twice.
		super.onDestroy();
		if (mCursorBelongArea != null) {
			mCursorBelongArea.close();
			mCursorBelongArea = null;
		}
		if (mCursorBelongSchool != null) {
			mCursorBelongSchool.close();
			mCursorBelongSchool = null;
		}
		if (mCursorSubjectDirection != null) {
			mCursorSubjectDirection.close();
			mCursorSubjectDirection = null;
		}
		if (mCursorCity != null) {
			mCursorCity.close();
			mCursorCity = null;
		}
		if (sdb != null) {
			sdb.close();
			sdb = null;
		}
	}

	/**
	 * Binds every view by id and routes all clicks and item clicks to this activity.
	 */
	private void initViews() {

		mTextViewSubjectDirection = (TextView) findViewById(R.id.textview_subject_direction);
		mTextViewBelongSchool = (TextView) findViewById(R.id.textview_belong_school);
		mTextViewBelongArea = (TextView) findViewById(R.id.textview_area);
		mTextViewComplexSort = (TextView) findViewById(R.id.textview_sort);
		mTextViewKeyword = (TextView) findViewById(R.id.textview_keyword);
		mTextViewResert = (TextView) findViewById(R.id.textview_resert);

		mLinearLayoutSubjectDirection = (LinearLayout) findViewById(R.id.linearlayout_subject_direction);
		mLinearLayoutBelongSchool = (LinearLayout) findViewById(R.id.linearlayout_belong_school);
		mLinearLayoutBelongArea = (LinearLayout) findViewById(R.id.linearlayout_belong_area);
		mLinearLayoutSort = (LinearLayout) findViewById(R.id.linearlayout_sort);
		mLinearLayoutKeyword = (LinearLayout) findViewById(R.id.linearlayout_keyword);

		mListViewSubjectDirection = (ListView) findViewById(R.id.listview_subject_center_subject_direction);
		mListViewBelongSchool = (ListView) findViewById(R.id.listview_subject_center_belong_school);
		mEditTextKeyword = (EditText) findViewById(R.id.edittext_keyword);
		mListViewBelongArea = (ListView) findViewById(R.id.listview_subject_center_belong_area);

		mImageViewBack = (ImageView) findViewById(R.id.imageview_back);
		mTextViewComplete = (TextView) findViewById(R.id.textview_finish);

		mTextViewCity = (TextView) findViewById(R.id.textview_city);
		mListViewBelongCity = (ListView) findViewById(R.id.listview_subject_center_belong_city);
		mLinearLayoutBelongCity = (LinearLayout) findViewById(R.id.linearlayout_belong_city);

		mListViewSort = (ListView) findViewById(R.id.listview_subject_center_sort);
		mTextViewDelete = (TextView) findViewById(R.id.textview_delete_input);

		mTextViewSubjectDirection.setOnClickListener(this);
		mTextViewBelongSchool.setOnClickListener(this);
		mTextViewBelongArea.setOnClickListener(this);
		mTextViewComplexSort.setOnClickListener(this);
		mTextViewKeyword.setOnClickListener(this);
		mTextViewResert.setOnClickListener(this);

		mImageViewBack.setOnClickListener(this);
		mTextViewComplete.setOnClickListener(this);

		mTextViewCity.setOnClickListener(this);

		mListViewSubjectDirection.setOnItemClickListener(this);
		mListViewBelongSchool.setOnItemClickListener(this);
		mListViewBelongArea.setOnItemClickListener(this);
		mListViewBelongCity.setOnItemClickListener(this);
		mListViewSort.setOnItemClickListener(this);

		mTextViewDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_resert:
			// ResetThread puts every panel back to "全部" and posts REFRESH_VIEW_ALL so the lists
			// redraw.
			new ResetThread().start();
			break;
		case R.id.textview_subject_direction:
			// Each tab first hides every panel and resets every tab background, so one panel and
			// one highlighted tab remain.
			hindAllViews();
			mLinearLayoutSubjectDirection.setVisibility(View.VISIBLE);
			mTextViewSubjectDirection
					.setBackgroundResource(R.drawable.filter_subject_direction_selected);
			break;
		case R.id.textview_belong_school:
			hindAllViews();
			mLinearLayoutBelongSchool.setVisibility(View.VISIBLE);
			mTextViewBelongSchool
					.setBackgroundResource(R.drawable.filter_belong_school_selected);
			break;
		case R.id.textview_area:
			hindAllViews();
			mLinearLayoutBelongArea.setVisibility(View.VISIBLE);
			mTextViewBelongArea
					.setBackgroundResource(R.drawable.filter_area_selected);
			break;
		case R.id.textview_sort:
			hindAllViews();
			mLinearLayoutSort.setVisibility(View.VISIBLE);
			mTextViewComplexSort
					.setBackgroundResource(R.drawable.filter_sort_selected);
			break;
		case R.id.textview_city:
			hindAllViews();
			mLinearLayoutBelongCity.setVisibility(View.VISIBLE);
			mTextViewCity.setBackgroundResource(R.drawable.filter_city_selected);
			// Cities depend on the chosen areas, so they are queried again each time this panel
			// opens and not just once in onCreate.
			new QueryCityThread().start();
			break;
		case R.id.textview_keyword:
			hindAllViews();
			mLinearLayoutKeyword.setVisibility(View.VISIBLE);
			mTextViewKeyword
					.setBackgroundResource(R.drawable.filter_keyword_selected);
			break;
		case R.id.imageview_back:
			// Back empties the choices and keyword and finishes without setting a result, so the
			// static lists are left empty.
			clearChooseList();
			finish();
			break;
		case R.id.textview_finish:
			// The static choice lists already hold the selections; only the keyword is copied here
			// before returning RESULT_OK.
			keywordSchoolName = mEditTextKeyword.getText().toString();
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.textview_delete_input:
			String key = mEditTextKeyword.getText().toString();
			// Acts as a backspace: "abc" becomes "ab" and the cursor is placed at the end; an
			// empty box is left unchanged.
			if (key != null && !key.equals("")) {
				key = key.substring(0, key.length() - 1);
				mEditTextKeyword.setText(key);
				mEditTextKeyword.setSelection(key.length());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets all six panels to GONE and every tab to its normal background; each caller then shows
	 * one panel.
	 */
	private void hindAllViews() {
		mLinearLayoutSubjectDirection.setVisibility(View.GONE);
		mLinearLayoutBelongSchool.setVisibility(View.GONE);
		mLinearLayoutBelongArea.setVisibility(View.GONE);
		mLinearLayoutSort.setVisibility(View.GONE);
		mLinearLayoutKeyword.setVisibility(View.GONE);
		mLinearLayoutBelongCity.setVisibility(View.GONE);

		mTextViewSubjectDirection
				.setBackgroundResource(R.drawable.filter_subject_direction_normal);
		mTextViewBelongSchool
				.setBackgroundResource(R.drawable.filter_belong_school_normal);
		mTextViewBelongArea.setBackgroundResource(R.drawable.filter_area_normal);
		mTextViewCity.setBackgroundResource(R.drawable.filter_city_normal);
		mTextViewComplexSort.setBackgroundResource(R.drawable.filter_sort_normal);
		mTextViewKeyword.setBackgroundResource(R.drawable.filter_keyword_normal);
	}

	/**
	 * Shows mListBelongSchool; getItem returns only the position, and onItemClick reads the row
	 * text from the list by position.
	 */
	private class BelongSchoolAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListBelongSchool == null ? 0 : mListBelongSchool.size();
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
			final int mPosition = position;
			// A recycled row is reused as it is, and its two children are looked up again on each
			// call because the HolderView is not stored on the row.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_school_filter_area, null);
			}
			final HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);
			holderView.mImageViewPic = (ImageView) view
					.findViewById(R.id.imageview_item_image);
			try {
				final String name = mListBelongSchool.get(mPosition);
				holderView.mTextViewName.setText(name);
				// Rows are matched by text, so two schools with the same name tick and untick
				// together.
				if (mListBelongSchoolChoose.contains(name)) {
					holderView.mImageViewPic
							.setBackgroundResource(R.drawable.checkmark_on);
				} else {
					holderView.mImageViewPic
							.setBackgroundResource(R.drawable.checkmark_off);
				}
			} catch (Exception e) {
				// Any exception is logged, and the row keeps whatever text and mark it showed
				// before.
				e.printStackTrace();
			}

			return view;
		}
	}

	/**
	 * Uses the same row binding as BelongSchoolAdapter over the area lists; the area names come
	 * from a GROUP BY query, so each name appears once.
	 */
	private class BelongAreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListBelongArea == null ? 0 : mListBelongArea.size();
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
			final int mPosition = position;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_school_filter_area, null);
			}
			final HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);
			holderView.mImageViewPic = (ImageView) view
					.findViewById(R.id.imageview_item_image);
			try {
				final String name = mListBelongArea.get(mPosition);
				holderView.mTextViewName.setText(name);
				if (mListBelongAreaChoose.contains(name)) {
					holderView.mImageViewPic
							.setBackgroundResource(R.drawable.checkmark_on);
				} else {
					holderView.mImageViewPic
							.setBackgroundResource(R.drawable.checkmark_off);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	/**
	 * Uses the same row binding over mListSubjectDirection, whose rows are "全部" followed by
	 * SchoolDetailSubjectActivity.PROJECT_DIRECTION in array order.
	 */
	private class SubjectDirectionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListSubjectDirection == null ? 0 : mListSubjectDirection
					.size();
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
			final int mPosition = position;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_school_filter_area, null);
			}
			final HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);
			holderView.mImageViewPic = (ImageView) view
					.findViewById(R.id.imageview_item_image);
			try {
				final String name = mListSubjectDirection.get(mPosition);
				holderView.mTextViewName.setText(name);
				if (mListSubjectDirectionChoose.contains(name)) {
					holderView.mImageViewPic
							.setBackgroundResource(R.drawable.checkmark_on);
				} else {
					holderView.mImageViewPic
							.setBackgroundResource(R.drawable.checkmark_off);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	/**
	 * Holds the two child views of one row for the length of a single getView call.
	 */
	private class HolderView {
		private ImageView mImageViewPic;
		private TextView mTextViewName;
	}

	/**
	 * Started from onCreate; it fills the direction, school, area and sort options and sets each
	 * choice list to "全部". It then posts REFRESH_VIEW_ALL before DISMISS_PROGRESS_DIALOG, and
	 * because the handler takes messages in order, the dialog closes after the adapters are set.
	 */
	private class QuerySubjectFilterThread extends Thread {

		@Override
		public void run() {
			super.run();
			// The dialog is requested through myHandler so that it is built and shown on the main
			// thread.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);

			try {
				// Direction options need no query: they are "全部" plus the static array, with "全部"
				// chosen.
				mListSubjectDirection.add("全部");
				mListSubjectDirectionChoose.add("全部");
				for (int i = 0; i < SchoolDetailSubjectActivity.PROJECT_DIRECTION.length; i++) {
					mListSubjectDirection
							.add(SchoolDetailSubjectActivity.PROJECT_DIRECTION[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// School names are sorted by E_letter ascending; "全部" is added and chosen only
				// when the table has rows, so an empty table gives an empty list.
				mCursorBelongSchool = sdb.query("cmsware_publish_3",
						new String[] { "S_Name" }, null, null, null, null,
						"E_letter asc");
				mListBelongSchool.clear();
				mListBelongSchoolChoose.clear();
				if (mCursorBelongSchool.getCount() > 0) {
					mListBelongSchool.add("全部");
					mListBelongSchoolChoose.add("全部");
				}
				// On an empty cursor, moveToFirst leaves it past the end, so the loop adds
				// nothing.
				mCursorBelongSchool.moveToFirst();
				while (!mCursorBelongSchool.isAfterLast()) {
					mListBelongSchool.add(mCursorBelongSchool.getString(0));
					mCursorBelongSchool.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Grouping by Area gives one row per distinct area; when any row exists, "全部" is
				// chosen in both the plain and the quoted area lists, so the first city query
				// fetches every city.
				mCursorBelongArea = sdb.query("cmsware_publish_3",
						new String[] { "Area" }, null, null, "Area", null,
						null);
				mListBelongArea.clear();
				mListBelongAreaChoose.clear();
				if (mCursorBelongArea.getCount() > 0) {
					mListBelongArea.add("全部");
					mListBelongAreaChoose.add("全部");
					mListChooseAreaCity.add("'全部'");
				}
				mCursorBelongArea.moveToFirst();
				while (!mCursorBelongArea.isAfterLast()) {
					mListBelongArea.add(mCursorBelongArea.getString(0));
					mCursorBelongArea.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The rank options are fixed text: "全部", ten ranges of ten and two further entries, 13
			// rows in all, with "全部" chosen.
			mListChooseSort.clear();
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
			myHandler.sendEmptyMessage(REFRESH_VIEW_ALL);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Created on the main thread with the default looper, so every case here runs on the main
	 * thread; it makes every dialog and adapter change that the worker threads request.
	 */
	private Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				// Any earlier dialog is dismissed and dropped so at most one is on screen; the new
				// one cannot be cancelled by the user and shows the text passed in msg.obj.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				mProgressDialog = new ProgressDialog(SubjectFilterActivity.this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage((String) msg.obj);
				mProgressDialog.show();
				// The gravity is set after show, on the dialog's window.
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				break;
			case DISMISS_PROGRESS_DIALOG:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			case REFRESH_VIEW_SUBJECT_DIRECTION:
				mSubjectDirectionAdapter = new SubjectDirectionAdapter();
				mListViewSubjectDirection.setAdapter(mSubjectDirectionAdapter);
				break;
			case REFRESH_VIEW_BELONG_SCHOOL:
				mBelongSchoolAdapter = new BelongSchoolAdapter();
				mListViewBelongSchool.setAdapter(mBelongSchoolAdapter);
				break;
			case REFRESH_VIEW_BELONG_AREA:
				mBelongAreaAdapter = new BelongAreaAdapter();
				mListViewBelongArea.setAdapter(mBelongAreaAdapter);
				break;
			case REFRESH_VIEW_ALL:
				// Rebuilds all five adapters so every list redraws from the current option and
				// choice lists, and empties the keyword box; both the initial load and the reset
				// post this.
				mSubjectDirectionAdapter = new SubjectDirectionAdapter();
				mListViewSubjectDirection.setAdapter(mSubjectDirectionAdapter);

				mBelongSchoolAdapter = new BelongSchoolAdapter();
				mListViewBelongSchool.setAdapter(mBelongSchoolAdapter);

				mBelongAreaAdapter = new BelongAreaAdapter();
				mListViewBelongArea.setAdapter(mBelongAreaAdapter);

				mCityAdapter = new CityAdapter();
				mListViewBelongCity.setAdapter(mCityAdapter);

				mSortAdapter = new SortAdapter();
				mListViewSort.setAdapter(mSortAdapter);

				mEditTextKeyword.setText("");
				break;
			case REFRESH_VIEW_CITY:
				// The list and the choices change here, on the thread that the adapter reads them
				// on. The choices are cleared because a city chosen under the old areas may not
				// exist under the new ones; "all" is chosen when there is any city.
				mListCity = (List<String>) msg.obj;
				mListChooseCity.clear();
				if (mListCity.size() > 0) {
					mListChooseCity.add("全部");
				}
				mCityAdapter = new CityAdapter();
				mListViewBelongCity.setAdapter(mCityAdapter);
				break;
			}
		}
	};

	/**
	 * Posts the show-dialog message, then the result of queryCity as REFRESH_VIEW_CITY, then the
	 * dismiss message, so the new city list is set while the dialog is up.
	 */
	private class QueryCityThread extends Thread {

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);

			// queryCity runs here on the worker thread; only the list it returns reaches the main
			// thread, inside the message.
			myHandler.obtainMessage(REFRESH_VIEW_CITY, queryCity()).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Reads mListCity, which REFRESH_VIEW_CITY replaces with a new list object; a fresh adapter is
	 * set after each swap.
	 */
	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListCity == null ? 0 : mListCity.size();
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
			final int mPosition = position;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_school_filter_area, null);
			}
			final HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);
			holderView.mImageViewPic = (ImageView) view
					.findViewById(R.id.imageview_item_image);
			try {
				final String name = mListCity.get(mPosition);
				holderView.mTextViewName.setText(name);
				if (mListChooseCity.contains(name)) {
					holderView.mImageViewPic
							.setBackgroundResource(R.drawable.checkmark_on);
				} else {
					holderView.mImageViewPic
							.setBackgroundResource(R.drawable.checkmark_off);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	/**
	 * Shows the 13 fixed rank rows from mListSort, ticked against mListChooseSort.
	 */
	private class SortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListSort == null ? 0 : mListSort.size();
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
			final int mPosition = position;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_school_filter_area, null);
			}
			final HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);
			holderView.mImageViewPic = (ImageView) view
					.findViewById(R.id.imageview_item_image);
			try {
				final String name = mListSort.get(mPosition);
				holderView.mTextViewName.setText(name);
				if (mListChooseSort.contains(name)) {
					holderView.mImageViewPic
							.setBackgroundResource(R.drawable.checkmark_on);
				} else {
					holderView.mImageViewPic
							.setBackgroundResource(R.drawable.checkmark_off);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	/**
	 * Returns the cities of the areas in mListChooseAreaCity, which REFRESH_VIEW_CITY swaps in on
	 * the main thread. Any exception is logged, and the list may then
	 * be only partly filled.
	 */
	private List<String> queryCity() {
		// A fresh local list is built so that nothing on the main thread reads it while it fills.
		List<String> cities = new ArrayList<String>();
		try {
			if (mListChooseAreaCity.contains("'全部'")) {
				System.out.println("**choose area=" + mListChooseAreaCity.toString());
				mCursorCity = sdb.query("cmsware_publish_3",
						new String[] { "City" }, null, null, "City", null,
						null);
			} else {
				// The chosen areas are stored quoted, so "[a, b]" becomes "('a', 'b')"
				String areas = mListChooseAreaCity.toString();
				areas = areas.replace("[", "(");
				areas = areas.replace("]", ")");
				System.out.println("***area in=" + areas);
				areas = new String(areas.getBytes(), "UTF-8");
				mCursorCity = sdb.query("cmsware_publish_3",
						new String[] { "City" }, " Area in " + areas, null,
						"City", null, null);
			}
			// The "all" entry is added only when the query returned at least one row.
			if (mCursorCity.getCount() > 0) {
				cities.add("全部");
			}
			mCursorCity.moveToFirst();
			while (!mCursorCity.isAfterLast()) {
				cities.add(mCursorCity.getString(0));
				mCursorCity.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The list is left empty if the query throws, and CityAdapter then shows no rows.
		System.out.println("***list city size=" + cities.size());
		return cities;
	}

	/**
	 * Sets each choice list back to just "全部", including the quoted area list so the next city
	 * query fetches every city, then posts REFRESH_VIEW_ALL and DISMISS_PROGRESS_DIALOG in that
	 * order.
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
				mListSubjectDirectionChoose.clear();
				mListSubjectDirectionChoose.add("全部");

				mListBelongSchoolChoose.clear();
				mListBelongSchoolChoose.add("全部");

				mListBelongAreaChoose.clear();
				mListBelongAreaChoose.add("全部");
				mListChooseAreaCity.clear();
				mListChooseAreaCity.add("'全部'");

				mListChooseSort.clear();
				mListChooseSort.add("全部");

				mListChooseCity.clear();
				mListChooseCity.add("全部");

				mEditTextKeyword.setText("");
			} catch (Exception e) {
				e.printStackTrace();
			}

			myHandler.sendEmptyMessage(REFRESH_VIEW_ALL);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	// Item 0 of each list is the "all" entry; picking it drops every other choice
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every list uses the same toggle on the tapped row's text. A ticked row is removed
		// together with "全部"; an unticked row first removes "全部", and for row 0 clears everything,
		// then is added. Example starting from ["全部"]: tapping row 3 "X" gives ["X"]; tapping row
		// 0 gives ["全部"]; tapping row 0 again removes it twice and leaves [].
		switch (parent.getId()) {
		case R.id.listview_subject_center_subject_direction:
			System.out.println("***subject direction***");
			if (mListSubjectDirectionChoose.contains(mListSubjectDirection
					.get(position))) {
				// The mark is flipped on the tapped row at once; notifyDataSetChanged then redraws
				// every row from the choice list, which also unticks "全部" on screen.
				view.findViewById(R.id.imageview_item_image)
						.setBackgroundResource(R.drawable.checkmark_off);
				mListSubjectDirectionChoose.remove(mListSubjectDirection.get(position));
				mListSubjectDirectionChoose.remove(mListSubjectDirection.get(0));
				mSubjectDirectionAdapter.notifyDataSetChanged();
			} else {
				view.findViewById(R.id.imageview_item_image)
						.setBackgroundResource(R.drawable.checkmark_on);
				mListSubjectDirectionChoose.remove(mListSubjectDirection.get(0));
				if (position == 0) {
					mListSubjectDirectionChoose.clear();
				}
				mListSubjectDirectionChoose.add(mListSubjectDirection.get(position));
				mSubjectDirectionAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.listview_subject_center_belong_school:
			System.out.println("***subject direction***");
			if (mListBelongSchoolChoose.contains(mListBelongSchool
					.get(position))) {
				view.findViewById(R.id.imageview_item_image)
						.setBackgroundResource(R.drawable.checkmark_off);
				mListBelongSchoolChoose.remove(mListBelongSchool.get(position));
				mListBelongSchoolChoose.remove(mListBelongSchool.get(0));
				mBelongSchoolAdapter.notifyDataSetChanged();
			} else {
				view.findViewById(R.id.imageview_item_image)
						.setBackgroundResource(R.drawable.checkmark_on);
				mListBelongSchoolChoose.remove(mListBelongSchool.get(0));
				if (position == 0) {
					mListBelongSchoolChoose.clear();
				}
				mListBelongSchoolChoose.add(mListBelongSchool.get(position));
				mBelongSchoolAdapter.notifyDataSetChanged();
			}
			break;
		// Area choices are kept twice, plain for the ticks and quoted for queryCity, and each step
		// is applied to both lists so they match; the cities are re-queried only when the city
		// panel is next opened.
		case R.id.listview_subject_center_belong_area:
			System.out.println("***area***");
			if (mListBelongAreaChoose.contains(mListBelongArea.get(position))) {
				view.findViewById(R.id.imageview_item_image)
						.setBackgroundResource(R.drawable.checkmark_off);
				mListBelongAreaChoose.remove(mListBelongArea.get(position));
				mListBelongAreaChoose.remove(mListBelongArea.get(0));
				mListChooseAreaCity.remove("'" + mListBelongArea.get(position)
						+ "'");
				mListChooseAreaCity.remove("'" + mListBelongArea.get(0) + "'");
				mBelongAreaAdapter.notifyDataSetChanged();
			} else {
				view.findViewById(R.id.imageview_item_image)
						.setBackgroundResource(R.drawable.checkmark_on);
				mListBelongAreaChoose.remove(mListBelongArea.get(0));
				mListChooseAreaCity.remove("'" + mListBelongArea.get(0) + "'");
				if (position == 0) {
					mListBelongAreaChoose.clear();
					mListChooseAreaCity.clear();
				}
				mListBelongAreaChoose.add(mListBelongArea.get(position));
				mListChooseAreaCity.add("'" + mListBelongArea.get(position)
						+ "'");
				mBelongAreaAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.listview_subject_center_belong_city:
			System.out.println("***city***");
			// A row was tapped, so mListCity is non-empty here and get(0) is its "全部" entry.
			if (mListChooseCity.contains(mListCity.get(position))) {
				view.findViewById(R.id.imageview_item_image)
						.setBackgroundResource(R.drawable.checkmark_off);
				mListChooseCity.remove(mListCity.get(position));
				mListChooseCity.remove(mListCity.get(0));
				mCityAdapter.notifyDataSetChanged();
			} else {
				view.findViewById(R.id.imageview_item_image)
						.setBackgroundResource(R.drawable.checkmark_on);
				mListChooseCity.remove(mListCity.get(0));
				if (position == 0) {
					mListChooseCity.clear();
				}
				mListChooseCity.add(mListCity.get(position));
				mCityAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.listview_subject_center_sort:
			System.out.println("***sort***");
			// Rank choices toggle the same way; the rows come from the fixed mListSort, so index 0
			// is "全部".
			if (mListChooseSort.contains(mListSort.get(position))) {
				view.findViewById(R.id.imageview_item_image)
						.setBackgroundResource(R.drawable.checkmark_off);
				mListChooseSort.remove(mListSort.get(position));
				mListChooseSort.remove(mListSort.get(0));
				mSortAdapter.notifyDataSetChanged();
			} else {
				view.findViewById(R.id.imageview_item_image)
						.setBackgroundResource(R.drawable.checkmark_on);
				mListChooseSort.remove(mListSort.get(0));
				if (position == 0) {
					mListChooseSort.clear();
				}
				mListChooseSort.add(mListSort.get(position));
				mSortAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

}
