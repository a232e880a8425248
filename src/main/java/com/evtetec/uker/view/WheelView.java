/*
 * A vertical picker that draws the current item in a highlighted centre band, with its neighbours
 * above and below. Drags call doScroll with the pixel delta; flings run a Scroller whose frames
 * computeScroll feeds into doScroll. When the motion ends, finishScrolling snaps to the nearest
 * item. mCurrentItem plus mOffset is the position, changeItem tells change listeners about a new
 * index, and the scrolling listeners hear about start and finish.
 */
package com.evtetec.uker.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 滚轮：画出当前项和上下各两项，拖动、甩动改变当前项并通知监听者。
 */
public class WheelView extends View {
	/**
	 * The height is split into this many rows, which sets the row height h.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private WheelAdapter mAdapter;
	private int mCurrentItem;
	// 拖动中内容向上移动的像素，不到一项高
	private float mOffset;
	private int mLastFlingY;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Scroller mScroller;
	private GestureDetector mGestureDetector;
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling still running.
				mScroller.forceFinished(true);
				for (OnWheelScrollListener listener : mScrollingListeners) {
					listener.onScrollingStarted(WheelView.this);
				}
				return true;
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll(distanceY);
				return true;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastFlingY = 0;
				// The velocity is negated so that an upward fling grows the scroller's y, which
				// doScroll treats as content moving up; the bounds are large enough that in
				// practice only friction ends the fling.
				mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -1000000, 1000000);
				// Redrawing makes the framework call computeScroll, which advances the fling.
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		// The offset is cleared so the item sits exactly in the centre band; the index is not
		// range-checked.
		mOffset = 0;
		changeItem(index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private void changeItem(int index) {
		int old = mCurrentItem;
		mCurrentItem = index;
		// Listeners fire only when the index really changes, but the view is redrawn in every
		// case.
		if (old != index) {
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	// 内容上移dy像素，满一项高就换当前项，两头不能再移
	private void doScroll(float dy) {
		// Height 500 gives row height 100.
		int h = getHeight() / VISIBLE_ITEMS;
		int last = mAdapter.getItemsCount() - 1;
		mOffset += dy;
		int item = Math.max(0, Math.min(last, mCurrentItem + (int) (mOffset / h)));
		mOffset -= (item - mCurrentItem) * h;
		// At either end no further movement is kept, so the list cannot be pulled past its first
		// or last item.
		if (item == 0 && mOffset < 0 || item == last && mOffset > 0) {
			mOffset = 0;
		}
		changeItem(item);
	}

	// 停下时对齐到最近的一项
	private void finishScrolling() {
		// Rounds the partial row: an offset of 60 with h=100 moves one item on, an offset of 40
		// stays put.
		setCurrentItem(mCurrentItem + Math.round(mOffset / (getHeight() / VISIBLE_ITEMS)));
		for (OnWheelScrollListener listener : mScrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		// A release with no fling snaps now; after a fling, computeScroll snaps when the scroller
		// stops.
		if (event.getAction() == MotionEvent.ACTION_UP && mScroller.isFinished()) {
			finishScrolling();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Only the change since the previous frame is passed, because doScroll adds to
			// mOffset.
			doScroll(mScroller.getCurrY() - mLastFlingY);
			mLastFlingY = mScroller.getCurrY();
			if (mScroller.isFinished()) {
				finishScrolling();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getHeight() / VISIBLE_ITEMS;
		int center = getHeight() / 2;
		mPaint.setColor(0xFFDDDDDD);
		// Highlight band one row high, centred vertically.
		canvas.drawRect(0, center - h / 2, getWidth(), center + h / 2, mPaint);
		mPaint.setTextSize(h / 2);
		// Runs from -3 to 3, one row beyond each visible edge, so rows partly scrolled into view
		// are drawn too.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = mCurrentItem + i;
			if (mAdapter != null && index >= 0 && index < mAdapter.getItemsCount()) {
				mPaint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
				// Rows move up by mOffset; h/4 lowers the baseline so text of size h/2 sits
				// roughly centred in its row.
				canvas.drawText(mAdapter.getItem(index), getWidth() / 2, center + i * h - mOffset + h / 4, mPaint);
			}
		}
	}
}
