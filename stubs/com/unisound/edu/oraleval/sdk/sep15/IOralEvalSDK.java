/*
 * Stand-in for the Unisound oral evaluation SDK (com.unisound.edu.oraleval.sdk.sep15), an outside
 * SDK that is not on Maven Central: only the members the project calls.
 */
package com.unisound.edu.oraleval.sdk.sep15;

/**
 * One evaluation session: records from the microphone until stop() or cancel().
 */
public interface IOralEvalSDK {

    /**
     * Errors of the offline (on-device) engine.
     */
    enum OfflineSDKError {
        NO_ERROR, ENGINE_NOT_AVAILABLE
    }

    /**
     * Why a session ended.
     */
    enum EndReason {
        USER_ACTION, ERROR
    }

    interface ICallback {
        void onStart(IOralEvalSDK sdk, int audioId);

        void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int len);

        void onVolume(IOralEvalSDK sdk, int volume);

        void onError(IOralEvalSDK sdk, SDKError error, OfflineSDKError offlineError);

        /**
         * @param result the evaluation JSON, null when there is none
         */
        void onStop(IOralEvalSDK sdk, String result, boolean isOfflineResult, String url, EndReason reason);
    }

    /**
     * Ends recording; the result (or an error) follows through the callback.
     */
    void stop();

    /**
     * Ends recording without a result.
     */
    void cancel();
}
