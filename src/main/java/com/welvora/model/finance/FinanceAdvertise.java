/*
 * Cover and url of a finance advertisement; FinanceAdvertiseActivity loads the url.
 */
package com.welvora.model.finance;

public class FinanceAdvertise {

    private String cover;
    private String url;

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }
}
