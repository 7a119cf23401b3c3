/*
 * Reports a login outcome, where success carries the RefreshTokenCallBack result.
 */
package com.zentalia.tuneIn.view.callBack;

import com.zentalia.tuneIn.bean.callback.RefreshTokenCallBack;

public interface OnLoginListener {
    void loginSuccess(RefreshTokenCallBack refreshTokenCallBack);

    void loginFail();
}
