/*
 * Tests the four tabs of MyCollectActivity and the collected-photo viewer against rows written
 * straight into the app database before each test. A tab test clicks a tab header, waits through
 * waitFor for the hosted child screen's list to fill, clicks the first row and checks the Intent
 * for the next screen. Manage mode then deletes rows, and each deletion waits until the database
 * count and the list count agree. The viewer test swipes, downloads, toggles collection and
 * shares, with its images served by UkerServer.
 */
package com.evtetec.uker.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.evtetec.uker.DynamicDetailActivity;
import com.evtetec.uker.MyCollectActivity;
import com.evtetec.uker.MyCollectPhotoViewActivity;
import com.evtetec.uker.R;
import com.evtetec.uker.SchoolDetailActivity;
import com.evtetec.uker.ShareByMicBlogAndSpaceActivity;
import com.evtetec.uker.SubjectDetailActivity;
import com.evtetec.uker.Utils;
import com.evtetec.uker.database.DataType;
import com.evtetec.uker.database.DatabaseHelper;
import com.evtetec.uker.model.Dynamic;
import com.evtetec.uker.server.UkerServer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 我的收藏的四个选项卡，和收藏的图片 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectTest extends NewsBaseTest {
	private DatabaseHelper helper;
	private String photo1, photo2;

	@Before
	public void collectOneOfEach() throws Exception {
		// flag is static and outlives any screen, so it is reset to keep a value left by an
		// earlier test from changing which tab opens.
		MyCollectActivity.flag = 0;
		helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		insert(DataType.MOST_TOP, "title", "剑桥大学春季开放日安排", "introduction", "需提前在线登记。", "time", "1392001800",
				"content", "<p>开放日</p>", "schoolId", "101", "url", "u");
		// 没有 ContentID 的学校（-1）要从 uker.db 查
		insert(DataType.SCHOOL, "school_id", "102", "content_id", "-1", "chinese_name", "帝国理工学院", "english_name", "Imperial College London");
		insert(DataType.SUBJECT, "subject_id", "1001", "chinese_name", "计算机科学", "english_name", "Computer Science",
				"school_chinese_name", "剑桥大学", "school_english_name", "University of Cambridge");
		// Both photo URLs point at the shared server's images folder, so the viewer can download
		// them during the test.
		photo1 = UkerServer.shared().baseUrl() + "images/school_101_1.png";
		photo2 = UkerServer.shared().baseUrl() + "images/school_101_2.png";
		// The two photos share one school_id and content_id, which gives the photo grid two rows
		// and the viewer a "1/2" counter.
		insert(DataType.PHOTO, "url", photo1, "name", "school_101_1.png", "school_id", "101", "content_id", "3101");
		insert(DataType.PHOTO, "url", photo2, "name", "school_101_2.png", "school_id", "101", "content_id", "3101");
	}

	/**
	 * pairs must hold column and value strings in alternation; an odd count throws
	 * ArrayIndexOutOfBoundsException at pairs[i + 1].
	 */
	private void insert(DataType type, String... pairs) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			cv.put(pairs[i], pairs[i + 1]);
		}
		helper.insert(type, cv);
	}

	private int count(DataType type) {
		// No selection is given, so the count covers every row stored for that type.
		return helper.query(type, null, null, null, null).getCount();
	}

	/** 点选项卡，等它的列表填好，点第一行：开出的界面 */
	private static Intent openFirst(MyCollectActivity collect, int tab, int listId, int rows) throws Exception {
		collect.findViewById(tab).performClick();
		AbsListView list = (AbsListView) collect.getLocalActivityManager().getCurrentActivity().findViewById(listId);
		// The wait needs both a set adapter and exactly rows items, because the tab fills its list
		// after the click returns.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		list.performItemClick(null, 0, 0);
		// The application's shadow is read because the row click starts the next screen from the
		// hosted child, not from collect.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void eachTabListsWhatWasCollectedOpensItAndDeletesInManageMode() throws Exception {
		MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		Intent news = openFirst(collect, R.id.textview_most_top, R.id.listview_my_collect_most_top, 1);
		// The news tab hands over the whole Dynamic as a serializable extra under SEC_KEY.
		assertEquals("剑桥大学春季开放日安排", ((Dynamic) news.getSerializableExtra(DynamicDetailActivity.SEC_KEY)).getTitle());
		Intent school = openFirst(collect, R.id.textview_school, R.id.listview_my_collect_school, 1);
		assertEquals(SchoolDetailActivity.class.getName(), school.getComponent().getClassName());
		assertEquals("102", school.getStringExtra("INDEXID"));
		// The school row was stored with content id -1, and 3102 is the value looked up from the
		// copied uker.db.
		assertEquals(3102, school.getIntExtra("CONTENTID", 0));
		Intent subject = openFirst(collect, R.id.textview_subject, R.id.listview_my_collect_subject, 1);
		assertEquals(SubjectDetailActivity.class.getName(), subject.getComponent().getClassName());
		assertEquals("1001", subject.getStringExtra("SUBJECTID"));
		Intent photo = openFirst(collect, R.id.textview_photo, R.id.gridview_photo, 2);
		assertEquals(MyCollectPhotoViewActivity.class.getName(), photo.getComponent().getClassName());
		// POSITION carries the clicked grid index, 0 for the first photo.
		assertEquals(0, photo.getIntExtra("POSITION", -1));

		// 管理：当前选项卡重开，每行出删除
		collect.findViewById(R.id.textview_manager).performClick();
		// Pressing manage reopens the current tab, so the grid is looked up again rather than
		// reused.
		AbsListView grid = (AbsListView) collect.getLocalActivityManager().getCurrentActivity().findViewById(R.id.gridview_photo);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// getView builds a fresh row from the adapter; in manage mode its delete view must be
		// VISIBLE.
		View delete = grid.getAdapter().getView(0, null, grid).findViewById(R.id.textview_item_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Both counts are awaited, since the database row and the grid row may disappear at
		// different moments.
		waitFor(() -> count(DataType.PHOTO) == 1 && grid.getCount() == 1);
		// 删掉最后一个：网格和列表都换成空的
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.textview_item_delete).performClick();
		waitFor(() -> count(DataType.PHOTO) == 0 && grid.getCount() == 0);
		// After the photo grid is empty, the news tab is shown again to delete its one row the
		// same way.
		collect.findViewById(R.id.textview_most_top).performClick();
		AbsListView shown = (AbsListView) collect.getLocalActivityManager().getCurrentActivity().findViewById(R.id.listview_my_collect_most_top);
		waitFor(() -> shown.getCount() == 1);
		collect.findViewById(R.id.textview_manager).performClick();
		// Manage is pressed again on this tab, so the list is fetched afresh before its delete
		// view is clicked.
		AbsListView collected = (AbsListView) collect.getLocalActivityManager().getCurrentActivity().findViewById(R.id.listview_my_collect_most_top);
		waitFor(() -> collected.getCount() == 1);
		collected.getAdapter().getView(0, null, collected).findViewById(R.id.textview_item_delete).performClick();
		waitFor(() -> count(DataType.MOST_TOP) == 0 && collected.getCount() == 0);
	}

	@Test
	public void collectedPhotoSwipesDownloadsUncollectsCollectsAndShares() throws Exception {
		// Position 0 opens the viewer on the first collected photo, which the counter shows as
		// "1/2".
		Activity viewer = Robolectric.buildActivity(MyCollectPhotoViewActivity.class, new Intent().putExtra("POSITION", 0)).setup().get();
		TextView page = (TextView) viewer.findViewById(R.id.textview_page);
		waitFor(() -> "1/2".equals(page.getText().toString()));
		// A collected photo shows its collect button with the collect_selected drawable.
		assertEquals(R.drawable.collect_selected,
				shadowOf(viewer.findViewById(R.id.textview_collect).getBackground()).getCreatedFromResId());

		// A right-to-left drag at one height, from x 400 through 250 to 100 within 20 ms, turns to
		// the next page, 2/2.
		long t = SystemClock.uptimeMillis();
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 300, 0));
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
		waitFor(() -> "2/2".equals(page.getText().toString()));
		// Turning the page downloads the second image into IMAGES_PATH.
		assertTrue(new File(Utils.IMAGES_PATH + "school_101_2.png").exists());

		viewer.findViewById(R.id.textview_download).performClick();
		// Toast counts add up over the whole test, so each step waits for the next number, here 1,
		// then 2 and 3.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("图片已保存到sdcard/UKER/download目录", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertTrue(new File(Utils.IMAGES_SAVE_PATH + "school_101_2.png").exists());

		// 翻过来的这张是收藏了的：先取消，再收藏
		viewer.findViewById(R.id.textview_collect).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("已取消收藏", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		// Uncollecting removes one PHOTO row, taking the count from 2 to 1, and collecting again
		// brings it back to 2.
		assertEquals(1, count(DataType.PHOTO));
		viewer.findViewById(R.id.textview_collect).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals(2, count(DataType.PHOTO));

		Intent sns = share(viewer, R.id.textview_share_choose_by_sns);
		assertEquals(ShareByMicBlogAndSpaceActivity.class.getName(), sns.getComponent().getClassName());
		// The shared URL is photo2 because the viewer is on the second page after the swipe.
		assertEquals(photo2, sns.getStringExtra(Utils.INTENT_KEY_SHARE_URL));
		// The email option starts a chooser, so the mail Intent itself sits in EXTRA_INTENT.
		Intent mail = share(viewer, R.id.textview_share_choose_by_email).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(photo2));
		assertTrue(share(viewer, R.id.textview_share_choose_by_message).getStringExtra("sms_body").contains(photo2));
	}
}
