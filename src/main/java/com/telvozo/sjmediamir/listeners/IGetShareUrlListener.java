/*
 * Callback that receives a share URL once it has been obtained.
 */
package com.telvozo.sjmediamir.listeners;

public interface IGetShareUrlListener {
    void onGetShareUrl(String shareUrl);
}
