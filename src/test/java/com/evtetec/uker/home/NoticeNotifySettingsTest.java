/*
 * Checks that the four push switches on the notice settings screen each toggle their own
 * preference. It also checks that a newly built screen draws every switch from its stored value.
 * ids and keys are parallel arrays. Every switch is clicked once, then the data-push switch is
 * clicked a second time. After that, index 2 must read off (0) and the other three on (1).
 */
package com.evtetec.uker.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evtetec.uker.NoticeNotifySettingsActivity;
import com.evtetec.uker.R;
import com.evtetec.uker.sharedata.SharedPreferencesSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeNotifySettingsTest {

	// 四个开关各存各的值，再次打开时各显示自己的值
	@Test
	public void eachSwitchKeepsItsOwnValue() {
		int[] ids = { R.id.imageview_school_subscription_push, R.id.imageview_uker_net_push,
				R.id.imageview_software_new_data_push, R.id.imageview_software_new_version_push };
		String[] keys = { SharedPreferencesSettings.PREFERENCE_KEY_SCHOOL_SUBSCRIPTION_PUSH, SharedPreferencesSettings.PREFERENCE_KEY_UKER_NET_PUSH,
				SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_NEW_DATA_PUSH, SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_NEW_VERSION_PUSH };
		Activity activity = Robolectric.buildActivity(NoticeNotifySettingsActivity.class).setup().get();
		// After one click, every switch is expected to read 1; the extra click below takes the
		// data switch back to 0.
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
		activity.findViewById(R.id.imageview_software_new_data_push).performClick();
		SharedPreferencesSettings settings = new SharedPreferencesSettings(activity);
		// A fresh activity shows that the drawn state comes from the stored values, not from the
		// first activity's views.
		activity = Robolectric.buildActivity(NoticeNotifySettingsActivity.class).setup().get();
		for (int i = 0; i < ids.length; i++) {
			int on = i == 2 ? 0 : 1;
			// The -1 default tells a missing key apart from a stored 0.
			assertEquals(keys[i], on, settings.getPreferenceValue(keys[i], -1));
			assertEquals(keys[i], on == 1 ? R.drawable.on : R.drawable.off,
					shadowOf(activity.findViewById(ids[i]).getBackground()).getCreatedFromResId());
		}
	}
}
