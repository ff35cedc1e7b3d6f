/*
 * Carries the body of an httpGetNewsMention reply on the news bus.
 */
package com.welvora.model;

public class NewsMentionEvent {

    private String data;

    public NewsMentionEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
