/*
 * Logout result callbacks, which the settings page implements.
 */
package com.zentalia.tuneIn.view.page.iView;

import com.zentalia.tuneIn.BaseView;

public interface TuneInSettingView extends BaseView {
    void onLogoutSuc();

    void onLogoutFail();
}
