/*
 * Callback that UpdateManager calls on the main thread when an update ends without installing.
 */
package com.selmelia.andframe.bigapple.utils.update;

/**
 * 更新取消监听
 */
public interface UpdateCancelListener {

    void updateCancel(CancelEvent cancelEvent);

}
