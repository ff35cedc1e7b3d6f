/*
 * A page of NewsSingle items in objects, with code, status_code and the Meta carrying the next
 * value.
 */
package com.welvora.model.news;

import com.welvora.model.Meta;

import java.util.List;

public class NewsTotal {

    private int code;
    private int status_code;
    private Meta meta;
    private List<NewsSingle> objects;

    public int getCode() {
        return code;
    }

    public int getStatus_code() {
        return status_code;
    }

    public Meta getMeta() {
        return meta;
    }

    public List<NewsSingle> getObjects() {
        return objects;
    }
}
