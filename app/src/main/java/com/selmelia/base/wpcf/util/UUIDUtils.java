/*
 * Takes a new random UUID and removes its four hyphens, leaving 32 hex chars.
 */
package com.selmelia.base.wpcf.util;

import java.util.UUID;

/**
 * 唯一id
 */
public abstract class UUIDUtils {

    /**
     * 32位小写十六进制id（去掉横线的UUID），消息id在协议中固定占32字节
     */
    public static String createId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
