/*
 * Static UI helpers. removeUnderlines rebuilds link spans so they draw without an underline.
 * showDateTimePicker opens a bottom popup with year and month wheels fed by numericAdapter. On
 * confirm it writes the picked values into FreeEvaluateActivity's static fields, which also set
 * where the wheels start.
 */
package com.evtetec.uker.utils;

import java.util.Calendar;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetec.uker.FreeEvaluateActivity;
import com.evtetec.uker.R;
import com.evtetec.uker.view.WheelAdapter;
import com.evtetec.uker.view.WheelView;

public class Utils {

	/**
	 * 链接文字去掉下划线：URLSpan换成不画下划线的URLSpan
	 */
	public static CharSequence removeUnderlines(Spanned spanned) {
		SpannableString text = new SpannableString(spanned);
		// getSpans returns a snapshot array, so spans can be removed and re-added while looping.
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			// The old span is removed first and the new one goes on the same start and end, so the
			// link text and target stay the same.
			text.removeSpan(span);
			text.setSpan(new URLSpan(span.getURL()) {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					// Set after super, so it overrides the underline that super turns on.
					ds.setUnderlineText(false);
				}
			}, start, end, 0);
		}
		return text;
	}

	/**
	 * 离校年月选择：在view所在窗口底部弹出年、月两个滚轮，确定后写入FreeEvaluateActivity的
	 * mYearLeaveSchool、mMonthLeaveSchool(月从0起，同Calendar)，textView显示“YYYY年M月”
	 */
	public static void showDateTimePicker(Activity activity, View view, final TextView textView) {
		View layout = activity.getLayoutInflater().inflate(R.layout.wheel_time_layout, null);
		// If the current year is Y, the wheel offers Y-10 through Y+10, which is 21 entries.
		final int startYear = Calendar.getInstance().get(Calendar.YEAR) - 10;
		final WheelView year = (WheelView) layout.findViewById(R.id.year);
		final WheelView month = (WheelView) layout.findViewById(R.id.month);
		year.setAdapter(numericAdapter(startYear, 21, "年"));
		// The wheel index is the stored year minus startYear; for example, startYear+3 gives index
		// 3.
		year.setCurrentItem(FreeEvaluateActivity.mYearLeaveSchool - startYear);
		month.setAdapter(numericAdapter(1, 12, "月"));
		// The wheel lists 1 to 12, so the 0-based stored month is also the wheel index: March,
		// stored as 2, sits at index 2.
		month.setCurrentItem(FreeEvaluateActivity.mMonthLeaveSchool);
		// Focusable, so touches outside the popup go to the popup and not to the screen behind it.
		final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		layout.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FreeEvaluateActivity.mYearLeaveSchool = startYear + year.getCurrentItem();
				FreeEvaluateActivity.mMonthLeaveSchool = month.getCurrentItem();
				// The month is shown plus 1; index 0 appears as 1月.
				textView.setText(FreeEvaluateActivity.mYearLeaveSchool + "年"
						+ (FreeEvaluateActivity.mMonthLeaveSchool + 1) + "月");
				popupWindow.dismiss();
			}
		});
		layout.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	// 从min起count个整数，每项后面加suffix
	private static WheelAdapter numericAdapter(final int min, final int count, final String suffix) {
		return new WheelAdapter() {
			public int getItemsCount() {
				return count;
			}

			public String getItem(int index) {
				return (min + index) + suffix;
			}

			public int getMaximumLength() {
				// WheelView never reads this value.
				return -1;
			}
		};
	}
}
