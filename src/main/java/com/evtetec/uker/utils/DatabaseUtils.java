/*
 * Reads the ids marked as read for one ReadType from the local read table and returns them as a
 * new list. It opens a helper, walks the cursor and closes both cursor and helper before it
 * returns.
 */
package com.evtetec.uker.utils;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;

import com.evtetec.uker.database.DataType;
import com.evtetec.uker.database.DatabaseHelper;
import com.evtetec.uker.database.Store;
import com.evtetec.uker.model.ReadType;

/**
 * 本地收藏库(ukerCollect.db)的查询
 */
public class DatabaseUtils {

	/**
	 * 已读列表：read表中该类型的全部id
	 */
	public static List<String> getRead(Context context, ReadType readType) {
		// An ArrayList, so callers may add to it; if no rows match it stays empty and is never
		// null.
		List<String> list = new ArrayList<String>();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		Cursor cursor = databaseHelper.query(DataType.READ, new String[] { Store.ReadColumns.ID },
				Store.ReadColumns.TYPE + " = ? ", new String[] { readType.ordinal() + "" }, null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		// The cursor is closed before its helper, and both are closed on every normal return, so
		// callers have nothing to release.
		cursor.close();
		databaseHelper.close();
		return list;
	}
}
