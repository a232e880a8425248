/*
 * Shows saved photos from the local database in a grid, drawing each cell from an image file on
 * storage, and opens a viewer for a tapped cell. A background thread queries the PHOTO rows and
 * posts show-dialog, refresh and dismiss-dialog messages, in that order, to myHandler. On the main
 * thread the handler installs the cursor and rebuilds the adapter. The adapter reads
 * mCursorCollectPhoto by position. A cell's delete control removes the rows with that url and
 * reruns the query.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.evtetec.uker.database.DataType;
import com.evtetec.uker.database.DatabaseHelper;

import java.io.File;

public class MyCollectPhotoActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private static final int REFRESH_VIEW = 1;// GridView 刷新
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;

	private GridView mGridViewPhoto;
	/**
	 * Current query result. It is replaced only in REFRESH_VIEW on the main thread and closed in
	 * onDestroy.
	 */
	private Cursor mCursorCollectPhoto;
	private DatabaseHelper mDatabaseHelper;
	private ProgressDialog mProgressDialog;
	private TextView mEmptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_photo_activity);
		mDatabaseHelper = new DatabaseHelper(this);
		initViews();
		// The grid has no adapter until REFRESH_VIEW is handled.
		new QueryCollectPhotosThread().start();
	}

	private void initViews() {
		mGridViewPhoto = (GridView) findViewById(R.id.gridview_photo);
		// A hidden empty-state label with white text, added beside the grid. The grid's parent
		// must be a LinearLayout because of the cast.
		mEmptyView = new TextView(this);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		params.gravity=Gravity.CENTER;
		params.topMargin=100;
		mEmptyView.setLayoutParams(params);
		mEmptyView.setText("您还未收藏任何内容");
		mEmptyView.setTextColor(Color.WHITE);
		mEmptyView.setTextSize(16);
		mEmptyView.setGravity(Gravity.CENTER);
		mEmptyView.setPadding(0,100,0,0);
		mEmptyView.setVisibility(View.GONE);
		((LinearLayout) (mGridViewPhoto.getParent())).addView(mEmptyView);	
		mGridViewPhoto.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Only the tapped position is passed, under "POSITION"; no row data is read from the
			// cursor here.
			Intent intent = new Intent();
			intent.setClass(this, MyCollectPhotoViewActivity.class);
			intent.putExtra("POSITION", position);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查询收藏的图片并刷新列表
	 * **/
	private class QueryCollectPhotosThread extends Thread {
		@Override
		public void run() {
			super.run();
			// 显示ProgressDialog
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);
			// Stays null if the query throws, in which case the refresh keeps the previous cursor.
			Cursor cursor = null;
			try {
				// 查询收藏数据
				cursor = mDatabaseHelper.query(
						DataType.PHOTO, null, null,
						null, null);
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
	 * Built on the main thread as a field, so all dialog and adapter work runs there.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:// 更新列表显示信息
				// 查询线程的新游标在这里（主线程）换上，旧的这时才关：适配器只在主线程读游标
				if (msg.obj != null) {
					mCursorCollectPhoto = Utils.swapCursor(mCursorCollectPhoto, msg.obj);
				}
				// An empty result gets an adapter with no cells as well as the empty view.
				mGridViewPhoto.setAdapter(new MyAdapter());
				// A null cursor is treated as empty.
				if (mCursorCollectPhoto == null || mCursorCollectPhoto.getCount() <= 0) {
					mGridViewPhoto.setEmptyView(mEmptyView);
				}
				break;
			case SHOW_PROGRESS_DIALOG:// 显示ProgressDialog
				// Drops any earlier dialog first so that repeated queries show a single dialog.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
				mProgressDialog = new ProgressDialog(
						MyCollectPhotoActivity.this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				String text = (String) msg.obj;
				// 设置显示的信息
				mProgressDialog.setMessage(text);
				mProgressDialog.show();
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				break;
			case DISMISS_PROGRESS_DIALOG:// 隐藏ProgressDialog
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
			// Reports zero cells before the first refresh.
			return mCursorCollectPhoto == null ? 0 : mCursorCollectPhoto
					.getCount();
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
			HolderView holder;
			// A new cell is inflated only when no recycled view is given.
			if (convertView == null) {
				LayoutInflater inflate = (LayoutInflater) MyCollectPhotoActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflate.inflate(R.layout.grid_item_collect_photo, null);
			}
			holder = new HolderView();
			holder.mImageViewIcon = (ImageView) view
					.findViewById(R.id.imageview_icon);
			holder.mTextViewDelete = (TextView) view
					.findViewById(R.id.textview_item_delete);
			// Positions map directly to cursor rows because getCount is the cursor's count.
			mCursorCollectPhoto.moveToPosition(position);
			final String url = mCursorCollectPhoto.getString(mCursorCollectPhoto
					.getColumnIndex("url"));
			final String imageName = mCursorCollectPhoto.getString(mCursorCollectPhoto
					.getColumnIndex("name"));
			// The "name" column is appended directly to Utils.IMAGES_PATH. An existing file is
			// decoded with no options, so at full size, on every getView; a missing file falls
			// back to the launcher icon.
			File file = new File(Utils.IMAGES_PATH + imageName);
			if (file.exists()) {
				holder.mImageViewIcon
						.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
								.decodeFile(file.getAbsolutePath())));
			}else{
				holder.mImageViewIcon.setBackgroundResource(R.drawable.ic_launcher);
			}
			// A non-zero MyCollectActivity.flag shows the delete control on every cell; zero hides
			// it.
			if (MyCollectActivity.flag != 0) {
				holder.mTextViewDelete.setVisibility(View.VISIBLE);
			} else {
				holder.mTextViewDelete.setVisibility(View.GONE);
			}
			// The url is captured per cell. The delete removes every PHOTO row with that url, then
			// requeries to rebuild the grid.
			holder.mTextViewDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDatabaseHelper.delete(DataType.PHOTO,
							"url = ? ",
							new String[] { url });
					new QueryCollectPhotosThread().start();
				}
			});
			return view;
		}
	}

	/**
	 * Holds one cell's views, looked up again on every getView call.
	 */
	private class HolderView {
		private TextView mTextViewDelete;
		private ImageView mImageViewIcon;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cursor before its helper, and nulls both.
		if (mCursorCollectPhoto != null) {
			mCursorCollectPhoto.close();
			mCursorCollectPhoto = null;
		}
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
			mDatabaseHelper = null;
		}
	}
}
