/*
 * Pairs a time string with a page string, both read-only.
 */
package com.welvora.model.BBS;

public class BBSPptAudio {

    private String time;
    private String page;

    public String getTime() {
        return time;
    }

    public String getPage() {
        return page;
    }
}
