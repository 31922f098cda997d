// Stand-in for the Dropbox Core SDK (com.dropbox.client2): base of every error a call on DropboxAPI gives.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
