/*
 * Message categories identified by integer codes: 1 to 16 and 99 for family-school messaging
 * services, 100 for the printed-newspaper type and 0 for unknown. fromValue turns a stored or
 * received code into a constant and toString gives its Chinese label, both by switching on the
 * same numbers. A new category therefore needs a constant, a fromValue case and a toString case
 * together, or it will parse as UNKOWN or print as "未知".
 */
package net.quatenex.szxy.android.enums;

/**
 * 短信分类<br/>
 * <p>
 * 1-99: 亲情通短信类型<br/>
 * 100: 短信打印报刊<br/>
 * <p/>
 */
public enum SmsType {
    /**
     * 家校互动 1
     */
    ETOH(1),

    /**
     * 平安签到 2
     */
    POINTSERVICE(2),

    /**
     * 语音服务 3
     */
    VOICESERVICE(3),

    /**
     * 亲情通话 4
     */
    FAMILYPHONE(4),

    /**
     * 网上作业 5
     */
    NETWORK(5),

    /**
     * 彩信发送 6
     */
    SENDSMS(6),

    /**
     * 宝宝在线 7
     */
    BABYONLINE(7),

    /**
     * 校园信息 8
     */
    CAMPUSINFOR(8),

    /**
     * 育儿知识 9
     */
    PARENTLEDGE(9),

    /**
     * 安全接送 10
     */
    SAFETRANSPORT(10),

    /**
     * 短信语文报 11<br/>
     */
    CHINESEPARER(11),

    /**
     * 家长宝典 12
     */
    PARENTDIAN(12),

    /**
     * 同步课堂 13
     */
    TBCALSSROOM(13),

    /**
     * 和你做作业 14
     */
    HOMEWORK(14),

    /**
     * 亲情通 15
     */
    FAMILYTHROUTH(15),

    /**
     * 电子学生卡家校互动 16
     */
    DZXEKJXHD(16),

    /**
     * 云课堂学校报 99
     */
    CLOUDSCHOOLNEWS(99),

    /**
     * 手机报 100
     */
    CPMMSPAPER(100),

    /**
     * 未知 0
     */
    UNKOWN(0);

    /**
     * Code stored and exchanged for the category; getValue returns it unchanged.
     */
    private int value;

    /**
     * Enum constructors are implicitly private, so the only codes are those listed above.
     */
    SmsType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 短信类型转型
     */
    public static SmsType fromValue(int type) {
        // Each declared constant round-trips, so fromValue(x.getValue()) returns x. Codes outside
        // the list, such as 17 or -1, map to UNKOWN, and its own code 0 also reaches it through
        // default, so the result is never null.
        switch (type) {
            case 1:
                return ETOH;
            case 2:
                return POINTSERVICE;
            case 3:
                return VOICESERVICE;
            case 4:
                return FAMILYPHONE;
            case 5:
                return NETWORK;
            case 6:
                return SENDSMS;
            case 7:
                return BABYONLINE;
            case 8:
                return CAMPUSINFOR;
            case 9:
                return PARENTLEDGE;
            case 10:
                return SAFETRANSPORT;
            case 11:
                return CHINESEPARER;
            case 12:
                return PARENTDIAN;
            case 13:
                return TBCALSSROOM;
            case 14:
                return HOMEWORK;
            case 15:
                return FAMILYTHROUTH;
            case 16:
                return DZXEKJXHD;
            case 99:
                return CLOUDSCHOOLNEWS;
            case 100:
                return CPMMSPAPER;
            default:
                return UNKOWN;
        }
    }

    @Override
    public String toString() {
        // Switches on the code, not the constant; UNKOWN with code 0 reaches default and reads
        // "未知". Labels can be shorter than the constant comments, e.g. CHINESEPARER prints "语文报".
        switch (this.value) {
            case 1:// 家校互动
                return "家校互动";
            case 2:// 平安签到
                return "平安签到";
            case 3:// 语音服务
                return "语音服务";
            case 4:// 亲情通话
                return "亲情通话";
            case 5:// 网上作业
                return "网上作业";
            case 6:// 彩信发送
                return "彩信发送";
            case 7:// 宝宝在线
                return "宝宝在线";
            case 8:// 校园信息
                return "校园信息";
            case 9:// 育儿知识
                return "育儿知识";
            case 10:// 安全接送
                return "安全接送";
            case 11:// 语文报
                return "语文报";
            case 12:// 家长宝典
                return "家长宝典";
            case 13:// 同步课堂
                return "同步课堂";
            case 14:// 和你做作业
                return "和你做作业";
            case 15:// 亲情通
                return "亲情通";
            case 16:// 电子学生卡家校互动
                return "电子学生卡家校互动";
            case 99:// 云课堂学校报
                return "云课堂学校报";
            case 100:// 手机报
                return "手机报";
            default:
                return "未知";
        }
    }

}
