/*
 * Wraps a reply body that httpGet(url, bus) sends to the news bus.
 */
package com.welvora.model;

public class ConfigEvent {

    private String data;

    public ConfigEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
