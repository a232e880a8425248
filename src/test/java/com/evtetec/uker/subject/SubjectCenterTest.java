/*
 * Tests the subject center, subject detail, rankings center and subject filter against the bundled
 * database, which is copied to DB before every test. The static helpers waitFor, text, row, click
 * and removeFiles are also imported by FreeFormsTest. Filter choices are made by writing straight
 * into the static lists of SubjectFilterActivity and SchoolFilterActivity and then delivering
 * RESULT_OK with no data. For that reason cleanUp empties those lists and the keyword after every
 * test, and deletes the database files and empty directories.
 */
package com.evtetec.uker.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetec.uker.CallDialog;
import com.evtetec.uker.FeedbackActivity;
import com.evtetec.uker.FreeEvaluateActivity;
import com.evtetec.uker.R;
import com.evtetec.uker.SchoolDetailActivity;
import com.evtetec.uker.SchoolFilterActivity;
import com.evtetec.uker.ShareByMicBlogAndSpaceActivity;
import com.evtetec.uker.SortCenterActivity;
import com.evtetec.uker.SubjectCenterActivity;
import com.evtetec.uker.SubjectDetailActivity;
import com.evtetec.uker.SubjectFilterActivity;
import com.evtetec.uker.Utils;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 专业中心、专业详情、排名中心，用 uker.db（学校和专业见 src/main/db/uker_20131117.sql）。 */
@RunWith(RobolectricTestRunner.class)
public class SubjectCenterTest {
	/**
	 * Path of the app database; copydb writes here and removeFiles deletes it along with SQLite's
	 * side files.
	 */
	static final String DB = "/data/data/com.evtetec.uker/databases/uker.db";

	@Before
	public void copyDb() throws Exception {
		Utils.copydb(RuntimeEnvironment.getApplication(), R.raw.uker_20131117, DB);
	}

	@After
	public void cleanUp() {
		SubjectFilterActivity.mListSubjectDirectionChoose.clear();
		SubjectFilterActivity.mListChooseSort.clear();
		SchoolFilterActivity.mListChooseArea.clear();
		SchoolFilterActivity.mListChooseSort.clear();
		SchoolFilterActivity.keywordSchoolName = "";
		removeFiles();
	}

	/** 删掉 uker.db 和测试建的空目录（还有别的文件的目录留着） */
	static void removeFiles() {
		// The empty suffix deletes the database itself; the others are the journal, WAL and
		// shared-memory files SQLite may leave beside it.
		for (String s : new String[] { "", "-journal", "-wal", "-shm" }) {
			new File(DB + s).delete();
		}
		// Walks upward from each directory; File.delete removes only empty directories, so the
		// walk stops at the first ancestor that still holds something, or when getParentFile
		// returns null.
		for (String path : new String[] { new File(DB).getParent(), Utils.IMAGES_PATH }) {
			for (File f = new File(path); f != null && f.delete(); f = f.getParentFile()) {
			}
		}
	}

