/*
 * Static state shared across activities: in-progress picks keyed by image id, and the list of
 * confirmed images.
 */
package net.quatenex.szxy.android.album;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.item.ImageItem;

public abstract class SelectionStore {
	
    public static Map<String, ImageItem> selectedMap = new HashMap<String, ImageItem>();
    
    public static List<ImageItem> selectedImages = new ArrayList<ImageItem>();
}
