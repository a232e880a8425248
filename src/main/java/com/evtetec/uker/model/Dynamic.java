/*
 * Serializable holder for one news item: its id, title, summary, body, publish time, link and
 * related schools. Every field is a String with a plain getter and setter, and nothing is checked,
 * so any field stays null until it is set.
 */
package com.evtetec.uker.model;

import java.io.Serializable;

public class Dynamic implements Serializable {
	/**
	 * Fixed serial version, so a stored item can still be read after code changes that leave the
	 * field set compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String indexId; //编号
	private String title; //标题
	private String introduction; //简介
	private String content; //内容
	/**
	 * Seconds stored as text, so callers must parse it before they compare or format it.
	 */
	private String time; //发布时间(秒)
	private String url; //链接
	/**
	 * Several ids in one string; split on commas to test whether a given school is listed.
	 */
	private String schoolId; //相关学校IndexID，逗号分隔
	public String getIndexId() {
		return indexId;
	}
	public void setIndexId(String indexId) {
		this.indexId = indexId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getSchoolId() {
		return schoolId;
	}
	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}
}
