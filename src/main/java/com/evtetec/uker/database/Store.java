/*
 * Column-name constants for each table built by DatabaseHelper. Each nested class implements
 * BaseColumns, so its _ID constant, "_id", matches the autoincrement primary key in every CREATE
 * statement.
 */
package com.evtetec.uker.database;

import android.provider.BaseColumns;

public class Store{
	
	public static class MostTopColumns implements BaseColumns {
		public static final String CONTENT = "content";
		public static final String SCHOOL_ID = "schoolId";
		public static final String INTRODUCTION = "introduction";
		public static final String TIME = "time";
		public static final String URL = "url";
		public static final String TITLE = "title";
	}
	
	public static class SchoolColumns implements BaseColumns {
		public static final String SCHOOL_ID = "school_id";
		public static final String CONTENT_ID = "content_id";
		public static final String CHINESE_NAME = "chinese_name";
		public static final String ENGLISH_NAME = "english_name";
	}
	
	/**
	 * Uses the same four column names as SchoolColumns, so the school_subscription table has the
	 * same layout as the school table.
	 */
	public static class SchoolSubscriptionColumns implements BaseColumns {
		public static final String SCHOOL_ID = "school_id";
		public static final String CONTENT_ID = "content_id";
		public static final String CHINESE_NAME = "chinese_name";
		public static final String ENGLISH_NAME = "english_name";
	}
	
	public static class SubjectColumns implements BaseColumns {
		public static final String SUBJECT_ID = "subject_id";
		public static final String CHINESE_NAME = "chinese_name";
		public static final String ENGLISH_NAME = "english_name";
		/**
		 * These two columns are not in the subject CREATE statement; DatabaseHelper.onCreate adds
		 * them with ALTER TABLE.
		 */
		public static final String SCHOOL_CHINESE_NAME = "school_chinese_name";
		public static final String SCHOOL_ENGLISH_NAME = "school_english_name";
	}
	
	public static class PhotoColumns implements BaseColumns {
		/**
		 * Stored under the column "url", which is also the name of MostTopColumns.URL, but in the
		 * photo table.
		 */
		public static final String PHOTO_URL = "url";
		public static final String CONTENT_ID = "content_id";
		public static final String SCHOOL_ID = "school_id";
		public static final String NAME = "name";
	}
	
	/**
	 * ID, "id", is a separate TEXT column from the _id primary key, and TYPE is declared INTEGER
	 * in the read table.
	 */
	public static class ReadColumns implements BaseColumns {
		public static final String ID = "id";
		public static final String TYPE = "type";
	}
}
