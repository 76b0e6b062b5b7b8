/*
 * Sex codes for users, 1 male, 2 female and 0 unknown, with Chinese labels that also serve as the
 * string form.
 */
package net.quatenex.szxy.android.enums;

import java.io.Serializable;

public enum SexEnum implements Serializable {
    MALE(1),
    FEMALE(2),
    UNKOWN(0);

    private int value;

    private SexEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        // Preset to "未知" so UNKOWN, which has no case below, keeps that label.
        String label = "未知";
        switch (this) {
            case MALE:
                label = "男";
                break;
            case FEMALE:
                label = "女";
                break;
        }
        return label;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
