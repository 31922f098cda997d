// Stand-in for the VK SDK: the VK API methods the app calls, each made into a VKRequest.
package com.vk.sdk.api;

public class VKApi {

    public static VKApiUsers users() {
        return new VKApiUsers();
    }

    public static class VKApiUsers {

        public VKRequest get() {
            return new VKRequest("users.get", null);
        }
    }
}
