/*
 * Declares the actions pages ask their host to carry out: signing out or in, starting playback
 * from an image and id, opening the side menu, refreshing the token and setting a location.
 */
package com.zentalia.tuneIn.view.callBack;

import androidx.fragment.app.FragmentActivity;

public interface OnOPtionDeviceListener {
    void signout(FragmentActivity activity, int type);

    void gotoSignin(FragmentActivity activity, int type);

    void gotoPlay(FragmentActivity activity, String image, String intentId);

    void openLeftMenu(FragmentActivity activity);

    void refreshTokenFormDevice(FragmentActivity activity);

    void setlocation(String fragId,String requstType);
}
