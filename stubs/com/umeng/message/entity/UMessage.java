// Stand-in for the push service SDK's message: its custom payload is the JSON the app sends with a notification.
package com.umeng.message.entity;

public class UMessage {

    public String custom;
}
