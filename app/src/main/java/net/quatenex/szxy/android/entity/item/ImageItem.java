/*
 * Serializable image record with public mutable fields for the two paths, an id and a selection
 * flag that starts false.
 */
package net.quatenex.szxy.android.entity.item;

import java.io.Serializable;

/**
 * image
 *
 */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = -512172658315308049L;

    public String  thumbnailPath;
	public String imagePath;
	public String imageId;
	
	public boolean isSelected = false;
}
