/*
 * Reply wrapper of ConfigSingle entries in objects, alongside the code and status_code integers.
 */
package com.welvora.model.config;

import java.util.List;

public class ConfigTotal {

    private int code;
    private int status_code;
    private List<ConfigSingle> objects;

    public int getCode() {
        return code;
    }

    public int getStatus_code() {
        return status_code;
    }

    public List<ConfigSingle> getObjects() {
        return objects;
    }
}
