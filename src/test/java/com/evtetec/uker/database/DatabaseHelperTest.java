/*
 * Checks DatabaseHelper against the Robolectric application context. It covers three behaviours:
 * each collect or subscription table rejects a second row with the same key and deletes by that
 * key, a collected subject keeps the two school-name columns, and subscriptions can be read back
 * in English-name order. Each test instance builds one helper, and close() releases it after every
 * test. count() is shared by the checks and runs a one-column equality query.
 */
package com.evtetec.uker.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private final DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());

	@After
	public void close() {
		helper.close();
	}

	/**
	 * Only the column name is concatenated into the selection; the value is bound through the "?"
	 * placeholder. The cursor is closed before returning, so calling this repeatedly in the loop
	 * leaves no cursors open.
	 */
	private int count(DataType type, String column, String value) {
		Cursor cursor = helper.query(type, null, column + " = ? ", new String[] { value }, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	// 收藏与订阅：每张表按其键只存一行，按键删除（与各界面的切换逻辑相同）
	@Test
	public void eachCollectTableKeepsOneRowPerKeyAndDeletesByKey() {
		// Each pair is a table and the column that acts as its unique key. The loop casts them
		// back to DataType and String and builds every insert and selection from that column name.
		Object[][] tables = { { DataType.MOST_TOP, "title" }, { DataType.SCHOOL, "school_id" },
				{ DataType.SUBJECT, "subject_id" }, { DataType.PHOTO, "url" },
				{ DataType.SCHOOL_SUBSCRIPTION, "school_id" } };
		for (Object[] table : tables) {
			DataType type = (DataType) table[0];
			String key = (String) table[1];
			ContentValues values = new ContentValues();
			values.put(key, "k1");
			assertTrue(type + " insert", helper.insert(type, values) > 0);
			// A repeat insert with the same key must report -1 and add nothing, which is why the
			// count below must still be exactly 1.
			assertEquals(type + " duplicate", -1, helper.insert(type, values));
			assertEquals(type.toString(), 1, count(type, key, "k1"));
			helper.delete(type, key + " = ? ", new String[] { "k1" });
			assertEquals(type + " delete", 0, count(type, key, "k1"));
		}
	}

	// SubjectDetailActivity 收藏专业时也存学校名（onCreate 中加的两列）
	@Test
	public void subjectCollectKeepsSchoolNames() {
		ContentValues values = new ContentValues();
		values.put("subject_id", "501");
		values.put("english_name", "Law");
		values.put("chinese_name", "法律");
		values.put("school_chinese_name", "牛津大学");
		values.put("school_english_name", "University of Oxford");
		assertTrue(helper.insert(DataType.SUBJECT, values) > 0);

		// No selection or order is given, so the assertions rely on the subject just inserted
		// being the first row returned.
		Cursor cursor = helper.query(DataType.SUBJECT, null, null, null, null);
		cursor.moveToFirst();
		assertEquals("牛津大学", cursor.getString(cursor.getColumnIndex("school_chinese_name")));
		assertEquals("University of Oxford", cursor.getString(cursor.getColumnIndex("school_english_name")));
		cursor.close();
	}

	// 订阅管理界面按英文名排序列出订阅的学校
	@Test
	public void subscriptionsAreListedByEnglishName() {
		// The rows are inserted in the opposite order to their names, York before Bath. The test
		// can therefore only pass if the query sorts rather than returning insertion order.
		String[][] schools = { { "2", "York" }, { "1", "Bath" } };
		for (String[] school : schools) {
			ContentValues values = new ContentValues();
			values.put("school_id", school[0]);
			values.put("english_name", school[1]);
			helper.insert(DataType.SCHOOL_SUBSCRIPTION, values);
		}
		// The "english_name ASC " string sets the order, so Bath (id 1) must come first and York
		// (id 2) second.
		Cursor cursor = helper.query(DataType.SCHOOL_SUBSCRIPTION, null, null, null, null, "english_name ASC ", null);
		cursor.moveToFirst();
		assertEquals("Bath", cursor.getString(cursor.getColumnIndex("english_name")));
		cursor.moveToNext();
		assertEquals("York", cursor.getString(cursor.getColumnIndex("english_name")));
		cursor.close();
	}
}
