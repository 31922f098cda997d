// Stand-in for the VK SDK: the answer to an API request, as the JSON the API returned.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {

    public final JSONObject json;

    VKResponse(JSONObject json) {
        this.json = json;
    }
}
