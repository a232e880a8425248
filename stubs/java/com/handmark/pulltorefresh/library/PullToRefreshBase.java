package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 下拉刷新控件 PullToRefreshBase 的替代实现（replacement）：包着一个可滚动的 View，
 * 在顶端向下拉时回调 onPullDownToRefresh，在末端向上拉时回调 onPullUpToRefresh，
 * 之后处于刷新状态（不再回调），直到 onRefreshComplete()。
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T mRefreshableView;
	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean mRefreshing = false;
	private final int mPullDistance;//拉动超过这个距离才刷新
	private float mDownY;
	private boolean mCanPullDown, mCanPullUp;//按下时是否在顶端、末端

	protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
		super(context, attrs);
		mRefreshableView = refreshableView;
		// 里面的 View 用本控件的 id（点击回调里的 parent.getId() 就是布局里的 id），
		// 所以本控件不保存状态，免得两者的状态存在同一个 id 下。
		mRefreshableView.setId(getId());
		setSaveEnabled(false);
		addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
	}

	/**
	 * Both pull directions refresh here, and nothing is drawn while pulling or refreshing, unlike
	 * the library, whose default mode pulls only from the start and which shows a loading header
	 * or footer.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mCanPullDown = !mRefreshableView.canScrollVertically(-1);
			mCanPullUp = !mRefreshableView.canScrollVertically(1);
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			if (!mRefreshing && mOnRefreshListener != null) {
				if (mCanPullDown && dy > mPullDistance) {
					mRefreshing = true;
					mOnRefreshListener.onPullDownToRefresh(this);
				} else if (mCanPullUp && -dy > mPullDistance) {
					mRefreshing = true;
					mOnRefreshListener.onPullUpToRefresh(this);
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
