/*
 * Robolectric test for MainActivity's tiles: each must be visible and must start the screen at the
 * same index in the paired arrays. It also checks the URL extra sent by the free-apply tile and
 * that the evaluate tile opens a popup instead of a screen.
 */
package com.evtetec.uker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void theTenTilesShowAndOpenTheirScreens() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] tiles = { R.id.imageview_most_top, R.id.imageview_school_center, R.id.imageview_subject_center,
				R.id.imageview_sort_center, R.id.imageview_free_evaluate, R.id.imageview_free_apply,
				R.id.imageview_my_collect, R.id.imageview_school_subscription, R.id.imageview_more };
		Class<?>[] screens = { MostTopActivity.class, SchoolCenterActivity.class, SubjectCenterActivity.class,
				SortCenterActivity.class, FreeEvaluateActivity.class, FeedbackActivity.class,
				MyCollectActivity.class, SchoolDynamicSubscriptionActivity.class, MoreActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			assertTrue(activity.findViewById(tiles[i]).isShown());
			activity.findViewById(tiles[i]).performClick();
			// Reading the next started activity consumes it, so each click is checked on its own.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		// 没有装offer时，免费申请打开offer主页
		activity.findViewById(R.id.imageview_free_apply).performClick();
		assertEquals(activity.getString(R.string.offer_home),
				shadowOf(activity).getNextStartedActivity().getStringExtra(FeedbackActivity.INTENT_KEY_URL));
		// 给我评价弹出分享方式的选择
		assertTrue(activity.findViewById(R.id.imageview_give_evaluate).isShown());
		activity.findViewById(R.id.imageview_give_evaluate).performClick();
		// Null means the click started no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
