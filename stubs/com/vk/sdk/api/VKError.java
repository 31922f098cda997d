// Stand-in for the VK SDK: an error reported by a sign-in or an API request. The app reads nothing of it.
package com.vk.sdk.api;

/**
 * Carries no error code or message, unlike the SDK's VKError.
 */
public class VKError {
}
