/*
 * Carries the reply body from OkHttpHelper.httpGetBBSComment to subscribers of the BBS detail bus.
 */
package com.welvora.model;

public class BBSCommentEvent {

    private String data;

    public BBSCommentEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
