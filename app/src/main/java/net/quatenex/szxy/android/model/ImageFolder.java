/*
 * Holds a folder's name, its path and the image items found in it.
 */
package net.quatenex.szxy.android.model;

import java.util.List;

import net.quatenex.szxy.android.entity.item.ImageItem;

/**
 * 图片文件夹
 */
public class ImageFolder {
    public String name; // 文件夹的名称

    public String path; // 文件夹的路径

    public List<ImageItem> images; // 文件夹内包含的图片
}
