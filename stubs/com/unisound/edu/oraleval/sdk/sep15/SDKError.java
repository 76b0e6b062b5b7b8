/*
 * Stand-in for the Unisound oral evaluation SDK (com.unisound.edu.oraleval.sdk.sep15), an outside
 * SDK that is not on Maven Central: only the members the project calls.
 */
package com.unisound.edu.oraleval.sdk.sep15;

/**
 * An error reported by the SDK.
 */
public class SDKError {

    public enum Category {
        Device, Network, Service
    }

    /** the microphone could not be opened or read */
    public static final int ERRNO_AUDIO_RECORD = -1001;

    /** no evaluation service can be reached */
    public static final int ERRNO_SERVICE_UNAVAILABLE = -2001;

    public final Category category;

    public final int errno;

    public final Exception exception;

    public SDKError(Category category, int errno, Exception exception) {
        this.category = category;
        this.errno = errno;
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "SDKError{" + category + ", errno=" + errno + ", " + exception + "}";
    }
}
