package com.zentalia.tuneIn.view.account.iview;

import com.zentalia.tuneIn.BaseView;
import com.zentalia.tuneIn.bean.callback.RefreshTokenCallBack;

/**
 * 获取token成功失败回调监听
 */
public interface TuneinLoginView extends BaseView {
    /**
     * 登录返回成功,返回刷新token相关信息
     *
     * @param result 刷新token相关信息
     */
    void onLoginSuccess(RefreshTokenCallBack result);

    /**
     * 登录错误回调
     */
    void onLoginError();
}
