/*
 * Enum of column types for a second column set, each holding an int column id and a Chinese
 * display name that toString also returns. Several ids coincide with ColumnTypeEnum ids (16, 17,
 * 122, 126, 1409, 6501). The two enums are still separate types, with no conversion between them
 * here.
 */
package net.quatenex.szxy.android.enums;

public enum ColumnTypeSxEnum {
    /***************************************************************************************
     * 数学资料栏目
     */
    FAMOUS_SCHOOL(17),//名校介绍
    GROWTH_EDUCATION(122),//成长教育
    MENTAL_HEALTH(1304),//心理健康

    /*****************************************************************************************
     * 粤教通栏目
     */

    HOMEPAGE_ACTIVITY_PICTURE(1401),//首页活动图
    ACTIVITY_AREA(1402),//活动专区
    SHARE_EXCHANGE(1403),//分享交流
    READING_DEVELOPMENT(1404),//读书成长
    ONLINE_LEARNING(1405),//在线学习
    NEW_REPORT(16),
    EDUCATION_INFORMATION(1406),//教育资讯
    PRODUCTS_SERVICES(1407),//产品服务
    DOWNLOAD_AREA(1408),//下载专区
    COMMON_PROBLEM(126),//常见问题
    SHOW_INTEGRATE(1409),//积分排行榜

    /****************************************************************************************
     * 新版本客户端--栏目
     */
    EDU_NEWS(6501), //公共栏目--教育新闻

    /**
     * Has no case in getDisplayName, so it keeps the default label "未知".
     */
    UNKNOWN(-1);

    private int value;

    private ColumnTypeSxEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Starts from the default "未知" and overwrites it in the matching case; every constant except
     * UNKNOWN has a case, e.g. NEW_REPORT(16) gives "最新公告".
     */
    public String getDisplayName() {
        String displayName = "未知";
        switch (this) {
            case FAMOUS_SCHOOL:
                displayName = "名校介绍";
                break;
            case GROWTH_EDUCATION:
                displayName = "成长教育";
                break;
            case MENTAL_HEALTH:
                displayName = "心理健康";
                break;
            case HOMEPAGE_ACTIVITY_PICTURE:
                displayName = "首页活动图";
                break;
            case ACTIVITY_AREA:
                displayName = "活动专区";
                break;
            case SHARE_EXCHANGE:
                displayName = "分享交流";
                break;
            case READING_DEVELOPMENT:
                displayName = "读书成长";
                break;
            case ONLINE_LEARNING:
                displayName = "在线学习";
                break;
            case NEW_REPORT:
                displayName = "最新公告";
                break;
            case EDUCATION_INFORMATION:
                displayName = "教育资讯";
                break;
            case PRODUCTS_SERVICES:
                displayName = "产品服务";
                break;
            case DOWNLOAD_AREA:
                displayName = "下载专区";
                break;
            case SHOW_INTEGRATE:
                displayName = "积分排行榜";
                break;
            case COMMON_PROBLEM:
                displayName = "常见问题";
                break;
            case EDU_NEWS:
                displayName = "教育新闻";
                break;

        }
        return displayName;
    }

    /**
     * Returns the Chinese label, not the constant name, so valueOf(toString()) does not find the
     * constant; use name() when the constant name is needed.
     */
    @Override
    public String toString() {
        return this.getDisplayName();
    }
}
