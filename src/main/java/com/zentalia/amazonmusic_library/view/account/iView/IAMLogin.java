/*
 * Callbacks a sign-in screen exposes: credentials and a redirect URL for the web flow, plus
 * success and failure notifications.
 */
package com.zentalia.amazonmusic_library.view.account.iView;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;

public interface IAMLogin {

    String getClientId();
    String getClientSecret();
    void loginAndGetTokenSuccess(AMTokenBean amTokenBean);
    void loginOrGetTokenFail();
    String getRedirectUrl();
}
