// Stand-in for the push service SDK (served by no registry): it registers the device under an id it makes,
// and hands a tapped notification to the click handler the app set, as the service would.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private final Context context;

    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void enable(IUmengRegisterCallback callback) {
        callback.onRegistered(UUID.randomUUID().toString().replace("-", ""));
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    // What the service does when the user taps a notification carrying msg.
    public void notificationClicked(UMessage msg) {
        clickHandler.dealWithCustomAction(context, msg);
    }
}
