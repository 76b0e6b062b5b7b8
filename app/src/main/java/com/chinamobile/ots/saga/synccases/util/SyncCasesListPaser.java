/*
 * Flattens case trees built by SyncCaseXMLParser into a depth-first list of the leaf cases that
 * can be downloaded.
 */
package com.chinamobile.ots.saga.synccases.util;

import com.chinamobile.ots.saga.synccases.bean.SyncCaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于同步用例的转换器
 * 
 *
 */
public class SyncCasesListPaser {
	/**
	 * 展开用例树，获取所有带编号的叶子用例
	 * 
	 * @param firstLevelCaseList
	 * @return
	 */
	public static List<SyncCaseBean> parseCases(List<SyncCaseBean> firstLevelCaseList) {
		List<SyncCaseBean> avaialbeLevelCaseList = new ArrayList<SyncCaseBean>();
		// A null input gives an empty list, never null.
		if (firstLevelCaseList == null) {
			avaialbeLevelCaseList = new ArrayList<SyncCaseBean>();
		} else {
			for (int i = 0; i < firstLevelCaseList.size(); i++) {
				SyncCaseBean firstCaseObject = firstLevelCaseList.get(i);
				avaialbeLevelCaseList.addAll(parseInternal(firstCaseObject));
			}
		}
		return avaialbeLevelCaseList;
	}

	private static List<SyncCaseBean> parseInternal(SyncCaseBean caseObject) {
		List<SyncCaseBean> avaialbeLevelCaseList = new ArrayList<SyncCaseBean>();
		List<SyncCaseBean> list = caseObject.getSubCase();
		// A leaf is a case with no sub case list, and it is kept only if its id is not empty.
		// Branches add only their leaves, even when they have an id of their own, so a branch
		// holding leaf "T-1" and an id-less leaf yields just [T-1].
		if (list == null && !"".equals(caseObject.getId())) {
			avaialbeLevelCaseList.add(caseObject);
		} else if (list != null) {
			for (SyncCaseBean remoteCaseObject : list) {
				avaialbeLevelCaseList.addAll(parseInternal(remoteCaseObject));
			}
		}

		return avaialbeLevelCaseList;
	}

}
