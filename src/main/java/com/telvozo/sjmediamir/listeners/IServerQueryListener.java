/*
 * Result codes shared by server queries, where CODE_ALL_RIGHT (0) marks success, plus a callback
 * that receives the code, a message and a result object.
 */
package com.telvozo.sjmediamir.listeners;

public interface IServerQueryListener {

    int CODE_INCORRECT_PAIR = 1;
    int CODE_NO_CONNECTION = 2;
    int CODE_SERVER_ERROR = 3;
    int CODE_INCORRECT_TOKEN = 4;
    int CODE_INCORRECT_APP_KEY = 5;
    int CODE_NOT_ALL_PARAMETERS = 6;
    int CODE_NOT_AUTH = 7;
    int CODE_TIMEOUT = 8;
    int CODE_SERVER_XML_FILE_NOT_FOUND = 9;
    int CODE_ALL_RIGHT = 0;
    int CODE_OTHER_ERRORS = -1;

    void onQuery(int resultCode, String message, Object result);
}
