/*
 * Metadata for one case: strings that default to empty and one flag that defaults to false. Every
 * setter stores the value as given, with no checks, so null can replace a default.
 */
package com.chinamobile.ots.engine.auto.model;

/**
 * 用例信息（来自用例包中的case.json）
 */
public class CaseItem {
	private String baseStandardNum = "";
	private String childFileName = "";
	/**
	 * False until set; nothing in this class reads it.
	 */
	private boolean configflag = false;
	private String createtime = "";
	private String taskitemname = "";
	private String testDomain = "";
	private String version = "";
	private String casenumber = "";
	/**
	 * Both path fields are plain strings; no existence check, joining or normalization happens
	 * here.
	 */
	private String caseParamPath = "";
	private String caseScriptPath = "";

	public String getBaseStandardNum() {
		return baseStandardNum;
	}

	public void setBaseStandardNum(String baseStandardNum) {
		this.baseStandardNum = baseStandardNum;
	}

	public String getChildFileName() {
		return childFileName;
	}

	public void setChildFileName(String childFileName) {
		this.childFileName = childFileName;
	}

	public boolean isConfigflag() {
		return configflag;
	}

	public void setConfigflag(boolean configflag) {
		this.configflag = configflag;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getTaskitemname() {
		return taskitemname;
	}

	public void setTaskitemname(String taskitemname) {
		this.taskitemname = taskitemname;
	}

	public String getTestDomain() {
		return testDomain;
	}

	public void setTestDomain(String testDomain) {
		this.testDomain = testDomain;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCasenumber() {
		return casenumber;
	}

	public void setCasenumber(String casenumber) {
		this.casenumber = casenumber;
	}

	public String getCaseParamPath() {
		return caseParamPath;
	}

	public void setCaseParamPath(String caseParamPath) {
		this.caseParamPath = caseParamPath;
	}

	public String getCaseScriptPath() {
		return caseScriptPath;
	}

	public void setCaseScriptPath(String caseScriptPath) {
		this.caseScriptPath = caseScriptPath;
	}
}
