package com.dropbox.client3.android;

/**
 * Holds only the API version string; it has no other members.
 */
class DropboxAPI {

    /**
     * The version of the API this class implements.
     */
    public static final String VERSION = "1";
}
