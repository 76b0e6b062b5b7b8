/*
 * Backs a class picker with a title, a code, the list of classes to show and the class currently
 * chosen.
 */
package net.quatenex.szxy.android.entity.message;

import java.util.List;

import net.quatenex.szxy.android.entity.clazz.Clazz;

/**
 * <p>Description: 班级选择</p>
 *
 */
public class MessageClassSelection {
	private String title;//名字
	private String code;
	//班级列表，用来显示班级选择列表
	private List<Clazz> classes;
	// 当前班级
	private Clazz currentClass;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<Clazz> getClasses() {
		return classes;
	}

	public void setClasses(List<Clazz> classes) {
		this.classes = classes;
	}

	public Clazz getCurrentClass() {
		return currentClass;
	}

	/**
	 * currentClass is held apart from classes; nothing here checks that it is one of the listed
	 * entries.
	 */
	public void setCurrentClass(Clazz currentClass) {
		this.currentClass = currentClass;
	}

}
