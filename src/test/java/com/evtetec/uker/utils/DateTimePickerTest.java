/*
 * Opens the date picker popup from Utils.showDateTimePicker on a bare Robolectric activity, turns
 * its year and month wheels, presses the confirm button, and checks the shown text, the static
 * leave-school fields on FreeEvaluateActivity and that the popup has closed.
 */
package com.evtetec.uker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetec.uker.FreeEvaluateActivity;
import com.evtetec.uker.R;
import com.evtetec.uker.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerTest {

	// 滚轮选好年、月后点确定：写入离校年月，文字为“YYYY年M月”
	@Test
	public void sureWritesTheChosenYearAndMonth() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView textView = new TextView(activity);
		activity.setContentView(textView);
		Utils.showDateTimePicker(activity, textView, textView);
		// The picker is shown as a PopupWindow rather than inside the activity's view tree, so it
		// is fetched through the application shadow, which records the latest popup.
		PopupWindow popupWindow = shadowOf(activity.getApplication()).getLatestPopupWindow();
		View picker = popupWindow.getContentView();
		// 年份滚轮从今年前10年开始
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(12);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(2);
		picker.findViewById(R.id.btn_datetime_sure).performClick();

		// With the year wheel starting ten years back, item 12 is this year plus 2; month item 2
		// is the third entry, shown as 3 but stored as 2.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 2;
		assertEquals(year + "年3月", textView.getText().toString());
		assertEquals(year, FreeEvaluateActivity.mYearLeaveSchool);
		assertEquals(2, FreeEvaluateActivity.mMonthLeaveSchool);
		assertFalse(popupWindow.isShowing());
	}
}
