/*
 * A ListView with a hidden pull-down header and a load-more footer. onTouchEvent tracks a drag
 * from the top of the list and moves the header through PULL and RELEASE; a release in RELEASE
 * sets REFRESHING and calls the refresh listener, and touches are ignored until onRefreshComplete
 * resets the state. onScrollStateChanged watches for the footer at rest, moves on one page and
 * calls the down listener, or removes the footer once the last page is reached. Scroll events also
 * reach any listener given through setOnScrollListener.
 */
package com.evtetec.uker.view;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtetec.uker.R;
import com.evtetec.uker.sharedata.SharedPreferencesSettings;

/**
 * 下拉刷新列表：第一行是下拉头(pull_to_refresh_header)，下拉超过头部高度后松手调用OnRefreshListener；
 * 最后一行是“加载更多”(list_item_load_more)，滚动停在它上面时翻到下一页并调用OnRefreshDownListener。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnRefreshDownListener {
		void onRefreshDown();
	}

	/**
	 * Header states, shared by onTouchEvent, setState and onRefreshComplete.
	 */
	private static final int PULL = 0;
	private static final int RELEASE = 1;
	private static final int REFRESHING = 2;
	private int mState = PULL;
	private View mHeader, mFootView;
	private ProgressBar mProgressBar;
	private TextView mTextViewState, mTextViewUpdatedAt;
	/**
	 * Measured once in the constructor and used as the hidden offset and as the threshold for
	 * RELEASE.
	 */
	private int mHeaderHeight;
	// 下拉手势开始的位置，-1表示没有在下拉
	private float mStartY = -1;
	private OnRefreshListener mOnRefreshListener;
	private OnRefreshDownListener mOnRefreshDownListener;
	// 调用者自己的滚动监听，本列表收到的滚动事件转给它
	private OnScrollListener mOnScrollListener;
	// 保存最后更新时间的SharedPreferences key
	private String mPreferenceKey;
	// 已加载的页数、总页数、总条数
	private int currentPageStudyAbort = 1;
	/**
	 * Stays unlimited until the caller sets it, so paging keeps going until then.
	 */
	private int totalPagesStudyAbort = Integer.MAX_VALUE;
	/**
	 * Held for callers only; -1 means not yet set.
	 */
	private int totalItemsStudyAbort = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		mProgressBar = (ProgressBar) mHeader.findViewById(R.id.pull_to_refresh_progress);
		mTextViewState = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		mTextViewUpdatedAt = (TextView) mHeader.findViewById(R.id.pull_to_refresh_updated_at);
		// Unspecified measure specs let the header report its natural height before it is laid
		// out.
		mHeader.measure(0, 0);
		mHeaderHeight = mHeader.getMeasuredHeight();
		// 头部平时用负的上边距藏起来
		mHeader.setPadding(0, -mHeaderHeight, 0, 0);
		// Not selectable, so list item clicks ignore it.
		addHeaderView(mHeader, null, false);
		mFootView = inflater.inflate(R.layout.list_item_load_more, this, false);
		addFooterView(mFootView, null, false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		// Registers itself directly with the ListView, because the overridden setOnScrollListener
		// only stores the caller's listener.
		super.setOnScrollListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// MOVE also counts, so a drag that scrolls the list to the top starts a pull from
				// that point.
				if (mStartY < 0 && getFirstVisiblePosition() == 0) {
					mStartY = ev.getY();
					if (mPreferenceKey != null) {
						long time = new SharedPreferencesSettings(getContext()).getPreferenceValue(mPreferenceKey, 0L);
						// With nothing saved the default 0 is formatted, which shows the start of
						// epoch time.
						mTextViewUpdatedAt.setText("最后更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
					}
				}
				if (mStartY >= 0) {
					// 手指移动距离的一半作为头部露出的高度
					int top = (int) (ev.getY() - mStartY) / 2 - mHeaderHeight;
					// Clamped so dragging upward past the start never hides the header further.
					mHeader.setPadding(0, Math.max(top, -mHeaderHeight), 0, 0);
					setState(top >= 0 ? RELEASE : PULL);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				// Only a real finger lift in RELEASE refreshes; CANCEL always collapses the
				// header.
				if (mState == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
					setState(REFRESHING);
					mHeader.setPadding(0, 0, 0, 0);
					// Called with no null check, so a refresh listener must be set before the user
					// can pull.
					mOnRefreshListener.onRefresh();
				} else {
					mHeader.setPadding(0, -mHeaderHeight, 0, 0);
				}
				break;
			}
		}
		// Events go on to ListView in every state, so the list still scrolls during a refresh.
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		mState = state;
		mProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		mTextViewState.setText(state == PULL ? "下拉可以刷新" : state == RELEASE ? "松开即可刷新" : "正在刷新...");
	}

	/**
	 * 刷新结束：收起头部，记下这次更新时间
	 */
	public void onRefreshComplete() {
		// Until this runs the state stays REFRESHING and onTouchEvent ignores pulls.
		setState(PULL);
		mHeader.setPadding(0, -mHeaderHeight, 0, 0);
		if (mPreferenceKey != null) {
			new SharedPreferencesSettings(getContext()).setPreferenceValue(mPreferenceKey, System.currentTimeMillis());
		}
	}

	/**
	 * All of these must hold: a footer is attached, at least one data row exists beyond header and
	 * footer, and the last visible row is the footer.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在“加载更多”上：还有下一页就翻页加载，否则去掉它
		if (scrollState == SCROLL_STATE_IDLE && getFooterViewsCount() > 0
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			// With page 1 of 3 the count moves to 2 before the down listener loads it; once page
			// equals total, the footer is removed instead.
			if (currentPageStudyAbort < totalPagesStudyAbort) {
				currentPageStudyAbort++;
				// Not null-checked, so the down listener must be set while the footer can be
				// reached.
				mOnRefreshDownListener.onRefreshDown();
			} else {
				removeFootView();
			}
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void removeFootView() {
		removeFooterView(mFootView);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public void setOnRefreshDownListener(OnRefreshDownListener onRefreshDownListener) {
		mOnRefreshDownListener = onRefreshDownListener;
	}

	public void setPreferenceKey(String preferenceKey) {
		mPreferenceKey = preferenceKey;
	}

	public int getCurrentPageStudyAbort() {
		return currentPageStudyAbort;
	}

	/**
	 * Lets callers set the page back, for example to 1 after a pull refresh.
	 */
	public void setCurrentPageStudyAbort(int currentPageStudyAbort) {
		this.currentPageStudyAbort = currentPageStudyAbort;
	}

	public void setTotalPagesStudyAbort(int totalPagesStudyAbort) {
		this.totalPagesStudyAbort = totalPagesStudyAbort;
	}

	public int getTotalItemsStudyAbort() {
		return totalItemsStudyAbort;
	}

	public void setTotalItemsStudyAbort(int totalItemsStudyAbort) {
		this.totalItemsStudyAbort = totalItemsStudyAbort;
	}
}
