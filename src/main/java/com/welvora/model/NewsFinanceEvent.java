/*
 * Carries the body of an httpGetNewsFinance reply on the news bus.
 */
package com.welvora.model;

public class NewsFinanceEvent {

    private String data;

    public NewsFinanceEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
