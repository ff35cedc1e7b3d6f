/*
 * Wraps just the objects list of MagazineContent entries.
 */
package com.welvora.model.magazine;

import java.util.List;

public class MagazineContentTotal {

    private List<MagazineContent> objects;

    public List<MagazineContent> getObjects() {
        return objects;
    }
}
