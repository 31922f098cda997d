/*
 * Callback reporting only whether an upload of files succeeded.
 */
package com.telvozo.sjmediamir.listeners;

public interface IUploadFilesListener {
    void onUpload(boolean isSuccess);
}
