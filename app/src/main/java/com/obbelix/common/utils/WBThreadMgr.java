/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread that
 * every caller shares.
 */
package com.obbelix.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单线程顺序执行控制服务器请求
 */
public class WBThreadMgr {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
