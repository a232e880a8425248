/*
 * Drives the free-evaluation and free-apply forms through their required-field checks and their
 * submission to UkerServer. Before each test the bundled database is copied to
 * SubjectCenterTest.DB; after each test the server's down flag, the static area filter and the
 * files are reset. submit() resets the toast record, clicks submit and returns the latest toast,
 * so a validation error comes back as its text and an accepted form comes back as null. Each form
 * is submitted once with the server down, which must only give a failure toast, and once with it
 * up. lastStored() then reads the fields that the server recorded for that form.
 */
package com.evtetec.uker.subject;

import static com.evtetec.uker.subject.SubjectCenterTest.row;
import static com.evtetec.uker.subject.SubjectCenterTest.text;
import static com.evtetec.uker.subject.SubjectCenterTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evtetec.uker.ChooseSchoolActivity;
import com.evtetec.uker.FreeApplyActivity;
import com.evtetec.uker.FreeApplySuccessfulDialog;
import com.evtetec.uker.FreeEvaluateActivity;
import com.evtetec.uker.FreeEvaluateSuccessfulDialog;
import com.evtetec.uker.R;
import com.evtetec.uker.SchoolFilterActivity;
import com.evtetec.uker.SubjectCenterActivity;
import com.evtetec.uker.Utils;
import com.evtetec.uker.server.UkerServer;
import com.evtetec.uker.view.WheelView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 免费评估和免费申请：表单必填项、滚轮、选学校，提交到替代服务器（stubs/server）。 */
@RunWith(RobolectricTestRunner.class)
public class FreeFormsTest {
	/**
	 * Set once in the class setup and read by both the per-test cleanup and lastStored.
	 */
	private static UkerServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = UkerServer.shared();
	}

	@Before
	public void copyDb() throws Exception {
		Utils.copydb(RuntimeEnvironment.getApplication(), R.raw.uker_20131117, SubjectCenterTest.DB);
	}

	@After
	public void cleanUp() {
		// Cleared here as well, so a test that fails while the server is down does not leave it
		// down for the next test.
		server.down = false;
		// The area filter is a static list, so whatever one test adds would otherwise carry over
		// into the next.
		SchoolFilterActivity.mListChooseArea.clear();
		SubjectCenterTest.removeFiles();
	}

	/**
	 * Returns the last form that the server recorded under that action name, which is the one from
	 * the most recent accepted submit.
	 */
	private static Map<String, String> lastStored(String ssact) {
		List<Map<String, String>> forms = server.stored.get(ssact);
		return forms.get(forms.size() - 1);
	}

	/** 点提交，返回提示；空时为 null */
	private static CharSequence submit(Activity form) {
		// Reset first, so that a toast from an earlier step cannot be taken as the result of this
		// click.
		ShadowToast.reset();
		form.findViewById(R.id.textview_submit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void freeEvaluationNeedsNamePhoneProvinceTakesWheelDateAndChosenSchoolAndIsStored() throws Exception {
		FreeEvaluateActivity form = Robolectric.buildActivity(FreeEvaluateActivity.class).setup().get();
		// The checks come in a fixed order: name first, then phone, then area, each reported while
		// the earlier ones pass.
		assertEquals("请输入姓名!", submit(form));
		((EditText) form.findViewById(R.id.edittext_name)).setText("李四");
		assertEquals("请输入电话!", submit(form));
		((EditText) form.findViewById(R.id.edittext_tel)).setText("13900000000");
		assertEquals("请选择地区!", submit(form));

		form.findViewById(R.id.textview_choose_area).performClick();
		// Item 1 of the area list dialog is 上海.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("上海", text(form, R.id.textview_area));

		form.findViewById(R.id.textview_choose_leave_school_year).performClick();
		View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The year wheel starts at the current year minus 10, so index 8 gives the current year
		// minus 2; month index 6 is zero-based and shows as 7月.
		int year = Calendar.getInstance().get(Calendar.YEAR) - 2;
		((WheelView) wheel.findViewById(R.id.year)).setCurrentItem(8); // 从今年-10起
		((WheelView) wheel.findViewById(R.id.month)).setCurrentItem(6);
		wheel.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals(year + "年7月", text(form, R.id.edittext_leave_school_year));

		// 目标学校：按TIMES排名排、只看苏格兰，选第一所
		form.findViewById(R.id.textview_choose_apply_school_name).performClick();
		// The form asks ChooseSchoolActivity for a result; the test builds that chooser from the
		// same intent and later feeds its result back into the form by hand.
		IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		ChooseSchoolActivity choose = Robolectric.buildActivity(ChooseSchoolActivity.class, pick.intent).setup().get();
		ListView schools = choose.findViewById(R.id.listview_school_center);
		waitFor(() -> schools.getAdapter() != null);
		// Sorting by the TIMES ranking puts the top-ranked school in row 0.
		choose.findViewById(R.id.linearlayout_sort_times).performClick();
		waitFor(() -> text(row(schools, 0), R.id.textview_item_chinese_name).equals("剑桥大学"));
		choose.findViewById(R.id.imageview_filter).performClick();
		IntentForResult filter = shadowOf(choose).getNextStartedActivityForResult();
		// The area is written straight into the static list that the filter screen keeps, and
		// RESULT_OK is delivered with null data, so the chooser picks up its filter from that
		// list.
		SchoolFilterActivity.mListChooseArea.add("苏格兰");
		shadowOf(choose).receiveResult(filter.intent, Activity.RESULT_OK, null);
		// The Scotland filter leaves two schools; row 0 is St Andrews (圣安德鲁斯大学), whose id later
		// shows up as ApplySchool_id 105.
		waitFor(() -> "2".equals(text(choose, R.id.textview_school_filter_result)));
		assertEquals(2, schools.getAdapter().getCount());
		schools.performItemClick(null, 0, 0);
		// Passes the chooser's result code and result intent back to the form, as the framework
		// would on return.
		shadowOf(form).receiveResult(pick.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("圣安德鲁斯大学", text(form, R.id.edittext_apply_school_name));

		// 服务器停着：提示失败，不弹成功框
		server.down = true;
		// With the server down there is no validation toast, only a failure toast after the
		// request fails, and no success dialog appears.
		assertEquals(null, submit(form));
		waitFor(() -> "提交失败，请重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog() instanceof FreeEvaluateSuccessfulDialog);
		server.down = false;

		assertEquals(null, submit(form));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof FreeEvaluateSuccessfulDialog);
		Map<String, String> sent = lastStored("setFreeEstimate");
		assertEquals("李四", sent.get("UserFullname"));
		assertEquals("13900000000", sent.get("UserTel"));
		assertEquals("上海", sent.get("UserProvince"));
		// Only the year is sent as gra_Time; the month chosen on the wheel is not part of it.
		assertEquals(year + "", sent.get("gra_Time"));
		assertEquals("105", sent.get("ApplySchool_id"));

		Dialog done = ShadowDialog.getLatestDialog();
		// The call button in the success dialog starts an ACTION_CALL intent.
		done.findViewById(R.id.textview_call).performClick();
		assertEquals(Intent.ACTION_CALL, shadowOf(form).getNextStartedActivity().getAction());
		// The dialog is shown again before its close button is clicked; closing it finishes the
		// form.
		done.show();
		done.findViewById(R.id.textview_close_dialog).performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	public void freeApplicationFromTheMenuNeedsNameAndPhoneAndIsStored() throws Exception {
		SubjectCenterActivity list = Robolectric.buildActivity(SubjectCenterActivity.class).setup().get();
		// The menu key opens a popup whose content is a GridView; grid item 1 starts
		// FreeApplyActivity.
		list.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((GridView) menu.getContentView()).performItemClick(null, 1, 1);
		Intent start = shadowOf(list).getNextStartedActivity();
		assertEquals(FreeApplyActivity.class.getName(), start.getComponent().getClassName());

		FreeApplyActivity form = Robolectric.buildActivity(FreeApplyActivity.class, start).setup().get();
		assertEquals("请输入姓名!", submit(form));
		((EditText) form.findViewById(R.id.edittext_name)).setText("王五");
		assertEquals("请输入电话!", submit(form));
		((EditText) form.findViewById(R.id.edittext_tel)).setText("13700000000");
		// The same down-then-up pattern as the evaluation form: a failure toast with no dialog
		// first, then the success dialog and a stored form.
		server.down = true;
		assertEquals(null, submit(form));
		waitFor(() -> "提交失败，请重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog() instanceof FreeApplySuccessfulDialog);
		server.down = false;
		assertEquals(null, submit(form));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof FreeApplySuccessfulDialog);
		assertEquals("王五", lastStored("setFreeApply").get("UserFullname"));
		assertEquals("13700000000", lastStored("setFreeApply").get("UserTel"));

		ShadowDialog.getLatestDialog().findViewById(R.id.textview_close_dialog).performClick();
		assertTrue(form.isFinishing());
	}
}
