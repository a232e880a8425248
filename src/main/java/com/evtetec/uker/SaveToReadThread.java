/*
 * Records an id and type pair in the READ table on a background thread. It inserts a row only when
 * a query finds no row with the same pair, so calling it again for an already recorded pair adds
 * nothing.
 */
package com.evtetec.uker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evtetec.uker.database.DataType;
import com.evtetec.uker.database.DatabaseHelper;

public class SaveToReadThread extends Thread{
	private Context context = null;
	private String id = "";
	private int type = 0;
	
	public SaveToReadThread(Context context, String id, int type){
		this.context = context;
		this.id = id;
		this.type = type;
	}

	@Override
	public void run() {
		super.run();
		
		DatabaseHelper databaseHelper = null;
		Cursor cursor = null;
		
		try {
			databaseHelper = new DatabaseHelper(context);
			
			// The int type is turned into a string, because the selection arguments are strings.
			// For example, type 2 becomes "2".
			cursor = databaseHelper.query(DataType.READ, null,  
					"id = ? AND type = ? ", new String[]{id, type+""}, null);
			
			// A null cursor is treated the same as an empty result, so the pair is inserted.
			if(cursor == null || cursor.getCount() <= 0){
				ContentValues cv = new ContentValues();
				cv.put("id", id);
				cv.put("type", type);
				databaseHelper.insert(DataType.READ, cv);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The cursor is closed before its helper. Each close is guarded for null, because
			// construction or the query may have failed first.
			try {
				if(cursor != null)
					cursor.close();
				if(databaseHelper != null)
					databaseHelper.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
	
}
