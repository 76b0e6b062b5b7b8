package net.quatenex.weixinserver.entity;

import java.io.Serializable;

/**
 * A school class that a student belongs to (Student.clazz). The name shadows java.lang.Class
 * inside this package.
 */
public class Class implements Serializable {

	private static final long serialVersionUID = 1L;

}
