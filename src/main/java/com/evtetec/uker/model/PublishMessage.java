/*
 * Mutable holder for one published message: id, title, body, publish time, link and summary, all
 * kept as strings. Nothing is validated, so fields may be null until set.
 */
package com.evtetec.uker.model;

public class PublishMessage {
	private String indexId; //编号
	private String title; //标题
	private String content; //内容
	/**
	 * Seconds as text; the same data is called time in Dynamic, and here the summary is called
	 * info.
	 */
	private String publishDate; //发布时间(秒)
	private String url; //链接
	private String info; //简介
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getInfo() {
		return info;
	}
	/**
	 * No trimming or null check; the value is stored as given.
	 */
	public void setInfo(String info) {
		this.info = info;
	}
}
