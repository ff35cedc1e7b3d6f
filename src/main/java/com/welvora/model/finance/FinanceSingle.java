/*
 * One finance item with title, summary, cover and url, plus a show_advertise flag and an embedded
 * FinanceAdvertise. The flag and the advertise object are separate fields, so either can be
 * present without the other.
 */
package com.welvora.model.finance;

public class FinanceSingle {

    private String title;
    private String summary;
    private String cover;
    private String url;
    private boolean show_advertise;
    private FinanceAdvertise advertise;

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

    public boolean isShow_advertise() {
        return show_advertise;
    }

    public FinanceAdvertise getAdvertise() {
        return advertise;
    }
}
