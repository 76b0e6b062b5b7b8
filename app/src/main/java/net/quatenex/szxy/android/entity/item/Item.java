/*
 * An immutable name and value pair. Both are fixed by the constructor, and the object is
 * serializable as a whole.
 */
package net.quatenex.szxy.android.entity.item;

import java.io.Serializable;

/**
 * 名称-值 选项
 */
public class Item implements Serializable {
    /**
     * Changing this value breaks deserialization of Items serialized under the old value.
     */
    private static final long serialVersionUID = -3379851474063185436L;

    private String name;

    private String value;

    public Item(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
