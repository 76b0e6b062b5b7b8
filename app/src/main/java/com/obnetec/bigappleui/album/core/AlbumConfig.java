package com.obnetec.bigappleui.album.core;

import java.util.ArrayList;
import java.util.List;

import com.obnetec.bigappleui.album.entity.ImageItem;

/**
 * 相册选择结果. The album puts the picked images here before it returns RESULT_OK; the caller
 * takes them with getSelListAndClear.
 */
public class AlbumConfig {

	private static final List<ImageItem> selList = new ArrayList<ImageItem>();

	/** 设置选中的图片（替换原有的） */
	public static synchronized void setSelList(List<ImageItem> list) {
		selList.clear();
		if (list != null) {
			selList.addAll(list);
		}
	}

	/** 取出选中的图片并清空 */
	public static synchronized List<ImageItem> getSelListAndClear() {
		List<ImageItem> result = new ArrayList<ImageItem>(selList);
		selList.clear();
		return result;
	}
}
