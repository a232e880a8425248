/*
 * Lists schools from a table in uker.db that are not yet subscribed, lets the user tick any of
 * them, and on "complete" stores the ticked ones as subscriptions. Two worker threads do the
 * database work and talk to the UI thread only through myHandler. The handler shows and dismisses
 * a progress dialog, attaches the adapter, and at the end broadcasts
 * ADD_SCHOOL_DYNAMIC_SUBSCRIPTION_BROADCAST_ACTION and finishes. sdb reads the school table
 * directly, while DatabaseHelper reads and writes subscription records. mCursorSchoolCenter and
 * mListChooseSchool are shared between the worker threads and the UI thread.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.uker.database.DataType;
import com.evtetec.uker.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class AddSchoolDynamicSubscriptionActivity extends Activity implements View.OnClickListener {
	
	/**
	 * This action is broadcast after the inserts so that listeners can reload their subscriptions.
	 */
	public static String ADD_SCHOOL_DYNAMIC_SUBSCRIPTION_BROADCAST_ACTION = "com.android.dream.uker.add_school_dynamic_subscription_broadcast";

	private ImageView mImageViewBack;
	private TextView mTextViewComplete;
	private ListView mListViewSchoolDynamic;
	private MyAdapter myAdapter;
	
	private ProgressDialog mProgressDialog;
	/**
	 * Message codes handled by myHandler.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int FINISH = 4;
	
	private SQLiteDatabase sdb;
	private DatabaseHelper mDatabaseHelper;
	
	/**
	 * Cursor over the unsubscribed schools. QuerySchoolThread sets it, MyAdapter reads it, and
	 * onDestroy closes it.
	 */
	private Cursor mCursorSchoolCenter;
	/**
	 * IndexID values of the ticked schools. The check image toggles them, and
	 * AddSchoolDynamicSubscriptionThread reads them.
	 */
	private List<String> mListChooseSchool = new ArrayList<String>();
	
	/**
	 * The handler is created during construction on the UI thread, so handleMessage runs there and
	 * may touch views.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message message) {
			switch(message.what) {
				case REFRESH_VIEW:
					// The adapter is attached only when the cursor has rows; otherwise the list
					// stays empty.
					if (mCursorSchoolCenter != null && mCursorSchoolCenter.getCount() > 0){
						myAdapter = new MyAdapter();
						mListViewSchoolDynamic.setAdapter(myAdapter);
					}
					break;
				case FINISH:
					sendBroadcast(new Intent(ADD_SCHOOL_DYNAMIC_SUBSCRIPTION_BROADCAST_ACTION));
					finish();
					break;
				case SHOW_PROGRESS_DIALOG:
					// Any earlier dialog is dismissed first, so at most one is on screen.
					// message.obj carries the text to show.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(AddSchoolDynamicSubscriptionActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage((String)message.obj);
					mProgressDialog.show();
					mProgressDialog.getWindow().setGravity(Gravity.CENTER);
					break;
				case DISMISS_PROGRESS_DIALOG:
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					break;
				default:break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_school_dynamic_subscription_activity);
		// The file is opened by absolute path under the app's data directory, as a connection
		// separate from DatabaseHelper's.
		sdb = SQLiteDatabase.openOrCreateDatabase("/data/data/" + this.getPackageName() + "/databases/uker.db", null);
		mDatabaseHelper = new DatabaseHelper(this);
		initViews();
		
		// The query starts after initViews, so the list view exists by the time REFRESH_VIEW
		// arrives.
		new QuerySchoolThread().start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed before the sdb connection it came from.
		if (mCursorSchoolCenter != null) {
			mCursorSchoolCenter.close();
			mCursorSchoolCenter = null;
		}
		if (sdb != null) {
			sdb.close();
			sdb = null;
		}
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
			mDatabaseHelper = null;
		}
	}

	private void initViews() {
		mImageViewBack = (ImageView) findViewById(R.id.imageview_back);
		mTextViewComplete = (TextView) findViewById(R.id.textview_complete);
		mListViewSchoolDynamic = (ListView) findViewById(R.id.listview_school_dynamic_subscription);
		
		mImageViewBack.setOnClickListener(this);
		mTextViewComplete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageview_back:
				finish();
				break;
			case R.id.textview_complete:
				new AddSchoolDynamicSubscriptionThread().start();
				break;
			default:
				break;
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (mCursorSchoolCenter == null) {
				return 0;
			} else {
				return mCursorSchoolCenter.getCount();
			}
		}
		
		@Override
		public Object getItem(int position) {
			// The item is just its position; getView reads the actual data from the cursor.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_add_school_dynamic_subscription, null);
			}
			// A new holder is filled on every call, including for recycled views.
			final HolderView holderView = new HolderView();
			holderView.mTextViewEnglishName = (TextView) view.findViewById(R.id.textview_item_english_name);
			holderView.mTextViewChineseName = (TextView) view.findViewById(R.id.textview_item_chinese_name);
			holderView.mImageViewCheck = (ImageView) view.findViewById(R.id.imageview_item_check);
			
			// The cursor must be moved to the row before its columns are read.
			mCursorSchoolCenter.moveToPosition(position);
			String chineName = mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("S_Name"));
			String englishName = mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("E_Name"));
			final String schoolId = mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("IndexID"));
			holderView.mTextViewEnglishName.setText(englishName);
			holderView.mTextViewChineseName.setText(chineName);
			// The check image is set from mListChooseSchool on every bind, so recycled rows show
			// the right state.
			if (mListChooseSchool.contains(schoolId)) {
				holderView.mImageViewCheck.setBackgroundResource(R.drawable.checkmark_on);
			} else {
				holderView.mImageViewCheck.setBackgroundResource(R.drawable.checkmark_off);
			}
			
			holderView.mImageViewCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping flips both the image and the list entry for this row's schoolId.
					if (mListChooseSchool.contains(schoolId)) {
						holderView.mImageViewCheck.setBackgroundResource(R.drawable.checkmark_off);
						mListChooseSchool.remove(schoolId);
					} else {
						holderView.mImageViewCheck.setBackgroundResource(R.drawable.checkmark_on);
						mListChooseSchool.add(schoolId);
					}
				}
			});
			return view;
		}
	}
	
	private class AddSchoolDynamicSubscriptionThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据添加中...";
			myHandler.sendMessage(msg);
			Cursor cursor = null;
			ContentValues values = new ContentValues();
			try {
				// For each ticked IndexID, the school row is looked up and its ContentID, E_Name
				// and S_Name are copied into values before the insert. values is reused, but every
				// key is overwritten on each pass.
				for (int i = 0; i < mListChooseSchool.size(); i++) {
					if (cursor != null) {
						cursor.close(); // 上一所学校的
					}
					cursor = sdb.query("cmsware_publish_3", null, " IndexID = ? ", new String[]{mListChooseSchool.get(i)}, null, null, null);
					// If no row matches, getString throws. The catch then skips the remaining
					// schools, but the activity still finishes.
					cursor.moveToFirst();
					values.put("school_id", mListChooseSchool.get(i));
					values.put("content_id", cursor.getString(cursor.getColumnIndex("ContentID")));
					values.put("english_name", cursor.getString(cursor.getColumnIndex("E_Name")));
					values.put("chinese_name", cursor.getString(cursor.getColumnIndex("S_Name")));
					mDatabaseHelper.insert(DataType.SCHOOL_SUBSCRIPTION, values);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Messages are queued in this order, so the dialog closes before the broadcast and
			// finish.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			myHandler.sendEmptyMessage(FINISH);
		}
	}
	
	private class QuerySchoolThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);
			
			Cursor cursor = null;
			List<String> mListSubscriptionSchool = new ArrayList<String>();
			try {
				cursor = mDatabaseHelper.query(DataType.SCHOOL_SUBSCRIPTION, null, null, null, null, "english_name ASC ", null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						// Each id is wrapped in quotes as an SQL literal, for example 12 becomes
						// '12'.
						mListSubscriptionSchool.add("'" + cursor.getString(cursor.getColumnIndex("school_id")) + "'");
						cursor.moveToNext();
					}
				}
				// With no subscriptions, the whole table is listed, ordered by E_Name.
				if (mListSubscriptionSchool.size() <= 0) {
					mCursorSchoolCenter = sdb.query("cmsware_publish_3", null, null, new String[]{}, null, null, " E_Name asc ");
				} else {
					// Turn "['a', 'b']" into "('a', 'b')" for the NOT IN clause
					String select = mListSubscriptionSchool.toString();
					// For example, ['12', '15'] becomes ('12', '15'), giving " IndexID not in
					// ('12', '15')".
					select = select.replace("[", "(").replace("]", ")");
					System.out.println("***select =" + select);
					select = new String(select.getBytes(), "UTF-8");
					select = " IndexID not in " + select;
					mCursorSchoolCenter = sdb.query("cmsware_publish_3", null, select, null, null, null, " E_Name asc ");
				}
				// If a query threw, mCursorSchoolCenter stays null; the exception is caught here
				// and the handler skips the adapter.
				mCursorSchoolCenter.moveToFirst();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Sent even after a failure; REFRESH_VIEW checks the cursor before using it.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Holds the three views of one row, filled in getView.
	 */
	private class HolderView {
		private TextView mTextViewEnglishName;
		private TextView mTextViewChineseName;
		private ImageView mImageViewCheck;
	}
}
