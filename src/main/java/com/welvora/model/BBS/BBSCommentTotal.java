/*
 * A page of BBS comments: the objects list plus the Meta holding the next value.
 */
package com.welvora.model.BBS;

import com.welvora.model.Meta;

import java.util.List;

public class BBSCommentTotal {

    private Meta meta;
    private List<BBSComment> objects;

    public Meta getMeta() {
        return meta;
    }

    public List<BBSComment> getObjects() {
        return objects;
    }
}
