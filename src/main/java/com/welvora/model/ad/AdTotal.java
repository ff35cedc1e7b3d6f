/*
 * Reply wrapper listing AdSingle entries in objects, with code and status_code beside them.
 */
package com.welvora.model.ad;

import java.util.List;

public class AdTotal {

    private int code;
    private int status_code;
    private List<AdSingle> objects;

    public int getCode() {
        return code;
    }

    public int getStatus_code() {
        return status_code;
    }

    public List<AdSingle> getObjects() {
        return objects;
    }
}
