/*
 * A named config entry pointing at a url.
 */
package com.welvora.model.config;

public class ConfigSingle {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
