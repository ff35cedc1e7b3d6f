// Stand-in for the push service SDK's registration callback (the SDK is served by no registry).
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onRegistered(String registrationId);
}
