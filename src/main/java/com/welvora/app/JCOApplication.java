/*
 * Application object that initialises FIR and the push manager and keeps the user's details in one
 * private shared-preferences file. Each setter writes its key through a single editor created in
 * onCreate and applies it; getters read the same file with defaults of an empty string, 0 or
 * false, so none may be used before onCreate. isAppOnForeground relies on an ActivityManager and
 * package name stored statically in onCreate.
 */
package com.welvora.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.welvora.logic.PushManager;
import com.welvora.util.ExtraUtil;

import im.fir.sdk.FIR;

import java.util.List;

public class JCOApplication extends Application {

    public static final String EXTRA_USER_HAS_LOGIN = "EXTRA_HAS_LOGIN";

    private static ActivityManager activityManager;

    private static String packageName;

    private SharedPreferences user;

    /**
     * Reused by every setter; apply updates memory at once and writes to disk in the background,
     * so each set is visible to the next get.
     */
    private SharedPreferences.Editor userEditor;

    @Override
    public void onCreate() {

        super.onCreate();

        activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);

        packageName = getPackageName();

        FIR.init(this);

        PushManager.start(this);

        // Mode 0 is Context.MODE_PRIVATE.
        user = getSharedPreferences(ExtraUtil.EXTRA_USER, 0);

        userEditor = user.edit();

    }

    @Override
    public void onConfigurationChanged(Configuration config) {

        super.onConfigurationChanged(config);

    }
    public void setUserApiKey(String key) {

        userEditor.putString(ExtraUtil.EXTRA_USER_API_KEY, key);

        userEditor.apply();

    }

    public String getUserApiKey() {

        return user.getString(ExtraUtil.EXTRA_USER_API_KEY, "");

    }

    public void setUserUsername(String username) {

        userEditor.putString(ExtraUtil.EXTRA_USER_USERNAME, username);

        userEditor.apply();

    }

    public String getUserUsername() {

        return user.getString(ExtraUtil.EXTRA_USER_USERNAME, "");

    }

    public void setUserPassword(String password) {

        userEditor.putString(ExtraUtil.EXTRA_USER_PASSWORD, password);

        userEditor.apply();

    }

    public String getUserPassword() {

        return user.getString(ExtraUtil.EXTRA_USER_PASSWORD, "");

    }

    public void setUserId(int id) {

        userEditor.putInt(ExtraUtil.EXTRA_USER_ID, id);

        userEditor.apply();

    }

    public int getUserId() {

        return user.getInt(ExtraUtil.EXTRA_USER_ID, 0);

    }

    public void setUserUri(String uri) {

        userEditor.putString(ExtraUtil.EXTRA_USER_URI, uri);

        userEditor.apply();

    }

    public String getUserUri() {

        return user.getString(ExtraUtil.EXTRA_USER_URI, "");

    }

    public void setUserHasLogin(boolean hasLogin) {

        userEditor.putBoolean(EXTRA_USER_HAS_LOGIN, hasLogin);

        userEditor.apply();

    }

    public boolean getUserHasLogin() {

        // False until setUserHasLogin(true) has been stored, so a fresh install reads as logged
        // out.
        return user.getBoolean(EXTRA_USER_HAS_LOGIN, false);

    }

    public static boolean isAppOnForeground() {

        boolean isForeground = false;

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        if (appProcesses != null) {

            for (ActivityManager.RunningAppProcessInfo info : appProcesses) {

                // Only the process named exactly after the package counts, and only at foreground
                // importance; a null process list gives false.
                if (info.processName.equals(packageName) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                    isForeground = true;

                    break;
                }
            }
        }

        return isForeground;
    }
}
