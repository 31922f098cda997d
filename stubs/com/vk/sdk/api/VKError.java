// Stand-in for the VK SDK: an error reported by a sign-in or an API request.
package com.vk.sdk.api;

public class VKError {

    public static final int VK_API_ERROR = -101;
    public static final int VK_CANCELED = -102;

    public final int errorCode;
    public final String errorMessage;

    public VKError(int errorCode) {
        this(errorCode, null);
    }

    public VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "VKError " + errorCode + (errorMessage == null ? "" : ": " + errorMessage);
    }
}
