/*
 * Shows the saved MOST_TOP entries from the local database in a list and opens a detail screen for
 * a tapped row. A background thread runs the query and posts three messages to myHandler in order:
 * show the progress dialog, hand over the new cursor, then dismiss the dialog. The handler runs on
 * the main thread, installs the cursor and rebuilds the adapter. mCursorCollectMostTop is the
 * state shared by the query result, the adapter and the click handler, since rows are read from it
 * by position. A row's delete control removes matching rows and starts the query thread again.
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.uker.database.DataType;
import com.evtetec.uker.database.DatabaseHelper;
import com.evtetec.uker.model.Dynamic;

public class MyCollectMostTopActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Message codes for myHandler; the query thread sends them in the order SHOW_PROGRESS_DIALOG,
	 * REFRESH_VIEW, DISMISS_PROGRESS_DIALOG.
	 */
	private static final int REFRESH_VIEW = 1;// ListView 刷新
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;

	private ListView mListViewCollectMostTop;
	private DatabaseHelper mDatabaseHelper;
	/**
	 * Current query result. It is replaced only on the main thread in REFRESH_VIEW, read by the
	 * adapter and onItemClick, and closed in onDestroy.
	 */
	private Cursor mCursorCollectMostTop;
	private MyAdapter myAdapter;
	private ProgressDialog mProgressDialog;
	private TextView mEmptyView;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_most_top_activity);
		// The helper must exist before the query thread starts, because the thread and the delete
		// handlers both use it.
		mDatabaseHelper = new DatabaseHelper(this);
		initViews();
		// The list has no adapter until the thread's REFRESH_VIEW message is handled.
		new QueryCollectMostTopThread().start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed before the helper that produced it, and both are nulled.
		if (mCursorCollectMostTop != null) {
			mCursorCollectMostTop.close();
			mCursorCollectMostTop = null;
		}
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
			mDatabaseHelper = null;
		}
	}

	private void initViews() {
		mListViewCollectMostTop = (ListView) findViewById(R.id.listview_my_collect_most_top);
		// The empty-state label is built in code and added as a hidden sibling of the list. The
		// list's parent is cast to LinearLayout, so the layout must wrap the list in one.
		mEmptyView = new TextView(this);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		params.gravity=Gravity.CENTER;
		params.topMargin=100;
		mEmptyView.setLayoutParams(params);
		mEmptyView.setText("您还未收藏任何内容");
		mEmptyView.setTextColor(Color.BLACK);
		mEmptyView.setTextSize(16);
		mEmptyView.setGravity(Gravity.CENTER);
		mEmptyView.setPadding(0,100,0,0);
		mEmptyView.setVisibility(View.GONE);
		((LinearLayout) (mListViewCollectMostTop.getParent())).addView(mEmptyView);	
		mListViewCollectMostTop.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Position matches a cursor row one to one, because the adapter's count is the
			// cursor's count. Six columns are copied into a Dynamic, which is passed as a
			// serializable extra under DynamicDetailActivity.SEC_KEY. Any failure, such as a null
			// cursor, is printed and the tap then does nothing.
			mCursorCollectMostTop.moveToPosition(position);
			Dynamic dynamic = new Dynamic();
			dynamic.setContent(mCursorCollectMostTop.getString(mCursorCollectMostTop
					.getColumnIndex("content")));
			dynamic.setIntroduction(mCursorCollectMostTop.getString(mCursorCollectMostTop
					.getColumnIndex("introduction")));
			dynamic.setSchoolId(mCursorCollectMostTop.getString(mCursorCollectMostTop
					.getColumnIndex("schoolId")));
			dynamic.setTitle(mCursorCollectMostTop.getString(mCursorCollectMostTop
					.getColumnIndex("title")));
			dynamic.setUrl(mCursorCollectMostTop.getString(mCursorCollectMostTop
					.getColumnIndex("url")));
			dynamic.setTime(mCursorCollectMostTop.getString(mCursorCollectMostTop
					.getColumnIndex("time")));
			Intent intent = new Intent();
			intent.setClass(this, DynamicDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(DynamicDetailActivity.SEC_KEY, dynamic);
			intent.putExtras(bundle);
			this.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查询收藏数据并刷新列表
	 * **/
	private class QueryCollectMostTopThread extends Thread {
		@Override
		public void run() {
			super.run();
			// 显示ProgressDialog
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);
			// Stays null if the query throws, and REFRESH_VIEW then keeps the previous cursor.
			Cursor cursor = null;
			try {
				// 查询收藏数据
				cursor = mDatabaseHelper.query(
						DataType.MOST_TOP, null, null, null,
						null);
				// 行在这里就取出来：删除会关掉数据库，旧游标一关它就真的关了
				cursor.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 更新列表信息
			myHandler.obtainMessage(REFRESH_VIEW, cursor).sendToTarget();
			// 隐藏ProgressDialog
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there. Messages from one thread arrive in the order they were sent.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:// 更新列表显示信息
				// 查询线程的新游标在这里（主线程）换上，旧的这时才关：适配器只在主线程读游标
				if (msg.obj != null) {
					mCursorCollectMostTop = Utils.swapCursor(mCursorCollectMostTop, msg.obj);
				}
				// When the last row is deleted, an adapter with no rows replaces the old one and the
				// empty view is attached.
				mListViewCollectMostTop.setAdapter(new MyAdapter());
				// The adapter is replaced rather than notified on every refresh. A null cursor
				// counts as empty.
				if (mCursorCollectMostTop == null || mCursorCollectMostTop.getCount() <= 0) {
					mListViewCollectMostTop.setEmptyView(mEmptyView);
				}
				break;
			case SHOW_PROGRESS_DIALOG:// 显示ProgressDialog
				// Any earlier dialog is dismissed and dropped first, so repeated queries, such as
				// one per delete, never stack dialogs.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
				mProgressDialog = new ProgressDialog(
						MyCollectMostTopActivity.this);
				mProgressDialog.setIndeterminate(true);
				// The dialog is not cancelable, so it stays up until DISMISS_PROGRESS_DIALOG
				// arrives.
				mProgressDialog.setCancelable(false);
				// For this message code, msg.obj carries the text to show.
				String text = (String) msg.obj;
				// 设置显示的信息
				mProgressDialog.setMessage(text);
				mProgressDialog.show();
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				break;
			case DISMISS_PROGRESS_DIALOG:// 隐藏ProgressDialog
				// This guard makes a dismiss with no dialog showing do nothing.
				if ((null != mProgressDialog) && (mProgressDialog.isShowing())) {
					mProgressDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports zero rows until the first refresh installs a cursor.
			return mCursorCollectMostTop == null ? 0 : mCursorCollectMostTop
					.getCount();
		}

		@Override
		public Object getItem(int position) {
			// Items are identified only by position; callers read the row from the cursor instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			HolderView holder;
			// Inflates only when no recycled view is given; the child views are still looked up on
			// every call.
			if (convertView == null) {
				LayoutInflater inflate = (LayoutInflater) MyCollectMostTopActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflate.inflate(R.layout.list_item_collect_most_top,
						null);
			}
			holder = new HolderView();
			holder.mTextViewTitle = (TextView) view
					.findViewById(R.id.textview_item_title);
			holder.mTextViewDelete = (TextView) view
					.findViewById(R.id.textview_item_delete);
			holder.mTextViewIntroduction = (TextView) view
					.findViewById(R.id.textview_item_introduction);
			holder.mTextViewTime = (TextView) view
					.findViewById(R.id.textview_item_time);
			holder.mImageViewItemRight = (ImageView) view
					.findViewById(R.id.imageview_item_right_icon);

			// Moves to the row first, so the column reads below return this row's values.
			mCursorCollectMostTop.moveToPosition(position);
			final String title = mCursorCollectMostTop.getString(mCursorCollectMostTop
					.getColumnIndex("title"));
			holder.mTextViewTitle.setText(title);
			holder.mTextViewIntroduction.setText(mCursorCollectMostTop.getString(mCursorCollectMostTop
					.getColumnIndex("introduction")));
			// "time" holds seconds as a decimal string and is multiplied by 1000L into
			// milliseconds before formatting, e.g. "1500" becomes 1500000L. A non-numeric value
			// throws NumberFormatException.
			holder.mTextViewTime.setText(Utils.getFormatTime(Long
					.parseLong(mCursorCollectMostTop.getString(mCursorCollectMostTop
							.getColumnIndex("time")))
					* 1000L));
			// A non-zero MyCollectActivity.flag shows the delete control and hides the arrow icon;
			// zero does the reverse. Both branches set both visibilities because views are
			// recycled.
			if (MyCollectActivity.flag != 0) {
				holder.mTextViewDelete.setVisibility(View.VISIBLE);
				holder.mImageViewItemRight.setVisibility(View.GONE);
			} else {
				holder.mTextViewDelete.setVisibility(View.GONE);
				holder.mImageViewItemRight.setVisibility(View.VISIBLE);
			}
			// The title is captured per row. The delete runs on the main thread and removes every
			// MOST_TOP row with that title, then a new query refreshes the list.
			holder.mTextViewDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDatabaseHelper.delete(DataType.MOST_TOP, "title = ? ",
							new String[] { title });
					new QueryCollectMostTopThread().start();
				}
			});
			return view;
		}
	}

	/**
	 * Holds one row's child views; a new one is filled on each getView call.
	 */
	private class HolderView {
		private TextView mTextViewDelete;
		private TextView mTextViewTitle;
		private TextView mTextViewIntroduction;
		private TextView mTextViewTime;
		private ImageView mImageViewItemRight;
	}
}
