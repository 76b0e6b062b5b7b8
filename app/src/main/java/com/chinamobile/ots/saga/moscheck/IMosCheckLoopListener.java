package com.chinamobile.ots.saga.moscheck;

/**
 * MOS评分查询结果监听
 */
public interface IMosCheckLoopListener {

	/**
	 * 某个标签得到评分
	 */
	public void onMosScore(String mostag, String mosscore);
}
