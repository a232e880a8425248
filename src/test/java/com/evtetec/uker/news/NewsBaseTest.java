/*
 * Base for the news and collection tests. UkerServer starts once per class, and before each test
 * uker.db is copied from a raw resource to the app's database path and the ActivityGroup tab hook
 * is set up. After each test the database, the known image files and any directories left empty
 * are removed. Helpers pump the main looper while polling for background results, read list rows
 * past headers and footers, fire the pull-to-refresh listeners through reflection, and go through
 * the share popup.
 */
package com.evtetec.uker.news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.uker.R;
import com.evtetec.uker.Start;
import com.evtetec.uker.Utils;
import com.evtetec.uker.server.UkerServer;
import com.evtetec.uker.view.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** 资讯和收藏测试共用：替代服务器、uker.db、等后台线程，以及列表、分享的操作 */
public abstract class NewsBaseTest {
	/**
	 * The absolute path where the screens open their database.
	 */
	static final String UKER_DB = "/data/data/com.evtetec.uker/databases/uker.db";

	@BeforeClass
	public static void startServer() throws Exception {
		UkerServer.shared();
	}

	@Before
	public void copyUkerDb() throws Exception {
		// A fresh copy before every test, so rows written by one test never reach the next.
		Utils.copydb(RuntimeEnvironment.getApplication(), R.raw.uker_20131117, UKER_DB);
	}

	/** ActivityGroup 的选项卡要宿主补上的部分，见 Start */
	@Before
	public void letActivityThreadLaunchTabs() {
		Start.letActivityThreadLaunchTabs();
	}

	@After
	public void deleteFiles() {
		new File(UKER_DB).delete();
		// Only these three images are removed; any other file left behind keeps its directory from
		// being deleted below.
		for (String name : new String[] { "news_2003.png", "school_101_1.png", "school_101_2.png" }) {
			new File(Utils.IMAGES_PATH + name).delete();
			new File(Utils.IMAGES_SAVE_PATH + name).delete();
		}
		// 目录空了才删得掉
		for (String dir : new String[] { Utils.IMAGES_PATH, Utils.IMAGES_SAVE_PATH, "/mnt/sdcard/UKER", "/mnt/sdcard",
				"/data/data/com.evtetec.uker/databases", "/data/data/com.evtetec.uker", "/data/data", "/data" }) {
			new File(dir).delete();
		}
	}

	/** 跑主线程消息，直到后台线程送来 done 等的结果 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Each pass idles the main looper so results the worker threads posted are handled, then
		// checks done, so the first check already sees whatever was queued.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			// The assertion fails with "timed out" once the 15-second deadline has passed.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The short sleep gives worker threads time to run between passes.
			Thread.sleep(20);
		}
	}

	/** 列表各行（不含头和尾）里 id 那个 TextView */
	static List<TextView> rows(ListView list, int id) {
		ListAdapter adapter = list.getAdapter();
		List<TextView> rows = new ArrayList<TextView>();
		// Header and footer rows are skipped: with one header, five items and one footer the
		// adapter counts 7 and i runs from 1 to 5; a null adapter gives an empty list.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add((TextView) adapter.getView(i, null, list).findViewById(id));
		}
		return rows;
	}

	static List<TextView> titles(ListView list) {
		return rows(list, R.id.textview_item_title);
	}

	/** 下拉松开：列表进入刷新状态，调用监听 */
	static void pullDown(PullToRefreshListView list) {
		// setState and mOnRefreshListener are private members reached by name, so renaming either
		// in PullToRefreshListView breaks these helpers at run time.
		ReflectionHelpers.callInstanceMethod(list, "setState", ReflectionHelpers.ClassParameter.from(int.class, 2));
		// The listener runs at once on the test thread, as when the list is released after a pull.
		ReflectionHelpers.<PullToRefreshListView.OnRefreshListener> getField(list, "mOnRefreshListener").onRefresh();
	}

	/** 滚到尾部“加载更多”时列表调用的监听 */
	static void loadMore(PullToRefreshListView list) {
		ReflectionHelpers.<PullToRefreshListView.OnRefreshDownListener> getField(list, "mOnRefreshDownListener").onRefreshDown();
	}

	/** 点分享，再点弹出的一种方式：开出的界面 */
	static Intent share(Activity activity, int way) {
		activity.findViewById(R.id.textview_share).performClick();
		// The popup is the application's latest one, and way is the id of a share option inside
		// its content view.
		shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(way).performClick();
		// Each call takes the next started activity, so consecutive shares each read their own
		// Intent.
		return shadowOf(activity).getNextStartedActivity();
	}
}
