/*
 * Application categories with integer codes 1 to 5 and -1 for unknown, whose string form is a
 * Chinese category name.
 */
package net.quatenex.szxy.android.enums;

/**
 * 朋友我在 应用类型
 */
public enum SxAppTypeEnum {
    /**
     * 学前教育 1
     */
    PRESCHOOLEDU(1),

    /**
     * 小学教育 2
     */
    PRIMARYEDU(2),

    /**
     * 中学教育 3
     */
    MIDDILEEDU(3),

    /**
     * 高校教育 4
     */
    COLLEGEEDU(4),

    /**
     * 移动应用 5
     */
    MOBILEAPP(5),

    /**
     * 未知
     */
    UNKNOWN(-1);

    /**
     * Read only by toString; no getter exposes this code.
     */
    private int value;

    private SxAppTypeEnum(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        String appName = null;
        // Every declared code has a case, so the result is never null; -1 and any other undeclared
        // code both give "未知".
        switch (this.value) {
            case 1:
                appName = "学前教育";
                break;
            case 2:
                appName = "小学教育";
                break;
            case 3:
                appName = "中学教育";
                break;
            case 4:
                appName = "高校教育";
                break;
            case 5:
                appName = "移动应用";
                break;
            case -1:
                appName = "未知";
                break;
            default:
                appName = "未知";
                break;
        }
        return appName;
    }

}
