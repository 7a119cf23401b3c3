/*
 * Hosts LocalSettingsFragment in a plain FrameLayout built in code, then refreshes the side menu's
 * music list once the activity is destroyed.
 */
package com.galsaza.view.pagesdevcenter;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesdevcenter.local.LocalSettingsFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

/**
 * "Add More Services" from the side menu: the page where the user picks the music services shown
 * on the main menu (LocalSettingsFragment). The menu is rebuilt from the saved choice on leaving.
 */
public class AddMoreServicesActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs this id because the fragment transaction looks the container up by
        // it.
        container.setId(R.id.activity_container);
        setContentView(container);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            FragmentNavigator.replaceFragment(this, R.id.activity_container, new LocalSettingsFragment(), false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MenuSlideNotifier.getInstance().reloadLocalMusic();
    }
}
