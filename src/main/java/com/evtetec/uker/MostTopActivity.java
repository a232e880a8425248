/*
 * Shows two lists of news items fetched from a server: a general top-news feed, and a feed limited
 * to the schools stored in the local subscription table, with two tab text views to switch between
 * them. Background threads call WrapperInterFace, parse the JSON "content" array into Dynamic
 * objects and send them to myHandler, which puts them into the static lists on the main thread and
 * rebinds or notifies the adapters. GetMostTopWithSchoolThread is the exception: it fills the
 * lists itself and then sends REFRESH_VIEW. Paging uses publish-date windows held in static
 * strings: a refresh resets the window to "0" through now, and loading more sets the upper bound
 * just below the last item's time. Opened items are remembered by index id so the adapters can
 * colour their titles, and a broadcast from the subscription screen reloads the school feed.
 */
package com.evtetec.uker;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetec.uker.database.DataType;
import com.evtetec.uker.database.DatabaseHelper;
import com.evtetec.uker.jasonparse.WrapperInterFace;
import com.evtetec.uker.model.Dynamic;
import com.evtetec.uker.model.ReadType;
import com.evtetec.uker.sharedata.SharedPreferencesSettings;
import com.evtetec.uker.utils.DatabaseUtils;
import com.evtetec.uker.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own item-click, click and scroll listener; in each callback the id of the
 * view decides which list or button the event belongs to.
 */
