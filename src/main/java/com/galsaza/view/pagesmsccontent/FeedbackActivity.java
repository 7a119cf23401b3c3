/*
 * Shows a feedback fragment in vfeedbackframe and sets
 * MusicContentPagersActivity.firmwareUpgradeShown to true for as long as the activity lives.
 * AppConfig.useNewFeedbackFragment picks between two fragments, and the older one is told to
 * finish the activity when it closes. The flag is cleared 5 s after onDestroy, through a runnable
 * posted on this activity's handler.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesdevcenter.local.FeedbackFragment2;
import com.galsaza.view.pagesdevcenter.local.FeedbackNewFragment;

import config.AppConfig;

import java.lang.ref.WeakReference;

public class FeedbackActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_feed_back);
		MusicContentPagersActivity.firmwareUpgradeShown = true;
		showFeedbackFragment();
		setupListeners();
		applyTheme();
		
	}
	
	Handler handler = new Handler();

	public void setupListeners() {
		
	}

	public void applyTheme() {

	}
	
	public void showFeedbackFragment() {
		if(AppConfig.useNewFeedbackFragment) {
			FeedbackNewFragment f = new FeedbackNewFragment();
			WeakReference<Fragment> f1 = new WeakReference<Fragment>(f);
			FragmentNavigator.addFragment(this, R.id.vfeedbackframe, f1.get(), false);
			System.gc();
		}else {
			FeedbackFragment2 f = new FeedbackFragment2();
			f.setFinishOnClose(true);
			WeakReference<Fragment> f1 = new WeakReference<Fragment>(f);
			FragmentNavigator.addFragment(this, R.id.vfeedbackframe, f1.get(), false);
			System.gc();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
    	// The back key is returned unhandled without reaching the default activity handling; every
    	// other key goes to super.
    	if(keyCode==KeyEvent.KEYCODE_BACK)
    	{
			return false;
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The flag stays true for 5 s (5*1000 ms) after destruction, then is cleared.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MusicContentPagersActivity.firmwareUpgradeShown = false;
			}
		}, 5*1000);
	}
}
