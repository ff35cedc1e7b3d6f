/*
 * Generic bus event: the reply body plus a status flag that the sending OkHttpHelper method
 * chooses, which does not reflect the HTTP outcome.
 */
package com.welvora.model;

public class Event {

    private String data;
    private boolean status;

    public Event(String data, boolean status) {
        this.data = data;
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public boolean getStatus() {
        return status;
    }
}
