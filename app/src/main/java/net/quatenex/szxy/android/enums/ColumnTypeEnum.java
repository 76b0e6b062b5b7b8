/*
 * Enum of content column types, each carrying an int column id that callers read as a number
 * through getValue or as text through getStringValue. The ids fall in separate bands: 1–19,
 * 100–127, 1000–1008, 1409–1427 and 6501, with -1 for UNKNOWN. getImageCode, and its alias
 * getCode, map a subset of the app client columns to short code strings.
 */
package net.quatenex.szxy.android.enums;

public enum ColumnTypeEnum {

    /**
     * 公共栏目
     */
    EDU_CASE(1),
    QUESTION(2),
    EDU_NEWS(3),
    TUT_CASE(4),
    SMS(5),
    //产品服务
    PRODUCT_INTRO(6),
    APPLICATION(7),
    MESSAGE(8),
    DOWNLOAD(9),
    //产品介绍
    PRO_INT(10),
    PRO_DEMO(11),
    PRO_BUY(12),
    PRO_TEA(13),
    DAILY_REC(14),
    FREE_LISTEN(15),
    NOTICE(16),
    SCHOOL_INTRO(17),
    EDU_RESOURCE(18),
    BUSINESS_INTRO(19),
    /**
     * 直通车移动校园系统栏目
     */
    PARENT_AREA(1000), TEACHER_PAGE(1001), PARENT_PAGE(1002), HOME_PAGE(1003),

    /**
     * 学校接口全国栏目
     */
    SJZ(100), SFT(116), SST(117), STT(118),
    /*文字报告*/
    YJK(101), YJZ(102), YZ(103),
    XJK(104), XJZ(105), XS(106),
    CJK(107), CJZ(108), CZ(109),
    GJK(110), GJZ(111), GG(112),
    DJK(113), DJZ(114), DJZD(115),

    /**
     * 学前教育接口栏目
     */
    NURSERYEVENT(121),//动手动脑
    GROWTHEDUCATION(122),//成长教育
    DIETGUIDE(123),//饮食指导
    INTERESTGUIDE(124),//兴趣指导
    TEACHINGDEMONSTRATION(125),//教学示范
    COMMONPROBLEM(126),//家长园地-常见问题
    NURSERYPGRACEFUL(127),//机构风采

    /**
     * The only negative id in this enum.
     */
    UNKNOWN(-1),
    /**
     * 首页图片分展示
     */
    HOME_PAGE_PICTURE1(1004), HOME_PAGE_PICTURE2(1005), HOME_PAGE_PICTURE3(1006),
    HOME_PAGE_PICTURE4(1007), HOME_PAGE_PICTURE5(1008),

    NEW_FOR_CLIENT_APP(6501),//客户端公共栏目

    /**
     * 新版本客户端
     */
    BANNER_IMAGES(1409),//滚动图片 m1v2
    APP_ALERT_IMAGE(1410),//窗口图片 m1v9
    APP_INIT_IMAGE(1411),//初始大图   m1v1
    APP_TBYX(1412),//特别优选	 m1v5
    APP_STCS(1413),//畅视天成	m1v6
    APP_JRGZ(1414),//聚焦关注
    APP_THIRD_PART_APP(1415),//第三方应用
    APP_FJYD(1416),//风景移动 		m1v7
    APP_JCHD(1417),//惊喜活动
    APP_DJCH(1422),//大家尝好		m1v8
    APP_RMHD(1424),//热门活动 		m2v1
    APP_BOTTOM_AD(1425),//底部广告 	m1v10
    APP_XXZX(1426), //消息中心 	m1v3
    APP_NEW_JRGZ(1427); //聚焦关注  二级页面--新闻资讯  m1v4

    /**
     * Column id, distinct for each constant; declaration order does not follow id order, so
     * ordinal() cannot stand in for it.
     */
    private int value;

    private ColumnTypeEnum(int value) {
        this.value = value;
    }


    public int getValue() {
        return value;
    }

    /**
     * Decimal text of the id, e.g. SMS gives "5" and UNKNOWN gives "-1".
     */
    public String getStringValue() {
        return String.valueOf(value);
    }

    /**
     * Starts from an empty string, so a constant without a case, such as APP_JRGZ or EDU_CASE,
     * returns "" rather than null; BANNER_IMAGES, for example, yields "m1v2".
     */
    public String getImageCode() {
        String imgCode = "";
        switch (this) {
            case BANNER_IMAGES:
                imgCode = "m1v2";
                break;
            case APP_ALERT_IMAGE:
                imgCode = "m1v9";
                break;
            case APP_INIT_IMAGE:
                imgCode = "m1v1";
                break;
            case APP_TBYX:
                imgCode = "m1v5";
                break;
            case APP_STCS:
                imgCode = "m1v6";
                break;
            case APP_FJYD:
                imgCode = "m1v7";
                break;
            case APP_DJCH:
                imgCode = "m1v8";
                break;
            case APP_RMHD:
                imgCode = "m2v1";
                break;
            case APP_BOTTOM_AD:
                imgCode = "m1v10";
                break;
            case APP_XXZX:
                imgCode = "m1v3";
                break;
            case APP_NEW_JRGZ:
                imgCode = "m1v4";
                break;
        }
        return imgCode;
    }

    /**
     * Delegates to getImageCode, so both methods always return the same string.
     */
    public String getCode() {
        return getImageCode();
    }
}
