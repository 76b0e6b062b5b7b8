/*
 * Enumerates SMS sending occasions with the numeric codes 1 to 4, and each constant overrides
 * toString to return its display label.
 */
package net.quatenex.weixinserver.entity.unicard;

public enum SmsSendOccasionEnum {
    XFJSDX {
        @Override
        public int getValue() {
            return 1;
        }

        @Override
        public String toString() {
            return "消费即使短信";
        }
    },
    RHZXX {
        @Override
        public int getValue() {
            return 2;
        }

        @Override
        public String toString() {
            return "日汇总信息";
        }
    },
    ZHZXX {
        @Override
        public int getValue() {
            return 3;
        }

        @Override
        public String toString() {
            return "周汇总信息";
        }
    },
    YHZXX {
        @Override
        public int getValue() {
            return 4;
        }

        @Override
        public String toString() {
            return "月汇总信息";
        }
    };

    public abstract int getValue();

    /**
     * Redeclaring toString as abstract forces every constant to supply its own label, while name()
     * still returns the constant identifier.
     */
    public abstract String toString();

    /**
     * Overloads the implicit valueOf(String) with a lookup by numeric code, and returns null for
     * any code outside 1 to 4, including 0.
     */
    public static SmsSendOccasionEnum valueOf(int value) {
        for (SmsSendOccasionEnum type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }
}
