/*
 * Owns the local SQLite database ukerCollect.db. It creates six tables whose column names come
 * from Store, and its insert, update, delete and query methods choose a table by DataType through
 * getTableName. Most write methods wrap one statement in a transaction and close the database in a
 * finally block. The query methods return a live Cursor on the readable database, which the caller
 * must close. onUpgrade simply runs onCreate again, relying on CREATE TABLE IF NOT EXISTS to keep
 * existing tables and rows.
 */
package com.evtetec.uker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ukerCollect.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade; the switch in onCreate also reads it, so
	 * only 3 creates the read table and only 2 or 3 reach the subject column additions.
	 */
	private static final int DATABASE_VERSION = 3;
	private final String MOST_TOP_TABLE = "most_top";
	private final String SCHOOL_TABLE = "school";
	private final String SUBJECT_TABLE = "subject";
	private final String PHOTO_TABLE = "photo";
	private final String SCHOOL_SUBSCRIPTION_TABLE = "school_subscription";
	private final String READ_TABLE = "read";

	/**
	 * TITLE is UNIQUE, so inserting a second row with the same title fails and insert returns -1.
	 */
	private final String CREATE_MOST_TOP_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ MOST_TOP_TABLE
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Store.MostTopColumns.CONTENT + " TEXT ,"
			+ Store.MostTopColumns.SCHOOL_ID + " TEXT ,"
			+ Store.MostTopColumns.INTRODUCTION + " TEXT ,"
			+ Store.MostTopColumns.TIME + " TEXT ,"
			+ Store.MostTopColumns.URL + " TEXT ,"
			+ Store.MostTopColumns.TITLE + " TEXT UNIQUE)";

	/**
	 * school_id is UNIQUE, so each school can have at most one row here.
	 */
	private final String CREATE_SCHOOL_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ SCHOOL_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Store.SchoolColumns.SCHOOL_ID + " TEXT UNIQUE,"
			+ Store.SchoolColumns.CONTENT_ID + " TEXT ,"
			+ Store.SchoolColumns.CHINESE_NAME + " TEXT,"
			+ Store.SchoolColumns.ENGLISH_NAME + " TEXT)";

	private final String CREATE_SUBJECT_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ SUBJECT_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Store.SubjectColumns.SUBJECT_ID + " TEXT UNIQUE, "
			+ Store.SubjectColumns.CHINESE_NAME + " TEXT, "
			+ Store.SubjectColumns.ENGLISH_NAME + " TEXT)";

	private final String CREATE_PHOTO_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ PHOTO_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Store.PhotoColumns.PHOTO_URL + " TEXT UNIQUE, "
			+ Store.PhotoColumns.CONTENT_ID + " TEXT, "
			+ Store.PhotoColumns.SCHOOL_ID + " TEXT, "
			+ Store.PhotoColumns.NAME + " TEXT)";

	private final String CREATE_SCHOOL_SUBSCRIPTION_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ SCHOOL_SUBSCRIPTION_TABLE
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Store.SchoolSubscriptionColumns.SCHOOL_ID
			+ " TEXT UNIQUE,"
			+ Store.SchoolSubscriptionColumns.CONTENT_ID
			+ " TEXT,"
			+ Store.SchoolSubscriptionColumns.CHINESE_NAME
			+ " TEXT,"
			+ Store.SchoolSubscriptionColumns.ENGLISH_NAME + " TEXT)";
	
	/**
	 * This table has no UNIQUE column, so the same id and type pair can be stored more than once.
	 */
	private final String CREATE_READ_TABLE =  "CREATE TABLE IF NOT EXISTS "
			+ READ_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Store.ReadColumns.ID + " TEXT ,"
			+ Store.ReadColumns.TYPE + " INTEGER )";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Every CREATE uses IF NOT EXISTS, so this is safe to rerun from onUpgrade on a database that
	 * already has these tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(CREATE_MOST_TOP_TABLE);
		db.execSQL(CREATE_SCHOOL_TABLE);
		db.execSQL(CREATE_SUBJECT_TABLE);
		db.execSQL(CREATE_PHOTO_TABLE);
		db.execSQL(CREATE_SCHOOL_SUBSCRIPTION_TABLE);

		// With version 3 the read table is created, then control falls through to the
		// subject-table ALTERs; any value other than 2 or 3 returns before them.
		switch (DATABASE_VERSION) {
		case 2:
			break;
		case 3:
			try {
				db.execSQL(CREATE_READ_TABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			return;
		}

		// Adds the school name columns to the subject table; fails harmlessly if they already exist
		try {
			// On a fresh table both ALTERs succeed. On a rerun where the columns already exist,
			// the first throws and the second is skipped, because they share one try block.
			String addSchoolColumnSubject = "ALTER TABLE " + SUBJECT_TABLE
					+ " ADD " + Store.SubjectColumns.SCHOOL_CHINESE_NAME
					+ " TEXT;";
			db.execSQL(addSchoolColumnSubject);
			addSchoolColumnSubject = "ALTER TABLE " + SUBJECT_TABLE
					+ " ADD " + Store.SubjectColumns.SCHOOL_ENGLISH_NAME
					+ " TEXT;";
			db.execSQL(addSchoolColumnSubject);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Re-running creation keeps existing data and only adds what is missing; nothing is
		// dropped here.
		onCreate(db);
	}

	private void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + MOST_TOP_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + SCHOOL_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + SUBJECT_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + PHOTO_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + SCHOOL_SUBSCRIPTION_TABLE);
	}

	/**
	 * Deletes by primary key; if the delete throws, ending the transaction without marking it
	 * successful rolls it back, and the finally block always closes the database.
	 */
	public void delete(DataType dataType, int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.beginTransaction();
			db.delete(getTableName(dataType), " _id = ? ",
					new String[] { Integer.toString(id) });
			// Marking success before endTransaction is what makes it commit rather than roll back.
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			db.endTransaction();
		} finally {
			db.close();
		}
	}

	public void delete(DataType dataType, String whereClause,
			String[] whereArgs) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.beginTransaction();
			db.delete(getTableName(dataType), whereClause, whereArgs);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			db.endTransaction();
		} finally {
			db.close();
		}
	}

	/**
	 * Same transaction pattern as the other writers, but this one has no finally block and does
	 * not close the database.
	 */
	public void update(DataType dataType, int id, ContentValues values) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.beginTransaction();
			db.update(getTableName(dataType), values, "_id = ? ",
					new String[] { Integer.toString(id) });
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			db.endTransaction();
		}
	}

	public void update(DataType dataType, ContentValues values,
			String where, String[] selectionArgs) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.beginTransaction();
			db.update(getTableName(dataType), values, where,
					selectionArgs);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			db.endTransaction();
		} finally {
			db.close();
		}
	}

	/**
	 * Returns the new row id, or -1 when the insert fails, for example on a duplicate UNIQUE
	 * value, or when an exception is caught.
	 */
	public long insert(DataType dataType, ContentValues values) {
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = -1;
		try {
			db.beginTransaction();
			rowId = db.insert(getTableName(dataType), null, values);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			db.endTransaction();
		} finally {
			db.close();
		}
		return rowId;
	}

	/**
	 * The database stays open so the returned Cursor remains usable; the caller owns the cursor
	 * and must close it.
	 */
	public Cursor query(DataType dataType, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(getTableName(dataType), null, selection,
				selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * whereCase is appended as raw SQL after "where" with no bound arguments, so any text values
	 * inside it must already be written as quoted SQL literals.
	 */
	public Cursor query(DataType dataType, String whereCase) {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.rawQuery("select * from "
				+ getTableName(dataType) + " where " + whereCase,
				null);
	}

	public Cursor queryAll(DataType dataType) {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.rawQuery("select * from "
				+ getTableName(dataType), null);
	}

	public Cursor query(DataType dataType, String[] columns,
			String selection, String[] selectionArgs, String orderBy) {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(getTableName(dataType), columns, selection,
				selectionArgs, null, null, orderBy);
	}

	/**
	 * limit is passed as a SQL LIMIT string, e.g. "10" or "5,10" for offset and count; having is
	 * always null here.
	 */
	public Cursor query(DataType dataType, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String orderBy, String limit) {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(getTableName(dataType), columns, selection,
				selectionArgs, groupBy, null, orderBy, limit);
	}

	/**
	 * Maps each of the six DataType constants to its table name; a null dataType throws when the
	 * enum switch runs.
	 */
	private String getTableName(DataType dataType) {
		String retval = null;
		switch (dataType) {
		case MOST_TOP:
			retval = MOST_TOP_TABLE;
			break;
		case SCHOOL:
			retval = SCHOOL_TABLE;
			break;
		case SUBJECT:
			retval = SUBJECT_TABLE;
			break;
		case PHOTO:
			retval = PHOTO_TABLE;
			break;
		case SCHOOL_SUBSCRIPTION:
			retval = SCHOOL_SUBSCRIPTION_TABLE;
			break;
		case READ:
			retval = READ_TABLE;
			break;
		}
		return retval;
	}
}
