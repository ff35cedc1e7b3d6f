/*
 * Reply wrapper for BBS categories: code and status_code beside the objects list of
 * BBSCategorySingle entries, exposed through getters only.
 */
package com.welvora.model.BBS;

import java.util.List;

public class BBSCategoryTotal {

    private int code;
    private int status_code;
    private List<BBSCategorySingle> objects;

    public int getCode() {
        return code;
    }

    public int getStatus_code() {
        return status_code;
    }

    public List<BBSCategorySingle> getObjects() {
        return objects;
    }
}
