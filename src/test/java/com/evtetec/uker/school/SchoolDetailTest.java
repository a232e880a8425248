/*
 * Runs the school detail screen under Robolectric and checks its tabs, its profile actions and its
 * photo pages. open() starts SchoolDetailActivity for one school, optionally clicks a tab, and
 * returns the child activity that the host's local activity manager is showing. The tests then
 * read views, started intents and dialogs from that child or from the host in `detail`. Database
 * effects are checked through count(), which queries the app database afresh on every call, so
 * waitFor can poll it while background work finishes. UkerServer.shared() is obtained once for the
 * class, and the photo test that sets `down` puts it back in a finally block so later tests see
 * the server up.
 */
package com.evtetec.uker.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetec.uker.CallDialog;
import com.evtetec.uker.FeedbackActivity;
import com.evtetec.uker.FreeEvaluateActivity;
import com.evtetec.uker.R;
import com.evtetec.uker.Start;
import com.evtetec.uker.SchoolDetailActivity;
import com.evtetec.uker.SchoolDetailMostTopActivity;
import com.evtetec.uker.SchoolDetailPhotoActivity;
import com.evtetec.uker.SchoolDetailPhotoViewActivity;
import com.evtetec.uker.SchoolDetailRankingsHistoryActivity;
import com.evtetec.uker.SchoolDetailReviewActivity;
import com.evtetec.uker.SchoolDetailSubjectActivity;
import com.evtetec.uker.ShareByMicBlogAndSpaceActivity;
import com.evtetec.uker.SubjectDetailActivity;
import com.evtetec.uker.SubscriptionCancelConfirmDialog;
import com.evtetec.uker.Utils;
import com.evtetec.uker.database.DataType;
import com.evtetec.uker.database.DatabaseHelper;
import com.evtetec.uker.server.UkerServer;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 学校详情：五个标签页、标题、电话，以及概况、专业、排名、图片各页的操作 */
@RunWith(RobolectricTestRunner.class)
public class SchoolDetailTest extends SchoolBaseTest {
	/**
	 * Host activity from the latest open(); title() and the tab clicks read it, so open() must run
	 * before either.
	 */
	private SchoolDetailActivity detail;

	/**
	 * Obtains the shared UkerServer once, before any test in the class runs.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		UkerServer.shared();
	}

	/** ActivityGroup 的选项卡要宿主补上的部分，见 Start */
	@Before
	public void letActivityThreadLaunchTabs() {
		// Runs before every test, because each test opens the tabbed host and the tabs are
		// launched through the activity thread.
		Start.letActivityThreadLaunchTabs();
	}

	/** 剑桥大学的详情界面，显示 tab 那一页 */
	private Activity open(int tab) {
		// CONTENTID 3101 with INDEXID "101" selects one school, and "101" comes back later as the
		// school_id in the SCHOOL and SCHOOL_SUBSCRIPTION rows and in the school share URL.
		detail = start(SchoolDetailActivity.class, new Intent().putExtra("CONTENTID", 3101).putExtra("INDEXID", "101"));
		// Zero means no click, so the host keeps its default tab, which fiveTabsTitleAndCall
		// expects to be the review page.
		if (tab != 0) {
			detail.findViewById(tab).performClick();
		}
		// Returns the hosted child rather than the host, so callers look up views inside the tab's
		// own content.
		return detail.getLocalActivityManager().getCurrentActivity();
	}

	private String title() {
		return ((TextView) detail.findViewById(R.id.textview_title)).getText().toString();
	}

	/**
	 * Counts the rows of one table whose column equals the value, passed as a bound argument; the
	 * cursor and helper are closed before returning, so repeated polls inside waitFor open nothing
	 * that outlives the call.
	 */
	private static int count(DataType type, String column, String value) {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		Cursor cursor = helper.query(type, null, column + " = ? ", new String[] { value }, null);
		int count = cursor.getCount();
		cursor.close();
		helper.close();
		return count;
	}

