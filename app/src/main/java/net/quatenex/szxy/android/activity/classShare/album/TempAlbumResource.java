package net.quatenex.szxy.android.activity.classShare.album;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.entity.item.ImageItem;

/**
 * 临时保存用户选中的相册图片（拍照、选图后记录，界面销毁时清空）
 */
public class TempAlbumResource {

	/**
	 * 用户选中的图片
	 */
	public static List<ImageItem> mSelectedAlbumList = new ArrayList<ImageItem>();
}
