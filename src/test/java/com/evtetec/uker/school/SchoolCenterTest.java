/*
 * Tests SchoolCenterActivity's school list, its three sort headers, the filter screen it opens for
 * a result, and the popup opened by the menu key. Each test opens the center and waits for its
 * nine schools. Filtering runs SchoolFilterActivity from the Intent the center recorded, makes
 * choices on its tabs, then hands RESULT_OK back to the center by hand and waits for the new row
 * count. The controller is destroyed after each test.
 */
package com.evtetec.uker.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evtetec.uker.ActivityMenu;
import com.evtetec.uker.CallDialog;
import com.evtetec.uker.FreeApplyActivity;
import com.evtetec.uker.FreeEvaluateActivity;
import com.evtetec.uker.R;
import com.evtetec.uker.SchoolCenterActivity;
import com.evtetec.uker.SchoolDetailActivity;
import com.evtetec.uker.SchoolFilterActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 学校中心：列表、排序、筛选，以及列表界面的菜单键弹窗 */
@RunWith(RobolectricTestRunner.class)
public class SchoolCenterTest extends SchoolBaseTest {
	private ActivityController<SchoolCenterActivity> controller;
	private SchoolCenterActivity center;
	private ListView list;
	private Intent filterIntent;

	private void openCenter() {
		controller = Robolectric.buildActivity(SchoolCenterActivity.class).setup();
		center = controller.get();
		list = center.findViewById(R.id.listview_school_center);
		waitFor(() -> count(list) == 9);
	}

	/** 离开学校中心时筛选条件随之清空 */
	@After
	public void leave() {
		// Every test calls openCenter first, so controller is set by the time this runs.
		controller.destroy();
	}

	private String first() {
		return text(row(list, 0), R.id.textview_item_chinese_name);
	}

	/**
	 * The first row's name shows the order; clicking the same header twice expects a different
	 * first row each time.
	 */
	private void sortBy(int header, String expectedFirst) {
		center.findViewById(header).performClick();
		waitFor(() -> expectedFirst.equals(first()));
	}

	/** The filter screen as the center opens it; what it chose is handed back as RESULT_OK. */
	private SchoolFilterActivity openFilter() {
		center.findViewById(R.id.imageview_filter).performClick();
		// The center starts the filter for a result; the test builds the filter from that recorded
		// Intent.
		filterIntent = shadowOf(center).getNextStartedActivityForResult().intent;
		assertEquals(SchoolFilterActivity.class.getName(), filterIntent.getComponent().getClassName());
		SchoolFilterActivity filter = start(SchoolFilterActivity.class, filterIntent);
		// The area tab is ready when it lists 5 entries.
		waitFor(() -> count((ListView) filter.findViewById(R.id.listview_school_center_area)) == 5);
		return filter;
	}

	private void finish(SchoolFilterActivity filter, int expectedCount) {
		filter.findViewById(R.id.textview_finish).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		// The result reaches the center by hand, with no data Intent, after the filter reports
		// RESULT_OK.
		shadowOf(center).receiveResult(filterIntent, Activity.RESULT_OK, null);
		waitFor(() -> count(list) == expectedCount);
	}

	private static ListView tab(SchoolFilterActivity filter, int tab, int listId) {
		// A tab header is clicked before its list is looked up and used.
		filter.findViewById(tab).performClick();
		return filter.findViewById(listId);
	}

