/*
 * Two item kinds, MOST_TOP and MESSAGE_NOTICE, with no data.
 */
package com.evtetec.uker.model;

public enum ReadType {
	MOST_TOP,MESSAGE_NOTICE
}
