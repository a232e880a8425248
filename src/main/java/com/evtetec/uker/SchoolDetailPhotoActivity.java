/*
 * Shows one school's photos in a grid, ten more at a time, caching each image file on disk. A
 * GetSchoolPhotos thread fetches a JSON array of image URLs into mListPhotos, saves the first
 * page's images, then posts handler messages that set the adapter and dismiss the progress dialog
 * on the UI thread. onScroll records the last visible index, and onScrollStateChanged uses it.
 * When scrolling stops at the end of the loaded page, it advances currentPage and starts
 * DownloadMorePhotos, which saves that page and tells the adapter to refresh. MyAdapter's count
 * grows with currentPage, and each cell reads its image from the cache folder.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.evtetec.uker.jasonparse.WrapperInterFace;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolDetailPhotoActivity extends Activity implements
		OnItemClickListener, OnScrollListener {
	private GridView mGridViewPhoto;
	/**
	 * Filled by the worker threads and read by MyAdapter on the UI thread; a grid position is used
	 * directly as an index into this list.
	 */
	private List<String> mListPhotos = new ArrayList<String>();

	private MyAdapter myAdapter;
	private ProgressDialog mProgressDialog;
	/** 当前页码 */
	private int currentPage = 1;
	/** 总页码 */
	private int NUM_PAGES = Integer.MAX_VALUE;
	/** 每页大小 */
	private static int DOWNLOAD_PAGE_SIZE = 10;
	/** 最后可见条目的索引 */
	private int lastVisibleIndex = 0;
	/** gridview底部显示 */
	private View loadMoreView;
	/** 总数 */
	private int totalItems = Integer.MAX_VALUE;
	/**
	 * Lets the "all loaded" toast appear at most once per activity instance.
	 */
	private boolean allLoadedToastShown = false;
	/**
	 * Message codes for myHandler; worker threads post these because dialogs and adapters may only
	 * be touched on the UI thread.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int NOTIFY_GRIDVIEW = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_detail_photo_activity);
		initViews();
		new GetSchoolPhotos().start();
	}

	// 下载线程还在跑时离开：关掉对话框，丢掉还没处理的消息
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// A null token removes every pending message and posted runnable for this handler.
		myHandler.removeCallbacksAndMessages(null);
	}

	private void initViews() {
		mGridViewPhoto = (GridView) findViewById(R.id.gridview_photo);
		mGridViewPhoto.setOnItemClickListener(this);
		mGridViewPhoto.setOnScrollListener(this);
		loadMoreView = findViewById(R.id.load_more);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, SchoolDetailPhotoViewActivity.class);
		// Only the index is passed; it matches the index into mListPhotos because the adapter maps
		// positions one to one.
		intent.putExtra("POSITION", position);
		startActivity(intent);
	}

	private class GetSchoolPhotos extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据下载中...";
			myHandler.sendMessage(msg);
			String pictureList = null;
			// A blocking network call on the worker thread; a null result is handled like a failed
			// load.
			pictureList = WrapperInterFace.getPictureBySchool(
					SchoolDetailPhotoActivity.this,
					SchoolDetailActivity.schoolID);
			if (pictureList != null) {
				try {
					// Clearing first keeps a repeated load from duplicating URLs.
					if (mListPhotos != null && mListPhotos.size() > 0) {
						mListPhotos.clear();
					}
					JSONArray jarrary = new JSONArray(pictureList);
					for (int i = 0; i < jarrary.length(); i++) {
						Object item = jarrary.get(i);
						// A non-object element throws ClassCastException, which the catch below
						// handles, leaving the URLs parsed so far in the list.
						JSONObject jobject = (JSONObject) item;
						System.out.println("***school image url ="
								+ jobject.getString("imageUrl"));
						mListPhotos.add(jobject.getString("imageUrl"));
					}
					// Ceiling division: 23 URLs give 23/10 = 2, and the remainder 3 bumps it to 3
					// pages; 20 URLs give exactly 2.
					NUM_PAGES = mListPhotos.size() / DOWNLOAD_PAGE_SIZE;
					if (mListPhotos.size() % DOWNLOAD_PAGE_SIZE != 0) {
						NUM_PAGES++;
					}
					totalItems = mListPhotos.size();
					// currentPage is still 1 here, so only indices 0 to 9 are saved before the
					// grid first appears.
					downloadPicture();
					runOnUiThread(new Runnable() {
						public void run() {
							loadMoreView.setVisibility(View.GONE);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							loadMoreView.setVisibility(View.GONE);
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						loadMoreView.setVisibility(View.GONE);
					}
				});

			}
			// Sent on success, parse failure and null result alike, so the dialog is always
			// dismissed; the handler processes them in order.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	private void downloadPicture() {
		if (mListPhotos != null && mListPhotos.size() > 0) {
			// Window for the current page: page 2 covers indices 10 to 19, cut short by the list
			// size.
			int startPosition = (currentPage - 1) * DOWNLOAD_PAGE_SIZE;
			int endPosition = currentPage * DOWNLOAD_PAGE_SIZE;
			for (int i = startPosition; i < mListPhotos.size()
					&& i < endPosition; i++) {
				String url = mListPhotos.get(i);
				// Text after the last slash becomes the file name, so "a/b/c.jpg" gives "c.jpg",
				// and with no slash the whole URL is used.
				String image = url.substring(url.lastIndexOf("/") + 1,
						url.length());
				System.out.println("***download image name=" + image);
				File file = new File(Utils.IMAGES_PATH);
				if (!file.exists()) {
					file.mkdirs();
				}
				file = new File(Utils.IMAGES_PATH + image);
				// Files already cached are not fetched again, so revisiting the screen or
				// re-triggering a page costs no network.
				if (!file.exists()) {
					Utils.saveImageFromUrl(url, image);
				}
			}

		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case REFRESH_VIEW:
				if (mListPhotos != null && mListPhotos.size() > 0) {
					myAdapter = new MyAdapter();
					mGridViewPhoto.setAdapter(myAdapter);
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				// Replaces any dialog already on screen, so only one progress dialog exists at a
				// time.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
				mProgressDialog = new ProgressDialog(
						SchoolDetailPhotoActivity.this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage((String) message.obj);
				mProgressDialog.show();
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				break;
			case DISMISS_PROGRESS_DIALOG:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			case NOTIFY_GRIDVIEW:
				// Has no effect unless REFRESH_VIEW set an adapter, which happens only when the
				// first load found photos.
				if (myAdapter != null && mGridViewPhoto != null) {
					myAdapter.notifyDataSetChanged();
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
			// Shows only loaded pages: 23 URLs on page 2 give min(23, 20) = 20 cells, and page 3
			// gives 23.
			return mListPhotos == null ? 0 : Math
					.min(mListPhotos.size(), currentPage * DOWNLOAD_PAGE_SIZE);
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
			// A recycled cell keeps its inflated layout, and only its image is reset below.
			if (convertView == null) {
				LayoutInflater layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutinflater
						.inflate(R.layout.grid_item_function, null);
			}
			HolderView holderView = new HolderView();

			holderView.mImageViewIcon = (ImageView) view
					.findViewById(R.id.imageview_icon);

			String url = mListPhotos.get(position);
			String imageName = url.substring(url.lastIndexOf("/") + 1,
					url.length());
			File file = new File(Utils.IMAGES_PATH + imageName);
			// Decodes the cached file on the UI thread and scales it to 90 by 90; images not yet
			// saved show the launcher icon as background instead.
			if (file.exists()) {
				holderView.mImageViewIcon.setImageDrawable(Utils.zoomDrawable(
						new BitmapDrawable(BitmapFactory
								.decodeFile(Utils.IMAGES_PATH + imageName)), 90,
						90));
			} else {
				holderView.mImageViewIcon.setImageDrawable(null);
				holderView.mImageViewIcon
						.setBackgroundResource(R.drawable.ic_launcher);
			}

			return view;
		}
	}

	private class HolderView {
		private ImageView mImageViewIcon;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		System.out.println("****scroll scroll");
		// 计算最后可见条目的索引
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
		
		// 所有的条目已经和最大条数相等，则移除底部的View（只提示一次）
		if (totalItemCount == totalItems && !allLoadedToastShown) {
			allLoadedToastShown = true;
			loadMoreView.setVisibility(View.GONE);
			Toast.makeText(this, "数据全部加载完成，没有更多数据！", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, final int scrollState) {
		System.out.println("****gallery scroll state changed,scroll state="
				+ scrollState + ",lastVisibleIndex=" + lastVisibleIndex
				+ ",had show pictures=" + currentPage * DOWNLOAD_PAGE_SIZE);
		// 滚到最后一行
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == currentPage * DOWNLOAD_PAGE_SIZE) {
			loadMoreView.setVisibility(View.VISIBLE);
			// On the last page currentPage stays put, and the thread still runs but finds the
			// files already cached.
			if (currentPage < NUM_PAGES) {
				currentPage++;
			}
			new DownloadMorePhotos().start();
		}
	}

	private class DownloadMorePhotos extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据下载中...";
			myHandler.sendMessage(msg);
			try {
				// Saves the page chosen by currentPage; a failure is only logged, so the footer is
				// still hidden and the dialog dismissed.
				downloadPicture();
			} catch (Exception e) {
				e.printStackTrace();
			}
				runOnUiThread(new Runnable() {
					public void run() {
						loadMoreView.setVisibility(View.GONE);
					}
				});
				// Makes the grid re-read getCount, which now includes the new page, and redraw
				// cells from the cache.
				myHandler.sendEmptyMessage(NOTIFY_GRIDVIEW);
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

			
		}
	}
}
