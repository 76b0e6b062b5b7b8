/*
 * Maps YES and NO to the int codes 1 and 0 and to display labels, and looks up either one from an
 * int code.
 */
package net.quatenex.weixinserver.entity;

public enum YesNoEnum {

    YES {
        public int getValue() {
            return 1;
        }

        @Override
        public String getNameValue() {
            return YES_STATUS;
        }
    },
    NO {
        public int getValue() {
            return 0;
        }

        @Override
        public String getNameValue() {
            return NO_STATUS;
        }
    };

    private static final String YES_STATUS = "是";
    private static final String NO_STATUS = "否";

    public abstract int getValue();

    public abstract String getNameValue();

    /**
     * Scans the constants in order; any code other than 1 or 0 (e.g. 2) returns null, so callers
     * must check for null.
     */
    public static YesNoEnum get(int value) {
        for (YesNoEnum type : YesNoEnum.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * Unlike get, an unknown code returns an empty string rather than null, so callers cannot tell
     * a miss apart from an empty label.
     */
    public static String getNameValue(int value) {
        for (YesNoEnum type : YesNoEnum.values()) {
            if (type.getValue() == value) {
                return type.getNameValue();
            }
        }
        return "";
    }
}
