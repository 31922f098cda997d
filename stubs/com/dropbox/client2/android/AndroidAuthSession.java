// Stand-in for the Dropbox Core SDK (com.dropbox.client2): a session that is linked once it holds an access token.
package com.dropbox.client2.android;

import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {

    private String accessToken;

    public AndroidAuthSession(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public boolean isLinked() {
        return accessToken != null;
    }
}
