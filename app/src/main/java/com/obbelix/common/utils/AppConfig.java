package com.obbelix.common.utils;

/**
 * SDK构建配置
 */
public class AppConfig {

    /**
     * 渠道版本：2 为带“我的”入口的版本
     */
    public static int flavor = 1;
}
