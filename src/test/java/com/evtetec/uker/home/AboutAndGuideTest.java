/*
 * Drives the about-us and user-guide screens through Robolectric and inspects the intents each
 * activity queues. The about test clicks the website and phone labels. The phone path goes through
 * a confirm dialog, and the main looper must be idled before the ACTION_CALL intent appears. The
 * guide test feeds synthetic fling events straight into onFling, then checks the displayed page,
 * the highlighted page dot, and where the exit buttons lead. The exit target depends on whether
 * the guide was started with the from-more extra.
 */
package com.evtetec.uker.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.evtetec.uker.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AboutAndGuideTest {

	// 关于我们：网站用浏览器打开；电话先确认再拨打
	@Test
	public void aboutUsOpensWebsiteAndDials() {
		AboutUSActivity about = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
		about.findViewById(R.id.textview_us_website).performClick();
		// getNextStartedActivity removes the intent it returns, so the next call only sees what
		// the phone click starts.
		assertEquals(about.getString(R.string.about_us_website), shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.textview_us_tel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The call intent is only started once the dialog click has been handled on the main
		// looper; idling runs those pending messages.
		ShadowLooper.idleMainLooper();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + about.getString(R.string.about_us_tel), call.getDataString());
	}

	// 使用指南：七页，左右滑动翻页（不越过两头），跳过/开始使用回到来的地方
	@Test
	public void guideSwipesSevenPagesAndLeaves() {
		UseTeacherActivity guide = Robolectric.buildActivity(UseTeacherActivity.class,
				new Intent().putExtra(UseTeacherActivity.INTENT_KEY_IS_FROM_MORE, true)).setup().get();
		ViewFlipper flipper = guide.findViewById(R.id.viewflipper_top);
		// right is a press at x=300 and left a release at x=20. Passed as (right, left) with
		// velocity -2000, they form a leftward swipe of 280 px that moves forward one page.
		MotionEvent right = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0);
		MotionEvent left = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 20, 200, 0);
		assertEquals(7, flipper.getChildCount());
		// Starting on page 0 of seven pages, the sixth fling reaches page 6. The seventh must
		// leave the guide there rather than wrap back to page 0.
		for (int i = 0; i < 7; i++) {
			guide.onFling(right, left, -2000, 0);
		}
		assertEquals(6, flipper.getDisplayedChild());
		// The seventh dot must use the pressed drawable because it marks the current page.
		assertEquals(R.drawable.point_press, shadowOf(guide.findViewById(R.id.imageview_point_6).getBackground()).getCreatedFromResId());
		// Swapping the events makes a rightward swipe with positive velocity, which moves back one
		// page, from 6 to 5.
		guide.onFling(left, right, 2000, 0);
		assertEquals(5, flipper.getDisplayedChild());
		guide.findViewById(R.id.textview_start_use).performClick();
		assertEquals(MoreActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// Built without the extra this time, so the skip button on the first page must lead to
		// MainActivity instead of MoreActivity.
		guide = Robolectric.buildActivity(UseTeacherActivity.class).setup().get();
		guide.findViewById(R.id.textview_teacher_jump0).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}
}
