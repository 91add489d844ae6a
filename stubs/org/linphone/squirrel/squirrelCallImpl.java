// Stand-in for the intercom's SIP service (org.linphone.squirrel.squirrelCallImpl, not served): the Android
// Service that brings up LinphoneManager.instance; the SIP stack itself is not rebuilt.
package org.linphone.squirrel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.UUID;

public class squirrelCallImpl extends Service {

    private static squirrelCallImpl instance;
    private String instanceUUID;

    public static squirrelCallImpl instatnce() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LinphoneManager.instance = new LinphoneManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void squirrelRefreshRegisters() {
        if (LinphoneManager.instance != null) {
            LinphoneManager.instance.refreshRegisters();
        }
    }

    public void squirrelSetInstanceUUID(String uuid) {
        instanceUUID = uuid;
    }

    public String squirrelGetInstanceUUID() {
        if (instanceUUID == null) {
            instanceUUID = UUID.randomUUID().toString();
        }
        return instanceUUID;
    }

    public void Exit(String account) {
        if (LinphoneManager.instance != null) {
            LinphoneManager.instance.unRegister(account);
        }
    }
}