	@Test
	public void listSortsByRankHotAndFirstLetterAndOpensASchool() {
		openCenter();
		assertEquals("剑桥大学", first());
		// The last of the nine rows shows the text 无 in its rank field.
		assertEquals("无", text(row(list, 8), R.id.textview_item_sort));
		sortBy(R.id.linearlayout_hot, "白金汉大学");
		sortBy(R.id.linearlayout_hot, "伦敦大学学院");
		sortBy(R.id.linearlayout_first_char, "阿伯里斯特威斯大学");
		sortBy(R.id.linearlayout_first_char, "伍尔弗汉普顿大学");
		sortBy(R.id.linearlayout_sort_times, "白金汉大学");
		sortBy(R.id.linearlayout_sort_times, "剑桥大学");

		list.performItemClick(row(list, 1), 1, 1);
		Intent intent = shadowOf(center).getNextStartedActivity();
		assertEquals(SchoolDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Row 1 opens school 102 with content id 3102 from uker.db.
		assertEquals(3102, intent.getIntExtra("CONTENTID", -1));
		assertEquals("102", intent.getStringExtra("INDEXID"));
	}

	@Test
	public void filterByAreaCityRankAndKeywordShowsTheCountOrNoResult() {
		openCenter();
		SchoolFilterActivity filter = openFilter();
		click(filter.findViewById(R.id.listview_school_center_area), R.id.textview_item_name, "苏格兰");
		ListView cities = tab(filter, R.id.textview_city, R.id.listview_school_center_city);
		// The chosen area narrows the city tab to three entries.
		waitFor(() -> count(cities) == 3);
		click(cities, R.id.textview_item_name, "爱丁堡");
		finish(filter, 1);
		assertEquals("爱丁堡大学", first());
		assertEquals(View.VISIBLE, center.findViewById(R.id.linearylayout_school_filter_result).getVisibility());
		// The result count is read from the window's decor view.
		assertEquals("1", text(center.getWindow().getDecorView(), R.id.textview_school_filter_result));

		// 再次筛选从"全部"开始：英格兰、排名1-10、关键字 London
		filter = openFilter();
		click(filter.findViewById(R.id.listview_school_center_area), R.id.textview_item_name, "英格兰");
		click(tab(filter, R.id.textview_sort, R.id.listview_school_center_sort), R.id.textview_item_name, "1-10");
		filter.findViewById(R.id.textview_keyword).performClick();
		((EditText) filter.findViewById(R.id.edittext_keyword)).setText("London");
		finish(filter, 2);
		assertEquals("2", text(center.getWindow().getDecorView(), R.id.textview_school_filter_result));

		filter = openFilter();
		((EditText) filter.findViewById(R.id.edittext_keyword)).setText("Oxford");
		// A keyword that matches nothing leaves 0 rows and shows a toast.
		finish(filter, 0);
		assertNotNull(ShadowToast.getLatestToast());
	}

	@Test
	public void resetPutsEveryChoiceBackToAllAndCitiesFollow() {
		openCenter();
		SchoolFilterActivity filter = openFilter();
		click(filter.findViewById(R.id.listview_school_center_area), R.id.textview_item_name, "北爱尔兰");
		((EditText) filter.findViewById(R.id.edittext_keyword)).setText("Queen");
		// Reset clears the keyword and puts the area back to all, so the city tab lists all 9
		// cities again.
		filter.findViewById(R.id.textview_resert).performClick();
		waitFor(() -> ((EditText) filter.findViewById(R.id.edittext_keyword)).getText().length() == 0);
		ListView cities = tab(filter, R.id.textview_city, R.id.listview_school_center_city);
		waitFor(() -> count(cities) == 9);
	}

	@Test
	public void menuKeyPopupOffersEvaluationApplicationAndCall() throws Exception {
		openCenter();
		center.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The popup is a private field of ActivityMenu, so it is read by reflection from the
		// center.
		Field field = ActivityMenu.class.getDeclaredField("mPopupWindowMenu");
		field.setAccessible(true);
		PopupWindow popup = (PopupWindow) field.get(center);
		assertTrue(popup.isShowing());
		GridView grid = (GridView) popup.getContentView();
		Class<?>[] opens = { FreeEvaluateActivity.class, FreeApplyActivity.class };
		// The first two grid items each start a screen, evaluation then application; the third
		// opens a CallDialog instead.
		for (int i = 0; i < 2; i++) {
			grid.performItemClick(null, i, i);
			assertEquals(opens[i].getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		}
		grid.performItemClick(null, 2, 2);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CallDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
