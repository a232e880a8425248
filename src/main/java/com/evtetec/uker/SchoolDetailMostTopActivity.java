/*
 * Lists one school's "most top" news items in a pull-to-refresh list, fetched by background
 * threads through WrapperInterFace.getTopNewsBySchool and drawn by an inner BaseAdapter. The first
 * load replaces the rows for the window from 0 to now. A pull at the top asks for items newer than
 * the first row, and a pull at the bottom asks for items older than the last row; all three
 * loaders share the fromPublishDateSchool/toPublishDateSchool window and the result field. The
 * threads post messages to myHandler, which shows and hides a progress dialog, sets or notifies
 * the adapter and toggles an empty view. Read item ids come from DatabaseUtils and grow with each
 * click, so the titles of opened items get a second color.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import android.widget.TextView;

import com.evtetec.uker.jasonparse.WrapperInterFace;
import com.evtetec.uker.model.Dynamic;
import com.evtetec.uker.model.ReadType;
import com.evtetec.uker.utils.DatabaseUtils;
import com.evtetec.uker.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolDetailMostTopActivity extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Rows in display order, which getView reads by position; the refresh listeners take the first
	 * row's time and the last row's time as paging bounds.
	 */
	private List<Dynamic> mListSchoolMostTop = new ArrayList<Dynamic>();
	private PullToRefreshListView mListViewSchoolMostTop;
	/**
	 * Raw text of the latest response, shared by all loaders; the handler checks it for "messge"
	 * and the catch blocks check it for "no records any more".
	 */
	private String result;
	private SchoolMostTopAdapter adapter;
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int NOTIFY_REFRESH_VIEW = 4;
	private ProgressDialog mProgressDialog;
	private String maxCount = "20";
	/**
	 * Request window in Unix seconds, kept as strings; the end starts at now, so 5000 ms gives
	 * "5".
	 */
	private String fromPublishDateSchool = "0";
	private String toPublishDateSchool = System.currentTimeMillis() / 1000 + "";
	/**
	 * indexIds of read items; it is replaced from the database on the first load, appended in
	 * onItemClick and checked by getView.
	 */
	private List<String> mListReadMostTop = new ArrayList<String>();
	private View mEmptview;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_detail_most_top_activity);
		initViews();
		// Started after initViews, because the messages this thread posts touch
		// mListViewSchoolMostTop and mEmptview.
		new GetMostTopThread().start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every resume, the first one included, when the adapter may still be null; obj is
		// null and arg1 is 0.
		myHandler.sendEmptyMessage(NOTIFY_REFRESH_VIEW);

	}

	private void initViews() {
		mListViewSchoolMostTop = (PullToRefreshListView) findViewById(R.id.listview_school_detail_most_top);
		mListViewSchoolMostTop.setOnItemClickListener(this);
		mListViewSchoolMostTop
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					public void onRefresh() {
						// Do work to refresh the list here.

						if (mListSchoolMostTop.size() > 0) {
							// The newer-items window starts one second after the first row, so
							// that row is not fetched again: a time of "500" gives from "501", and
							// to becomes now.
							fromPublishDateSchool = (Integer.parseInt(mListSchoolMostTop
									.get(0).getTime()) + 1) + "";

						}
						toPublishDateSchool = System.currentTimeMillis() / 1000
								+ "";
						new GetMoreMostTopUpThread().start();
					}

				});
		mListViewSchoolMostTop
				.setOnRefreshDownListener(new PullToRefreshListView.OnRefreshDownListener() {

					public void onRefreshDown() {
						// Do work to refresh the list here.

						fromPublishDateSchool = "0";
						if (mListSchoolMostTop.size() > 0) {
							toPublishDateSchool = (Integer
									.parseInt(mListSchoolMostTop.get(
											mListSchoolMostTop.size() - 1)
											.getTime()) - 1)
									+ "";

						}

						// GetMoreMostTopUpThread tags its rows with arg1 1 and this thread tags
						// its rows with arg1 0, and the handler uses the tag to place them.
						new GetMoreMostTopThread().start();
					}

				});
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		// The empty view is added to the list's parent with fill-parent params and starts GONE;
		// setEmptyView lets AdapterView toggle it, and the handler also sets its visibility after
		// each load.
		mEmptview = inflater.inflate(R.layout.listview_emptview_textview, null);
		TextView mTextViewEmptView = (TextView) mEmptview
				.findViewById(R.id.textivew_listview_emptview);
		mTextViewEmptView.setText("该校暂时没有最头条");
		mEmptview.setVisibility(View.GONE);

		((ViewGroup) mListViewSchoolMostTop.getParent()).addView(mEmptview,
				params);
		mListViewSchoolMostTop.setEmptyView(mEmptview);

	}

	/**
	 * Reads mListSchoolMostTop directly; getItem and getItemId both return the position itself,
	 * not the Dynamic.
	 */
	private class SchoolMostTopAdapter extends BaseAdapter {

		public int getCount() {

			return mListSchoolMostTop == null ? 0 : mListSchoolMostTop.size();
		}

		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater
						.inflate(R.layout.list_item_most_top, null);

			} else {
				view = convertView;
			}

			// A new HolderView is filled by findViewById on every call, recycled views included;
			// nothing is stored on the view.
			HolderView holderView = new HolderView();
			holderView.mTextViewTitle = (TextView) view
					.findViewById(R.id.textview_item_title);
			holderView.mTextViewIntroduction = (TextView) view
					.findViewById(R.id.textview_item_introduction);
			holderView.mTextViewTime = (TextView) view
					.findViewById(R.id.textview_item_time);
			holderView.mImageViewPic = (ImageView) view
					.findViewById(R.id.imageview_item_image);
			holderView.mImageViewPic.setVisibility(View.GONE);
			Dynamic dynamic = mListSchoolMostTop.get(position);
			holderView.mTextViewTitle.setText(dynamic.getTitle());
			holderView.mTextViewIntroduction.setText(dynamic.getIntroduction());
			// The stored time is in seconds and is scaled to milliseconds as a long for
			// Utils.getFormatTime: "500" becomes 500000.
			holderView.mTextViewTime.setText(Utils.getFormatTime(Long
					.parseLong(dynamic.getTime()) * 1000L));
			// Both branches set a color because a recycled view may still carry the other one.
			if (mListReadMostTop.contains(dynamic.getIndexId())) {
				holderView.mTextViewTitle
						.setTextColor(getResources().getColor(R.color.second_title_color));
			} else {
				holderView.mTextViewTitle.setTextColor(getResources()
						.getColor(R.color.black));
			}

			return view;
		}

	}

	private class HolderView {
		private TextView mTextViewTitle;
		private TextView mTextViewIntroduction;
		private TextView mTextViewTime;
		private ImageView mImageViewPic;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// List positions run one ahead of the rows, so a click at position 1 opens row 0; a
			// click at position 0 asks for index -1, which throws and is only printed.
			mListReadMostTop.add(mListSchoolMostTop.get(position - 1)
					.getIndexId());
			Intent intent = new Intent();
			intent.setClass(SchoolDetailMostTopActivity.this,
					DynamicDetailActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable(
					DynamicDetailActivity.SEC_KEY,
					mListSchoolMostTop.get(position - 1));
			intent.putExtras(mBundle);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Full reload: the rows and the read ids are replaced for the current window, then
	 * REFRESH_VIEW redraws.
	 */
	private class GetMostTopThread extends Thread {

		@Override
		public void run() {

			super.run();

			// The show message is queued first, and the handler runs messages in order, so the
			// dialog is up before REFRESH_VIEW and DISMISS_PROGRESS_DIALOG arrive.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;

			msg.obj = "数据下载中...";
			myHandler.sendMessage(msg);

			try {
				mListReadMostTop.clear();
				mListReadMostTop = DatabaseUtils.getRead(
						SchoolDetailMostTopActivity.this, ReadType.MOST_TOP); // 阅读的更多最头条

				result = WrapperInterFace.getTopNewsBySchool(
						SchoolDetailMostTopActivity.this,
						SchoolDetailActivity.schoolID, fromPublishDateSchool,
						toPublishDateSchool, maxCount);
				if (result != null) {
					if (mListSchoolMostTop != null
							&& mListSchoolMostTop.size() > 0) {
						// Old rows are cleared only when a response came back, so a null result
						// keeps the rows already shown.
						mListSchoolMostTop.clear();
					}

					JSONObject jsonObject = new JSONObject(result);
					// The response must be a JSON object whose "content" is an array; a missing
					// key, a wrong type or any missing field on an item throws and ends the loop,
					// keeping the rows added so far.
					JSONArray jarrary = (JSONArray) jsonObject.get("content");

					for (int i = 0; i < jarrary.length(); i++) {
						Object item = jarrary.get(i);
						JSONObject jobject = (JSONObject) item;

						Dynamic dynamic = new Dynamic();
						dynamic.setSchoolId(jobject
								.getString("SchoolID"));
						dynamic
								.setContent(jobject.getString("topContent"));
						dynamic.setIntroduction(jobject
								.getString("topIntro"));
						dynamic.setTime(jobject
								.getString("topPublishDate"));
						dynamic.setTitle(jobject.getString("topTitle"));
						dynamic.setUrl(jobject.getString("topURL"));
						dynamic.setIndexId(jobject
								.getString("topIndexID"));

						System.out.println("***road image url="
								+ dynamic.getTime());
						mListSchoolMostTop.add(dynamic);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Both messages are sent even after an exception, so the dialog is always dismissed.
			myHandler.sendEmptyMessage(REFRESH_VIEW);

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	@Override
	public void onAttachedToWindow() {

		super.onAttachedToWindow();


		try {
			// Selects position 1 on attach, so the list opens on the first row after the offset
			// position; a failure is printed.
			mListViewSchoolMostTop.setSelection(1);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Waits two seconds off the main thread and then ends the refresh animation in onPostExecute,
	 * which runs on the main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return new String[] {};
		}

		@Override
		protected void onPostExecute(String[] result) {

			mListViewSchoolMostTop.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches newer items into a local list that is passed through the message's obj, so this
	 * thread never writes mListSchoolMostTop.
	 */
	private class GetMoreMostTopUpThread extends Thread {

		@Override
		public void run() {

			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;

			msg.obj = "数据下载中...";
			myHandler.sendMessage(msg);

			List<Dynamic> items = new ArrayList<Dynamic>();
			try {
				result = WrapperInterFace.getTopNewsBySchool(
						SchoolDetailMostTopActivity.this,
						SchoolDetailActivity.schoolID, fromPublishDateSchool,
						toPublishDateSchool, maxCount);
				if (result != null) {

					JSONObject jsonObject = new JSONObject(result);
					JSONArray jarrary = (JSONArray) jsonObject.get("content");

					for (int i = 0; i < jarrary.length(); i++) {
						Object item = jarrary.get(i);
						JSONObject jobject = (JSONObject) item;

						Dynamic dynamic = new Dynamic();
						dynamic.setSchoolId(jobject
								.getString("SchoolID"));
						dynamic
								.setContent(jobject.getString("topContent"));
						dynamic.setIntroduction(jobject
								.getString("topIntro"));
						dynamic.setTime(jobject
								.getString("topPublishDate"));
						dynamic.setTitle(jobject.getString("topTitle"));
						dynamic.setUrl(jobject.getString("topURL"));
						dynamic.setIndexId(jobject
								.getString("topIndexID"));

						System.out.println("***road image url="
								+ dynamic.getTime());
						// The new batch goes to the head of the list in the server's order: item 0
						// first, item 1 second, and the old rows shift down behind them.
						items.add(dynamic);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();

				try {
					// The response is checked for "no records any more" only when parsing failed.
					// The page counters are then wound back, and the total items are set to the
					// current row count, so the handler's size check removes the foot view; errors
					// in this step are swallowed.
					if (result != null
							&& result.contains("no records any more")) {
						mListViewSchoolMostTop
								.setCurrentPageStudyAbort(mListViewSchoolMostTop
										.getCurrentPageStudyAbort() - 1);
						mListViewSchoolMostTop
								.setTotalPagesStudyAbort(mListViewSchoolMostTop
										.getCurrentPageStudyAbort());

						mListViewSchoolMostTop
								.setTotalItemsStudyAbort(mListSchoolMostTop
										.size());

					}
				} catch (Exception e2) {

				}
			}
			try {
				runOnUiThread(new Runnable() {
					public void run() {
						// runOnUiThread posts to the same main queue as myHandler, so the refresh
						// animation stops before the notify message is handled.
						mListViewSchoolMostTop.onRefreshComplete();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			// obtainMessage carries arg1 1 and the fetched items, even when the list is empty
			// after a failure.
			myHandler.obtainMessage(NOTIFY_REFRESH_VIEW, 1, 0, items).sendToTarget();

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Fetches older items into a local list, with the same parsing and the same end-of-data
	 * handling as the upward loader.
	 */
	private class GetMoreMostTopThread extends Thread {

		@Override
		public void run() {

			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;

			msg.obj = "数据下载中...";
			myHandler.sendMessage(msg);

			List<Dynamic> items = new ArrayList<Dynamic>();
			try {
				result = WrapperInterFace.getTopNewsBySchool(
						SchoolDetailMostTopActivity.this,
						SchoolDetailActivity.schoolID, fromPublishDateSchool,
						toPublishDateSchool, maxCount);
				if (result != null) {

					JSONObject jsonObject = new JSONObject(result);
					JSONArray jarrary = (JSONArray) jsonObject.get("content");

					for (int i = 0; i < jarrary.length(); i++) {
						Object item = jarrary.get(i);
						JSONObject jobject = (JSONObject) item;

						Dynamic dynamic = new Dynamic();
						dynamic.setSchoolId(jobject
								.getString("SchoolID"));
						dynamic
								.setContent(jobject.getString("topContent"));
						dynamic.setIntroduction(jobject
								.getString("topIntro"));
						dynamic.setTime(jobject
								.getString("topPublishDate"));
						dynamic.setTitle(jobject.getString("topTitle"));
						dynamic.setUrl(jobject.getString("topURL"));
						dynamic.setIndexId(jobject
								.getString("topIndexID"));

						System.out.println("***road image url="
								+ dynamic.getTime());
						items.add(dynamic);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				try {
					if (result != null
							&& result.contains("no records any more")) {
						mListViewSchoolMostTop
								.setCurrentPageStudyAbort(mListViewSchoolMostTop
										.getCurrentPageStudyAbort() - 1);
						mListViewSchoolMostTop
								.setTotalPagesStudyAbort(mListViewSchoolMostTop
										.getCurrentPageStudyAbort());

						mListViewSchoolMostTop
								.setTotalItemsStudyAbort(mListSchoolMostTop
										.size());

					}
				} catch (Exception e2) {

				}
			}

			myHandler.obtainMessage(NOTIFY_REFRESH_VIEW, 0, 0, items).sendToTarget();

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Created in a field initializer while the activity is built on the main thread, so its
	 * messages run on the main looper.
	 */
	private Handler myHandler = new Handler() {

		// Every view change is made here on the main thread; the loader threads only post messages,
		// with the rows they fetched.
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case REFRESH_VIEW:

					// A fresh adapter is set only when there are rows; after an empty first load
					// NOTIFY_REFRESH_VIEW sets it once rows arrive.
					if (mListSchoolMostTop.size() > 0) {
						adapter = new SchoolMostTopAdapter();
						mListViewSchoolMostTop.setAdapter(adapter);
						// When the row count reaches the total items the list view reports, the
						// foot view is removed.
						if (mListSchoolMostTop.size() == mListViewSchoolMostTop
								.getTotalItemsStudyAbort()) { // 显示所有数据后，移除footview
							mListViewSchoolMostTop.removeFootView();

						}
					}
					try {
						// The empty view is shown only when the response contains "messge" and no
						// rows exist; a null or empty response leaves it hidden.
						if (result != null
								&& !"".equals(result)
								&& result.contains("messge")
								&& mListSchoolMostTop.size() == 0) {

							mEmptview.setVisibility(View.VISIBLE);

						} else {
							mEmptview.setVisibility(View.GONE);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case NOTIFY_REFRESH_VIEW:
					// The fetched rows are put into the list here, on the thread the adapter reads
					// it on: arg1 1 at the head, in the order received, otherwise at the end.
					MostTopActivity.addFetched(mListSchoolMostTop, msg);
					// The adapter is created lazily on the first message that finds rows, after
					// which it is only notified.
					if (adapter == null && mListSchoolMostTop.size() > 0) {
						adapter = new SchoolMostTopAdapter();
						mListViewSchoolMostTop.setAdapter(adapter);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();

						// 显示所有数据后，移除footview
						if (mListSchoolMostTop.size() == mListViewSchoolMostTop
								.getTotalItemsStudyAbort()) {
							mListViewSchoolMostTop.removeFootView();

						}

					}
					try {
						if (result != null
								&& !"".equals(result)
								&& result.contains("messge")
								&& mListSchoolMostTop.size() == 0) {

							mEmptview.setVisibility(View.VISIBLE);

						} else {
							mEmptview.setVisibility(View.GONE);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case SHOW_PROGRESS_DIALOG:

					// Any earlier dialog is dismissed and replaced, so overlapping loads show a
					// single dialog and one dismiss message closes the one showing.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(
							SchoolDetailMostTopActivity.this);
					mProgressDialog.setIndeterminate(true);
					// The dialog is not cancelable, so it stays up until DISMISS_PROGRESS_DIALOG.
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage((String) msg.obj);
					mProgressDialog.show();
					// The gravity is set after show(), on the dialog's window.
					mProgressDialog.getWindow().setGravity(Gravity.CENTER);
					break;

				case DISMISS_PROGRESS_DIALOG:

					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					break;

				default:
					break;
				}

			} catch (Exception e) {
				// Any exception while handling a message is printed, and the rest of that case is
				// skipped.
				e.printStackTrace();
			}
		}

	};

}
