// Stand-in for the Dropbox Core SDK (com.dropbox.client2): the session has no access token.
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {

    public DropboxUnlinkedException() {
        super("The session is not linked to an account");
    }
}
