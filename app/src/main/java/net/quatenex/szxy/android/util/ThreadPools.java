/*
 * Holds two process-wide executors that are created when the class loads: a fixed pool of four
 * threads for general tasks and a two-thread scheduler.
 */
package net.quatenex.szxy.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 * <p>Description: 统一管理线程池<p>
 * 
 */
public abstract class ThreadPools {

  public static ExecutorService threadPool = Executors.newFixedThreadPool(4); // 可以尽量不要调用，需要时可以写为各个模块的线程池即可

  public static ScheduledExecutorService scheduledPool = Executors.newScheduledThreadPool(2);

  public static void schedule(Runnable r, long interval) {
    // Runs r once after interval milliseconds; it does not repeat.
    scheduledPool.schedule(r, interval, TimeUnit.MILLISECONDS);
  }

}
