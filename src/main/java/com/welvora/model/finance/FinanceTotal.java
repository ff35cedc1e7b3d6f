/*
 * Reply wrapper of FinanceSingle entries in objects, with the code and status_code integers.
 */
package com.welvora.model.finance;

import java.util.List;

public class FinanceTotal {

    private int code;
    private int status_code;
    private List<FinanceSingle> objects;

    public int getCode() {
        return code;
    }

    public int getStatus_code() {
        return status_code;
    }

    public List<FinanceSingle> getObjects() {
        return objects;
    }
}
