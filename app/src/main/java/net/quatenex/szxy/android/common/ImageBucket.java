/*
 * Plain holder grouping a list of image items under a bucket name and id.
 */
package net.quatenex.szxy.android.common;

import java.util.List;

import net.quatenex.szxy.android.entity.item.ImageItem;

public class ImageBucket {
	public String bucketName;
	public String bucketId;
	public List<ImageItem> imageList;
}
