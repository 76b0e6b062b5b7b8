/*
 * Maps the numeric share-activity codes 0 to 5 to enum constants. Each constant supplies its own
 * code through getValue and its display label through getNameValue. The two static lookups scan
 * values() linearly to turn a stored code back into a constant, or straight into its label.
 */
package net.quatenex.weixinserver.entity.share;

public enum ShareTypeEnum {

    UNKNOWN {

        public int getValue() {
            return 0;
        }

        @Override
        public String getNameValue() {
            return UNKNOWN_TAG;
        }
    },
    CLASS_SHARE {

        public int getValue() {
            return 1;
        }

        @Override
        public String getNameValue() {
            return CLASS_SHARE_TAG;
        }
    },
    CLASS_SHARE_COMMENT {

        public int getValue() {
            return 2;
        }

        @Override
        public String getNameValue() {
            return CLASS_SHARE_COMMENT_TAG;
        }
    },
    CLASS_PARISE {

        public int getValue() {
            return 3;
        }

        @Override
        public String getNameValue() {
            return CLASS_PARISE_TAG;
        }
    },
    CLASS_PHOTO_COMMENT {

        public int getValue() {
            return 4;
        }

        @Override
        public String getNameValue() {
            return CLASS_PHOTO_COMMENT_TAG;
        }
    },
    CLASS_PHOTO_PRAISE {

        public int getValue() {
            return 5;
        }

        @Override
        public String getNameValue() {
            return CLASS_PHOTO_PRAISE_TAG;
        }
    };

    /**
     * Returns the constant whose code equals value. For example, get(3) yields CLASS_PARISE, while
     * a code with no match, such as 9, yields null, so callers must check the result before
     * dereferencing it.
     */
    public static ShareTypeEnum get(int value) {
        for (ShareTypeEnum shareTypeEnum : ShareTypeEnum.values()) {
            if (shareTypeEnum.getValue() == value) {
                return shareTypeEnum;
            }
        }
        return null;
    }

    /**
     * Uses the same scan as get, but returns the label directly and falls back to an empty string
     * instead of null when the code is unknown.
     */
    public static String getNameValue(int value) {
        for (ShareTypeEnum shareTypeEnum : ShareTypeEnum.values()) {
            if (shareTypeEnum.getValue() == value) {
                return shareTypeEnum.getNameValue();
            }
        }
        return "";
    }

    public abstract int getValue();
    
    public abstract String getNameValue();

    /**
     * These are compile-time constants, so the constant bodies above can return them even though
     * they are declared after the enum constants.
     */
    private static final String UNKNOWN_TAG = "未知";
    private static final String CLASS_SHARE_TAG = "班级分享";
    private static final String CLASS_SHARE_COMMENT_TAG = "对班级分享的评论";
    private static final String CLASS_PARISE_TAG = "赞";
    private static final String CLASS_PHOTO_COMMENT_TAG = "对班级相册的评论";
    private static final String CLASS_PHOTO_PRAISE_TAG = "对班级相册的赞";
}
