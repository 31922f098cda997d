// Stand-in for the VK SDK: the callback that receives the result of a sign-in.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<RESULT> {

    void onResult(RESULT res);

    void onError(VKError error);
}
