package com.telvozo.sjmediamir.exceptions;

/**
 * Carries either a numeric errorCode (resource constructors) or a string statusCode; the other
 * stays 0 or null.
 */
public class ServerException2 extends ExceptionWithResourceId {

    private int errorCode;
    private String statusCode;

    public ServerException2(int messageResourceId, int errorCode) {
        super(messageResourceId);
        this.errorCode = errorCode;
    }

    public ServerException2(int messageResourceId, Throwable cause, int errorCode) {
        super(messageResourceId, cause);
        this.errorCode = errorCode;
    }

    public ServerException2(String message, String statusCode) {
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
