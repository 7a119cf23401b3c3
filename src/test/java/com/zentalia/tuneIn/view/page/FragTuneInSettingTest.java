/*
 * Opens FragTuneInSetting in a bare FragmentActivity with no TuneIn refresh token stored. It
 * checks that the sign-out view reads Sign In and that a tap on it calls the listener's
 * gotoSignin. TuneInConfig.init installs the listener before the fragment exists. The fragment
 * gets its container id through setFragId, and the test expects that same id back as the type
 * passed to gotoSignin.
 */
package com.zentalia.tuneIn.view.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.res.R;
import com.zentalia.tuneIn.utils.TuneInConfig;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.view.callBack.OnOPtionDeviceListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Without a stored TuneIn token the settings page stays signed out and sends a tap to sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragTuneInSettingTest {

    @Test
    public void withoutATokenTheSettingsPageOffersSignIn() {
        // A one-element array lets the listener change the value: 0 means no call was made, and -1
        // means signout was called instead.
        final int[] signIn = {0};
        TuneInConfig.init(RuntimeEnvironment.getApplication(), new OnOPtionDeviceListener() {
            public void signout(FragmentActivity activity, int type) {
                signIn[0] = -1;
            }

            public void gotoSignin(FragmentActivity activity, int type) {
                signIn[0] = type;
            }

            public void gotoPlay(FragmentActivity activity, String image, String intentId) {
            }

            public void openLeftMenu(FragmentActivity activity) {
            }

            public void refreshTokenFormDevice(FragmentActivity activity) {
            }

            public void setlocation(String fragId, String requstType) {
            }
        });
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        assertNull(TuneInToolUtils.getRefreshTokenInfo(activity));

        // commitNow attaches the fragment at once, so its views exist for findViewById on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FragTuneInSetting().setFragId(android.R.id.content)).commitNow();
        TextView signout = activity.findViewById(R.id.tunein_setting_signout);
        assertEquals("Sign In", signout.getText().toString());

        signout.performClick();
        assertEquals(android.R.id.content, signIn[0]);
    }
}
