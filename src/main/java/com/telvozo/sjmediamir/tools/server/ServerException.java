package com.telvozo.sjmediamir.tools.server;

import com.telvozo.sjmediamir.exceptions.CodedServerException;

/**
 * An error of the app server's file api. It is a CodedServerException carrying the message and the
 * HTTP status code as text; a failed connection carries no status code but its cause.
 */
public class ServerException extends CodedServerException
{
    public ServerException(String message, String statusCode)
    {
        super(message, statusCode);
    }


    public ServerException(String message, Throwable cause)
    {
        // The cast makes the null go to the String status-code parameter; the code stays null
        // because no HTTP answer came.
        super(message, (String) null);
        // The cause is set here because the super constructor takes none.
        initCause(cause);
    }
}
