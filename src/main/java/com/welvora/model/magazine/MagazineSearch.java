/*
 * Search reply wrapper: code and status_code with a list of MagazineContent entries, the same item
 * type MagazineContentTotal holds.
 */
package com.welvora.model.magazine;

import java.util.List;

public class MagazineSearch {

    private int code;
    private int status_code;
    private List<MagazineContent> objects;

    public int getCode() {
        return code;
    }

    public int getStatus_code() {
        return status_code;
    }

    public List<MagazineContent> getObjects() {
        return objects;
    }
}
