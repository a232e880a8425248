/*
 * Follows one school-subscription cycle across the subscription list, the add screen and the
 * manage screen. The list screen is built through a controller that the test keeps, so pausing and
 * resuming it refreshes the same instance after changes made on the other screens. Schools are
 * ticked on the add screen and completed, which finishes it and sends a broadcast. A fresh add
 * screen then leaves out the subscribed schools. Deleting on the manage screen needs a
 * confirmation dialog, and the counts must agree on all three screens.
 */
package com.evtetec.uker.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evtetec.uker.AddSchoolDynamicSubscriptionActivity;
import com.evtetec.uker.ManagerSchoolDynamicSubscriptionActivity;
import com.evtetec.uker.R;
import com.evtetec.uker.SchoolDetailActivity;
import com.evtetec.uker.SchoolDynamicSubscriptionActivity;
import com.evtetec.uker.SubscriptionCancelConfirmDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 学校动态订阅：列表（或没有订阅的提示）、勾选添加、管理删除 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest extends SchoolBaseTest {

	@Test
	public void addBySchoolsTickedThenListThenDeleteWithConfirmation() {
		// The controller is kept so that this same list activity can be paused and resumed after
		// each change.
		ActivityController<SchoolDynamicSubscriptionActivity> controller = Robolectric
				.buildActivity(SchoolDynamicSubscriptionActivity.class).setup();
		SchoolDynamicSubscriptionActivity mine = controller.get();
		ListView list = mine.findViewById(R.id.listview_school_dynamic_subscription);
		View notice = mine.findViewById(R.id.imageview_no_subscription_notice);
		// With no subscriptions stored yet, the list screen shows its empty notice.
		waitFor(() -> notice.getVisibility() == View.VISIBLE);

		mine.findViewById(R.id.textview_add_subscription_school).performClick();
		// The add screen is started with the exact intent the list screen fired.
		AddSchoolDynamicSubscriptionActivity add = start(AddSchoolDynamicSubscriptionActivity.class,
				shadowOf(mine).getNextStartedActivity());
		ListView schools = add.findViewById(R.id.listview_school_dynamic_subscription);
		// Nine schools are offered before anything is subscribed.
		waitFor(() -> count(schools) == 9);
		// Rows are found by Chinese name, so the ticks do not depend on list order; each tick is
		// made on the row's check image.
		for (String name : new String[] { "剑桥大学", "爱丁堡大学" }) {
			row(schools, find(schools, R.id.textview_item_chinese_name, name)).findViewById(R.id.imageview_item_check)
					.performClick();
		}
		add.findViewById(R.id.textview_complete).performClick();
		// Completing finishes the add screen; the last broadcast sent must carry the
		// add-subscription action.
		waitFor(add::isFinishing);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(AddSchoolDynamicSubscriptionActivity.ADD_SCHOOL_DYNAMIC_SUBSCRIPTION_BROADCAST_ACTION,
				sent.get(sent.size() - 1).getAction());

		// After pause and resume, the list shows the two subscribed schools and hides the notice,
		// with Edinburgh (爱丁堡大学) first; tapping row 0 opens SchoolDetailActivity with CONTENTID
		// 3104.
		controller.pause().resume();
		waitFor(() -> count(list) == 2);
		assertEquals(View.GONE, notice.getVisibility());
		assertEquals("爱丁堡大学", text(row(list, 0), R.id.textview_item_chinese_name));
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(mine).getNextStartedActivity();
		assertEquals(SchoolDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(3104, intent.getIntExtra("CONTENTID", -1));

		// 添加界面不再列出已订阅的学校
		AddSchoolDynamicSubscriptionActivity again = start(AddSchoolDynamicSubscriptionActivity.class, null);
		ListView rest = again.findViewById(R.id.listview_school_dynamic_subscription);
		waitFor(() -> count(rest) == 7);

		mine.findViewById(R.id.textview_manager).performClick();
		ManagerSchoolDynamicSubscriptionActivity manager = start(ManagerSchoolDynamicSubscriptionActivity.class,
				shadowOf(mine).getNextStartedActivity());
		ListView managed = manager.findViewById(R.id.listview_school_dynamic_subscription);
		waitFor(() -> count(managed) == 2);
		// Delete is clicked on the row found by name; the confirmation dialog must be showing
		// before it is confirmed.
		row(managed, find(managed, R.id.textview_item_chinese_name, "剑桥大学")).findViewById(R.id.textview_item_delete)
				.performClick();
		SubscriptionCancelConfirmDialog confirm = (SubscriptionCancelConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.textview_confirm).performClick();
		// After confirming, only Edinburgh (爱丁堡大学) remains in the manage list.
		waitFor(() -> count(managed) == 1);
		assertEquals("爱丁堡大学", text(row(managed, 0), R.id.textview_item_chinese_name));

		// Resuming the kept list screen again must show the single remaining subscription.
		controller.pause().resume();
		waitFor(() -> count(list) == 1);
	}
}
