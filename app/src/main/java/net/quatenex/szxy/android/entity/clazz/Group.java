/*
 * Represents a named group of teachers, held as EtohUser objects, whose identity rests on its id
 * alone.
 */
package net.quatenex.szxy.android.entity.clazz;

import java.io.Serializable;
import java.util.List;

import net.quatenex.szxy.android.entity.user.EtohUser;

public class Group implements Serializable {

	private static final long serialVersionUID = -7609933473974120990L;

	private String id;

	private String name;

	private List<EtohUser> teacherList;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<EtohUser> getTeacherList() {
		return teacherList;
	}

	public void setTeacherList(List<EtohUser> teacherList) {
		this.teacherList = teacherList;
	}

	/**
	 * Only id feeds the hash, matching equals, so groups with the same id but different names or
	 * teacher lists hash alike; a null id gives 31*1+0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Group other = (Group) obj;
		// Two null ids count as equal; otherwise String.equals compares them.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
