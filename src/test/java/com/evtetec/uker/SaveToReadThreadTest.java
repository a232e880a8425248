/*
 * Robolectric test that read marks are stored once per id and kept separate by type, read back
 * through DatabaseUtils.getRead.
 */
package com.evtetec.uker;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evtetec.uker.model.ReadType;
import com.evtetec.uker.utils.DatabaseUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveToReadThreadTest {

	// 已读标记按类型分开保存，同一条只记一次
	@Test
	public void readMarksAreKeptOncePerType() {
		Context context = RuntimeEnvironment.getApplication();
		new SaveToReadThread(context, "11", ReadType.MOST_TOP.ordinal()).run();
		// A repeat of the same id and type, which must not add a second row.
		new SaveToReadThread(context, "11", ReadType.MOST_TOP.ordinal()).run();
		new SaveToReadThread(context, "12", ReadType.MESSAGE_NOTICE.ordinal()).run();

		List<String> readMostTop = DatabaseUtils.getRead(context, ReadType.MOST_TOP);
		assertEquals(Arrays.asList("11"), readMostTop);
		// Separate type, separate list: 12 must not appear under MOST_TOP.
		assertEquals(Arrays.asList("12"), DatabaseUtils.getRead(context, ReadType.MESSAGE_NOTICE));
		// 界面点击后会往列表里加
		readMostTop.add("13");
	}
}
