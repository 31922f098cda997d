/*
 * Base for exceptions whose message may be given as a string resource id. The id is resolved
 * through ThisApp.getContext() when the exception is built, so that context must already exist.
 * The constructors are package-private and serve subclasses in this package.
 */
package com.telvozo.sjmediamir.exceptions;

import com.telvozo.sjmediamir.ThisApp;

public abstract class ExceptionWithResourceId extends Exception {

    ExceptionWithResourceId(int messageResourceId) {
        this(ThisApp.getContext().getString(messageResourceId));
    }

    ExceptionWithResourceId(int messageResourceId, Throwable throwable) {
        this(ThisApp.getContext().getString(messageResourceId), throwable);
    }

    ExceptionWithResourceId(String message) {
        super(message);
    }

    ExceptionWithResourceId(String message, Throwable throwable) {
        super(message, throwable);
    }

}
