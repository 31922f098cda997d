package com.telvozo.sjmediamir.listeners;

/**
 * Reports an error by its code (an HTTP status such as 429, or -1) and a text for the user.
 */
public interface IErrorListener {
    void onError(int errorCode, String text);

    /**
     * An error kept until it can be reported.
     */
    class ErrorInfo {
        private int code;
        private String message;

        /**
         * Both values are kept as given, a null text included; nothing is checked.
         */
        public ErrorInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