	/** 让后台线程跑完、主线程处理它们发来的消息（也包括延迟的），最多约10秒 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Checks the condition before each round, so it returns at once if it already holds.
		// Otherwise it runs up to 200 rounds: a 50 ms sleep lets background threads progress, then
		// the main looper runs messages due within 200 ms, delayed ones included, for a total of
		// about 10 s of sleeping.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		// Fails the test if the condition still does not hold after the last round.
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Reads the text of a TextView found by id under any view.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Builds a fresh row view with a null convertView instead of reading an on-screen child, so
	 * rows can be read even before the list has laid out.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void click(ListView list, int position) {
		// Passes the position as the item id too.
		list.performItemClick(row(list, position), position, position);
	}

	/** 展开第一所学校，点它的第一个专业，返回专业详情收到的 SUBJECTID */
	private static String openFirstSubject(Activity center, int listId) {
		ExpandableListView list = center.findViewById(listId);
		assertEquals(View.VISIBLE, list.getVisibility());
		// After expanding group 0, flat position 0 is the group header and position 1 is its first
		// child.
		list.expandGroup(0);
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(center).getNextStartedActivity();
		assertEquals(SubjectDetailActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("SUBJECTID");
	}

	private static Intent shareBySns(Activity activity) {
		activity.findViewById(R.id.textview_share).performClick();
		// The share popup is taken as the latest popup window known to the application shadow.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.textview_share_choose_by_sns).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareByMicBlogAndSpaceActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void filterGivesSchoolsWithSubjectsAndCountsSortedAndASubjectOpensItsDetail() throws Exception {
		SubjectCenterActivity center = Robolectric.buildActivity(SubjectCenterActivity.class).setup().get();
		center.findViewById(R.id.button_filter).performClick();
		IntentForResult request = shadowOf(center).getNextStartedActivityForResult();
		assertEquals(SubjectFilterActivity.class.getName(), request.intent.getComponent().getClassName());

		SubjectFilterActivity filter = Robolectric.buildActivity(SubjectFilterActivity.class, request.intent).setup().get();
		ListView sorts = filter.findViewById(R.id.listview_subject_center_sort);
		waitFor(() -> sorts.getAdapter() != null);
		// Direction row 1 and rank band row 1 are picked on the filter screen.
		click((ListView) filter.findViewById(R.id.listview_subject_center_subject_direction), 1); // 医药学
		click(sorts, 1); // 1-10
		filter.findViewById(R.id.textview_finish).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

		// The result carries no data; the center reads the choices from the filter's static lists.
		shadowOf(center).receiveResult(request.intent, Activity.RESULT_OK, null);
		ExpandableListView byRank = center.findViewById(R.id.expandablelistview_subject_center);
		waitFor(() -> byRank.getExpandableListAdapter() != null);
		// 排名1-10里有医药学专业的：剑桥 医学、帝国理工 公共卫生、伦敦大学学院 药学
		assertEquals("3", text(center, R.id.textview_school_filter_result));
		assertEquals("3", text(center, R.id.textview_subject_filter_result));
		assertEquals(3, byRank.getExpandableListAdapter().getGroupCount());
		// Each sort mode shows a different ExpandableListView, and openFirstSubject asserts that
		// the expected one is visible, so this also checks which list each click switches to.
		assertEquals("1002", openFirstSubject(center, R.id.expandablelistview_subject_center));

		// The three matching schools in reverse rank order put a different school first, so its
		// first subject changes from 1002 to 1011.
		center.findViewById(R.id.textview_school_sort).performClick(); // 排名倒过来
		assertEquals("1011", openFirstSubject(center, R.id.expandablelistview_subject_center_asc));
		center.findViewById(R.id.textview_school_name_first_char).performClick(); // 首字母 C I U
		assertEquals("1002", openFirstSubject(center, R.id.expandablelistview_subject_center_charter));
		center.findViewById(R.id.textview_school_name_first_char).performClick(); // U I C
		assertEquals("1011", openFirstSubject(center, R.id.expandablelistview_subject_center_charter_desc));
	}

	// 学校筛选留下的“全部”不能让专业的排名段失效
	@Test
	public void subjectRankBandHoldsWhateverTheSchoolFilterLastChose() throws Exception {
		// A leftover school-filter choice is planted before the center starts, and only the
		// subject filter's 1-10 band is set; the result must follow the subject band: four schools
		// with sixteen subjects.
		SchoolFilterActivity.mListChooseSort.add("全部");
		SubjectCenterActivity center = Robolectric.buildActivity(SubjectCenterActivity.class).setup().get();
		center.findViewById(R.id.imageview_filter).performClick();
		IntentForResult request = shadowOf(center).getNextStartedActivityForResult();
		SubjectFilterActivity.mListChooseSort.add("1-10");
		shadowOf(center).receiveResult(request.intent, Activity.RESULT_OK, null);
		waitFor(() -> ((ExpandableListView) center.findViewById(R.id.expandablelistview_subject_center))
				.getExpandableListAdapter() != null);
		// 剑桥、帝国理工、圣安德鲁斯、伦敦大学学院，各4个专业
		assertEquals("4", text(center, R.id.textview_school_filter_result));
		assertEquals("16", text(center, R.id.textview_subject_filter_result));
	}

	@Test
	public void subjectDetailShowsItsSchoolAndLeadsToCollectShareCallAndTheFreeForms() throws Exception {
		SubjectDetailActivity detail = Robolectric.buildActivity(SubjectDetailActivity.class,
				new Intent().putExtra("SUBJECTID", "1013")).setup().get();
		// The detail loads in the background, so the test waits for the English name before
		// reading the other fields.
		waitFor(() -> text(detail, R.id.textview_subject_english_name).equals("Artificial Intelligence"));
		assertEquals("人工智能", text(detail, R.id.textview_subject_china_name));
		assertEquals("爱丁堡大学", text(detail, R.id.textview_school_chinese_name));
		assertEquals("The University of Edinburgh", text(detail, R.id.textview_school_english_name));
		assertEquals("第20名", text(detail, R.id.textview_school_sort));
		assertEquals("工科/ 自然科学", text(detail, R.id.textview_school_subject_direction));
		assertEquals("MSc/ PhD", text(detail, R.id.textview_school_subject_degreetype));
		assertEquals("http://major.xuehai.example/major/1013.html", text(detail, R.id.textview_school_subject_website));

		View collect = detail.findViewById(R.id.textview_collect);
		collect.performClick();
		// Collect toggles the button background between the selected and normal drawables.
		waitFor(() -> shadowOf(collect.getBackground()).getCreatedFromResId() == R.drawable.collect_selected);
		collect.performClick();
		waitFor(() -> shadowOf(collect.getBackground()).getCreatedFromResId() == R.drawable.collect_normal);

		// The share title is the English name, the Chinese name in parentheses, a space and the
		// subject website.
		assertEquals("Artificial Intelligence(人工智能) http://major.xuehai.example/major/1013.html",
				shareBySns(detail).getStringExtra(Utils.INTENT_KEY_SHARE_TITLE));
		detail.findViewById(R.id.textview_call).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CallDialog);

		detail.findViewById(R.id.imageview_free_evaluate).performClick();
		Intent evaluate = shadowOf(detail).getNextStartedActivity();
		// Free evaluation passes the subject's school id, and the form opened from that intent
		// fills in the school and subject names.
		assertEquals("104", evaluate.getStringExtra("SCHOOLID"));
		FreeEvaluateActivity form = Robolectric.buildActivity(FreeEvaluateActivity.class, evaluate).setup().get();
		assertEquals("爱丁堡大学", text(form, R.id.edittext_apply_school_name));
		assertEquals("Artificial Intelligence(人工智能)", text(form, R.id.edittext_apply_subject));

		detail.findViewById(R.id.imageview_free_apply).performClick();
		Intent apply = shadowOf(detail).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), apply.getComponent().getClassName());
		// Free apply opens FeedbackActivity with the offer_major string resource as its URL.
		assertEquals(detail.getString(R.string.offer_major), apply.getStringExtra(FeedbackActivity.INTENT_KEY_URL));
	}

	@Test
	public void rankingsListSchoolsByRankWithTopThreeMarkedFilterShareAndOpenASchool() throws Exception {
		SortCenterActivity sort = Robolectric.buildActivity(SortCenterActivity.class).setup().get();
		ListView list = sort.findViewById(R.id.listview_sort_center);
		waitFor(() -> list.getAdapter() != null);
		// Nine schools are listed by rank. Rows 0–2 get the red number background even though
		// their ranks are 1, 4 and 5; from row 3 on the background is blue; the unranked school in
		// the last row shows 无.
		assertEquals(9, list.getAdapter().getCount());
		// 剑桥1 帝国理工4 圣安德鲁斯5 | 伦敦大学学院7 …… 白金汉 未排名
		View third = row(list, 2), fourth = row(list, 3);
		assertEquals("5", text(third, R.id.textview_number));
		assertEquals(R.drawable.delete_red_bg,
				shadowOf(third.findViewById(R.id.textview_number).getBackground()).getCreatedFromResId());
		assertEquals("伦敦大学学院", text(fourth, R.id.textview_item_chinese_name));
		assertEquals(R.drawable.textview_blue_bg,
				shadowOf(fourth.findViewById(R.id.textview_number).getBackground()).getCreatedFromResId());
		assertEquals("无", text(row(list, 8), R.id.textview_item_sort));

		sort.findViewById(R.id.imageview_filter).performClick();
		IntentForResult request = shadowOf(sort).getNextStartedActivityForResult();
		assertEquals(SchoolFilterActivity.class.getName(), request.intent.getComponent().getClassName());
		SchoolFilterActivity.mListChooseArea.add("苏格兰");
		shadowOf(sort).receiveResult(request.intent, Activity.RESULT_OK, null);
		// The Scotland filter leaves two schools; tapping row 1 opens the second, with INDEXID
		// "104" and CONTENTID 3104.
		waitFor(() -> list.getAdapter().getCount() == 2); // 圣安德鲁斯5、爱丁堡20

		// The rankings share sends its fixed rankings URL.
		assertEquals("http://timesrank.studyhub.example", shareBySns(sort).getStringExtra(Utils.INTENT_KEY_SHARE_URL));

		list.performItemClick(null, 1, 1);
		Intent school = shadowOf(sort).getNextStartedActivity();
		assertEquals(SchoolDetailActivity.class.getName(), school.getComponent().getClassName());
		assertEquals("104", school.getStringExtra("INDEXID"));
		assertEquals(3104, school.getIntExtra("CONTENTID", 0));

		// 筛不出学校：提示，列表换成空的
		sort.findViewById(R.id.imageview_filter).performClick();
		request = shadowOf(sort).getNextStartedActivityForResult();
		// A keyword that matches no school gives a toast, an adapter with zero items and no child
		// views left on screen.
		SchoolFilterActivity.keywordSchoolName = "Oxford";
		shadowOf(sort).receiveResult(request.intent, Activity.RESULT_OK, null);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		waitFor(() -> list.getAdapter().getCount() == 0 && list.getChildCount() == 0);

		// 没有短信应用时，短信分享不让界面崩掉
		sort.findViewById(R.id.textview_share).performClick();
		// Throws on any start that nothing resolves, so the message share must survive having no
		// SMS app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.textview_share_choose_by_message).performClick();
	}

	// 选了地区再重置，城市按全部地区列出
	@Test
	public void subjectFilterResetListsTheCitiesOfEveryArea() throws Exception {
		// Started without an intent. Picking area 1 narrows the area choice; reset must replace
		// the area adapter, after which the city list shows all nine cities again.
		SubjectFilterActivity filter = Robolectric.buildActivity(SubjectFilterActivity.class).setup().get();
		ListView areas = filter.findViewById(R.id.listview_subject_center_belong_area);
		waitFor(() -> areas.getAdapter() != null);
		Object loaded = areas.getAdapter();
		click(areas, 1);
		filter.findViewById(R.id.textview_resert).performClick();
		// Compared by identity with the adapter loaded first, so only a newly set adapter ends the
		// wait.
		waitFor(() -> areas.getAdapter() != loaded);
		filter.findViewById(R.id.textview_city).performClick();
		ListView cities = filter.findViewById(R.id.listview_subject_center_belong_city);
		waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 9);
	}
}
