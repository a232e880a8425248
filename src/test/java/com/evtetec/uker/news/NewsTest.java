/*
 * Tests the news list screen MostTopActivity with its study and school tabs, the news detail
 * screen DynamicDetailActivity and the school detail news tab, against the shared server's news
 * data. MostTopActivity keeps its lists, paging bounds, page size and launch count in static
 * fields, so each test resets them first. Paging tests then call loadMore and pullDown and wait
 * through waitFor for the rows to settle. Detail tests check the text, pictures, linked schools,
 * read marks, collection toggling and the three ways to share.
 */
package com.evtetec.uker.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.uker.AddSchoolDynamicSubscriptionActivity;
import com.evtetec.uker.DynamicDetailActivity;
import com.evtetec.uker.MostTopActivity;
import com.evtetec.uker.R;
import com.evtetec.uker.SaveToReadThread;
import com.evtetec.uker.SchoolDetailActivity;
import com.evtetec.uker.SchoolDetailMostTopActivity;
import com.evtetec.uker.Utils;
import com.evtetec.uker.database.DataType;
import com.evtetec.uker.database.DatabaseHelper;
import com.evtetec.uker.model.Dynamic;
import com.evtetec.uker.model.ReadType;
import com.evtetec.uker.server.UkerServer;
import com.evtetec.uker.sharedata.SharedPreferencesSettings;
import com.evtetec.uker.utils.DatabaseUtils;
import com.evtetec.uker.view.PullToRefreshListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 留学资讯的两个列表、一条资讯、学校详情的资讯页：对着替代服务器（stubs/server/data/news.json）跑 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends NewsBaseTest {

	@Before
	public void resetStatics() {
		// 这些静态量活得比界面长
		MostTopActivity.launcherTimes = 0;
		MostTopActivity.mListStudyAbortDynamic.clear();
		MostTopActivity.mListSchoolDynamic.clear();
		MostTopActivity.schoolIds = "";
		MostTopActivity.fromPublishDate = "0";
		// The upper bound is now in epoch seconds, as a string, so the first load starts from the
		// newest item.
		MostTopActivity.toPublishDate = System.currentTimeMillis() / 1000 + "";
		MostTopActivity.maxCount = "20";
		MostTopActivity.fromPublishDateSchool = "0";
	}

	@Test
	public void studyNewsListsPullsPagesOlderGreysReadAndClearsBadge() throws Exception {
		SharedPreferencesSettings settings = new SharedPreferencesSettings(RuntimeEnvironment.getApplication());
		// A badge count of 3 is set beforehand so the test can see the screen reset it to 0.
		settings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_MOST_TOP_NEWS_COUNT, 3L);
		// run() is called directly, so item 2009 is marked read before the screen opens.
		new SaveToReadThread(RuntimeEnvironment.getApplication(), "2009", ReadType.MOST_TOP.ordinal()).run();
		// Set after the reset and before the screen is built, so the first page holds 5 rows.
		MostTopActivity.maxCount = "5";
		MostTopActivity activity = Robolectric.buildActivity(MostTopActivity.class).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.listview_study_abort_dynamic);

		waitFor(() -> titles(list).size() == 5);
		List<TextView> titles = titles(list);
		assertEquals("伦敦大学学院发布毕业生就业报告", titles.get(0).getText().toString());
		// The read item's title is grey, 0xFF555555, and an unread one black, 0xFF000000.
		assertEquals(0xFF555555, titles.get(0).getCurrentTextColor());
		assertEquals(0xFF000000, titles.get(1).getCurrentTextColor());
		assertEquals(0L, settings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_MOST_TOP_NEWS_COUNT, -1L));

		// Load-more appends the next older page: 5 rows become 9, so only four items were left.
		loadMore(list);
		waitFor(() -> titles(list).size() == 9);
		assertEquals("2014年英国大学研究生申请时间表", titles(list).get(8).getText().toString());

		pullDown(list);
		// A pull reloads from the newest item and replaces the list, back to 5 rows with the same
		// first title.
		waitFor(() -> titles(list).size() == 5);
		assertEquals("伦敦大学学院发布毕业生就业报告", titles(list).get(0).getText().toString());
	}

	@Test
	public void schoolNewsTabLeadsToSubscriptionThenListsTheSubscribedSchools() throws Exception {
		MostTopActivity activity = Robolectric.buildActivity(MostTopActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview_school_dynamic);
		// The study tab must have loaded before the school tab is clicked.
		waitFor(() -> !MostTopActivity.mListStudyAbortDynamic.isEmpty());
		activity.findViewById(R.id.textview_school_dynamic).performClick();
		View panel = activity.findViewById(R.id.linearlayout_no_school_dynamic);
		// With no subscriptions yet, the empty panel shows instead of a list.
		assertEquals(View.VISIBLE, panel.getVisibility());
		activity.findViewById(R.id.textview_add_subscription_new_school).performClick();
		assertEquals(AddSchoolDynamicSubscriptionActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// 订阅页存下学校后发广播
		DatabaseHelper helper = new DatabaseHelper(activity);
		// Subscriptions are written straight into the database, as the subscription screen would
		// write them.
		for (String id : new String[] { "101", "103" }) {
			ContentValues cv = new ContentValues();
			cv.put("school_id", id);
			helper.insert(DataType.SCHOOL_SUBSCRIPTION, cv);
		}
		MostTopActivity.toPublishDateSchool = "1388505600"; // 学校资讯翻过页后的上界；订阅后要从最新的重新列
		// The broadcast makes the screen reload the school tab from the newest item, giving four
		// titles from schools 101 and 103.
		activity.sendBroadcast(new Intent(AddSchoolDynamicSubscriptionActivity.ADD_SCHOOL_DYNAMIC_SUBSCRIPTION_BROADCAST_ACTION));
		waitFor(() -> titles(list).size() == 4);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("剑桥大学公布2014年研究生奖学金", titles(list).get(3).getText().toString());
	}

	@Test
	public void newsItemShowsItsPicturesAndSchoolsCollectsSharesAndIsRead() throws Exception {
		MostTopActivity list = Robolectric.buildActivity(MostTopActivity.class).setup().get();
		// The default page size of 20 covers all 9 items, so the wait ends on the full list.
		waitFor(() -> MostTopActivity.mListStudyAbortDynamic.size() == 9);
		// 2003 是第 7 条，列表位置多一行头
		((ListView) list.findViewById(R.id.listview_study_abort_dynamic)).performItemClick(null, 7, 7);
		Intent intent = shadowOf(list).getNextStartedActivity();
		final DynamicDetailActivity activity = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
		final ViewGroup schools = (ViewGroup) activity.findViewById(R.id.linearlayout_about_school_detail);
		// The screen is ready once both linked schools are listed and the first picture is drawn.
		waitFor(() -> schools.getChildCount() == 2
				&& ((ImageView) activity.findViewById(R.id.imageview_pic1)).getDrawable() != null);
		assertEquals("帝国理工与伦敦大学学院联合开设医学工程硕士", ((TextView) activity.findViewById(R.id.textview_top_title)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.textview_top_content)).getText().toString().contains("医学工程方向的硕士生"));
		// Opening the item records 2003 as read under MOST_TOP.
		waitFor(() -> DatabaseUtils.getRead(activity, ReadType.MOST_TOP).contains("2003"));

		schools.getChildAt(1).findViewById(R.id.textview_item_chinese_name).performClick();
		Intent school = shadowOf(activity).getNextStartedActivity();
		assertEquals(SchoolDetailActivity.class.getName(), school.getComponent().getClassName());
		assertEquals("103", school.getStringExtra("INDEXID"));
		// 3103 is the content id looked up from uker.db for school 103.
		assertEquals(3103, school.getIntExtra("CONTENTID", 0));

		// 收藏中的对话框不可取消：等结果的提示出来再点下一次
		DatabaseHelper helper = new DatabaseHelper(activity);
		String[] title = { "帝国理工与伦敦大学学院联合开设医学工程硕士" };
		// The first click stores one MOST_TOP row with this title, and the second removes it, back
		// to 0.
		activity.findViewById(R.id.textview_collect).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("收藏成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertEquals(1, helper.query(DataType.MOST_TOP, null, "title = ? ", title, null).getCount());
		activity.findViewById(R.id.textview_collect).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(0, helper.query(DataType.MOST_TOP, null, "title = ? ", title, null).getCount());

		// Index 6 in the static list is the item at list position 7, past the header.
		String url = MostTopActivity.mListStudyAbortDynamic.get(6).getUrl();
		assertEquals(url, share(activity, R.id.textview_share_choose_by_sns).getStringExtra(Utils.INTENT_KEY_SHARE_URL));
		Intent mail = share(activity, R.id.textview_share_choose_by_email).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(url));
		Intent sms = share(activity, R.id.textview_share_choose_by_message);
		// The SMS Intent targets "smsto:" with no number, and the URL goes in its body.
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(url));
	}

	// 推送打开的资讯只带 indexId：取来显示，图片也显示，记为消息通知已读
	@Test
	public void pushedNewsItemIsFetchedShowsItsPicturesAndIsRead() throws Exception {
		// The push extra holds a JSON string with only indexId, so the screen must fetch the item
		// itself.
		Intent push = new Intent().putExtra("com.parse.Data", "{\"indexId\":\"2003\"}");
		final DynamicDetailActivity activity = Robolectric.buildActivity(DynamicDetailActivity.class, push).setup().get();
		waitFor(() -> ((ImageView) activity.findViewById(R.id.imageview_pic1)).getDrawable() != null);
		assertEquals("帝国理工与伦敦大学学院联合开设医学工程硕士", ((TextView) activity.findViewById(R.id.textview_top_title)).getText().toString());
		// A pushed item is marked read under MESSAGE_NOTICE, not MOST_TOP.
		waitFor(() -> DatabaseUtils.getRead(activity, ReadType.MESSAGE_NOTICE).contains("2003"));
	}

	// 正文去掉图片标签，两张图之间的字留着
	@Test
	public void newsTextBetweenTwoPicturesStays() throws Exception {
		Dynamic dynamic = new Dynamic();
		dynamic.setTitle("两张图");
		dynamic.setTime("1400000000");
		dynamic.setSchoolId("");
		// The Dynamic is built locally with two img tags and text between them, so no fetch is
		// involved.
		dynamic.setContent("<p><img src=\"a.png\">第一段<img src=\"b.png\">第二段</p>");
		final DynamicDetailActivity activity = Robolectric.buildActivity(DynamicDetailActivity.class,
				new Intent().putExtra(DynamicDetailActivity.SEC_KEY, dynamic)).setup().get();
		final TextView content = (TextView) activity.findViewById(R.id.textview_top_content);
		waitFor(() -> content.getText().toString().contains("第二段"));
		// Both img tags are gone and the two text runs are joined with nothing between them.
		assertEquals("第一段第二段", content.getText().toString());
	}

	// 第一次没取到（服务器停着），下拉取到了就显示
	@Test
	public void schoolNewsTabShowsAPullAfterAFailedFirstLoad() throws Exception {
		// The tab reads the school id from this static field on SchoolDetailActivity.
		SchoolDetailActivity.schoolID = "101";
		// down makes the shared server fail requests; the finally block clears it so later tests
		// using the same server are not affected.
		UkerServer.shared().down = true;
		try {
			final PullToRefreshListView list = (PullToRefreshListView) Robolectric.buildActivity(SchoolDetailMostTopActivity.class)
					.setup().get().findViewById(R.id.listview_school_detail_most_top);
			// A dialog shown and then dismissed marks the end of the failed first load.
			waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
			UkerServer.shared().down = false;
			pullDown(list);
			waitFor(() -> titles(list).size() == 2);
		} finally {
			UkerServer.shared().down = false;
		}
	}

	@Test
	public void schoolNewsTabListsOpensAndSaysWhenEmpty() throws Exception {
		SchoolDetailActivity school = Robolectric.buildActivity(SchoolDetailActivity.class,
				new Intent().putExtra("INDEXID", "101").putExtra("CONTENTID", 3101)).setup().get();
		school.findViewById(R.id.textview_most_top).performClick();
		// The school detail screen hosts its news tab under the id "view03".
		SchoolDetailMostTopActivity tab = (SchoolDetailMostTopActivity) school.getLocalActivityManager().getActivity("view03");
		final ListView list = (ListView) tab.findViewById(R.id.listview_school_detail_most_top);
		waitFor(() -> titles(list).size() == 2);
		// Position 2, counting the header row, is the second item, which is 2002.
		list.performItemClick(null, 2, 2);
		Dynamic dynamic = (Dynamic) shadowOf(school.getApplication()).getNextStartedActivity().getSerializableExtra(DynamicDetailActivity.SEC_KEY);
		assertEquals("2002", dynamic.getIndexId());

		// School 107 has no news, so the tab shows its empty view and message instead of rows.
		school = Robolectric.buildActivity(SchoolDetailActivity.class, new Intent().putExtra("INDEXID", "107")).setup().get();
		school.findViewById(R.id.textview_most_top).performClick();
		final TextView empty = (TextView) school.getLocalActivityManager().getActivity("view03").findViewById(R.id.textivew_listview_emptview);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("该校暂时没有最头条", empty.getText().toString());
	}

	@Test
	public void schoolNewsTabPagesOlderOnLoadMoreAndAddsNothingTwiceOnPull() throws Exception {
		SchoolDetailActivity.schoolID = "101";
		ActivityController<SchoolDetailMostTopActivity> controller = Robolectric.buildActivity(SchoolDetailMostTopActivity.class);
		// The field is set by reflection on the instance before setup, so the first load brings
		// one row and load-more one more.
		ReflectionHelpers.setField(controller.get(), "maxCount", "1");
		final PullToRefreshListView list = (PullToRefreshListView) controller.setup().get().findViewById(R.id.listview_school_detail_most_top);
		waitFor(() -> titles(list).size() == 1);
		loadMore(list);
		waitFor(() -> titles(list).size() == 2);
		assertEquals("剑桥大学公布2014年研究生奖学金", titles(list).get(1).getText().toString());
		// 下拉只要比第一条新的
		pullDown(list);
		// Waits for the list's private state to return to 0 after the pull, then checks that
		// nothing was added twice.
		waitFor(() -> ReflectionHelpers.<Integer> getField(list, "mState") == 0);
		assertEquals(2, titles(list).size());
	}
}
