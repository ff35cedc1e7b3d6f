/*
 * A page of BBSSingle entries in objects, with the Meta that carries the next value.
 */
package com.welvora.model.BBS;

import com.welvora.model.Meta;

import java.util.List;

public class BBSTotal {

    private Meta meta;
    private List<BBSSingle> objects;

    public Meta getMeta() {
        return meta;
    }

    public List<BBSSingle> getObjects() {
        return objects;
    }
}
