// Stand-in for the Facebook SDK: the error of a failed Graph API request. The app reads nothing of it.
package com.facebook;

public class FacebookRequestError {

    FacebookRequestError() {
    }
}
