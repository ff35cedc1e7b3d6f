/*
 * Starts Umeng push and wires up two flows. When the device registers, its registration id is
 * reported to the server. When a user taps a notification with a custom payload, the payload's
 * type picks which MainActivity fragment to show. start installs the click handler, so taps are
 * handled only after it has run, and it keeps the agent in a static field.
 */
package com.welvora.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.welvora.app.MainActivity;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.push.PushForwardMsg;
import com.welvora.util.DeviceUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.LinkUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.IOException;

public class PushManager {

    private static String TAG = PushManager.class.getName();

    private static PushAgent mPushAgent;

    public static void start(Context context) {
        mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setDebugMode(true);
        mPushAgent.enable(new IUmengRegisterCallback() {//注册推送服务

            @Override
            public void onRegistered(final String registrationId) {
                //通过Handler向服务器上报设备注册信息
                new Handler().post(new Runnable() {
                    public void run() {
                        Log.d(TAG, "push service regirstered success  >> " + registrationId);
                        try {
                            // Builds addPush + registrationId + "/?udid=" + device id +
                            // "&release=appstore" and posts an empty body. An IOException is only
                            // printed, so a failed report is not retried here.
                            OkHttpHelper.httpPostToken(
                                    LinkUtil.addPush +
                                            registrationId +
                                            "/?udid=" + DeviceUtil.getDeviceId(context) + "&release=appstore", "");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * This static initialiser runs when the class loads, before start can be called, so the field
     * is already set when start hands it to the agent.
     */
    private static UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
        @Override
        public void dealWithCustomAction(Context context, UMessage msg) {
            try {
                // A JSON syntax error yields an empty PushForwardMsg whose aps is null. The log
                // line below then throws, and the outer catch absorbs it.
                PushForwardMsg pushForwardMsg = JSONParser.parse(String.valueOf(msg.custom), PushForwardMsg.class);
                Log.d(TAG, "dealWithCustomAction >> " + pushForwardMsg.type + " >> " + pushForwardMsg.aps.alert);
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().switchFragment(pushForwardMsg.type);
                    Intent intent = new Intent(context, MainActivity.class);
                    // CLEAR_TOP brings the existing MainActivity forward and finishes any
                    // activities stacked above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    MainActivity.getInstance().startActivity(intent);
                } else {
                    launchApp(context, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
