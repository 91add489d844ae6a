// Stand-in for the intercom's SIP stack (org.linphone.squirrel.LinphoneManager, not served). The intercom is a
// device link and is not rebuilt: registration succeeds for any account with a password, and a command
// is delivered while an account is registered. Each answer goes through the app's stores with the state codes
// of model/Constract (20 registered / 22 failed; 25 delivered / 26 not delivered, with the caller's taskId).
// A platform message to a registered account arrives as state 24 with the JSON as its second argument.
package org.linphone.squirrel;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wp.jiajia.model.Constract;

public class LinphoneManager {

    public static LinphoneManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String account;
    private String password;

    public void register(final String account, String password) {
        final boolean ok = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password);
        this.account = ok ? account : null;
        this.password = ok ? password : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Constract.resStateStore.notifyCustomers(account, null,
                        ok ? Constract.squirrelRegistrationOk : Constract.squirrelRegistrationFailed);
            }
        });
    }

    void refreshRegisters() {
        if (account != null) {
            register(account, password);
        }
    }

    public void unRegister(String account) {
        if (account != null && account.equals(this.account)) {
            this.account = null;
            this.password = null;
        }
    }

    public void exitLinponeService() {
        unRegister(account);
    }

    public void stopRinging() {
        // 替身不会响铃
    }

    // 平台发给 account 的设备的消息 (如 mucplugin 的 pushmsg): 该帐号在本机注册着才送到
    public static void push(String account, final String json) {
        final LinphoneManager manager = instance;
        if (manager != null && account != null && account.equals(manager.account)) {
            manager.handler.post(new Runnable() {
                @Override
                public void run() {
                    Constract.messageStateStoreImpl.notifyCustomers("platform", json, Constract.squirrelMessageArrived, 0);
                }
            });
        }
    }

    public void scanopendoor(final String target, String json, final int taskId) {
        final boolean delivered = account != null && !TextUtils.isEmpty(target) && !TextUtils.isEmpty(json);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Constract.messageStateStoreImpl.notifyCustomers(account, target,
                        delivered ? Constract.squirrelMessageDelivered : Constract.squirrelMessageNotDelivered, taskId);
            }
        });
    }
}
