package com.evrerel.ftp.ifunction;

import com.chinamobile.ots.videotest.MonitorInterface;

import java.util.List;

/**
 * 能力插件接口：测试准备、执行、状态、停止、反初始化（见 MonitorInterface），另加报告输出
 */
public interface CapacityInterface extends MonitorInterface {

	/**
	 * @return 明细报告行
	 */
	List<String> obtainDetailReportInfo();

	/**
	 * @return 汇总报告行
	 */
	List<String> obtainSummaryReportInfo();
}