public class MostTopActivity extends ActivityMenu implements AdapterView.OnItemClickListener,
		View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Message codes for myHandler; each what value selects one case in handleMessage, and fetch
	 * threads pass their results through arg1, arg2 and obj with the two list codes.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int REFRESH_VIEW_STUDY_ABORT_DYNAMIC = 4;
	private static final int REFRESH_VIEW_SCHOOL_DYNAMIC = 5;

	/**
	 * Static, so the fetched items outlive the activity instance; onCreate checks the size of the
	 * top-news list to decide whether it must be fetched again, and both adapters read these lists
	 * by row index.
	 */
	public static List<Dynamic> mListStudyAbortDynamic = new ArrayList<Dynamic>();
	public static List<Dynamic> mListSchoolDynamic = new ArrayList<Dynamic>();
	/**
	 * Is 0 until the first onCreate in the process, then 1; it makes the first creation always
	 * reload both feeds.
	 */
	public static int launcherTimes = 0;
	/**
	 * Comma-joined school_id values from the subscription table, e.g. rows "3" and "7" give "3,7";
	 * an empty string is the sign for no subscription and brings up the no-subscription layout on
	 * the school tab.
	 */
	public static String schoolIds = "";
	/**
	 * Lower bound of the top-news time window in seconds; every refresh and load-more sets it back
	 * to "0".
	 */
	public static String fromPublishDate = "0";
	/**
	 * Upper bound of the top-news time window, in seconds since the epoch and set when the class
	 * loads; a refresh sets it to now, and loading more sets it to the last item's time minus one.
	 */
	public static String toPublishDate = (System.currentTimeMillis() / 1000) + "";
	/**
	 * Page size sent with every request; the footer checks in myHandler multiply the page counter
	 * by the literal 20, so the two must agree.
	 */
	public static String maxCount = "20";
	/**
	 * Same time window as the pair above, kept separately for the school feed so the two lists
	 * page independently.
	 */
	public static String fromPublishDateSchool = "0";
	public static String toPublishDateSchool = (System.currentTimeMillis() / 1000) + "";
	private TextView mTextViewStudyAbortDynamic, mTextViewSchoolDynamic,
			mTextViewTitle, mTextViewAddSubscritionSchool;
	private ImageView mImageViewBack, mImageViewRefresh;
	private PullToRefreshListView mListViewStudyAbortDynamic, mListViewSchoolDynamic;
	private StudyAbortDynamicAdapter studyAbortDynamicAdapter;
	private SchoolDynamicAdapter schoolDynamicAdapter;
	private DatabaseHelper mDatabaseHelper;
	private Cursor mCursor;
	private LinearLayout mLinearLayoutNoSchoolSubscription;
	private AddSchoolDynamicSubscriptionBroadcastReceiver mAddSchoolDynamicSubscriptionBroadcastReceiver;
	private ProgressDialog mProgressDialog;
	private SharedPreferencesSettings preferencesSettings;
	private boolean isFirst = true;
	/**
	 * Index ids of opened items; a full load replaces it with the ids read from the database, and
	 * onItemClick appends to it; entries may repeat.
	 */
	public static List<String> mListReadMostTop = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.most_top_activity);
		initViews();
		mDatabaseHelper = new DatabaseHelper(this);
		mAddSchoolDynamicSubscriptionBroadcastReceiver = new AddSchoolDynamicSubscriptionBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(AddSchoolDynamicSubscriptionActivity.ADD_SCHOOL_DYNAMIC_SUBSCRIPTION_BROADCAST_ACTION);
		registerReceiver(mAddSchoolDynamicSubscriptionBroadcastReceiver,
				intentFilter);
		preferencesSettings = new SharedPreferencesSettings(this);
		// Records now as the last update time of both feeds, under the same keys that initViews
		// hands to the two pull lists.
		preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_STUDY_ABORT_LAST_UPDATE_TIME, System.currentTimeMillis());
		preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SCHOOL_DYNAMIC_LAST_UPDATE_TIME, System.currentTimeMillis());

		// On the first creation in the process both feeds are loaded; after that the school feed
		// is reloaded every time, and the top feed only when its list is empty.
		if (launcherTimes == 0) {
			new GetMostTopWithSchoolThread(true, true).start();
			launcherTimes = 1;
		} else {
			if (mListStudyAbortDynamic.size() < 1) {
				new GetMostTopWithSchoolThread(true, true).start();
			} else {
				new GetMostTopWithSchoolThread(false, true).start();
			}
		}
	}

	/**
	 * Built in a field initializer on the main thread, so handleMessage runs there; the list and
	 * footer updates for results from the fetch threads are made in this handler.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Full redraw after GetMostTopWithSchoolThread: shows the top-news tab and hides the
			// school list and hint, but leaves currentTabPosition as it was.
			case REFRESH_VIEW:
				try {
					mTextViewStudyAbortDynamic.setBackgroundResource(R.drawable.textview_most_top_abort_selected);
					mTextViewSchoolDynamic.setBackgroundResource(R.drawable.textview_most_top_school_normal);
					mTextViewTitle.setText(R.string.most_top);
					mListViewStudyAbortDynamic.setVisibility(View.VISIBLE);
					mListViewSchoolDynamic.setVisibility(View.GONE);
					mLinearLayoutNoSchoolSubscription.setVisibility(View.GONE);
					// A new adapter is bound only when a list has items; an empty list keeps
					// whatever adapter it had, or none.
					if (mListStudyAbortDynamic.size() > 0) {
						studyAbortDynamicAdapter = new StudyAbortDynamicAdapter();
						mListViewStudyAbortDynamic.setAdapter(studyAbortDynamicAdapter);
					}
					if (mListSchoolDynamic.size() > 0) {
						schoolDynamicAdapter = new SchoolDynamicAdapter();
						mListViewSchoolDynamic.setAdapter(schoolDynamicAdapter);
					}
					if (mListViewSchoolDynamic.getVisibility() == View.VISIBLE
							&& "".equals(schoolIds)) {
						mLinearLayoutNoSchoolSubscription.setVisibility(View.VISIBLE);
					}
					// Drops the load-more footer once the list is shorter than page × 20, e.g.
					// page 2 holding 35 items (< 40) means the last page came back short. Each
					// list has its own try so a failure in one still lets the other be checked.
					try {
						if (mListSchoolDynamic.size() < (mListViewSchoolDynamic
								.getCurrentPageStudyAbort() * 20)) {
							mListViewSchoolDynamic.removeFootView();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (mListStudyAbortDynamic.size() < (mListViewStudyAbortDynamic
								.getCurrentPageStudyAbort() * 20)) {
							mListViewStudyAbortDynamic.removeFootView();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REFRESH_VIEW_STUDY_ABORT_DYNAMIC:
				try {
					// Items from a pull-down refresh arrive with arg1 1 and go to the head; items
					// from load-more arrive with arg1 0 and go to the tail. The empty messages
					// from onResume carry no obj, so they only notify the adapter.
					addFetched(mListStudyAbortDynamic, msg);
					if (studyAbortDynamicAdapter != null) {
						studyAbortDynamicAdapter.notifyDataSetChanged();
					}
					try {
						if (mListStudyAbortDynamic.size() < (mListViewStudyAbortDynamic
								.getCurrentPageStudyAbort() * 20)) {
							mListViewStudyAbortDynamic.removeFootView();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REFRESH_VIEW_SCHOOL_DYNAMIC:
				try {
					// Unlike the top-news case, the school case builds a new adapter instead of
					// notifying, so the list is rebound after each fetch.
					addFetched(mListSchoolDynamic, msg);
					// A cleared list gets a new adapter even when nothing came back.
					if (mListSchoolDynamic.size() > 0 || msg.arg2 == 1) {
						schoolDynamicAdapter = new SchoolDynamicAdapter();
					mListViewSchoolDynamic.setAdapter(schoolDynamicAdapter);
					}
					// The hint shows when the school tab is visible and no school id is known, and
					// is hidden otherwise, so a new subscription removes it after the reload.
					if (mListViewSchoolDynamic.getVisibility() == View.VISIBLE
							&& "".equals(schoolIds)) {
						mLinearLayoutNoSchoolSubscription.setVisibility(View.VISIBLE);
					} else {
						mLinearLayoutNoSchoolSubscription.setVisibility(View.GONE);
					}
					try {
						if (mListSchoolDynamic.size() < (mListViewSchoolDynamic
								.getCurrentPageStudyAbort() * 20)) {
							mListViewSchoolDynamic.removeFootView();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Any dialog still up is dismissed and replaced; the new one cannot be cancelled and
			// stays until a DISMISS_PROGRESS_DIALOG message.
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(
							MostTopActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage((String) msg.obj);
					mProgressDialog.show();
					// The window is only available once the dialog has been shown, so the gravity
					// is set after show().
					mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					// The dismiss is skipped when no dialog exists or it is already gone, so extra
					// dismiss messages do nothing.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Empty messages add nothing, so these two only redraw from the current lists, e.g. to
			// recolour an item opened in the detail screen; the school case also rebinds its
			// adapter when the list has items.
			myHandler.sendEmptyMessage(REFRESH_VIEW_STUDY_ABORT_DYNAMIC);
			myHandler.sendEmptyMessage(REFRESH_VIEW_SCHOOL_DYNAMIC);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases what onCreate and the fetch threads set up: the last cursor held in mCursor,
		// the database helper and the receiver registered in onCreate.
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
			mDatabaseHelper = null;
		}
		if (mAddSchoolDynamicSubscriptionBroadcastReceiver != null) {
			unregisterReceiver(mAddSchoolDynamicSubscriptionBroadcastReceiver);
		}
		System.out.println("****most top activity onDestroy");
	}

	/**
	 * Looks up the views and wires the listeners; each pull list gets two handlers, a refresh that
	 * reloads the newest page and a refresh-down that loads the next older page.
	 */
	private void initViews() {
		mTextViewStudyAbortDynamic = (TextView) findViewById(R.id.textview_study_abort_dynamic);
		mTextViewSchoolDynamic = (TextView) findViewById(R.id.textview_school_dynamic);
		mListViewStudyAbortDynamic = (PullToRefreshListView) findViewById(R.id.listview_study_abort_dynamic);
		mListViewSchoolDynamic = (PullToRefreshListView) findViewById(R.id.listview_school_dynamic);
		mImageViewBack = (ImageView) findViewById(R.id.imageview_back);
		mTextViewTitle = (TextView) findViewById(R.id.textview_title);
		mLinearLayoutNoSchoolSubscription = (LinearLayout) findViewById(R.id.linearlayout_no_school_dynamic);
		mTextViewAddSubscritionSchool = (TextView) findViewById(R.id.textview_add_subscription_new_school);
		mImageViewRefresh = (ImageView) findViewById(R.id.imageview_refresh);

		mListViewStudyAbortDynamic.setOnItemClickListener(this);
		mListViewSchoolDynamic.setOnItemClickListener(this);
		mTextViewStudyAbortDynamic.setOnClickListener(this);
		mTextViewSchoolDynamic.setOnClickListener(this);
		mImageViewBack.setOnClickListener(this);
		mTextViewAddSubscritionSchool.setOnClickListener(this);
		mImageViewRefresh.setOnClickListener(this);

		loadMoreView = this.getLayoutInflater().inflate(
				R.layout.list_item_load_more, null);

		mListViewStudyAbortDynamic.setPreferenceKey(SharedPreferencesSettings.PREFERENCE_KEY_STUDY_ABORT_LAST_UPDATE_TIME);
		mListViewStudyAbortDynamic.setOnScrollListener(this);
		mListViewStudyAbortDynamic
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The list is cleared and the adapter told at once, so rows are not drawn
						// from the old count while the fetch runs; the thread then puts its items
						// at the head.
						mListStudyAbortDynamic.clear();
						notifyCleared(studyAbortDynamicAdapter);
						fromPublishDate = "0";
						toPublishDate = (System.currentTimeMillis() / 1000) + "";
						new GetMoreMostTopUpThread().start();
					}

				});
		mListViewStudyAbortDynamic
				.setOnRefreshDownListener(new PullToRefreshListView.OnRefreshDownListener() {
					@Override
					public void onRefreshDown() {
						fromPublishDate = "0";
						// The next page ends one second before the last item shown, e.g. a last
						// time of "1400000000" gives "1399999999", so that item is not fetched
						// twice; with an empty list the previous bound stays.
						if (mListStudyAbortDynamic.size() > 0) {
							toPublishDate = (Integer.parseInt(mListStudyAbortDynamic
									.get(mListStudyAbortDynamic.size() - 1)
									.getTime()) - 1) + "";
						}
						new GetMoreMostTopThread().start();
					}
				});
		mListViewSchoolDynamic.setPreferenceKey(SharedPreferencesSettings.PREFERENCE_KEY_SCHOOL_DYNAMIC_LAST_UPDATE_TIME);
		mListViewSchoolDynamic.setOnScrollListener(this);
		mListViewSchoolDynamic
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The school refresh follows the same steps as the top-news refresh above,
						// using the school time window and GetSchoolDynamicUpThread.
						mListSchoolDynamic.clear();
						notifyCleared(schoolDynamicAdapter);
						fromPublishDateSchool = "0";
						toPublishDateSchool = (System.currentTimeMillis() / 1000)
								+ "";
						new GetSchoolDynamicUpThread(false).start();
					}

				});
		mListViewSchoolDynamic
				.setOnRefreshDownListener(new PullToRefreshListView.OnRefreshDownListener() {
					@Override
					public void onRefreshDown() {
						fromPublishDateSchool = "0";
						if (mListSchoolDynamic.size() > 0) {
							toPublishDateSchool = (Integer.parseInt(mListSchoolDynamic
									.get(mListSchoolDynamic.size() - 1)
									.getTime()) - 1) + "";
						}
						// false keeps the current schoolIds and the list, so the new items are
						// appended at the tail.
						new GetSchoolDynamicThread(false).start();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row n is read as list index n - 1; any index error is caught and the tap does nothing.
		try {
			Intent intent;
			switch (parent.getId()) {
			case R.id.listview_study_abort_dynamic:
				// The id is marked as read before the detail screen opens, so the row is drawn in
				// the read colour when onResume redraws the list.
				mListReadMostTop.add(mListStudyAbortDynamic.get(position - 1).getIndexId());
				intent = new Intent();
				intent.setClass(MostTopActivity.this, DynamicDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(DynamicDetailActivity.SEC_KEY,
						mListStudyAbortDynamic.get(position - 1));
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.listview_school_dynamic:
				mListReadMostTop.add(mListSchoolDynamic.get(position - 1).getIndexId());
				intent = new Intent();
				intent.setClass(MostTopActivity.this, DynamicDetailActivity.class);
				bundle = new Bundle();
				bundle.putSerializable(DynamicDetailActivity.SEC_KEY,
						mListSchoolDynamic.get(position - 1));
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 0 for the top-news tab and 1 for the school tab; the refresh button uses it to pick which
	 * feed to reload.
	 */
	private int currentTabPosition = 0;

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.imageview_back:
			finish();
			break;
		case R.id.imageview_refresh:
			// Does the same as a pull-down refresh on the list of the current tab.
			if (currentTabPosition == 0) {
				mListStudyAbortDynamic.clear();
				notifyCleared(studyAbortDynamicAdapter);
				fromPublishDate = "0";
				toPublishDate = (System.currentTimeMillis() / 1000) + "";
				new GetMoreMostTopUpThread().start();
			} else {
				mListSchoolDynamic.clear();
				notifyCleared(schoolDynamicAdapter);
				fromPublishDateSchool = "0";
				toPublishDateSchool = (System.currentTimeMillis() / 1000) + "";
				new GetSchoolDynamicUpThread(false).start();
			}
			break;
		case R.id.textview_add_subscription_new_school:
			intent = new Intent();
			intent.setClass(this, AddSchoolDynamicSubscriptionActivity.class);
			startActivity(intent);
			break;
		case R.id.textview_study_abort_dynamic:
			mTextViewStudyAbortDynamic.setBackgroundResource(R.drawable.textview_most_top_abort_selected);
			mTextViewSchoolDynamic.setBackgroundResource(R.drawable.textview_most_top_school_normal);
			mTextViewTitle.setText(R.string.most_top);
			mListViewStudyAbortDynamic.setVisibility(View.VISIBLE);
			mListViewSchoolDynamic.setVisibility(View.GONE);
			mLinearLayoutNoSchoolSubscription.setVisibility(View.GONE);
			currentTabPosition = 0;
			break;
		case R.id.textview_school_dynamic:
			mTextViewStudyAbortDynamic.setBackgroundResource(R.drawable.textview_most_top_abort_normal);
			mTextViewSchoolDynamic.setBackgroundResource(R.drawable.textview_most_top_school_selected);
			mTextViewTitle.setText(R.string.my_school_dynamic);
			mListViewStudyAbortDynamic.setVisibility(View.GONE);
			mListViewSchoolDynamic.setVisibility(View.VISIBLE);
			// The hint is only shown here, never hidden; switching back to the top-news tab hides
			// it.
			if ("".equals(schoolIds)) {
				mLinearLayoutNoSchoolSubscription.setVisibility(View.VISIBLE);
			}
			currentTabPosition = 1;
			Log.d("dream", "****schoolids=" + schoolIds);
			break;
		default:
			break;
		}
	}

	/**
	 * Inflated in initViews from the load-more row layout.
	 */
	private View loadMoreView;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// No list-specific work is done while scrolling.
		switch (view.getId()) {
		case R.id.listview_study_abort_dynamic:
			break;
		case R.id.listview_school_dynamic:

			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (view.getId()) {
		case R.id.listview_study_abort_dynamic:
			break;
		case R.id.listview_school_dynamic:
			// The school list only logs its scroll state changes.
			System.out.println("****school scroll state changed");
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter over the static top-news list; getItem and getItemId both return the position, so
	 * callers index the list themselves, as onItemClick does.
	 */
	private class StudyAbortDynamicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListStudyAbortDynamic == null ? 0 : mListStudyAbortDynamic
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			// A recycled row is reused, but its child views are looked up again on each call
			// because the holder is not kept with the row.
			if (convertView == null) {
				view = ((LayoutInflater) MostTopActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.list_item_most_top, null);
			} else {
				view = convertView;
			}
			HolderView holderView = new HolderView();
			holderView.mTextViewTitle = (TextView) view
					.findViewById(R.id.textview_item_title);
			holderView.mTextViewIntroduction = (TextView) view
					.findViewById(R.id.textview_item_introduction);
			holderView.mTextViewTime = (TextView) view
					.findViewById(R.id.textview_item_time);
			holderView.mImageViewPic = (ImageView) view
					.findViewById(R.id.imageview_item_image);
			// Rows never show a picture in this list.
			holderView.mImageViewPic.setVisibility(View.GONE);
			Dynamic dynamic = mListStudyAbortDynamic.get(position);
			holderView.mTextViewTitle.setText(dynamic.getTitle());
			holderView.mTextViewIntroduction.setText(dynamic.getIntroduction());
			// The stored time is in seconds and multiplied by 1000 for Utils.getFormatTime, e.g.
			// "1400000000" becomes 1400000000000 ms.
			holderView.mTextViewTime.setText(Utils.getFormatTime(Long.parseLong(dynamic.getTime()) * 1000));
			// Titles of items whose index id is in mListReadMostTop use the second title colour,
			// all others black.
			if (mListReadMostTop.contains(dynamic.getIndexId())) {
				holderView.mTextViewTitle.setTextColor(getResources().getColor(R.color.second_title_color));
			} else {
				holderView.mTextViewTitle.setTextColor(getResources().getColor(R.color.black));
			}
			return view;
		}
	}

	/**
	 * Short-lived bundle of one row's views, built anew in each getView call.
	 */
	private class HolderView {
		private TextView mTextViewTitle, mTextViewIntroduction, mTextViewTime;
		private ImageView mImageViewPic;
	}

	/**
	 * Same row layout and binding as the top-news adapter, but over mListSchoolDynamic.
	 */
	private class SchoolDynamicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListSchoolDynamic == null ? 0 : mListSchoolDynamic.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = ((LayoutInflater) MostTopActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.list_item_most_top, null);
			} else {
				view = convertView;
			}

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
			Dynamic dynamic = mListSchoolDynamic.get(position);
			holderView.mTextViewTitle.setText(dynamic.getTitle());
			holderView.mTextViewIntroduction.setText(dynamic.getIntroduction());
			holderView.mTextViewTime.setText(Utils.getFormatTime(Long.parseLong(dynamic.getTime()) * 1000));
			if (mListReadMostTop.contains(dynamic.getIndexId())) {
				holderView.mTextViewTitle.setTextColor(getResources().getColor(R.color.second_title_color));
			} else {
				holderView.mTextViewTitle.setTextColor(getResources().getColor(R.color.black));
			}
			return view;
		}
	}

	// 列表清空了也告诉适配器，免得列表还按旧的条数排
	private static void notifyCleared(BaseAdapter adapter) {
		// The adapter may still be null when no data has been bound yet, e.g. a refresh before the
		// first load returned any items.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A fetch thread hands its items over in msg.obj, and they are put into the list here, on the
	 * main thread that the adapters read the lists on: arg2 1 clears the list first, arg1 1 puts
	 * the items at the front (in the order received), otherwise at the end.
	 */
	@SuppressWarnings("unchecked")
	static void addFetched(List<Dynamic> list, Message msg) {
		// Example: list [A, B] with obj [X, Y] gives [X, Y, A, B] for arg1 1 and [A, B, X, Y] for
		// arg1 0; arg2 1 with an empty obj leaves the list empty.
		if (msg.arg2 == 1) {
			list.clear();
		}
		if (msg.obj != null) {
			list.addAll(msg.arg1 == 1 ? 0 : list.size(), (List<Dynamic>) msg.obj);
		}
	}

	/**
	 * Full load used by onCreate; the two flags choose which feeds to fetch. Unlike the other
	 * threads, it writes the static lists from this thread and only then asks the handler to
	 * redraw.
	 */
	private class GetMostTopWithSchoolThread extends Thread {
		private boolean isFirstGetMostTop = false;
		private boolean isFirstGetSchool = false;

		public GetMostTopWithSchoolThread(boolean isFirstGetMostTop,
				boolean isFirstGetSchool) {
			this.isFirstGetMostTop = isFirstGetMostTop;
			this.isFirstGetSchool = isFirstGetSchool;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据下载中...";
			myHandler.sendMessage(msg);

			// Only a load of both feeds reloads the read ids from the database.
			if (isFirstGetMostTop && isFirstGetSchool) {
				mListReadMostTop.clear();
				mListReadMostTop = DatabaseUtils.getRead(MostTopActivity.this, ReadType.MOST_TOP);
			}

			if (isFirstGetMostTop) {
				try {
					String result = WrapperInterFace.getTopNews(MostTopActivity.this,
							fromPublishDate, toPublishDate, maxCount);
					// A null response leaves the top-news list unchanged.
					if (result != null) {
						if (mListStudyAbortDynamic != null
								&& mListStudyAbortDynamic.size() > 0) {
							mListStudyAbortDynamic.clear();
						}
						JSONObject jsonObject = new JSONObject(result);
						String total = jsonObject.getString("total");
						mListViewStudyAbortDynamic
								.setTotalItemsStudyAbort(Integer
										.parseInt(total));
						// Pages are total / 20 rounded up: a total of 45 gives 2 with remainder 5,
						// so 3 pages.
						int pages = Integer.parseInt(total)
								/ 20;
						if (Integer.parseInt(total) % 20 != 0) {
							pages++;
						}
						mListViewStudyAbortDynamic
								.setTotalPagesStudyAbort(pages);
						JSONArray jarrary = (JSONArray) jsonObject
								.get("content");
						for (int i = 0; i < jarrary.length(); i++) {
							Object jsonItem = jarrary.get(i);
							JSONObject jobject = (JSONObject) jsonItem;
							Dynamic dynamic = new Dynamic();
							dynamic.setSchoolId(jobject
									.getString("SchoolID"));
							dynamic.setContent(jobject
									.getString("topContent"));
							dynamic.setIntroduction(jobject
									.getString("topIntro"));
							dynamic.setTime(jobject
									.getString("topPublishDate"));
							dynamic.setTitle(jobject
									.getString("topTitle"));
							dynamic.setUrl(jobject
									.getString("topURL"));
							dynamic.setIndexId(jobject.getString("topIndexID"));
							System.out.println("***road image url="
									+ dynamic.getTime());
							mListStudyAbortDynamic.add(dynamic);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The school id string is rebuilt from the subscription table; with no rows it stays
			// empty, no request is made and the school list stays empty.
			if (isFirstGetSchool) {
				try {
					if (mListSchoolDynamic != null
							&& mListSchoolDynamic.size() > 0) {
						mListSchoolDynamic.clear();
					}
					schoolIds = "";
					mCursor = mDatabaseHelper.query(
							DataType.SCHOOL_SUBSCRIPTION, null, null, null,
							null);
					if (mCursor != null && mCursor.getCount() > 0) {
						mCursor.moveToFirst();
						System.out.println("***school subscription size="
								+ mCursor.getCount());
						while (!mCursor.isAfterLast()) {
							try {
								String schoolId = mCursor.getString(mCursor
										.getColumnIndex("school_id"));
								// A comma goes only before the second and later ids, giving "3,7"
								// and not ",3,7".
								if (schoolIds != null && !"".equals(schoolIds)) {
									schoolIds += ",";
								}
								schoolIds += schoolId;
							} catch (Exception e) {
								e.printStackTrace();
							}
							mCursor.moveToNext();
						}
						try {
							String result = WrapperInterFace.getTopNewsBySchool(MostTopActivity.this,
									schoolIds, fromPublishDateSchool,
									toPublishDateSchool, maxCount);
							if (result != null) {
								JSONObject jsonObject = new JSONObject(result);
								JSONArray jarrary = (JSONArray) jsonObject
										.get("content");
								for (int i = 0; i < jarrary.length(); i++) {
									Object jsonItem = jarrary.get(i);
									JSONObject jobject = (JSONObject) jsonItem;
									Dynamic dynamic = new Dynamic();
									dynamic.setSchoolId(jobject
											.getString("SchoolID"));
									dynamic.setContent(jobject
											.getString("topContent"));
									dynamic.setIntroduction(jobject
											.getString("topIntro"));
									dynamic.setTime(jobject
											.getString("topPublishDate"));
									dynamic.setTitle(jobject
											.getString("topTitle"));
									dynamic.setUrl(jobject
											.getString("topURL"));
									dynamic.setIndexId(jobject.getString("topIndexID"));
									System.out
											.println("***school road image url="
													+ dynamic.getTime());
									mListSchoolDynamic.add(dynamic);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Stores zero under the top-news count key once the school load has been
					// tried.
					preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_MOST_TOP_NEWS_COUNT, 0L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The redraw is queued before the dismiss, so the lists are bound before the dialog
			// goes away.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	// 下拉刷新
	private class GetSchoolDynamicUpThread extends Thread {
		/**
		 * true when the subscriptions may have changed: the ids are read again, the page counter
		 * is reset and the list is cleared on the main thread through arg2.
		 */
		boolean isSchoolIdChange;

		public GetSchoolDynamicUpThread(boolean isSchoolIdChange) {
			this.isSchoolIdChange = isSchoolIdChange;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据下载中...";
			myHandler.sendMessage(msg);
			List<Dynamic> items = new ArrayList<Dynamic>();
			try {
				if (isSchoolIdChange) {
					try {
						mCursor = mDatabaseHelper.query(
								DataType.SCHOOL_SUBSCRIPTION, null, null, null,
								null);
						if (mCursor != null && mCursor.getCount() > 0) {
							mCursor.moveToFirst();
							// schoolIds is reset only when the table has rows; with an empty table
							// the previous value is kept.
							schoolIds = "";
							System.out.println("***school subscription size="
									+ mCursor.getCount());
							while (!mCursor.isAfterLast()) {
								try {
									String schoolId = mCursor.getString(mCursor
											.getColumnIndex("school_id"));
									if (schoolIds != null
											&& !"".equals(schoolIds)) {
										schoolIds += ",";
									}
									schoolIds += schoolId;
								} catch (Exception e) {
									e.printStackTrace();
								}
								mCursor.moveToNext();
							}
						}
						// The page counter goes back to 1 because the list is cleared.
						mListViewSchoolDynamic.setCurrentPageStudyAbort(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The request is made with whatever schoolIds holds, even an empty string.
				String result = WrapperInterFace.getTopNewsBySchool(MostTopActivity.this,
						schoolIds, fromPublishDateSchool,
						toPublishDateSchool, maxCount);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jarrary = (JSONArray) jsonObject
							.get("content");
					for (int i = 0; i < jarrary.length(); i++) {
						Object jsonItem = jarrary.get(i);
						JSONObject jobject = (JSONObject) jsonItem;
						Dynamic dynamic = new Dynamic();
						dynamic.setSchoolId(jobject
								.getString("SchoolID"));
						dynamic.setContent(jobject
								.getString("topContent"));
						dynamic.setIntroduction(jobject
								.getString("topIntro"));
						dynamic.setTime(jobject
								.getString("topPublishDate"));
						dynamic.setTitle(jobject
								.getString("topTitle"));
						dynamic.setUrl(jobject
								.getString("topURL"));
						dynamic.setIndexId(jobject.getString("topIndexID"));
						System.out.println("***school road image url="
								+ dynamic.getTime());
						items.add(dynamic);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The pull list's refresh state is ended on the UI thread, as view methods require.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mListViewSchoolDynamic.onRefreshComplete();
				}
			});
			// The list is cleared (on a school id change) and filled on the main thread.
			myHandler.obtainMessage(REFRESH_VIEW_SCHOOL_DYNAMIC, 1, isSchoolIdChange ? 1 : 0, items).sendToTarget();
			// Queued after the results, so the dialog closes once the list has been updated.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	// 加载更多
	private class GetSchoolDynamicThread extends Thread {
		/**
		 * Called with true by the broadcast receiver and by GetDataTask2, and with false by
		 * load-more.
		 */
		boolean isSchoolIdChange;

		public GetSchoolDynamicThread(boolean isSchoolIdChange) {
			this.isSchoolIdChange = isSchoolIdChange;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据下载中...";
			myHandler.sendMessage(msg);
			List<Dynamic> items = new ArrayList<Dynamic>();
			try {
				if (isSchoolIdChange) {
					try {
						mCursor = mDatabaseHelper.query(
								DataType.SCHOOL_SUBSCRIPTION, null, null, null,
								null);
						if (mCursor != null && mCursor.getCount() > 0) {
							mCursor.moveToFirst();
							schoolIds = "";
							System.out.println("***school subscription size="
									+ mCursor.getCount());
							while (!mCursor.isAfterLast()) {
								try {
									String schoolId = mCursor.getString(mCursor
											.getColumnIndex("school_id"));
									if (schoolIds != null
											&& !"".equals(schoolIds)) {
										schoolIds += ",";
									}
									schoolIds += schoolId;
								} catch (Exception e) {
									e.printStackTrace();
								}
								mCursor.moveToNext();
							}
						}
						mListViewSchoolDynamic.setCurrentPageStudyAbort(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Uses the window set by onRefreshDown, or by the receiver on a subscription
				// change.
				String result = WrapperInterFace.getTopNewsBySchool(MostTopActivity.this,
						schoolIds, fromPublishDateSchool, toPublishDateSchool,
						maxCount);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jarrary = (JSONArray) jsonObject
							.get("content");
					for (int i = 0; i < jarrary.length(); i++) {
						Object jsonItem = jarrary.get(i);
						JSONObject jobject = (JSONObject) jsonItem;
						Dynamic dynamic = new Dynamic();
						dynamic.setSchoolId(jobject
								.getString("SchoolID"));
						dynamic.setContent(jobject
								.getString("topContent"));
						dynamic.setIntroduction(jobject
								.getString("topIntro"));
						dynamic.setTime(jobject
								.getString("topPublishDate"));
						dynamic.setTitle(jobject
								.getString("topTitle"));
						dynamic.setUrl(jobject
								.getString("topURL"));
						dynamic.setIndexId(jobject.getString("topIndexID"));
						System.out.println("***school road image url="
								+ dynamic.getTime());
						items.add(dynamic);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The list is cleared (on a school id change) and filled on the main thread.
			myHandler.obtainMessage(REFRESH_VIEW_SCHOOL_DYNAMIC, 0, isSchoolIdChange ? 1 : 0, items).sendToTarget();
			// Unlike the pull-down thread, this one does not end the pull list's refresh state.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Fetches the newest top-news page after the caller has cleared the list and reset the window,
	 * then hands the items to myHandler for insertion at the head.
	 */
	private class GetMoreMostTopUpThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据下载中...";
			myHandler.sendMessage(msg);
			String result = null;
			List<Dynamic> items = new ArrayList<Dynamic>();
			try {
				result = WrapperInterFace.getTopNews(MostTopActivity.this, fromPublishDate,
						toPublishDate, maxCount);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jarrary = (JSONArray) jsonObject
							.get("content");
					for (int i = 0; i < jarrary.length(); i++) {
						Object jsonItem = jarrary.get(i);
						JSONObject jobject = (JSONObject) jsonItem;
						Dynamic dynamic = new Dynamic();
						dynamic.setSchoolId(jobject
								.getString("SchoolID"));
						dynamic.setContent(jobject
								.getString("topContent"));
						dynamic.setIntroduction(jobject
								.getString("topIntro"));
						dynamic.setTime(jobject
								.getString("topPublishDate"));
						dynamic.setTitle(jobject
								.getString("topTitle"));
						dynamic.setUrl(jobject
								.getString("topURL"));
						dynamic.setIndexId(jobject.getString("topIndexID"));
						System.out.println("***publish date="
								+ dynamic.getTime());
						// The fetched items go to the head of the list in server order. With 3
						// results they take indexes 0, 1 and 2, ahead of whatever was already
						// there.
						items.add(dynamic);
					}
				}
				System.out.println("***adapter size="
						+ mListStudyAbortDynamic.size());
			} catch (Exception e) {
				e.printStackTrace();
				try {
					// When parsing fails and the response text holds the marker, the page counter
					// steps back by one and the totals are set to match, e.g. page 3 becomes 2
					// with 2 total pages and the list's size as total items.
					if (result.contains("no records any more")) {
						mListViewStudyAbortDynamic
								.setCurrentPageStudyAbort(mListViewStudyAbortDynamic
										.getCurrentPageStudyAbort() - 1);
						mListViewStudyAbortDynamic
								.setTotalPagesStudyAbort(mListViewStudyAbortDynamic
										.getCurrentPageStudyAbort());
						mListViewStudyAbortDynamic
								.setTotalItemsStudyAbort(mListStudyAbortDynamic
										.size());
					}
				} catch (Exception e1) {
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mListViewStudyAbortDynamic.onRefreshComplete();
				}
			});
			// arg1 1 puts the items at the head; arg2 0 because the caller has already cleared the
			// list.
			myHandler.obtainMessage(REFRESH_VIEW_STUDY_ABORT_DYNAMIC, 1, 0, items).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Load-more for top news: same request and parsing as the pull-down thread, but the items are
	 * appended.
	 */
	private class GetMoreMostTopThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据下载中...";
			myHandler.sendMessage(msg);
			String result = null;
			List<Dynamic> items = new ArrayList<Dynamic>();
			try {
				result = WrapperInterFace.getTopNews(MostTopActivity.this, fromPublishDate,
						toPublishDate, maxCount);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jarrary = (JSONArray) jsonObject
							.get("content");
					for (int i = 0; i < jarrary.length(); i++) {
						Object jsonItem = jarrary.get(i);
						JSONObject jobject = (JSONObject) jsonItem;
						Dynamic dynamic = new Dynamic();
						dynamic.setSchoolId(jobject
								.getString("SchoolID"));
						dynamic.setContent(jobject
								.getString("topContent"));
						dynamic.setIntroduction(jobject
								.getString("topIntro"));
						dynamic.setTime(jobject
								.getString("topPublishDate"));
						dynamic.setTitle(jobject
								.getString("topTitle"));
						dynamic.setUrl(jobject
								.getString("topURL"));
						dynamic.setIndexId(jobject.getString("topIndexID"));
						System.out.println("***publish date="
								+ dynamic.getTime());
						items.add(dynamic);
					}
				}
				System.out.println("***adapter size="
						+ mListStudyAbortDynamic.size());
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if (result.contains("no records any more")) {
						mListViewStudyAbortDynamic
								.setCurrentPageStudyAbort(mListViewStudyAbortDynamic
										.getCurrentPageStudyAbort() - 1);
						mListViewStudyAbortDynamic
								.setTotalPagesStudyAbort(mListViewStudyAbortDynamic
										.getCurrentPageStudyAbort());
						mListViewStudyAbortDynamic
								.setTotalItemsStudyAbort(mListStudyAbortDynamic
										.size());
					}
				} catch (Exception e1) {
				}
			}
			// arg1 0 appends at the tail and arg2 0 keeps the items already loaded.
			myHandler.obtainMessage(REFRESH_VIEW_STUDY_ABORT_DYNAMIC, 0, 0, items).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		};
	}

	/**
	 * Registered in onCreate for the subscription-added action and unregistered in onDestroy.
	 */
	public class AddSchoolDynamicSubscriptionBroadcastReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				System.out.println("***add school synamic subscription broadcast receiver");
				String action = intent.getAction();
				// Other actions are ignored.
				if (AddSchoolDynamicSubscriptionActivity.ADD_SCHOOL_DYNAMIC_SUBSCRIPTION_BROADCAST_ACTION
						.equals(action)) {
					// The rebuilt list starts again from the newest news.
					fromPublishDateSchool = "0";
					toPublishDateSchool = (System.currentTimeMillis() / 1000) + "";
					// true makes the thread read the subscription table again and clear the old
					// school list before adding the new items.
					new GetSchoolDynamicThread(true).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Waits two seconds on a background thread, then ends the top-news list's refresh state on the
	 * main thread.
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
			return new String[0];
		}

		@Override
		protected void onPostExecute(String[] result) {
			mListViewStudyAbortDynamic.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads the subscription table into a local id string built the same way as schoolIds, then
	 * compares the two.
	 */
	private class GetDataTask2 extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				String tmpSchoolIds = "";
				mCursor = mDatabaseHelper.query(
						DataType.SCHOOL_SUBSCRIPTION, null, null, null,
						null);
				if (mCursor != null && mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					System.out.println("***school subscription size="
							+ mCursor.getCount());
					while (!mCursor.isAfterLast()) {
						try {
							String schoolId = mCursor.getString(mCursor
									.getColumnIndex("school_id"));
							if (tmpSchoolIds != null
									&& !"".equals(tmpSchoolIds)) {
								tmpSchoolIds += ",";
							}
							tmpSchoolIds += schoolId;
						} catch (Exception e) {
							e.printStackTrace();
						}
						mCursor.moveToNext();
					}
				}
				// Reload only when the subscribed schools have changed
				if(schoolIds.equals(tmpSchoolIds)) {
					Thread.sleep(1000);
				} else {
					new GetSchoolDynamicThread(true).start();
				}
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return new String[0];
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the main thread after the check, whether or not a reload was started.
			mListViewSchoolDynamic.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
