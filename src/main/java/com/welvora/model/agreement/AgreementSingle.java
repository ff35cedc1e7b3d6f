/*
 * Holds one agreement's content text, read-only.
 */
package com.welvora.model.agreement;

public class AgreementSingle {

    private String content;

    public String getContent() {
        return content;
    }
}
