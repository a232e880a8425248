/*
 * Builds a 30-row PullToRefreshListView in a bare Robolectric activity, feeds it synthetic slow
 * drag gestures and counts calls to its refresh and load-more listeners. showList sets up the list
 * with both listeners, and drag replays one full touch sequence and drains the main looper. Each
 * test then asserts which of the two counters moved and, for loading, which page the list reports.
 */
package com.evtetec.uker.view;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
	/**
	 * Bumped by the onRefresh and onRefreshDown listeners; JUnit makes a new instance for each
	 * test, so every test starts with both at zero.
	 */
	private int refreshed, loaded;

	private PullToRefreshListView showList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView list = new PullToRefreshListView(activity, null);
		// Thirty rows, so that reaching the end of the list takes scrolling.
		String[] rows = new String[30];
		Arrays.fill(rows, "row");
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		// 调用者也设置自己的滚动监听
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refreshed++;
			}
		});
		list.setOnRefreshDownListener(new PullToRefreshListView.OnRefreshDownListener() {
			public void onRefreshDown() {
				loaded++;
			}
		});
		activity.setContentView(list);
		// Runs pending main-looper work, such as the first layout, so positions like
		// getLastVisiblePosition are valid when the tests read them.
		ShadowLooper.idleMainLooper();
		return list;
	}

	// 手指从fromY慢慢拖到toY，停一下再松开（不甩动）
	private static void drag(PullToRefreshListView list, float fromY, float toY) {
		// Every event shares the down time t. Ten moves follow at 50 ms steps; for drag(50, 400)
		// they land at 85, 120, and so on up to 400.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		// A last move at the same y after a 500 ms pause makes the velocity at release close to
		// zero, so lifting the finger is not a fling.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1050, MotionEvent.ACTION_UP, 100, toY, 0));
		// Drains work posted by the gesture, such as scrolling and listener calls, before the
		// caller asserts.
		ShadowLooper.idleMainLooper();
	}

	// 在顶部下拉过头部高度再松手：调用onRefresh
	@Test
	public void pullingDownAtTheTopRefreshes() {
		PullToRefreshListView list = showList();
		// A 350 px downward drag that starts with the list at its top.
		drag(list, 50, 400);
		assertEquals(1, refreshed);
		assertEquals(0, loaded);
	}

	// 往上滚到底，停在“加载更多”上：翻到第2页并调用onRefreshDown
	@Test
	public void scrollingToTheFooterLoadsTheNextPage() {
		PullToRefreshListView list = showList();
		// Drags up 350 px at a time until the last position shows, stopping after ten drags so
		// that a list that never reaches its end fails the asserts instead of looping forever.
		for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list, 400, 50);
		}
		assertEquals(1, loaded);
		assertEquals(2, list.getCurrentPageStudyAbort());
		assertEquals(0, refreshed);
	}
}
