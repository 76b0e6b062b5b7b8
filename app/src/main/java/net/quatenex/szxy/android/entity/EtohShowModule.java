/*
 * Holds one entry of an app list for display: an image resource id, a label text, a ModuleType, an
 * introduction text with its picture resource id, and a weight. Each constructor fills a different
 * subset of these, and any field it skips keeps the Java default (0 for the ints, null for the
 * references). Of the fields with accessors, only weight can change after construction, through
 * setWeight.
 */
package net.quatenex.szxy.android.entity;

import java.io.Serializable;

import net.quatenex.szxy.android.enums.ModuleType;

/**
 * 应用列表项显示对象.
 */
public class EtohShowModule implements Serializable {

	private static final long serialVersionUID = 2709554033230942069L;

	private int appItemImageRes;

	private String appItemText;

	private ModuleType appItemModuleType;

	private String appIntroduce;

	private int introducePicRes;

	private String logoUrl;
	
	/**
	 * Set by the three-argument constructor or setWeight; every other constructor leaves it at 0.
	 */
	private int weight;//权重

	private String desItemText;
	
	private String pgroupId;
	
	public EtohShowModule(){
		
	}
	
	public EtohShowModule(int appItemImageRes, String appItemText) {
		this.appItemImageRes = appItemImageRes;
		this.appItemText = appItemText;
	}
	
	public EtohShowModule(int appItemImageRes, String appItemText, int weight){
		this.appItemImageRes = appItemImageRes;
		this.appItemText = appItemText;
		this.weight = weight;
	}

	public EtohShowModule(int appItemImageRes, String appItemText,
			ModuleType appItemType) {
		this.appItemImageRes = appItemImageRes;
		this.appItemText = appItemText;
		this.appItemModuleType = appItemType;
	}

	/**
	 * The two int parameters are not next to each other here (image resource first, introduction
	 * picture third), so swapping them still compiles and silently shows the wrong pictures.
	 */
	public EtohShowModule(int appItemImageRes, ModuleType appItemType, int introducePicRes,
			String appIntroduce, String appItemText) {
		this.appItemImageRes = appItemImageRes;
		this.appItemModuleType = appItemType;
		this.introducePicRes = introducePicRes;
		this.appIntroduce = appIntroduce;
		this.appItemText = appItemText;
	}

	/**
	 * @return the appItemImageRes
	 */
	public int getAppItemImageRes() {
		return appItemImageRes;
	}

	/**
	 * @return the appItemText
	 */
	public String getAppItemText() {
		return appItemText;
	}

	/**
	 * @return the appItemModuleType
	 */
	public ModuleType getAppItemModuleType() {
		return appItemModuleType;
	}

	/**
	 * @return the appIntroduce
	 */
	public String getAppIntroduce() {
		return appIntroduce;
	}

	/**
	 * @return the introducePicRes
	 */
	public int getIntroducePicRes() {
		return introducePicRes;
	}

	/**
	 * @return the weight
	 */
	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

}
