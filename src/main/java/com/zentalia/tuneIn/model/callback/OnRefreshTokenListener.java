/*
 * Delivers the parsed token refresh reply, or an exception with an integer code.
 */
package com.zentalia.tuneIn.model.callback;

import com.zentalia.tuneIn.bean.callback.RefreshTokenCallBack;

public interface OnRefreshTokenListener {
    void onSuccess(RefreshTokenCallBack refreshTokenCallBack);

    void onError(Exception e, int code);
}
