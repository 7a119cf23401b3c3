/*
 * Adapts the user-info callback of RhapsodyRequestAction to this class's own UserInfoCallback and
 * passes the item or the error through unchanged. The singleton holds no state.
 */
package com.galsaza.action.rhapsody;

import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;

/**
 * Asks a speaker, by uuid, which Napster or Aldi Life account it holds.
 */
public class RhapsodyAccountManager {

    public interface UserInfoCallback {
        void onSuccess(RhapsodyGetUserInfoItem item);

        void onFailure(Throwable error);
    }

    private static final RhapsodyAccountManager instance = new RhapsodyAccountManager();

    public static RhapsodyAccountManager getInstance() {
        return instance;
    }

    /**
     * callback must not be null; it runs on whatever thread RhapsodyRequestAction uses to deliver
     * its result.
     */
    public void getUserInfo(String uuid, String accountType, final UserInfoCallback callback) {
        RhapsodyRequestAction.queryUserInfo(uuid, accountType, new RhapsodyRequestAction.RhapsodyUserInfoCallback() {
            @Override
            public void onUserInfoReceived(RhapsodyGetUserInfoItem item) {
                callback.onSuccess(item);
            }

            @Override
            public void onUserInfoFailed(Throwable error) {
                callback.onFailure(error);
            }
        });
    }
}
