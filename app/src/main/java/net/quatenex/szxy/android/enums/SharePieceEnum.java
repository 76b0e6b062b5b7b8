/*
 * Kinds of content in a shared message; each constant overrides toString to return its Chinese tag
 * from the constants below.
 */
package net.quatenex.szxy.android.enums;

/**
 * 分享消息
 */
public enum SharePieceEnum {

    /**
     * 未知
     */
    UNKNOWN() {
        @Override
        public String toString() {

            return UNKNOWN_TAG;
        }
    },

    /**
     * 文字
     */
    WORD() {
        @Override
        public String toString() {

            return WORK_TAG;
        }
    },

    /**
     * 图片
     */
    PIC() {
        @Override
        public String toString() {

            return PIC_TAG;
        }
    },

    /**
     * 语音
     */
    VOICE() {
        @Override
        public String toString() {

            return VOICE_TAG;
        }
    };

    private static final String UNKNOWN_TAG = "未知";

    private static final String WORK_TAG = "文字";

    private static final String PIC_TAG = "图片";

    private static final String VOICE_TAG = "语音";

    /**
     * 类型值：未知0，文字1，图片2，语音3
     */
    public int getValue() {
        // The number is the declaration position, so UNKNOWN is 0 and VOICE is 3; inserting or
        // reordering constants shifts every value after that point.
        return ordinal();
    }

}
