/*
 * Custom push payload parsed by PushManager; type picks MainActivity's fragment.
 */
package com.welvora.model.push;

public class PushForwardMsg {

    public Aps aps;
    public int type;
}
