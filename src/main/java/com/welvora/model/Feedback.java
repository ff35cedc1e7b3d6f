/*
 * Holds only the code and status_code of a reply.
 */
package com.welvora.model;

public class Feedback {

    private int code;
    private int status_code;

    public int getCode() {
        return code;
    }

    public int getStatus_code() {
        return status_code;
    }
}
