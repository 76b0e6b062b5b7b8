/*
 * Serializable bean holding one verification record's id, name, phone and state as plain strings,
 * each read and written through a getter and setter with no checks, so any field is null until
 * set.
 */
package net.quatenex.szxy.android.entity.verify;

import java.io.Serializable;

public class Verify implements Serializable {

    /**
     * Fixed serial version, so serialized instances stay compatible while this value is unchanged.
     */
    private static final long serialVersionUID = 3018034054957230863L;

    private String id;

    private String name;

    private String phone;

    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

}
