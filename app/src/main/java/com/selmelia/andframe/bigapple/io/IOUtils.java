/*
 * Forwards to commons-io IOUtils.closeQuietly, which swallows any IOException raised by close.
 */
package com.selmelia.andframe.bigapple.io;

import java.io.Closeable;

/**
 * IO 工具（使用 commons-io）
 */
public abstract class IOUtils {

    /**
     * 关闭，忽略异常和null
     */
    public static void closeQuietly(Closeable closeable) {
        org.apache.commons.io.IOUtils.closeQuietly(closeable);
    }
}
