/*
 * One magazine article with title, summary, cover and url, the magazine it belongs to kept as a
 * string, and an is_online flag read through is_online().
 */
package com.welvora.model.magazine;

public class MagazineContent {

    private String title;
    private String summary;
    private String cover;
    private String url;
    private String magazine;
    private boolean is_online;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public String getMagazine() {
        return magazine;
    }

    public boolean is_online() {
        return is_online;
    }
}
