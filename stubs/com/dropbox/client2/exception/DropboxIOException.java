// Stand-in for the Dropbox Core SDK (com.dropbox.client2): reading or writing a transfer's stream failed.
package com.dropbox.client2.exception;

import java.io.IOException;

public class DropboxIOException extends DropboxException {

    public DropboxIOException(IOException cause) {
        super(cause);
    }
}
