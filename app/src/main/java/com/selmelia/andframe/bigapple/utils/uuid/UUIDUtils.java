/*
 * Builds random identifiers as UUID strings without hyphens.
 */
package com.selmelia.andframe.bigapple.utils.uuid;

import java.util.UUID;

/**
 * UUID 工具
 */
public abstract class UUIDUtils {

    /**
     * 生成32位不带 '-' 的小写 UUID
     */
    public static String createId() {
        // The 36-character random UUID loses its four hyphens, leaving 32 lowercase hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
