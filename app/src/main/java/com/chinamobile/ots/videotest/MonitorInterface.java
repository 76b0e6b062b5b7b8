package com.chinamobile.ots.videotest;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * 视频测试接口类
 *
 */
public interface MonitorInterface {

    /**
     * 测试准备
     *
     * @param context
     *            上下文
     * @param taskItemBundleSetup
     *            配置项
     * @return status
     */
    String setup4test(Context context, Bundle taskItemBundleSetup);

    /**
     * <p>
     * 开始测试
     * </p>
     *
     */
    void executeTest();

    /**
     * <p>
     * 测试过程中的状态输出
     * </p>
     *
     * @return status
     */
    List checkStatus2();

    /**
     * <p>
     * 停止测试
     * </p>
     *
     */
    void stopTask();

    /**
     * <p>
     * 测试完成后的反初始化
     * </p>
     *
     */
    void teardown4test();

    /**
     * <p>
     * 用于查询此次测试是否已经完成
     * </p>
     *
     * @return isFinish
     */
    boolean isTestFinish();
}
