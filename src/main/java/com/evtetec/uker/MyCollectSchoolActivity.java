/*
 * Shows the user's saved schools as a list read from the local DatabaseHelper store, and opens a
 * school's detail screen when a row is tapped. onCreate starts a QueryCollectSchoolThread. That
 * thread posts three messages to myHandler: SHOW_PROGRESS_DIALOG, then REFRESH_VIEW carrying the
 * new cursor, then DISMISS_PROGRESS_DIALOG. The main thread therefore shows the dialog, swaps the
 * cursor and rebinds the list, and hides the dialog, in that order. MyAdapter and onItemClick both
 * read rows of mCursorCollectSchool by list position. A row's delete label removes that school and
 * runs the query thread again.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.uker.database.DataType;
import com.evtetec.uker.database.DatabaseHelper;

public class MyCollectSchoolActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView mListViewCollectSchool;
	private DatabaseHelper mDatabaseHelper;
	private ProgressDialog mProgressDialog;
	private Cursor mCursorCollectSchool;
	private MyAdapter myAdapter;
	private SQLiteDatabase sdb;
	private Cursor mCursorSchoolCenter;
	/**
	 * Message codes shared by the query thread and myHandler; for each query the thread sends them
	 * in the order 2, 1, 3.
	 */
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int REFRESH_VIEW = 1;
	private TextView mEmptyView;
	/**
	 * Built during field initialisation on the thread that constructs the activity, so every view
	 * change and every cursor-field change made by the messages runs on that thread's looper.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				// 查询线程的新游标在这里（主线程）换上，旧的这时才关：适配器只在主线程读游标
				if (msg.obj != null) {
					mCursorCollectSchool = Utils.swapCursor(mCursorCollectSchool, msg.obj);
				}
				// A fresh adapter is built on every refresh because the cursor field is replaced by
				// each query rather than requeried. The cursor can be null when the first query
				// throws, so null and zero rows both also show the empty view.
				myAdapter = new MyAdapter();
				mListViewCollectSchool.setAdapter(myAdapter);
				if ((mCursorCollectSchool == null) || (mCursorCollectSchool.getCount() <= 0)) {
					mListViewCollectSchool.setEmptyView(mEmptyView);
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				// A dialog left over from an earlier query is dismissed and dropped first, so a
				// reload after a delete does not stack a second dialog.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
				mProgressDialog = new ProgressDialog(MyCollectSchoolActivity.this);
				mProgressDialog.setIndeterminate(true);
				// Not cancelable, so the dialog stays up until the DISMISS_PROGRESS_DIALOG message
				// that the same thread sends after REFRESH_VIEW.
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage((String) msg.obj);
				mProgressDialog.show();
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				break;
			case DISMISS_PROGRESS_DIALOG:
				// The field is not cleared here; the next SHOW_PROGRESS_DIALOG replaces it.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_school_activity);
		mDatabaseHelper = new DatabaseHelper(this);
		// A second handle on the app's uker.db file, used only for the ContentID lookup in
		// onItemClick and closed in onDestroy.
		sdb = SQLiteDatabase.openOrCreateDatabase("/data/data/" + getPackageName() + "/databases/uker.db", null);
		initViews();
		new QueryCollectSchoolThread().start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the list cursor, the helper, the last lookup cursor and the raw database
		// handle, nulling each after it is closed.
		if (mCursorCollectSchool != null) {
			mCursorCollectSchool.close();
			mCursorCollectSchool = null;
		}
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
			mDatabaseHelper = null;
		}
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
		mListViewCollectSchool = (ListView) findViewById(R.id.listview_my_collect_school);
		// The empty-state label is built in code and added as a sibling of the list, so the list's
		// parent must be a LinearLayout for the cast. It starts GONE, and the ListView shows it
		// once setEmptyView has been called and the adapter is empty.
		mEmptyView = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER;
		params.topMargin = 100;
		mEmptyView.setLayoutParams(params);
		mEmptyView.setText("您还未收藏任何内容");
		mEmptyView.setTextColor(Color.BLACK);
		mEmptyView.setTextSize(16);
		mEmptyView.setGravity(Gravity.CENTER);
		mEmptyView.setPadding(0, 100, 0, 0);
		mEmptyView.setVisibility(View.GONE);
		((LinearLayout)mListViewCollectSchool.getParent()).addView(mEmptyView);
		mListViewCollectSchool.setOnItemClickListener(this);
	}
	
	//item点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any failure here, such as a null cursor or a missing column, is printed and swallowed,
		// so the tap opens nothing.
		try {
			// The list position indexes cursor rows directly, because the adapter maps row n to
			// cursor row n.
			mCursorCollectSchool.moveToPosition(position);
			String indexId = mCursorCollectSchool.getString(mCursorCollectSchool.getColumnIndex("school_id"));
			int contentId = mCursorCollectSchool.getInt(mCursorCollectSchool.getColumnIndex("content_id"));
			System.out.println("*****content id=" + contentId);
			// A stored content_id of zero or below falls back to the publish table. For example,
			// school_id "17" with content_id 0 queries the rows whose IndexID is "17" and takes
			// ContentID from the first one. With no match, the stored value is passed on
			// unchanged.
			if (contentId <= 0) {
				// The previous lookup cursor is closed before it is replaced.
				if (mCursorSchoolCenter != null) {
					mCursorSchoolCenter.close();
				}
				mCursorSchoolCenter = sdb.query("cmsware_publish_3", null, " IndexID = ? ", new String[]{indexId}, null, null, null);
				if (mCursorSchoolCenter != null && mCursorSchoolCenter.getCount() > 0) {
					mCursorSchoolCenter.moveToFirst();
					contentId = mCursorSchoolCenter.getInt(mCursorSchoolCenter.getColumnIndex("ContentID"));
				}
			}
			Intent intent = new Intent();
			intent.putExtra("CONTENTID", contentId);
			intent.putExtra("INDEXID", indexId);
			intent.setClass(this, SchoolDetailActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the four row views; getView fills a new one on every call.
	 */
	private class HolderView {
		private TextView mTextViewEnglishName;
		private TextView mTextViewChineseName;
		private TextView mTextViewDelete;
		private ImageView mImageViewItemRight;
	}
	
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports zero rows until a query has produced a cursor.
			return mCursorCollectSchool == null ? 0 : mCursorCollectSchool.getCount();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			// A row view is inflated only when the list offers none to reuse; a reused view is
			// looked up and rebound in full.
			if (convertView == null) {
				LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflate.inflate(R.layout.list_item_collect_school, null);
			}
			holderView = new HolderView();
			holderView.mTextViewEnglishName = (TextView) convertView.findViewById(R.id.textview_item_english_name);
			holderView.mTextViewChineseName = (TextView) convertView.findViewById(R.id.textview_item_chinese_name);
			holderView.mTextViewDelete = (TextView) convertView.findViewById(R.id.textview_item_delete);
			holderView.mImageViewItemRight = (ImageView) convertView.findViewById(R.id.imageview_item_right_icon);
			mCursorCollectSchool.moveToPosition(position);
			final String schoolId = mCursorCollectSchool.getString(mCursorCollectSchool.getColumnIndex("school_id"));
			String temp = mCursorCollectSchool.getString(mCursorCollectSchool.getColumnIndex("english_name"));
			holderView.mTextViewEnglishName.setText(temp);
			temp = mCursorCollectSchool.getString(mCursorCollectSchool.getColumnIndex("chinese_name"));
			holderView.mTextViewChineseName.setText(temp);
			
			// When MyCollectActivity.flag is 0, the right icon shows and the delete label is
			// hidden; any other value shows delete instead.
			if (MyCollectActivity.flag == 0) {
				holderView.mTextViewDelete.setVisibility(View.GONE);
				holderView.mImageViewItemRight.setVisibility(View.VISIBLE);
			} else {
				holderView.mTextViewDelete.setVisibility(View.VISIBLE);
				holderView.mImageViewItemRight.setVisibility(View.GONE);
			}
			// The listener captures this row's school_id, so a recycled view gets a new listener
			// bound to its current row.
			holderView.mTextViewDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletes every SCHOOL row with this school_id, then reloads the list on a new
					// thread, which shows its own progress dialog.
					mDatabaseHelper.delete(DataType.SCHOOL, "school_id = ? ", new String[]{schoolId});
					new QueryCollectSchoolThread().start();
				}
			});
			return convertView;
		}
	}

	private class QueryCollectSchoolThread extends Thread {

		@Override
		public void run() {
			super.run();
			// The dialog request is posted before the query, so the dialog is up while the query
			// runs.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);
			Cursor cursor = null;
			try {
				cursor = mDatabaseHelper.query(DataType.SCHOOL, null, null, null, null);
				// 行在这里就取出来：删除会关掉数据库，旧游标一关它就真的关了
				cursor.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The cursor is sent even when the query failed and it is null. The handler then keeps
			// the previous cursor and rebinds the list. DISMISS follows in every case, so the
			// dialog always closes.
			myHandler.obtainMessage(REFRESH_VIEW, cursor).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
