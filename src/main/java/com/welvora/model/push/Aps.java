/*
 * Alert text, badge count and sound of a push message; PushManager logs alert.
 */
package com.welvora.model.push;

public class Aps {

    public String alert;
    public int badge;
    public String sound;
}
