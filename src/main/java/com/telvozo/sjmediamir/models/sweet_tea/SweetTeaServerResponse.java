package com.telvozo.sjmediamir.models.sweet_tea;

/**
 * The JSON answer of the sweet tea server, filled by Gson: status "200" means success, message is
 * the text for the user and error the code for the app.
 */
public class SweetTeaServerResponse
{
    /**
     * Text, not a number, so success is the string "200". Fields missing from the JSON stay null.
     */
    private String status;
    private String message;
    private String error;

    public String getStatus()
    {
        return status;
    }

    public String getMessage()
    {
        return message;
    }

    public String getError()
    {
        return error;
    }
}
