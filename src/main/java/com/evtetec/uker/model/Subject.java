/*
 * Holder for one subject: its id, Chinese and English names, and a list of degree types that
 * callers fill through the live list the getter returns.
 */
package com.evtetec.uker.model;

import java.util.ArrayList;
import java.util.List;

public class Subject {
	private String subjectId; //专业IndexID
	private String chineseName; //中文名
	private String englishName; //英文名
	/**
	 * Created empty with each Subject and never replaced, because there is no setter for it.
	 */
	private List<String> mListDegreeTypes = new ArrayList<String>(); //学位类型
	public String getSubjectId() {
		return subjectId;
	}
	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}
	public String getChineseName() {
		return chineseName;
	}
	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}
	public String getEnglishName() {
		return englishName;
	}
	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}
	/**
	 * Returns the field itself, not a copy, so whatever the caller adds or removes changes this
	 * Subject.
	 */
	public List<String> getmListDegreeTypes() {
		return mListDegreeTypes;
	}
}
