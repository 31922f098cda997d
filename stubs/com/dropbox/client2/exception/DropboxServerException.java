// Stand-in for the Dropbox Core SDK (com.dropbox.client2): the account answered with an HTTP error status.
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {

    public static final int _400_BAD_REQUEST = 400;
    public static final int _403_FORBIDDEN = 403;
    public static final int _404_NOT_FOUND = 404;

    /**
     * The HTTP status code, e.g. 404 or 429.
     */
    public int error;

    public DropboxServerException(int error, String message) {
        super(message);
        this.error = error;
    }
}
