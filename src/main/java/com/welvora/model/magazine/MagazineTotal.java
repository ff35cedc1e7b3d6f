/*
 * A page of MagazineSingle issues in objects, with the Meta carrying the next value.
 */
package com.welvora.model.magazine;

import com.welvora.model.Meta;

import java.util.List;

public class MagazineTotal {

    private Meta meta;
    private List<MagazineSingle> objects;

    public Meta getMeta() {
        return meta;
    }

    public List<MagazineSingle> getObjects() {
        return objects;
    }
}
