/*
 * Lists the user's saved subjects, each with its school's names, from the local DatabaseHelper
 * store, and opens a subject's detail screen on tap. onCreate starts QueryCollectSubjectThread.
 * That thread queries the SUBJECT data off the main thread and posts show-dialog, refresh and
 * dismiss messages to myHandler, which applies them on the main thread in that order. The adapter
 * and the click handler share mCursorCollectSubject and read it by list position. Deleting a row
 * reruns the same thread to reload the list.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

public class MyCollectSubjectActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView mListViewCollectSubject;
	private DatabaseHelper mDatabaseHelper;
	private ProgressDialog mProgressDialog;
	private Cursor mCursorCollectSubject;
	private MyAdapter myAdapter;
	/**
	 * Codes used only between the query thread and myHandler; each query sends 2, then 1, then 3.
	 */
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int REFRESH_VIEW = 1;
	private TextView mEmptyView;
	/**
	 * Created in a field initialiser during activity construction, so messages from the query
	 * thread are handled on that thread's looper.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				// 查询线程的新游标在这里（主线程）换上，旧的这时才关：适配器只在主线程读游标
				if (msg.obj != null) {
					mCursorCollectSubject = Utils.swapCursor(mCursorCollectSubject, msg.obj);
				}
				// A new adapter is set because each query replaces the cursor field instead of
				// refreshing the old one. A null cursor after a failed first query and an empty
				// result both also show the empty view.
				myAdapter = new MyAdapter();
				mListViewCollectSubject.setAdapter(myAdapter);
				if ((mCursorCollectSubject == null) || (mCursorCollectSubject.getCount() <= 0)) {
					mListViewCollectSubject.setEmptyView(mEmptyView);
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				// An earlier dialog is closed and forgotten before a new one is built, so repeated
				// reloads keep at most one dialog on screen.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
				mProgressDialog = new ProgressDialog(MyCollectSubjectActivity.this);
				mProgressDialog.setIndeterminate(true);
				// The user cannot back out of the dialog; only the DISMISS_PROGRESS_DIALOG message
				// sent after the refresh closes it.
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage((String) msg.obj);
				mProgressDialog.show();
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				break;
			case DISMISS_PROGRESS_DIALOG:
				// The dialog reference is kept after dismissal and replaced by the next show
				// request.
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
		setContentView(R.layout.my_collect_subject_activity);
		mDatabaseHelper = new DatabaseHelper(this);
		initViews();
		new QueryCollectSubjectThread().start();
	}
	
	/**
	 * Adds a code-built "nothing saved" label beside the list, which needs the list's parent to be
	 * a LinearLayout. The label stays hidden until setEmptyView is called and the adapter has no
	 * rows.
	 */
	private void initViews() {
		mListViewCollectSubject = (ListView) findViewById(R.id.listview_my_collect_subject);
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
		((LinearLayout)mListViewCollectSubject.getParent()).addView(mEmptyView);
		mListViewCollectSubject.setOnItemClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// Closes the subject cursor and the helper, nulling each so a second pass does nothing.
		super.onDestroy();
		if (mCursorCollectSubject != null) {
			mCursorCollectSubject.close();
			mCursorCollectSubject = null;
		}
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
			mDatabaseHelper = null;
		}
	}
	
	//item点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Errors from reading the row or starting the activity are printed and swallowed, leaving
		// the user on this screen.
		try {
			Intent intent = new Intent();
			mCursorCollectSubject.moveToPosition(position);
			// The subject_id string is passed as-is under SUBJECTID, with no further lookup.
			String subjectId = mCursorCollectSubject.getString(mCursorCollectSubject.getColumnIndex("subject_id"));
			intent.setClass(this, SubjectDetailActivity.class);
			System.out.println("****intent put subject id=" + subjectId);
			intent.putExtra("SUBJECTID", subjectId);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the five row views; a new holder is filled on every getView call.
	 */
	private class HolderView {
		private TextView mTextViewEnglishName;
		private TextView mTextViewChineseName;
		private TextView mTextViewSubjectSchoolName;
		private TextView mTextViewDelete;
		private ImageView mImageViewItemRight;
	}
	
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows until the first cursor arrives.
			return mCursorCollectSubject == null ? 0 : mCursorCollectSubject.getCount();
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
			// Inflates only when no recycled row is offered; otherwise the old view's children are
			// found and overwritten.
			if (convertView == null) {
				LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflate.inflate(R.layout.list_item_collect_subject, null);
			}
			holderView = new HolderView();
			holderView.mTextViewChineseName = (TextView) convertView.findViewById(R.id.textview_item_chinese_name);
			holderView.mTextViewEnglishName = (TextView) convertView.findViewById(R.id.textview_item_english_name);
			holderView.mTextViewDelete = (TextView) convertView.findViewById(R.id.textview_item_delete);
			holderView.mTextViewSubjectSchoolName = (TextView) convertView.findViewById(R.id.textview_item_subject_school_name);
			holderView.mImageViewItemRight = (ImageView) convertView.findViewById(R.id.imageview_item_right_icon);
			mCursorCollectSubject.moveToPosition(position);
			final String subjectId = mCursorCollectSubject.getString(mCursorCollectSubject.getColumnIndex("subject_id"));
			String schoolChineseName = mCursorCollectSubject.getString(mCursorCollectSubject.getColumnIndex("school_chinese_name"));
			String schoolEnglishName = mCursorCollectSubject.getString(mCursorCollectSubject.getColumnIndex("school_english_name"));
			holderView.mTextViewChineseName.setText(mCursorCollectSubject.getString(mCursorCollectSubject.getColumnIndex("chinese_name")));
			holderView.mTextViewEnglishName.setText(mCursorCollectSubject.getString(mCursorCollectSubject.getColumnIndex("english_name")));
			// The school line puts the English name first with the Chinese name in brackets:
			// "Oxford" and "牛津" show as "Oxford(牛津)".
			holderView.mTextViewSubjectSchoolName.setText(schoolEnglishName + "(" + schoolChineseName + ")");
			// A flag of 0 means browse mode with the right icon; any other value shows the delete
			// label instead.
			if (MyCollectActivity.flag == 0) {
				holderView.mTextViewDelete.setVisibility(View.GONE);
				holderView.mImageViewItemRight.setVisibility(View.VISIBLE);
			} else {
				holderView.mTextViewDelete.setVisibility(View.VISIBLE);
				holderView.mImageViewItemRight.setVisibility(View.GONE);
			}
			// Each bind sets a fresh listener, so a recycled row deletes the subject it currently
			// shows.
			holderView.mTextViewDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes every SUBJECT row with this subject_id, then starts a new query
					// thread to rebuild the list.
					mDatabaseHelper.delete(DataType.SUBJECT, "subject_id = ? ", new String[]{subjectId});
					new QueryCollectSubjectThread().start();
				}
			});
			return convertView;
		}
	}
	
	private class QueryCollectSubjectThread extends Thread {
		
		@Override
		public void run() {
			super.run();
			// The show-dialog message is sent first, so the dialog appears before the query
			// starts.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);
			Cursor cursor = null;
			try {
				cursor = mDatabaseHelper.query(DataType.SUBJECT, null, null, null, null);
				// 行在这里就取出来：删除会关掉数据库，旧游标一关它就真的关了
				cursor.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null cursor from a failed query is still posted; the handler then keeps the cursor
			// it had. The dismiss message follows unconditionally, so the dialog never stays up.
			myHandler.obtainMessage(REFRESH_VIEW, cursor).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
