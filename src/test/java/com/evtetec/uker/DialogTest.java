/*
 * Robolectric test that pressing confirm on the exit dialog passes the argument "no" to the
 * callback and closes the dialog.
 */
package com.evtetec.uker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

	// 点击确认：回调收到确认，对话框关闭
	@Test
	public void confirmReachesTheCallback() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-slot array, because the anonymous callback can only write through a final
		// reference.
		final String[][] confirmed = new String[1][];
		ExitApplicationConfirmDialog dialog = new ExitApplicationConfirmDialog(activity);
		dialog.setDialogCallback(new DialogCallbackImpl() {
			@Override
			public void confirm(String[] args) {
				confirmed[0] = args;
			}

			@Override
			public void cancel() {
			}
		});
		dialog.show();
		dialog.findViewById(R.id.textview_confirm).performClick();
		// Runs any work the click posted to the main looper before the checks.
		ShadowLooper.idleMainLooper();

		assertArrayEquals(new String[] { "no" }, confirmed[0]);
		assertFalse(dialog.isShowing());
	}
}
