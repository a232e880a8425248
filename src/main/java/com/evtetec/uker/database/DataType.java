/*
 * Names the six kinds of stored records; fromString returns the constant whose name equals s
 * exactly, or null for any other text, and s must not be null.
 */
package com.evtetec.uker.database;

public enum DataType {
	MOST_TOP, SCHOOL , SUBJECT , PHOTO ,SCHOOL_SUBSCRIPTION,READ;

	public static DataType fromString(String s) {
		return (s.equals(MOST_TOP.toString()) ? MOST_TOP : (s
				.equals(SCHOOL.toString()) ? SCHOOL : (s.equals(SUBJECT
				.toString()) ? SUBJECT : (s.equals(PHOTO.toString()) ? PHOTO
				: (s.equals(SCHOOL_SUBSCRIPTION.toString()) ? SCHOOL_SUBSCRIPTION
						:(s.equals(READ.toString()) ? READ : null))))));
	}

}
