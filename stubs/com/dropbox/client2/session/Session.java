// Stand-in for the Dropbox Core SDK (com.dropbox.client2): what DropboxAPI asks of a session.
package com.dropbox.client2.session;

public interface Session {

    boolean isLinked();
}
