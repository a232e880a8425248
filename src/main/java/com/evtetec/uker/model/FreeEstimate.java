/*
 * Holds one free-estimate form as plain String fields, each with a getter and setter that only
 * read or assign it, with no validation. Because the fields are public, direct access and the
 * accessors reach the same value. setFreeEvaluate takes separate strings rather than this object,
 * and userQQ, gotOffer, scoreIELTS, matriculateYear and matriculateSeason have no matching
 * parameter there.
 */
package com.evtetec.uker.model;

public class FreeEstimate {
	public String userFullname;//学生名字
	public String userTel; //移动电话
	public String userQQ;//QQ
	public String graSchoolName; //毕业院校 
	public String graSpecialty; //本科专业 
	/**
	 * Year and month are kept apart; setFreeEvaluate sends its matching values as gra_Time and
	 * gra_Time_month.
	 */
	public String graTime; //毕业时间
	public String graTimeMonth; //毕业月份 
	public String gotOffer; //是否获得offer 
	/**
	 * Kept as text, so any numeric check or conversion is left to the caller.
	 */
	public String scoreIELTS;//雅思成绩 
	public String matriculateYear; //拟入学年份
	public String matriculateSeason; //入学季节 
	public String applySchoolId; //申请院校 
	public String applySchoolSpec; //申请专业 
	public String getUserFullname() {
		return userFullname;
	}
	public void setUserFullname(String userFullname) {
		this.userFullname = userFullname;
	}
	public String getUserTel() {
		return userTel;
	}
	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}
	public String getUserQQ() {
		return userQQ;
	}
	public void setUserQQ(String userQQ) {
		this.userQQ = userQQ;
	}
	public String getGraSchoolName() {
		return graSchoolName;
	}
	public void setGraSchoolName(String graSchoolName) {
		this.graSchoolName = graSchoolName;
	}
	public String getGraSpecialty() {
		return graSpecialty;
	}
	public void setGraSpecialty(String graSpecialty) {
		this.graSpecialty = graSpecialty;
	}
	public String getGraTime() {
		return graTime;
	}
	public void setGraTime(String graTime) {
		this.graTime = graTime;
	}
	public String getGraTimeMonth() {
		return graTimeMonth;
	}
	public void setGraTimeMonth(String graTimeMonth) {
		this.graTimeMonth = graTimeMonth;
	}
	public String getGotOffer() {
		return gotOffer;
	}
	public void setGotOffer(String gotOffer) {
		this.gotOffer = gotOffer;
	}
	public String getScoreIELTS() {
		return scoreIELTS;
	}
	public void setScoreIELTS(String scoreIELTS) {
		this.scoreIELTS = scoreIELTS;
	}
	public String getMatriculateYear() {
		return matriculateYear;
	}
	public void setMatriculateYear(String matriculateYear) {
		this.matriculateYear = matriculateYear;
	}
	public String getMatriculateSeason() {
		return matriculateSeason;
	}
	public void setMatriculateSeason(String matriculateSeason) {
		this.matriculateSeason = matriculateSeason;
	}
	public String getApplySchoolId() {
		return applySchoolId;
	}
	public void setApplySchoolId(String applySchoolId) {
		this.applySchoolId = applySchoolId;
	}
	public String getApplySchoolSpec() {
		return applySchoolSpec;
	}
	public void setApplySchoolSpec(String applySchoolSpec) {
		this.applySchoolSpec = applySchoolSpec;
	}	
}
