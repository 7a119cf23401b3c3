/*
 * Shows one fragment, picked by the launching intent, in the activity_container view of
 * layout_activity_container. onCreate reads either a "FRAGMENT_TAG" string, matched against a
 * fixed set of tags, or a "TAG_NEW_FRAGMENT" Class extra that is instantiated reflectively with
 * optional "data" arguments. The tag extra is checked first, so when both extras are present the
 * class extra is ignored. The first four tags replace the container content and the rest add to
 * it, each with the last FragmentNavigator argument false. Unmatched tags, and intents carrying
 * neither extra, leave the container empty.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.app.WAApplication;
import com.galsaza.navigation.NavigationManager;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesdevcenter.device_unity_test.OnlineTestFragment;
import com.galsaza.view.pagesdevcenter.device_unity_test.RebootTestFragment;
import com.galsaza.view.pagesdevcenter.equalizersettings.EqSettingsFragment;
import com.galsaza.view.pagesdevcenter.equalizersettings.MuzoEqFragment;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.fragment.LightSettingFragment;
import com.galsaza.view.pagesdevcenter.local.LocalSettingsFragment;
import com.galsaza.view.pagesdevconfig.SilenceUpgradeFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.ZoloFirstGuideFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.ZoloPrivacyFragment;
import com.galsaza.view.pagesmsccontent.spotify.SpotifyInstructionsFragment;

import config.AppConfig;

public class ContainerActivity extends FragmentActivity{
	
	 private long lastPressTime=0;
	 
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)  {
		    	return super.onKeyDown(keyCode, event);
	    }
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_container);
        
        Intent intent = getIntent();
        if (intent.hasExtra("FRAGMENT_TAG")) {
            String tag = intent.getStringExtra("FRAGMENT_TAG");

            // Tags are compared with case-sensitive equals, so callers must send exactly these
            // strings.
            if (tag.equals("orbitsoud_edit_china_music")) {
            	LocalSettingsFragment f = new LocalSettingsFragment();
            	FragmentNavigator.replaceFragment(this, R.id.activity_container, f, false);
			} else if (tag.equals("silence_upgrade_fragment")) {
				SilenceUpgradeFragment f = new SilenceUpgradeFragment();
				FragmentNavigator.replaceFragment(this, R.id.activity_container, f, false);
			} else if (tag.equals("first_guide_zolo")) {
				ZoloFirstGuideFragment f = new ZoloFirstGuideFragment();
				FragmentNavigator.replaceFragment(this, R.id.activity_container, f, false);
			} else if (tag.equals("privacy_license_zolo")) {
				ZoloPrivacyFragment f = new ZoloPrivacyFragment();
				// The "TYPE_HINT" bundle extra becomes this fragment's arguments; when that extra
				// is absent, getBundleExtra yields null and null is what gets passed.
				f.setArguments(intent.getBundleExtra("TYPE_HINT"));
				FragmentNavigator.replaceFragment(this, R.id.activity_container, f, false);
			} else if (tag.equals("spotify_instructions")) {
                // From this tag on, fragments are added to the container rather than replacing its
                // content.
                SpotifyInstructionsFragment f = new SpotifyInstructionsFragment();
                FragmentNavigator.addFragment(this, R.id.activity_container, f, false);
            } else if (tag.equals("equalizer_setting")) {
                EqSettingsFragment f = new EqSettingsFragment();
                FragmentNavigator.addFragment(this, R.id.activity_container, f, false);
            } else if (tag.equals("equalizer_setting_muzo")) {
                MuzoEqFragment f = new MuzoEqFragment();
                FragmentNavigator.addFragment(this, R.id.activity_container, f, false);
            } else if (tag.equals("device_reboot_unit_test")) {
                RebootTestFragment f = new RebootTestFragment();
                // The device is handed over before addFragment, so it is already set when the
                // fragment's lifecycle begins.
                f.setDevice(WAApplication.instance.lastDevice);
                FragmentNavigator.addFragment(this, R.id.activity_container, f, false);
            } else if (tag.equals("device_onoff_unit_test")) {
                OnlineTestFragment f = new OnlineTestFragment();
                f.setDevice(WAApplication.instance.lastDevice);
                FragmentNavigator.addFragment(this, R.id.activity_container, f, false);
            } else if (tag.equals("web_xiapu_login")) {
               // The fragment comes from NavigationManager's default instead of being constructed
               // here.
               FragmentNavigator.addFragment(this, R.id.activity_container, NavigationManager.getInstance().getDefaultFragment(), false);
            }else if (tag.equals("iot_light_settings")) {
                // With the flag off, this tag shows nothing and the container stays empty.
                if(AppConfig.iotLightSettingsEnabled) {
                    LightSettingFragment f = new LightSettingFragment();
                    FragmentNavigator.addFragment(this, R.id.activity_container, f, false);
                }
            }else if ("yamaha_sound_control".equals(tag)) {
            }else if ("yamaha_other_mcu_ver".equals(tag)) {
            }
        }else if(intent.hasExtra("TAG_NEW_FRAGMENT")) {
            // An extra of any other Serializable type is silently ignored.
            if(intent.getSerializableExtra("TAG_NEW_FRAGMENT") instanceof Class) {
                Class cls = (Class)intent.getSerializableExtra("TAG_NEW_FRAGMENT");
                try {
                    // newInstance needs an accessible no-argument constructor, and the cast needs
                    // a Fragment subclass; either failure is caught and printed, leaving the
                    // container empty.
                    Fragment f = (Fragment) cls.newInstance();
                    Bundle extras = intent.getBundleExtra("data");
                    // Without a "data" bundle, the fragment is added with no arguments.
                    if(extras!=null) {
                        f.setArguments(extras);
                    }
                    FragmentNavigator.addFragment(this, R.id.activity_container, f, false);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
