package com.obnetec.bigappleui.album.entity;

/**
 * 相册选中的图片. The same public fields (imagePath, imageId, thumbnailPath, isSelected) as the
 * app's own image item, which it extends.
 */
public class ImageItem extends net.quatenex.szxy.android.entity.item.ImageItem {

	private static final long serialVersionUID = 2354307716467431537L;
}
