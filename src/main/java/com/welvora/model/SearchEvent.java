/*
 * A reply body tagged with the bus number it was requested on, stored as status, so replies that
 * share one bus stay distinguishable.
 */
package com.welvora.model;

public class SearchEvent {

    private int status;
    private String data;

    public SearchEvent(int status, String data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
