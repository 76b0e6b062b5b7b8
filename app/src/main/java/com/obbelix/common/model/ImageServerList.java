/*
 * Serializable model holding two string lists, fast and slow, and an int OCR time limit; the
 * getters return the stored lists directly, and an unset limit reads as 0.
 */
package com.obbelix.common.model;

import java.io.Serializable;
import java.util.List;

public class ImageServerList implements Serializable{
    private static final long serialVersionUID = 7410124203422029100L;
    private List<String> fast;
    private List<String> slow;
    private int ocrTimeLimit;

    public ImageServerList() {
        super();
    }
    
    public int getOcrTimeLimit() {
		return ocrTimeLimit;
	}

	public List<String> getFast() {
        return fast;
    }
    
    public List<String> getSlow() {
        return slow;
    }
}
