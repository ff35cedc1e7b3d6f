/*
 * Carries the reply body of httpGetMagazine and httpGetMagazineDetail.
 */
package com.welvora.model;

public class MagazineEvent {

    private String data;

    public MagazineEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
