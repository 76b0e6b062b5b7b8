/*
 * Serializable order record: question text, status and reason codes, free flags, image and picture
 * URL lists, and nested groups for coupon, comment, share texts, goods and card data. Only a few
 * fields have getters, and the nested classes are plain field holders.
 */
package com.obbelix.live.ui.model;

import java.io.Serializable;
import java.util.List;

public class LiveFeedResponse implements Serializable {
    private static final long serialVersionUID = -5097991054217187300L;

    private String orderId;

    private String question;

    private String subject;

    private int reason;

    private boolean isFree;

    private boolean isFirstFree;

    private int status;

    private int section;

    private String liveHistoryUrl;

    private int timeExplain;

    private List<LiveImage> liveImageList;

    /**
     * Reuses the coupon record type from CardCouponsBean rather than defining its own.
     */
    private CardCouponsBean.CardCouponBean ticketInfo;

    private CommentInfo commentInfo;

    private ShareListBean shareList;

    private List<String> teacherImgList;

    private List<String> userImgList;

    private ActivityGoods goodInfo;

    private String createTime;

    private PeriodCard periodCard;
    /**
     * Read through isComplaint(), following the boolean getter naming.
     */
    private boolean isComplaint;//是否投诉过

    public String getOrderId() {
        return orderId;
    }

    /**
     * Declared after a getter, but still ordinary instance fields, which Java allows in any order.
     */
    private MonthCard monthCard;
    private String tid;
    private int scoreNum;

    public List<String> getTeacherImgList() {
        return teacherImgList;
    }

    public String getTid() {
        return tid;
    }

    public boolean isComplaint() {
        return isComplaint;
    }

    @Override
    public String toString(){
        // Identifies the order by its id; for id "a1" this gives "fid :a1", and a null id
        // concatenates as "fid :null".
        return "fid :" + getOrderId();
    }

    /**
     * The two TEACHER_PREFERENCE codes are static but not final, so any code can reassign them.
     */
    public static class CommentInfo implements Serializable {
        private static final long serialVersionUID = -5035384051342902962L;

        public static int TEACHER_PREFERENCE_DEFAULT = 0;
        public static int TEACHER_PREFERENCE_CHECKED = 1;
        private int starNum;

        private int chooseType;

        private String remark;

        private List<String> reasons;
    }

    /**
     * One share text per channel, each an independent ShareListItem that may be absent.
     */
    public static class ShareListBean implements Serializable {
        private static final long serialVersionUID = 5479666356929607310L;

        private ShareListItem qzone;

        private ShareListItem qq;

        private ShareListItem weixin;

        private ShareListItem friendCircle;
    }

    /**
     * Title, body, target URL and image URL for a single share channel.
     */
    public static class ShareListItem implements Serializable {
        private static final long serialVersionUID = 2281745162934543267L;

        private String title;

        private String content;

        private String shareUrl;

        private String imgUrl;
    }

    /**
     * Price is a float, so decimal prices are stored approximately.
     */
    public static class ActivityGoods implements Serializable {
        private static final long serialVersionUID = -7558667002578632950L;
        /**
         * 活动名称
         */
        private String activeName;
        /**
         * 商品名称
         */
        private String name;
        /**
         * 商品价格
         */
        private float price;

        /**
         * 商品编号
         */
        private String goodsNo;
        /**
         * 类型
         */
        private String type;
        /**
         * 链接
         */
        private String url;
    }

    /**
     * Has the same shape as MonthCard, a day count and a used flag, but is a separate type.
     */
    public static class PeriodCard implements Serializable {
        private static final long serialVersionUID = 7085426948062179036L;

        private int days;

        private boolean used;
    }

    public static class MonthCard implements Serializable {
        private static final long serialVersionUID = 3006793690480778320L;

        private int days;

        private boolean used;
    }

}
