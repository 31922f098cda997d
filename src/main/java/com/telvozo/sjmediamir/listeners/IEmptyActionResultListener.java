/*
 * Callback for an action that finishes without handing back any result.
 */
package com.telvozo.sjmediamir.listeners;

public interface IEmptyActionResultListener {
    void onResult();
}
