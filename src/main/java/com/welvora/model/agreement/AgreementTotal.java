/*
 * Reply wrapper with code, status_code and the objects list of AgreementSingle entries, each
 * carrying only content.
 */
package com.welvora.model.agreement;

import java.util.List;

public class AgreementTotal {

    private int code;
    private int status_code;
    private List<AgreementSingle> objects;

    public int getCode() {
        return code;
    }

    public int getStatus_code() {
        return status_code;
    }

    public List<AgreementSingle> getObjects() {
        return objects;
    }
}
