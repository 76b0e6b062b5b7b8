/*
 * Mutable progress snapshot for running cases: which case is current, where it sits in the run,
 * and whether the run has finished.
 */
package com.chinamobile.ots.engine.auto.model;

/**
 * 用例执行状态
 */
public class CaseExecuteStatusObject {
	private String execute_case_id = "";
	private String execute_case_type = "";
	/**
	 * A fresh object has index 0 and total 0, so it describes no run yet; the repeat count starts
	 * at 1.
	 */
	private int execute_case_index = 0;
	private int execute_case_repeattime = 1;
	private int total_case_count = 0;
	/**
	 * Changes only through setExecuteFinish; nothing here derives it from index and total, so
	 * callers must keep them consistent.
	 */
	private boolean isExecuteFinish = false;

	public String getExecute_case_id() {
		return execute_case_id;
	}

	public void setExecute_case_id(String execute_case_id) {
		this.execute_case_id = execute_case_id;
	}

	public String getExecute_case_type() {
		return execute_case_type;
	}

	public void setExecute_case_type(String execute_case_type) {
		this.execute_case_type = execute_case_type;
	}

	public int getExecute_case_index() {
		return execute_case_index;
	}

	public void setExecute_case_index(int execute_case_index) {
		this.execute_case_index = execute_case_index;
	}

	public int getExecute_case_repeattime() {
		return execute_case_repeattime;
	}

	public void setExecute_case_repeattime(int execute_case_repeattime) {
		this.execute_case_repeattime = execute_case_repeattime;
	}

	public int getTotal_case_count() {
		return total_case_count;
	}

	public void setTotal_case_count(int total_case_count) {
		this.total_case_count = total_case_count;
	}

	public boolean isExecuteFinish() {
		return isExecuteFinish;
	}

	public void setExecuteFinish(boolean isExecuteFinish) {
		this.isExecuteFinish = isExecuteFinish;
	}
}
