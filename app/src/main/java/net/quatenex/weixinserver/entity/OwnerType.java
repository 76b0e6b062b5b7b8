/*
 * Maps the numeric user-type codes 1, 2 and 3 to the STUDENT, TEACHER and PARENT constants and
 * back, with UNKNOWN (-1) for any other code; toString gives a fixed label per code, and
 * getDescription returns that same label.
 */
package net.quatenex.weixinserver.entity;

public enum OwnerType {
    STUDENT(1),
    TEACHER(2),
    PARENT(3),
    UNKNOWN(-1);

    /**
     * Any code other than 1, 2 or 3 (including -1) yields UNKNOWN, so the result is never null.
     */
    public static OwnerType valueOf(int userType) {
        OwnerType type = UNKNOWN;
        switch(userType) {
            case 1:
                type = STUDENT;
                break;
            case 2:
                type = TEACHER;
                break;
            case 3:
                type = PARENT;
        }
        return type;
    }

    public static OwnerType valueOfStr(String userTypeStr) {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric string, e.g. "2
        // " with a trailing space.
        return valueOf(Integer.parseInt(userTypeStr));
    }

    private int value;

    OwnerType(int type) {
        value = type;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return toString();
    }

    @Override
    public String toString() {
        String s;
        switch(value) {
            case 1:
                s = "\u5B66\u751F";
                break;
            case 2:
                s = "\u6559\u5E08";
                break;
            case 3:
                s = "\u5BB6\u957F";
                break;
            default:
                s="\u672A\u77E5";
        }
        return s;
    }
}
