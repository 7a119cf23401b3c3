/*
 * Lets the user pick alarm music from one source. The launching Intent's "MusicSourceType" extra
 * decides which browsing fragment fills the R.id.vfrag container, and for some sources a
 * "hasLogin" extra picks a logged-in fragment or a guest/login fragment. If the extra is absent
 * the activity closes at once. The static isActive flag is set while a source is shown and cleared
 * in onDestroy. The choice comes back through returnAlbum, which broadcasts the item through
 * AlbumInfoNotifier and closes the screen.
 */
package com.galsaza.view.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.skin.SkinStrings;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.values.NamedValue;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qingtingfm.QingtingFragment;
import com.galsaza.view.pagesmsccontent.douban.DoubanGuestFragment;
import com.galsaza.view.pagesmsccontent.douban.DoubanLoginFragment;
import com.galsaza.view.pagesmsccontent.customradio.TuneMainFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.XimalayaFragment;
import com.galsaza.view.pagesmsccontent.mymusic.MusicFolderFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.IHeartRadioFragment2;
import com.galsaza.view.pagesmsccontent.newiheartradio.IHeartRadioIndexFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.IHeartItemInfo;
import com.galsaza.view.pagesmsccontent.rhapsody.BaseRhapsodyFragment;
import com.galsaza.view.pagesmsccontent.rhapsody.RhapsodyLoginFragment;
import com.galsaza.view.pagesmsccontent.rhapsody.RhapsodyLoginFragment2;
import com.galsaza.view.pagesmsccontent.tidal.TidalLoginFragment2;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

public class AlarmMusicSelectActivity extends FragmentActivity
{
	/**
	 * Static, so it is one flag for the whole process, not one per instance; it is true from the
	 * moment a source extra is found until this activity is destroyed.
	 */
	public static boolean isActive = false;
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_alarm_activity);
		showSourceFragment();
		initViews();
		initData();
	}
	
	public void initViews()
	{
		
	}
	
	public void initData()
	{
		
	}
	
	/**
	 * Must run before any fragment is shown, since it fills the only container; each branch
	 * replaces rather than adds (last argument false), and a source string matching none of the
	 * branches leaves the container empty without finishing.
	 */
	public void showSourceFragment()
	{
		Intent intent = getIntent();
		if(intent.hasExtra("MusicSourceType"))
		{
			// Set only when an extra exists, so the else branch below finishes without ever
			// raising the flag.
			isActive = true;
			String mSource = intent.getStringExtra("MusicSourceType");
			if(mSource.equals("iHeartRadio"))
			{
				// The same item info, built for the vfrag container with value 2, is handed to
				// whichever iHeartRadio fragment is chosen below.
				IHeartItemInfo info = new IHeartItemInfo(this, R.id.vfrag,  2);
				if(intent.getBooleanExtra("hasLogin", false))
				{
					IHeartRadioFragment2 fragment = new IHeartRadioFragment2();
					fragment.setItemInfo(info);
					FragmentNavigator.replaceFragment(this, R.id.vfrag, fragment, false);
				}
				else
				{
					IHeartRadioIndexFragment fragment = new IHeartRadioIndexFragment();
					fragment.setItemInfo(info);
					FragmentNavigator.replaceFragment(this, R.id.vfrag, fragment, false);
				}
			}
			else if(mSource.equals("Rhapsody"))
			{
				// Static switch on the Rhapsody fragments, set before either Rhapsody fragment is
				// created so it is in place when they start.
				BaseRhapsodyFragment.setRhapsodyMode(true);
				if(intent.getBooleanExtra("hasLogin", false))
				{
					FragmentNavigator.replaceFragment(this, R.id.vfrag, new RhapsodyLoginFragment2(), false);
				}
				else
				{
					FragmentNavigator.replaceFragment(this, R.id.vfrag, new RhapsodyLoginFragment(), false);
				}
			}
			else if(mSource.equals("TuneIn"))
			{
				FragmentNavigator.replaceFragment(this, R.id.vfrag, new TuneMainFragment(), false);
			}
			else if(mSource.equals("Qingtingfm"))
			{
				FragmentNavigator.replaceFragment(this, R.id.vfrag, new QingtingFragment(), false);
			}
			else if(mSource.equals("Douban"))
			{
				if(intent.getBooleanExtra("hasLogin", false))
				{
					// For a logged-in Douban user, the source item is rebuilt field by field from
					// Intent extras (search mark, name, icon, username, password) and passed to
					// the login fragment.
					SourceItemDouban item = new SourceItemDouban();
					item.MarkSearch = intent.getStringExtra("MarkSearch");
					item.Name = intent.getStringExtra("Name");
					item.Icon = intent.getStringExtra("Icon");
					item.Login_username = intent.getStringExtra("Login_username");
					item.Login_password = intent.getStringExtra("Login_password");
					DoubanLoginFragment fragment = new DoubanLoginFragment();
					fragment.setSourceItem(item);
					FragmentNavigator.replaceFragment(this, R.id.vfrag, fragment, false);
				}
				else
				{
					FragmentNavigator.replaceFragment(this, R.id.vfrag, new DoubanGuestFragment(), false);
				}
			}
			else if(mSource.equals("Tidal"))
			{
				// Static flag on the Tidal fragment class, raised before it is created so the new
				// instance sees it.
				TidalLoginFragment2.needsReload = true;
				FragmentNavigator.replaceFragment(this, R.id.vfrag, new TidalLoginFragment2(), false);
			}
			else if(mSource.equals("Ximalaya"))
			{
				FragmentNavigator.replaceFragment(this, R.id.vfrag, new XimalayaFragment(), false);
			}
			else if(mSource.equals("UPnPServer"))
			{
				MusicFolderFragment fragment = new MusicFolderFragment();
				fragment.setFolderTitle(SkinStrings.getString("mymusic_Home_Music_Share"));
				FragmentNavigator.replaceFragment(this, R.id.vfrag, fragment, false);
			}
		}
		else
		{
			// No source type means there is nothing to show, so the screen closes right away.
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after super.onDestroy so the flag is false once this screen is gone.
		isActive = false;
	}
	
	/**
	 * Called with the chosen item; observers such as AlarmSettingMainActivity receive it as an
	 * alarm-context-changed message, then this screen closes.
	 */
	public void returnAlbum(NamedValue album)
	{
		AlbumInfoNotifier.getInstance().notifyAlarmContextChanged(album);
		finish();
	}
	
	/**
	 * Empties the back stack in two stages: synchronous pops first, then, only if entries remain
	 * because a pop threw, one asynchronous inclusive pop of everything.
	 */
	public synchronized void popAllFragments() {
		FragmentManager fm = getSupportFragmentManager();
		
		if (fm== null)
		   return;
		
		// Each popBackStackImmediate removes one entry at once; the first exception is printed and
		// stops this loop.
		while (fm != null && fm.getBackStackEntryCount() > 0) 
		{
			try {
				fm.popBackStackImmediate();
			}catch (Exception e){
				e.printStackTrace();
				break;
			}
		}
		
		// Runs at most once because both paths break; POP_BACK_STACK_INCLUSIVE with a null name
		// asks the manager to pop every remaining entry later.
		while (fm != null && fm.getBackStackEntryCount() > 0) {
			try {
				fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				break;
			}catch (Exception e){
				e.printStackTrace();
				break;
			}
		}
	}
}
