/*
 * A singleton over RhapsodyLoginStore. Speaker info is keyed by the speaker's uuid and the service
 * name, while the saved login entries are keyed only by the service. It holds no state of its own,
 * and every call goes straight to the store.
 */
package com.galsaza.action.rhapsody;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;

/**
 * The Napster accounts the app knows: what each speaker reported, and the login form's last
 * entries.
 */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    /** The stored info of a speaker's account; never null. */
    public RhapsodyGetUserInfoItem getUserInfo(String uuid, String service) {
        return RhapsodyLoginStore.getInstance().loadUserInfo(uuid, service);
    }

    public void updateUserInfo(RhapsodyGetUserInfoItem item, DeviceItem device, String service) {
        // Without a device there is no uuid to key the info by, so the update is dropped without
        // notice.
        if (device == null)
            return;
        RhapsodyLoginStore.getInstance().saveUserInfo(item, device.uuid, service);
    }

    public void saveAccount(String username, String passwd, String service) {
        RhapsodyLoginStore.getInstance().saveAccount(username, passwd, service);
    }

    public RhapsodyGetUserInfoItem getAccount(String service) {
        return RhapsodyLoginStore.getInstance().loadAccount(service);
    }
}
