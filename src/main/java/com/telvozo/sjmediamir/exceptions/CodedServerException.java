/*
 * Carries either an int error code or a string status code along with the message. The resource-id
 * constructors set errorCode and leave statusCode null. The string constructor sets statusCode and
 * leaves errorCode at 0, so callers must know which form was thrown.
 */
package com.telvozo.sjmediamir.exceptions;

public class CodedServerException extends ExceptionWithResourceId {

    private int errorCode;
    private String statusCode;

    public CodedServerException(int messageResourceId, int errorCode) {
        super(messageResourceId);
        this.errorCode = errorCode;
    }

    public CodedServerException(int messageResourceId, Throwable cause, int errorCode) {
        super(messageResourceId, cause);
        this.errorCode = errorCode;
    }

    public CodedServerException(String message, String statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
