/*
 * Static store for the purchase page URLs and purchased count. update replaces all three together
 * and is called from AppContextHolder when user info arrives; until then the URLs are null and the
 * count is 0.
 */
package com.obbelix.common.config;

/**
 * 购买相关配置，由用户信息接口返回后写入
 */
public class PayConfig {

    private static String classUrl;
    private static String worksUrl;
    private static int purchaseCount = 0;

    public static String getClassUrl() {
        return classUrl;
    }

    public static String getWorksUrl() {
        return worksUrl;
    }

    /**
     * 已购套餐数量
     */
    public static int getPurchaseCount() {
        return purchaseCount;
    }

    public static void update(String classUrl, String worksUrl, int purchaseCount) {
        PayConfig.classUrl = classUrl;
        PayConfig.worksUrl = worksUrl;
        PayConfig.purchaseCount = purchaseCount;
    }
}
