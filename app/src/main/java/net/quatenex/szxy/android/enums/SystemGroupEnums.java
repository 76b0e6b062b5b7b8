/*
 * Local group kinds coded 0 for ordinary groups and 1 for class groups, with Chinese names as
 * their string form.
 */
package net.quatenex.szxy.android.enums;

/**
 * 本地群组模块的群组类型
 */
public enum SystemGroupEnums {
    /**
     * 普通群组
     */
    NORMALGROUP(0),

    /**
     * 班级群组
     */
    CLASSGROUP(1);

    private SystemGroupEnums(int value) {
        this.value = value;
    }

    private int value;

    public int getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        // Preset to the ordinary-group name, so any code without a case reads as an ordinary
        // group.
        String str = "普通群组";
        switch (this.value) {
            case 0:
                str = "普通群组";
                break;
            case 1:
                str = "班级群组";
                break;
            default:
                break;
        }
        return str;
    }
}
