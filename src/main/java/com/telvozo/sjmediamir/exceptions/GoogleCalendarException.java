/*
 * Exception whose message comes from a string resource id, optionally wrapping a cause.
 */
package com.telvozo.sjmediamir.exceptions;

public class GoogleCalendarException extends ExceptionWithResourceId {

    public GoogleCalendarException(int messageResourceId) {
        super(messageResourceId);
    }

    public GoogleCalendarException(int messageResourceId, Throwable throwable) {
        super(messageResourceId, throwable);
    }

}