	/**
	 * Reads a private field by reflection from the runtime class; getDeclaredField sees only
	 * fields declared on that exact class, so both the review activity and the photo viewer must
	 * declare mPopupWindowShare themselves or NoSuchFieldException is thrown.
	 */
	private static PopupWindow sharePopup(Activity activity) throws Exception {
		Field field = activity.getClass().getDeclaredField("mPopupWindowShare");
		field.setAccessible(true);
		return (PopupWindow) field.get(activity);
	}

	@Test
	public void fiveTabsTitleAndCall() {
		// With no tab clicked, the child the host is showing must be the review activity.
		assertTrue(open(0) instanceof SchoolDetailReviewActivity);
		// tabs and shown are parallel arrays: clicking tabs[i] must show an instance of shown[i].
		// The review tab comes last so the loop ends back on the default page.
		int[] tabs = { R.id.textview_subject, R.id.textview_most_top, R.id.textview_rankings_history,
				R.id.textview_review };
		Class<?>[] shown = { SchoolDetailSubjectActivity.class, SchoolDetailMostTopActivity.class,
				SchoolDetailRankingsHistoryActivity.class, SchoolDetailReviewActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			detail.findViewById(tabs[i]).performClick();
			assertTrue(shown[i].isInstance(detail.getLocalActivityManager().getCurrentActivity()));
			// These four tabs all keep the fixed title; only the photo tab replaces it.
			assertEquals("学校详情", title());
		}
		detail.findViewById(R.id.textview_photo).performClick();
		assertTrue(detail.getLocalActivityManager().getCurrentActivity() instanceof SchoolDetailPhotoViewActivity);
		// The photo tab swaps the title for a page counter once its three photos have loaded, so
		// the test waits for "1/3" instead of reading it at once.
		waitFor(() -> "1/3".equals(title()));

		// The call button belongs to the host, not to the child tab.
		detail.findViewById(R.id.imageview_call).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CallDialog);
	}

	@Test
	public void profileFieldsIntroCollectSubscribeEvaluateApplyDirectionsShare() throws Exception {
		Activity review = open(0);
		// The school name shows up only once the profile has loaded, so the other fields are read
		// after waiting for it.
		waitFor(() -> "剑桥大学".equals(text(review.getWindow().getDecorView(), R.id.textview_school_china_name)));
		assertEquals("000000001", text(review.getWindow().getDecorView(), R.id.textview_school_qq));
		assertEquals(View.GONE, review.findViewById(R.id.linearlayout_newest_notice).getVisibility());
		TextView intro = review.findViewById(R.id.textview_school_intro);
		// The intro is cut to 150 characters until the show-all link is clicked, after which it
		// must be longer.
		assertEquals(150, intro.length());
		review.findViewById(R.id.textview_show_all_school_intro).performClick();
		assertTrue(intro.length() > 150);

		// Collect toggles: the first click must leave exactly one SCHOOL row for school 101 and
		// the second click must leave none.
		review.findViewById(R.id.textview_collect).performClick();
		waitFor(() -> count(DataType.SCHOOL, "school_id", "101") == 1);
		// The second click happens only once no dialog is showing any more.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		review.findViewById(R.id.textview_collect).performClick();
		waitFor(() -> count(DataType.SCHOOL, "school_id", "101") == 0);

		// Subscribing takes one click, but cancelling goes through
		// SubscriptionCancelConfirmDialog, whose confirm button removes the row.
		review.findViewById(R.id.imageview_subscription_dynamic).performClick();
		waitFor(() -> count(DataType.SCHOOL_SUBSCRIPTION, "school_id", "101") == 1);
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		review.findViewById(R.id.imageview_subscription_dynamic).performClick();
		SubscriptionCancelConfirmDialog confirm = (SubscriptionCancelConfirmDialog) ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.textview_confirm).performClick();
		waitFor(() -> count(DataType.SCHOOL_SUBSCRIPTION, "school_id", "101") == 0);

		// The free-evaluation intent carries the loaded school name and the INDEXID as SCHOOLID.
		review.findViewById(R.id.imageview_free_evaluate).performClick();
		Intent intent = shadowOf(review).getNextStartedActivity();
		assertEquals(FreeEvaluateActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("剑桥大学", intent.getStringExtra("SCHOOLNAME"));
		assertEquals("101", intent.getStringExtra("SCHOOLID"));

		review.findViewById(R.id.imageview_free_apply).performClick();
		intent = shadowOf(review).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
		// Free apply opens FeedbackActivity and passes the offer_school string resource under
		// INTENT_KEY_URL.
		assertEquals(review.getString(R.string.offer_school), intent.getStringExtra(FeedbackActivity.INTENT_KEY_URL));

		review.findViewById(R.id.textview_one_key_to_school).performClick();
		// Directions start a view intent whose data is a maps query built from the school's
		// coordinates.
		assertEquals("http://maps.google.com/maps?q=52.2053,0.1170", shadowOf(review).getNextStartedActivity().getDataString());

		// The share popup is reached through the private field; choosing SNS must start the share
		// activity with the school page URL and close the popup.
		review.findViewById(R.id.textview_share).performClick();
		PopupWindow share = sharePopup(review);
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.textview_share_choose_by_sns).performClick();
		intent = shadowOf(review).getNextStartedActivity();
		assertEquals(ShareByMicBlogAndSpaceActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://school.studyhub.example/school/101.html", intent.getStringExtra(Utils.INTENT_KEY_SHARE_URL));
		assertFalse(share.isShowing());

		// 没有短信应用时，短信分享不让界面崩掉
		review.findViewById(R.id.textview_share).performClick();
		// With checkActivities(true), starting an activity that nothing resolves throws, so this
		// click passes only if the message share handles the missing SMS app without crashing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		share.getContentView().findViewById(R.id.textview_share_choose_by_message).performClick();
	}

	@Test
	public void subjectsByDirectionOpenTheSubjectAndRankingsByYear() {
		Activity subjects = open(R.id.textview_subject);
		ExpandableListView groups = subjects.findViewById(R.id.expandable_listview_subject);
		waitFor(() -> groups.getExpandableListAdapter() != null);
		// Subjects are grouped by direction into five groups.
		assertEquals(5, groups.getExpandableListAdapter().getGroupCount());
		int science = 0;
		// The group's index is found by its label, so the test does not depend on the order of the
		// groups.
		while (!"自然科学".equals(groups.getExpandableListAdapter().getGroup(science))) {
			science++;
		}
		// The group header is built straight from the adapter, and its total shows the two
		// subjects in that direction.
		View group = groups.getExpandableListAdapter().getGroupView(science, false, null, groups);
		assertEquals("2", text(group, R.id.textview_item_total));
		groups.expandGroup(science);
		// After expanding, child 1 of the group is turned into a flat list position; clicking it
		// must open SubjectDetailActivity for subject 1004.
		int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(science, 1));
		groups.performItemClick(null, flat, 1);
		Intent intent = shadowOf(subjects).getNextStartedActivity();
		assertEquals(SubjectDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1004", intent.getStringExtra("SUBJECTID"));

		// The rankings tab is on the host. Its list has six rows: row 0 is labelled as the latest
		// ranking, and row 5 is the 2010 year with rank 2.
		detail.findViewById(R.id.textview_rankings_history).performClick();
		ListView years = detail.getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.listview_school_detail_rankings_history);
		waitFor(() -> count(years) == 6);
		assertEquals("最新排名", text(row(years, 0), R.id.textview_item_year));
		assertEquals("2010年度", text(row(years, 5), R.id.textview_item_year));
		assertEquals("2", text(row(years, 5), R.id.textview_item_sort));
	}

	// 图片列表没取到（服务器停着）：分享什么也不做，界面不崩
	@Test
	public void photoShareWithoutThePhotoListDoesNotCrash() throws Exception {
		// The server is set to fail for this test only; the finally block restores it even when an
		// assertion fails.
		UkerServer.shared().down = true;
		try {
			// The viewer is started on its own rather than through the host, so the static school
			// id is set by hand before it starts.
			SchoolDetailActivity.schoolID = "101";
			SchoolDetailPhotoViewActivity photos = start(SchoolDetailPhotoViewActivity.class, new Intent().putExtra("POSITION", 1));
			// Waits until a dialog has been shown and then dismissed, which is the sign that the
			// failed load has run its course.
			waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
			// Both share choices are clicked straight on the popup's content without opening it
			// first, and neither may start an activity.
			for (int way : new int[] { R.id.textview_share_choose_by_sns, R.id.textview_share_choose_by_message }) {
				sharePopup(photos).getContentView().findViewById(way).performClick();
			}
			assertEquals(null, shadowOf(photos).getNextStartedActivity());
		} finally {
			UkerServer.shared().down = false;
		}
	}

	@Test
	public void photosSwipeCollectDownloadShareAndTheGrid() throws Exception {
		// The cast holds because the photo tab hosts SchoolDetailPhotoViewActivity.
		SchoolDetailPhotoViewActivity photos = (SchoolDetailPhotoViewActivity) open(R.id.textview_photo);
		TextView page = photos.findViewById(R.id.textview_page);
		waitFor(() -> "1/3".equals(page.getText().toString()));
		// A fling from x=400 to x=100 with velocityX -2000 is a leftward swipe: it moves the
		// viewer from 1/3 to 2/3, and the host title follows.
		photos.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0),
				MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0), -2000, 0);
		waitFor(() -> "2/3".equals(page.getText().toString()));
		assertEquals("2/3", title());
		// URL of the second photo, built from the server base URL; it is both the PHOTO table's
		// url key and the shared file URL.
		String url = UkerServer.shared().baseUrl() + "images/school_101_2.png";

		photos.findViewById(R.id.textview_collect).performClick();
		waitFor(() -> count(DataType.PHOTO, "url", url) == 1);
		photos.findViewById(R.id.textview_download).performClick();
		// Download writes the photo under IMAGES_SAVE_PATH; the test waits until that file is
		// non-empty.
		waitFor(() -> new File(Utils.IMAGES_SAVE_PATH + "school_101_2.png").length() > 0);

		photos.findViewById(R.id.textview_share).performClick();
		sharePopup(photos).getContentView().findViewById(R.id.textview_share_choose_by_sns).performClick();
		Intent intent = shadowOf(photos).getNextStartedActivity();
		assertEquals(url, intent.getStringExtra(ShareByMicBlogAndSpaceActivity.INTENT_KEY_SHARE_FILE_URL));
		// The shared file path is under IMAGES_PATH, which is a different directory from the
		// download target.
		assertEquals(Utils.IMAGES_PATH + "school_101_2.png",
				intent.getStringExtra(ShareByMicBlogAndSpaceActivity.INTENT_KEY_SHARE_FILE_PATH));

		// 图片网格：直接启动，显示刚才那所学校的图片；全部显示了只提示一次
		ShadowToast.reset();
		// The grid is started with no intent and shows the photos of the school opened earlier,
		// here three cells.
		SchoolDetailPhotoActivity grid = start(SchoolDetailPhotoActivity.class, null);
		GridView cells = grid.findViewById(R.id.gridview_photo);
		waitFor(() -> count(cells) == 3);
		// onScroll(first=0, visible=3, total=3) means the end of the grid is in view; calling it
		// twice must still produce only one toast.
		grid.onScroll(cells, 0, 3, 3);
		grid.onScroll(cells, 0, 3, 3);
		assertEquals(1, ShadowToast.shownToastCount());
		// Clicking cell 2 opens the viewer with POSITION 2.
		cells.performItemClick(null, 2, 2);
		intent = shadowOf(grid).getNextStartedActivity();
		assertEquals(SchoolDetailPhotoViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("POSITION", -1));
	}
}
