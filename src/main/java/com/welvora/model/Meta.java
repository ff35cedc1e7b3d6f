/*
 * Page metadata holding just the next value, read-only.
 */
package com.welvora.model;

public class Meta {

    private String next;

    public String getNext() {
        return next;
    }
}
