/*
 * Tests the message notice list against UkerServer. The server's down flag is switched on to make
 * a refresh fail. The screen keeps its state in static fields: mListPublishMessage,
 * mListReadMessage, maxCount and toPublishDate. tearDown restores all of them, along with the
 * unread count and the server flag, so tests do not affect each other. open() builds the activity
 * and waits until its adapter holds one more row than the expected message count. drag() sends a
 * press and release pair over the list to trigger pull-up or pull-down loading.
 */
package com.evtetec.uker.home;

import static com.evtetec.uker.home.HomeTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.uker.*;
import com.evtetec.uker.model.Dynamic;
import com.evtetec.uker.model.PublishMessage;
import com.evtetec.uker.model.ReadType;
import com.evtetec.uker.server.UkerServer;
import com.evtetec.uker.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessageNoticeTest {

	@Before
	public void setUp() throws Exception {
		// UkerServer.shared() is called before every test, ahead of any activity that loads from
		// the server.
		UkerServer.shared();
	}

	@After
	public void tearDown() throws Exception {
		MessageNoticeActivity.mListPublishMessage.clear();
		MessageNoticeActivity.mListReadMessage = new ArrayList<String>();
		MessageNoticeActivity.maxCount = "20";
		// Restores the paging start to the current time in seconds, kept as a string like the
		// field.
		MessageNoticeActivity.toPublishDate = System.currentTimeMillis() / 1000 + "";
		MoreActivity.notReadMessage = 0;
		UkerServer.shared().down = false;
	}

	private static ListView list(MessageNoticeActivity activity) {
		// The id names a container view; the ListView is its first child.
		return (ListView) ((ViewGroup) activity.findViewById(R.id.listview_study_abort_dynamic)).getChildAt(0);
	}

	private static ActivityController<MessageNoticeActivity> open(final int count) throws Exception {
		final ActivityController<MessageNoticeActivity> controller = Robolectric.buildActivity(MessageNoticeActivity.class).setup();
		// The adapter always shows one more row than there are messages, so a count of 5 messages
		// needs 6 rows.
		until(() -> list(controller.get()).getAdapter().getCount() == count + 1);
		return controller;
	}

	private static List<String> ids() {
		List<String> ids = new ArrayList<String>();
		for (PublishMessage message : MessageNoticeActivity.mListPublishMessage) {
			ids.add(message.getIndexId());
		}
		return ids;
	}

	/** 在列表上从 fromY 拖到 toY */
	private static void drag(MessageNoticeActivity activity, float fromY, float toY) {
		View view = activity.findViewById(R.id.listview_study_abort_dynamic);
		long now = SystemClock.uptimeMillis();
		// Both events share the down time now, and the release comes 100 ms later. Moving from 300
		// to 100 is an upward drag that loads older messages; moving from 100 to 300 is a downward
		// drag that reloads the first page.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	// 列表来自服务器（ios 的不要）；已读的标题变灰；点开有内容的进详情、只有网址的进网页，并记为已读
	@Test
	public void listOpensItemsAndMarksThemRead() throws Exception {
		// Calling run() directly on the test thread stores 3005 as read before the activity opens.
		new SaveToReadThread(RuntimeEnvironment.getApplication(), "3005", ReadType.MESSAGE_NOTICE.ordinal()).run();
		MoreActivity.notReadMessage = 4;
		MessageNoticeActivity activity = open(5).get();
		assertEquals(List.of("3006", "3005", "3004", "3002", "3001"), ids());
		ListAdapter adapter = list(activity).getAdapter();
		int grey = activity.getResources().getColor(R.color.second_title_color);
		int black = activity.getResources().getColor(R.color.black);
		// Adapter positions are one ahead of mListPublishMessage indexes. Position 1 is 3006 and
		// position 2 is 3005, so only position 2 is grey, because 3005 was stored as read.
		assertEquals(grey, ((TextView) adapter.getView(2, null, list(activity)).findViewById(R.id.textview_item_title)).getCurrentTextColor());
		View first = adapter.getView(1, null, list(activity));
		assertEquals(black, ((TextView) first.findViewById(R.id.textview_item_title)).getCurrentTextColor());

		first.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DynamicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3006", ((Dynamic) detail.getSerializableExtra(DynamicDetailActivity.SEC_KEY)).getIndexId());
		// Position 3 is list index 2, message 3004. It carries only a URL, so it opens
		// FeedbackActivity with that URL instead of the detail screen.
		adapter.getView(3, null, list(activity)).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(MessageNoticeActivity.mListPublishMessage.get(2).getUrl(), page.getStringExtra(FeedbackActivity.INTENT_KEY_URL));
		// Two unread messages were opened, so the count falls from 4 to 2.
		assertEquals(2, MoreActivity.notReadMessage);

		// 3005 was stored up front and 3006 and 3004 by the clicks, giving three read records.
		// They are written off the main thread, hence until.
		until(() -> DatabaseUtils.getRead(activity, ReadType.MESSAGE_NOTICE).size() == 3);
	}

	// 每页 maxCount 条：上拉加载更早的，下拉重新加载第一页；再次打开从最新的一页开始
	@Test
	public void pullUpLoadsOlderPullDownReloads() throws Exception {
		// With a page size of 2, the first load holds only 3006 and 3005.
		MessageNoticeActivity.maxCount = "2";
		ActivityController<MessageNoticeActivity> controller = open(2);
		MessageNoticeActivity activity = controller.get();
		drag(activity, 300, 100);
		until(() -> MessageNoticeActivity.mListPublishMessage.size() == 3);
		assertEquals(List.of("3006", "3005", "3004"), ids());
		drag(activity, 100, 300);
		until(() -> ids().equals(List.of("3006", "3005")));
		drag(activity, 300, 100);
		until(() -> MessageNoticeActivity.mListPublishMessage.size() == 3);

		// 刷新时服务器停着：清空的列表也告诉列表视图
		UkerServer.shared().down = true;
		activity.findViewById(R.id.imageview_refresh).performClick();
		// A count of 1 means only the extra row is left, so the emptied list was passed on to the
		// list view.
		until(() -> list(activity).getCount() == 1);
		UkerServer.shared().down = false;

		// After destroying the first activity, a new one must start again from the newest page,
		// even though the message list is static.
		controller.pause().stop().destroy();
		open(2);
		assertEquals(List.of("3006", "3005"), ids());
	}
}
