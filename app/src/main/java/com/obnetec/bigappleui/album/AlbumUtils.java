package com.obnetec.bigappleui.album;

import android.app.Activity;
import android.content.Intent;

/**
 * 打开相册. The album returns RESULT_OK to onActivityResult with the given request code; the
 * picked images are then in AlbumConfig.getSelListAndClear().
 */
public class AlbumUtils {

	/** 最多选择的数量 */
	public static final String PARAM_LIMIT_COUNT = "param.limiti.count";

	/** 是否多选 */
	public static final String PARAM_MULTIPLE_CHOICE = "param.if.multiple.choice";

	/** 多选，最多选maxCount张 */
	public static void gotoAlbumForMulti(Activity activity, int maxCount, int requestCode) {
		Intent intent = new Intent(activity, AlbumPickerActivity.class);
		intent.putExtra(PARAM_LIMIT_COUNT, maxCount);
		intent.putExtra(PARAM_MULTIPLE_CHOICE, true);
		activity.startActivityForResult(intent, requestCode);
	}

	/** 单选，点击图片即返回 */
	public static void gotoAlbumForSingle(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, AlbumPickerActivity.class);
		intent.putExtra(PARAM_LIMIT_COUNT, 1);
		intent.putExtra(PARAM_MULTIPLE_CHOICE, false);
		activity.startActivityForResult(intent, requestCode);
	}
}
