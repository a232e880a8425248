/*
 * Shows the user's school subscriptions as a list of English and Chinese names, read from a local
 * database and sorted by English name. Each time the screen resumes, a background thread runs the
 * query and posts three messages, in order, to a handler on the main thread: show a progress
 * dialog, swap in the new cursor and rebuild the list adapter, then dismiss the dialog. The shared
 * cursor field is written only on the main thread, and both the adapter and the row click handler
 * read from it. Header controls close the screen or open the manage and add screens, and tapping a
 * row opens a detail screen for that school.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.uker.database.DataType;
import com.evtetec.uker.database.DatabaseHelper;

public class SchoolDynamicSubscriptionActivity extends Activity implements
		OnClickListener, OnItemClickListener {

	/**
	 * Message codes that the background query sends to myHandler; the values only need to be
	 * distinct.
	 */
	private static final int REFRESH_VIEW = 0x1;
	private static final int SHOW_PROGRESS_DIALOG = 0x2;
	private static final int DISMISS_PROGRESS_DIALOG = 0x3;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.school_dynamic_subscription_activity);
		mDatabaseHelper = new DatabaseHelper(this);
		initViews();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Re-querying on every resume means that returning from the manage or add screen shows
		// their changes without extra signalling.
		new QuerySchoolThread().start();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The cursor and helper are released here and the fields set to null, so any later read of
		// them fails instead of using a closed resource.
		if (mCursorSchoolCenter != null) {
			mCursorSchoolCenter.close();
			mCursorSchoolCenter = null;
		}
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
			mDatabaseHelper = null;
		}
	}

	private void initViews() {

		mImageViewBack = (ImageView) findViewById(R.id.imageview_back);
		mTextViewManager = (TextView) findViewById(R.id.textview_manager);
		mListViewSchoolDynamic = (ListView) findViewById(R.id.listview_school_dynamic_subscription);
		mTextViewAddSchoolDynamicSubscription = (TextView) findViewById(R.id.textview_add_subscription_school);
		mImageViewNoSubscriptionNotice = (ImageView) findViewById(R.id.imageview_no_subscription_notice);
		mImageViewBack.setOnClickListener(this);
		mTextViewManager.setOnClickListener(this);
		mTextViewAddSchoolDynamicSubscription.setOnClickListener(this);
		mListViewSchoolDynamic.setOnItemClickListener(this);
	}

	/**
	 * Created in a field initializer during construction on the main thread, so every message it
	 * handles runs on the UI thread and may touch views.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// A null object means the query failed, so the previous cursor stays in place
					// and the list is rebuilt from it.
					if (msg.obj != null) {
						mCursorSchoolCenter = Utils.swapCursor(mCursorSchoolCenter, msg.obj);
					}
					// A fresh adapter is set instead of notifying the old one, because the adapter
					// reads the cursor field directly.
					mListViewSchoolDynamic.setAdapter(new MyAdapter());
					// The empty-state image shows both when there is no cursor and when the cursor
					// has zero rows.
					if (mCursorSchoolCenter == null|| mCursorSchoolCenter.getCount() < 1) {
						mImageViewNoSubscriptionNotice.setVisibility(View.VISIBLE);
					} else {
						mImageViewNoSubscriptionNotice.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				// Any earlier dialog is dismissed first, so a second resume never leaves two
				// dialogs stacked.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				mProgressDialog = new ProgressDialog(SchoolDynamicSubscriptionActivity.this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage((String) msg.obj);
				mProgressDialog.show();
				// Gravity is set after show(), once the dialog has its window.
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				break;
			case DISMISS_PROGRESS_DIALOG:
				// The field is not cleared here; the next SHOW_PROGRESS_DIALOG replaces it.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.imageview_back:
			finish();
			break;

		case R.id.textview_manager:
			intent.setClass(this, ManagerSchoolDynamicSubscriptionActivity.class);
			startActivity(intent);
			break;
			
		case R.id.textview_add_subscription_school:
			intent.setClass(this, AddSchoolDynamicSubscriptionActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The list position equals the cursor row, because the adapter maps row i to cursor
			// row i; any exception from the cursor is printed and no screen opens.
			mCursorSchoolCenter.moveToPosition(position);
			Intent intent = new Intent();
			// The detail screen gets content_id as an int under CONTENTID and school_id as a
			// String under INDEXID.
			intent.putExtra("CONTENTID", mCursorSchoolCenter.getInt(mCursorSchoolCenter.getColumnIndex("content_id")));
			intent.putExtra("INDEXID", mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("school_id")));
			intent.setClass(this, SchoolDetailActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With no cursor the list has zero rows, so getView is never called with a null
			// cursor.
			return mCursorSchoolCenter == null ? 0 : mCursorSchoolCenter.getCount();
		}

		@Override
		public Object getItem(int position) {
			// The position itself is the item and its id; callers get row data from the cursor
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = ((LayoutInflater) SchoolDynamicSubscriptionActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.list_item_school_dynamic_subscription, null);
			} else {
				view = convertView;
			}
			// Both text views are looked up again on every call, whether or not the row view was
			// recycled.
			HolderView holderView = new HolderView();
			holderView.mTextViewEnglishName = (TextView) view.findViewById(R.id.textview_item_english_name);
			holderView.mTextViewChineseName = (TextView) view.findViewById(R.id.textview_item_chinese_name);	
			try {
				// Moving the shared cursor here changes its position for every other reader, so
				// onItemClick moves it again before reading.
				mCursorSchoolCenter.moveToPosition(position);
				String chineName = mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("chinese_name"));
				String englishName = mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("english_name"));				
				holderView.mTextViewEnglishName.setText(englishName);
				holderView.mTextViewChineseName.setText(chineName);			
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

	}

	private Cursor mCursorSchoolCenter;

	private class HolderView {
		private TextView mTextViewEnglishName;
		private TextView mTextViewChineseName;
	}

	private DatabaseHelper mDatabaseHelper;

	private class QuerySchoolThread extends Thread {

		@Override
		public void run() {

			super.run();
			// The dialog request is queued before the query starts, so it appears before the slow
			// work.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);

			Cursor cursor = null;
			try {
				// The new cursor goes to REFRESH_VIEW, which closes the previous one and swaps it
				// in on the main thread. On failure the field keeps its earlier value.
				cursor = mDatabaseHelper.query(
						DataType.SCHOOL_SUBSCRIPTION, null, null, null, null,
						"english_name ASC ", null);
				// Rows are reached later through moveToPosition, so this move is not needed to
				// read them.
				cursor.moveToFirst();
			} catch (Exception e) {
				e.printStackTrace();
			}

			myHandler.obtainMessage(REFRESH_VIEW, cursor).sendToTarget();

			// This is queued after REFRESH_VIEW on the same handler, so the dialog closes only
			// after the list is rebuilt, even when the query failed.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	private ImageView mImageViewNoSubscriptionNotice;

	private ListView mListViewSchoolDynamic;

	private ImageView mImageViewBack;

	private TextView mTextViewAddSchoolDynamicSubscription;

	private TextView mTextViewManager;

	private ProgressDialog mProgressDialog;
}
