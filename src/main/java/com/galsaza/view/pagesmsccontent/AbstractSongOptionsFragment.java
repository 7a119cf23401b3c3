/*
 * Builds and shows a per-song options popup for music list fragments, then carries out the option
 * the user picks. onCreate builds songOptions from a skin string array chosen by getSourceType().
 * showOptionsDialog hands that list to the SongOptionsPopup and attaches a click listener that
 * maps each item's option_Type to a handler. The handlers read their target track from the popup's
 * albums and selectedIndex, so setAlbumList must run before an option is clicked. Subclasses
 * supply isFeatureEnabled and may override getSourceType and the empty hook methods.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.skin.SkinStrings;
import com.galsaza.action.AlbumInfoStore;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.service.queue.QueueCallback;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.view.dlg.SongOptionsPopup;
import com.galsaza.view.pagesmsccontent.mymusic.MyMusicFragment2;
import com.galsaza.view.pagesmsccontent.tidal.TabTidalMgtActivity;
import com.galsaza.view.pagesmsccontent.tidal.browse.TidalArtistFragment;
import com.galsaza.view.pagesmsccontent.tidal.browse.TidalTrackDetailFragment;
import config.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.util.SourceChecker;

/**
 * When isFeatureEnabled returns false, onCreate builds nothing, so actionManager and optionsDialog
 * stay null; the other helpers return early on the same check.
 */
public abstract class AbstractSongOptionsFragment extends BaseMusicFragment
{
	/**
	 * Resource keys of the option titles, read from the skin string array picked in
	 * initSongOptions; position i here becomes songOptions index i.
	 */
	public String[] songOptionNames;
	public boolean showOptions = false;
	/**
	 * Used to test, insert and remove favorites; created in onCreate only when the feature is
	 * enabled.
	 */
	protected AlbumInfoStore actionManager;

	/**
	 * Also holds the albums list and selectedIndex that the handlers in this class read to find
	 * the track they act on.
	 */
	protected SongOptionsPopup optionsDialog = null;
	/**
	 * Positional list: playNext and the visibility setters address entries by index (5, and 0, 3,
	 * 4, 6, 7), so entries must stay in skin-array order.
	 */
	public List<SongOptionItem> songOptions = new ArrayList<SongOptionItem>();
	public boolean playQueueMode = false; // queue 模式下
	/**
	 * Tag passed to actionManager.remove in addToFavorites; while null, a fixed built-in tag
	 * string is used instead.
	 */
	private String favoriteTag = null;
	/**
	 * Affects only options built or refreshed afterwards, since initSongOptions, setOption6Visible
	 * and setOption7Visible read it; call it before onCreate or before refreshing those options.
	 */
	public void setPlayQueueMode(boolean playQueue)
	{
		playQueueMode = playQueue;
	}
	
	public void setFavoriteTag(String strFavorite)
	{
		favoriteTag = strFavorite;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if(!isFeatureEnabled()) return;
		
		actionManager=new AlbumInfoStore();
		initSongOptions();
		optionsDialog = new SongOptionsPopup(getActivity());
	}
	
	/**
	 * Rebuilds songOptions from scratch. Source types 1, 2 and 4 use their own builders; any other
	 * value uses the "song_options" array, where position i fixes option_Type, icon and
	 * visibility. Positions 1 and 2, and any past 9, fall to the default case: hidden, disabled
	 * and type -1, which no listener handles.
	 */
	public void initSongOptions()
	{
		if(!isFeatureEnabled()) return;
		
		if(getSourceType() == 1)
		{
			initNapsterOptions();
			return;
		}else if(getSourceType() == 2)
		{
			initDeezerOptions();
			return;
		}else if(getSourceType() == 4)
		{
			initIHeartRadioOptions();
			return;
		}
		
		
		songOptionNames = SkinStrings.getStringArray("song_options");
		// A missing array returns here and leaves the previous songOptions in place rather than
		// clearing it.
		if(songOptionNames==null)
			return;
		
		if(songOptions != null)
			songOptions.clear();
		
		for(int i=0; i< songOptionNames.length; i++)
		{
			SongOptionItem item = new SongOptionItem();
			item.strTitle = SkinStrings.getString(songOptionNames[i]);
			switch(i)
			{
			case 0:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 0;
				item.icon_ID = R.drawable.icon_option0;
				break;
			case 3:
				item.bVisible = true;
				item.bEnable = true;
				item.option_Type = 3;
				item.icon_ID = R.drawable.icon_option1;
				break;
			case 4:
				item.bVisible = true;
				item.bEnable = true;
				item.option_Type = 4;
				item.icon_ID = R.drawable.icon_option2;
				break;	
			case 5:
				item.bVisible = true;
				item.bEnable = true;
				item.option_Type = 5;
				item.icon_ID = R.drawable.icon_option3;
				break;	
			case 6:
				item.bVisible = true;
				item.bEnable = true;
				
				// In restricted mode these entries start hidden unless the fragment is in
				// play-queue mode; setOption6Visible and setOption7Visible apply the same rule
				// later.
				if(AppConfig.restrictedMode)
				if(!playQueueMode)
					item.bVisible = false;
				
				item.option_Type = 6;
				item.icon_ID = R.drawable.icon_option4;
				break;	
			case 7:
				item.bVisible = true;
				item.bEnable = true;
				
				if(AppConfig.restrictedMode)
				if(!playQueueMode)
					item.bVisible = false;
				
				item.option_Type = 7;
				item.icon_ID = R.drawable.icon_option5;
				break;	
			case 8:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 8;
				item.icon_ID = R.drawable.icon_option7_an;
				break;	
			case 9:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 9;
				item.icon_ID = R.drawable.icon_option6_an;
				break;	
				
			default:
				item.bVisible = false;
				item.bEnable = false;
				item.option_Type = -1;
				item.icon_ID = 0;
				break;
			}
			
			songOptions.add(item);
		}			
	}

	
	/**
	 * Used when getSourceType() is 1. Each entry's option_Type equals its position (0 to 14),
	 * matching FullOptionListener's cases. Every entry starts hidden, so the caller must make
	 * visible the ones it wants.
	 */
	private void initNapsterOptions()
	{
		songOptionNames = SkinStrings.getStringArray("napster_song_options_array");
		if(songOptionNames==null)
			return;
		
		if(songOptions != null)
			songOptions.clear();
		
		for(int i=0; i< songOptionNames.length; i++)
		{
			SongOptionItem item = new SongOptionItem();
			item.strTitle = SkinStrings.getString(songOptionNames[i]);
			switch(i)
			{
			case 0:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 0;
				item.icon_ID = R.drawable.icon_option_save_playlist;
				break;
			case 1:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 1;
				item.icon_ID = R.drawable.icon_option0;
				break;
			case 2:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 2;
				item.icon_ID = R.drawable.icon_option2;
				break;	
			case 3:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 3;
				item.icon_ID = R.drawable.icon_option0;
				break;	
			case 4:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 4;
				item.icon_ID = R.drawable.icon_option_12;
				break;	
			case 5:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 5;
				item.icon_ID = R.drawable.icon_option_12;
				break;	
			case 6:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 6;
				item.icon_ID = R.drawable.icon_option3;
				break;	
			case 7:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 7;
				item.icon_ID = R.drawable.icon_option1;
				break;	
			case 8:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 8;
				item.icon_ID = R.drawable.icon_option0;
				break;
			case 9:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 9;
				item.icon_ID = R.drawable.icon_option5_an;
				break;	
			case 10:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 10;
				item.icon_ID = R.drawable.icon_option_play_track_radio;
				break;	
			case 11:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 11;
				item.icon_ID = R.drawable.icon_option_play_track_radio;
				break;	
			case 12:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 12;
				item.icon_ID = R.drawable.icon_option_play_track_radio;
				break;
			case 13:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 13;
				item.icon_ID = R.drawable.icon_option8;
				break;
			case 14:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 14;
				item.icon_ID = R.drawable.icon_option0;
				break;
			default:
				item.bVisible = false;
				item.bEnable = false;
				item.option_Type = -1;
				item.icon_ID = 0;
				break;
			}
			
			songOptions.add(item);
		}			
	}
	
	/**
	 * Empty hooks that FullOptionListener calls for option types 0 to 14; each does nothing unless
	 * a subclass overrides it.
	 */
	public void onOption2()
	{
		
	}
	
	public void onOption3()
	{
		
	}
	
	public void onOption0()
	{
		
	}
	
	public void onOption1()
	{
		
	}
	
	public void onOption4()
	{
		
	}
	
	public void onOption5()
	{
		
	}
	
	public void onOption6()
	{
		
	}
	
	public void onOption7()
	{
		
	}
	
	public void onOption9()
	{
		
	}
	
	public void onOption10()
	{
		
	}
	
	public void onOption8()
	{
		
	}
	
	public void onOption11()
	{
		
	}
	
	public void onOption12()
	{
		
	}
	public void onOption13() 
	{
		
	}
	
	public void onOption14()
	{
		
	}
	
	
	/**
	 * Used when getSourceType() is 2. Positions 0 to 7 get an option_Type equal to their position,
	 * which ExtendedOptionListener forwards to onOptionSelected; all entries start hidden.
	 */
	private void initDeezerOptions() 
	{
		songOptionNames = SkinStrings.getStringArray("deezer_song_options_array");
		if(songOptionNames==null)
			return;
		
		if(songOptions != null)
			songOptions.clear();
		
		for(int i=0; i< songOptionNames.length; i++)
		{
			SongOptionItem item = new SongOptionItem();
			item.strTitle = SkinStrings.getString(songOptionNames[i]);
			switch(i)
			{
			case 0:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 0;
				item.icon_ID = R.drawable.icon_option1;
				break;
			case 1:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 1;
				item.icon_ID = R.drawable.icon_option0;
				break;
			case 2:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 2;
				item.icon_ID = R.drawable.icon_option2;
				break;	
			case 3:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 3;
				item.icon_ID = R.drawable.icon_option0;
				break;	
			case 4:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 4;
				item.icon_ID = R.drawable.icon_option0;
				break;	
			case 5:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 5;
				item.icon_ID = R.drawable.icon_option3;
				break;	
			case 6:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 6;
				item.icon_ID = R.drawable.icon_option4;
				break;	
			case 7:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 7;
				item.icon_ID = R.drawable.icon_option5_an;
				break;	
			default:
				item.bVisible = false;
				item.bEnable = false;
				item.option_Type = -1;
				item.icon_ID = 0;
				break;
			}
			
			songOptions.add(item);
		}							
	}
	
	/**
	 * Used when getSourceType() is 4. Only positions 0 to 2 get live types, matching
	 * BasicOptionListener; later positions get type -1 and are ignored.
	 */
	private void initIHeartRadioOptions() 
	{
		songOptionNames = SkinStrings.getStringArray("iheartradio_song_options_array");
		if(songOptionNames==null)
			return;
		
		if(songOptions != null)
			songOptions.clear();
		
		for(int i=0; i< songOptionNames.length; i++)
		{
			SongOptionItem item = new SongOptionItem();
			item.strTitle = SkinStrings.getString(songOptionNames[i]);
			switch(i)
			{
			case 0:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 0;
				item.icon_ID = R.drawable.icon_option7_an;
				break;
				
			case 1:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 1;
				item.icon_ID = R.drawable.icon_option1;
				break;
				
			case 2:
				item.bVisible = false;
				item.bEnable = true;
				item.option_Type = 2;
				item.icon_ID = R.drawable.icon_option6_an;
				break;	
				
			default:
				item.bVisible = false;
				item.bEnable = false;
				item.option_Type = -1;
				item.icon_ID = 0;
				break;
			}
			
			songOptions.add(item);
		}								
	}	

	/**
	 * Must be called before an option is clicked, because every handler indexes
	 * optionsDialog.albums with optionsDialog.selectedIndex.
	 */
	protected void setAlbumList(List<AlbumInfo> list, int nSelectedIndex)
	{
		if(!isFeatureEnabled()) return;
		
		optionsDialog.setAlbums(list, nSelectedIndex);
	}

	protected void showOptionsDialog(View showPivot)
	{
		if(!isFeatureEnabled()) return;
		
		// Only source type 0 refreshes the enabled state of songOptions index 5 before the popup
		// is shown.
		if(getSourceType() != 1 && getSourceType() == 0)
			refreshPlaylistEnabled();
		
		optionsDialog.setOptionItems(songOptions);
		optionsDialog.showAtLocation(showPivot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Closing the popup without a choice reaches onOptionsDismissed, which subclasses may
		// override.
		optionsDialog.setCancelListener(new SongOptionsPopup.OnCancelListener() 
		{
			
			@Override
			public void onCancel()
			{
				onOptionsDismissed();
			}
		});
		
		// The click listener is set again on every show, chosen by the current getSourceType().
		if(getSourceType() == 1)
		{
			optionsDialog.setItemClickListener(new FullOptionListener());
		}else if(getSourceType() == 2)
		{
			optionsDialog.setItemClickListener(new ExtendedOptionListener());
		}else if(getSourceType() == 4)
		{
			optionsDialog.setItemClickListener(new BasicOptionListener());
		}else
		{
			// Default sources: types 0 and 3 to 9 go to the built-in handlers, and types 1, 2 and
			// -1 do nothing.
			optionsDialog.setItemClickListener(new SongOptionsPopup.OnOptionItemClickListener() 
			{
				@Override
				public void onOptionClick(int index, List<SongOptionItem> options) {
		
					int type = options.get(index).option_Type;
					switch(type)
					{
					case 0:
						addToFavorites();
						break;
					case 3:
						addToMyMusic();
						break;
					case 4:
						addToPlaylist();
						break;
					case 5:
						playNext();
						break;
					case 6:
						onTidalArtist();
						break;
					case 7:
						onTidalAlbum();
						break;
					case 8:
						onOption8Selected();
						break;
					case 9:
						onOption9Selected();
						break;
					default:break;
					}
					
				}
			});
		}
		
	}


	/**
	 * 0 selects the default option set and listener. Returning 1, 2 or 4 picks the other builders
	 * and listeners; any other value behaves like 0.
	 */
	protected int getSourceType() 
	{
		return 0;
	}

	/**
	 * Receives the option_Type unchanged, 0 to 7 from ExtendedOptionListener and 0 to 2 from
	 * BasicOptionListener.
	 */
	protected void onOptionSelected(int optionType)
	{
	
	}
	
	/**
	 * Checked at the top of onCreate and the option helpers; returning false leaves actionManager
	 * and optionsDialog null.
	 */
	public abstract boolean isFeatureEnabled();
	
	/**
	 * Listener for source type 1: it reads option_Type from the clicked item and calls the
	 * matching onOptionN hook for types 0 to 14.
	 */
	class FullOptionListener implements SongOptionsPopup.OnOptionItemClickListener
	{
		@Override
		public void onOptionClick(int index, List<SongOptionItem> options)
		{
			int type = options.get(index).option_Type;
			switch(type)
			{
			case 0:
				onOption0();
				break;
			case 1:
				onOption1();
				break;
			case 2:
				onOption2();
				break;
			case 3:
				onOption3();
				break;
			case 4:
				onOption4();
				break;
			case 5:
				onOption5();
				break;
			case 6:
				onOption6();
				break;
			case 7:
				onOption7();
				break;
			case 8:
				onOption8();
				break;
			case 9:
				onOption9();
				break;
			case 10:
				onOption10();
				break;
			case 11:
				onOption11();
				break;
			case 12:
				onOption12();
				break;
			case 13:
				onOption13();
				break;
			case 14:
				onOption14();
				break;
			default:break;
			}
			
		}
	}
	
	/**
	 * Listener for source type 2: forwards types 0 to 7 to onOptionSelected and ignores any other
	 * type.
	 */
	class ExtendedOptionListener implements SongOptionsPopup.OnOptionItemClickListener
	{
		@Override
		public void onOptionClick(int index, List<SongOptionItem> options)
		{
			int type = options.get(index).option_Type;
			switch(type)
			{
			case 0:
				onOptionSelected(0);
				break;
			case 1:
				onOptionSelected(1);
				break;
			case 2:
				onOptionSelected(2);
				break;
			case 3:
				onOptionSelected(3);
				break;
			case 4:
				onOptionSelected(4);
				break;
			case 5:
				onOptionSelected(5);
				break;
			case 6:
				onOptionSelected(6);
				break;
			case 7:
				onOptionSelected(7);
				break;
			default:break;
			}
			
		}
	}
	
	/**
	 * Listener for source type 4: forwards only types 0 to 2.
	 */
	class BasicOptionListener implements SongOptionsPopup.OnOptionItemClickListener
	{
		@Override
		public void onOptionClick(int index, List<SongOptionItem> options)
		{
			int type = options.get(index).option_Type;
			switch(type)
			{
			case 0:
				onOptionSelected(0);
				break;
			case 1:
				onOptionSelected(1);
				break;
			case 2:
				onOptionSelected(2);
				break;
			default:break;
			}
			
		}
	}
	
	public void onOptionsDismissed()
	{
		
	}

	/**
	 * Bound to the looper of the thread that creates the fragment; the failure paths in playNext
	 * post their toast and loading-dialog updates through it.
	 */
	Handler handler = new Handler();
	/**
	 * Option type 0 in the default set. Items whose sourceType is "Tidal" go to onTidalFavorite.
	 * Other items are passed to actionManager.remove with favoriteTag, or the built-in tag when
	 * none was set. The popup is dismissed on both paths.
	 */
	public void addToFavorites()
	{
		if(!isFeatureEnabled()) return;
		
		AlbumInfo info = optionsDialog.albums.get(optionsDialog.selectedIndex);
		
		if (info.sourceType.equals("Tidal"))
		{
			onTidalFavorite();
		}else
		{
			if(favoriteTag == null)
			{
				actionManager.remove(info,"@Favorite5_@_2_@_0Default");
			}else
			{
				actionManager.remove(info,favoriteTag);
			}
			
		}
		
		optionsDialog.dismiss();
	}
	
	/**
	 * Option type 3. For items not from "Tidal", the insert under the built-in tag happens only
	 * when isFavorite reports the item absent. An existing favorite gets the failure toast and is
	 * not inserted a second time.
	 */
	public void addToMyMusic()
	{
		if(!isFeatureEnabled()) return;
		
		AlbumInfo info = optionsDialog.albums.get(optionsDialog.selectedIndex);
	
		if (info.sourceType.equals("Tidal")){
			onTidalPlay();
		}else
		{
			if (!actionManager.isFavorite(info))
			{
				actionManager.insert(info, "@Favorite5_@_2_@_0Default");
				WAApplication.instance.showToast( getActivity(),true, SkinStrings.getString("content_Added_successfully"));
			}
			else
			{
				WAApplication.instance.showToast( getActivity(),true, SkinStrings.getString("content_Added_failed"));
			}
		}
		optionsDialog.dismiss();
	}
	
	/**
	 * Option type 4. "Tidal" items open TabTidalMgtActivity with the AlbumInfo as the
	 * ADD_TO_PLAYLIST extra. Other items push a MyMusicFragment2 in add and playlist mode into
	 * R.id.vfrag, with a back-stack entry so Back returns here.
	 */
	public void addToPlaylist()
	{
		if(!isFeatureEnabled()) return;
		
		AlbumInfo info = optionsDialog.albums.get(optionsDialog.selectedIndex);
		if(info.sourceType.equals("Tidal"))
			{
			Intent intent = new Intent(getActivity(), TabTidalMgtActivity.class);
			intent.putExtra("ADD_TO_PLAYLIST", info);
			startActivity(intent);
			}
		else	{
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		MyMusicFragment2 frag = new MyMusicFragment2();
		frag.setAddMode(true);
		frag.setAlbumInfo(info);
		frag.setPlaylistMode(true);
		ft.add(R.id.vfrag, frag);
		ft.addToBackStack((String) null);
		// commitAllowingStateLoss lets the transaction run even after the activity has saved its
		// state, but the change can be lost if that state is later restored.
		ft.commitAllowingStateLoss();
		FragmentNavigator.placeholderAttach(getActivity(), this);
		}
		optionsDialog.dismiss();
	}
	
	/**
	 * Option type 5. Places the selected track right after the current one on the selected device.
	 * It first reads the device queue; if the track is already queued, that copy is deleted before
	 * the insert, so the track is moved rather than duplicated.
	 */
	public void playNext()
	{
		if(!isFeatureEnabled()) return;
		
		// Index 5 is the play-next entry in the default set; refreshPlaylistEnabled clears its
		// bEnable when the device lacks song-list playback.
		SongOptionItem optionItem = songOptions.get(5);
		if(! optionItem.bEnable) 
		{
			return;	
		}
	 
		AlbumInfo albumInfo = optionsDialog.albums.get(optionsDialog.selectedIndex);
		
		String strSrc = null;
		// My-music items are converted for the device's current source before the comparisons and
		// the insert; items from other sources are used as they are.
		if(albumInfo.sourceType.equals(SourceChecker.MY_MUSIC))
		{
			strSrc = DeviceUtils.getCurrentSource(WAApplication.instance);
		}
		
		AlbumInfo clone = albumInfo;
		if(strSrc != null)
		{
			clone = PlaybackService.convertAlbumInfo(albumInfo.sourceType, strSrc, albumInfo);
		}
		
		
		final DeviceItem deviceItem = WAApplication.instance.selectedDevice;
		// The device must list SONGLIST-NETWORK or SONGLIST-LOCAL in its DLNA play medium, the
		// same test that refreshPlaylistEnabled uses.
		if (deviceItem == null
				|| (!deviceItem.devInfoExt.getDlnaPlayMedium().contains(
						"SONGLIST-NETWORK") && !deviceItem.devInfoExt.getDlnaPlayMedium().contains(
						"SONGLIST-LOCAL")))
		{
			WAApplication.instance.showToast( getActivity(),true, SkinStrings.getString("content_Unable_to_complete_this_operation"));
			return;
		}
		else
		{
			
			final AlbumInfo tmpAlbum = WAApplication.instance.selectedDevice.devInfoExt.getAlbumInfo();
			// A track whose title, album and artist all match the device's now-playing album info
			// is refused with a toast, so no loading dialog opens.
			if(  tmpAlbum.title.equals(clone.title) 
					&& tmpAlbum.album.equals(clone.album) 
					&& tmpAlbum.artist.equals(clone.artist) )
			{
				WAApplication.instance.showToast( getActivity(),true, SkinStrings.getString("content_The_music_is_playing"));
				return;
				
			}
		}
		
		
		// The loading dialog opened here is closed by whichever callback ends the chain.
		WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("content_Please_wait"));
		final AlbumInfo dst = clone;
		QueueCallback cb = new QueueCallback() 
		{
			@Override
			public void onSuccess(SourceCurrentQueueItem item) 
			{
				// queueTracks is refilled from the device's reply. Tracks with neither creator nor
				// artist get "<unknown>" in both fields, so they have values for the match below.
				if(queueTracks != null) queueTracks.clear();
				for(int i=0; i<item.tracksList.size(); i++)
				{
					AlbumInfo album = item.tracksList.get(i);
					if(TextUtils.isEmpty(album.creator) && TextUtils.isEmpty(album.artist))
					{
						album.creator = "<unknown>";
						album.artist = "<unknown>";
					}
					queueTracks.add(album);
				}
				
				if(queueTracks != null)
				{
					// nPos is 1-based and counts entries up to the match. For example, a match on
					// the third entry leaves nPos at 3, and that value goes to deleteQueueItems.
					int nPos = 1;
					boolean bFound = false;
					Iterator<AlbumInfo> iter = queueTracks.iterator();
					while(iter.hasNext())
					{
						AlbumInfo info = iter.next();
						// A match needs equal title and album, plus either an equal artist or an
						// equal creator.
						if(info.title.equals(dst.title) && info.album.equals(dst.album) 
								&& (info.artist.equals(dst.artist) || info.creator.equals(dst.creator) ))
						{
							bFound = true;
							break;
						}
						nPos += 1;
					}
					// Not yet queued: insert straight away, passing 1 as the position to
					// insertToQueue, with a SourceItemBase that names CurrentQueue.
					if(!bFound)
					{
						SourceItemBase srcItem = new SourceItemBase();
						srcItem.Name = "CurrentQueue";
						srcItem.Source = "";
						srcItem.SearchUrl = "";
						srcItem.isRadio = false;
						srcItem.Quality = "2";
						
						PlaybackService.insertToQueue(srcItem, dst, 1, new ResponseCallback() {	
							@Override
							public void onSuccess(Map arg0) 
							{
								WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
								WAApplication.instance.showToast(getActivity(),true, SkinStrings.getString("content_Next_To_Play") + " " + dst.title);	
							}
							
							@Override
							public void onFailure(Throwable arg0) 
							{
								WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
								WAApplication.instance.showToast(getActivity(),true, SkinStrings.getString("content_Added_failed"));	
							}
						});
						return;
					}									
					
					// The queued copy is removed first, and the insert runs only after this
					// call succeeds.
					int nDrag = nPos;
					// The same position is passed as both arguments, selecting only the matched
					// entry.
					int nDrop = nDrag;
					PlaybackService.deleteQueueItems(nDrag, nDrop, new ResponseCallback() {
						
						@Override
						public void onSuccess(Map arg0) {										
							SourceItemBase srcItem = new SourceItemBase();
							srcItem.Name = "CurrentQueue";
							srcItem.Source = "";
							srcItem.SearchUrl = "";
							srcItem.isRadio = false;
							srcItem.Quality = "2";
							
							PlaybackService.insertToQueue(srcItem, dst, 1, new ResponseCallback() {
								@Override
								public void onSuccess(Map arg0) 
								{
									WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
									WAApplication.instance.showToast( getActivity(),true, SkinStrings.getString("content_Next_To_Play") + " " + dst.title);	
								}
								
								@Override
								public void onFailure(Throwable arg0) 
								{
									WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
									WAApplication.instance.showToast(getActivity(),true, SkinStrings.getString("content_Added_failed"));	
								}
							});	
						}
								
						@Override
						public void onFailure(Throwable arg0) {
							
							// Posted through handler so the dialog and toast updates run on the
							// handler's thread rather than the callback's thread.
							handler.post(new Runnable() 
							{
								@Override
								public void run()
								{
									WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
									WAApplication.instance.showToast( getActivity(),true, SkinStrings.getString("content_Added_failed"));
								}
							});			
						}
					});							
				}
			}
			
			@Override
			public void onFailure(Throwable arg0) {
				
				handler.post(new Runnable() 
				{
					@Override
					public void run()
					{
						WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
						WAApplication.instance.showToast(getActivity(),true, SkinStrings.getString("content_Added_failed"));
					}
				});		
			}
		};
		// The popup is dismissed right after the browse is requested, without waiting for cb.
		PlaybackService.browseCurrentQueue(cb);
		
		optionsDialog.dismiss();
	}
	
	/**
	 * Option type 6. Only "Tidal" items open a TidalArtistFragment built from the artist name and
	 * Singer_ID; for other sources the method does nothing and the popup stays open.
	 */
	private void onTidalArtist() 
	{
		if(!isFeatureEnabled()) return;
		
		AlbumInfo album = optionsDialog.albums.get(optionsDialog.selectedIndex);
		if(album.sourceType.equals("Tidal"))
		{
			TidalArtistFragment frag = new TidalArtistFragment();
			TiDalMainBaseItem item = new TiDalMainBaseItem();
			item.name = album.artist;
			item.id= album.Singer_ID;
			frag.setItem(item, "artists");
			FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
			FragmentNavigator.placeholderAttach(getActivity(), this);
			optionsDialog.dismiss();
		}
	}
		
	
	/**
	 * Option type 7. Converts the item with covert2TracksBaseItem and opens it in
	 * TidalTrackDetailFragment; items not from "Tidal" are ignored and the popup stays open.
	 */
	private void onTidalAlbum() 
	{
		if(!isFeatureEnabled()) return;
		
		AlbumInfo albumPushed = optionsDialog.albums.get(optionsDialog.selectedIndex);
		if(albumPushed.sourceType.equals("Tidal"))
		{
			TidalTrackDetailFragment frag = new TidalTrackDetailFragment();
			frag.setTracksItem(TiDalTracksBaseItem.covert2TracksBaseItem(albumPushed),"albums",false, true);
			FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
			FragmentNavigator.placeholderAttach(getActivity(), this);
			optionsDialog.dismiss();
		}
	}

	/**
	 * Copy of the device queue as last read by playNext; it is rebuilt on each successful browse.
	 */
	protected List<AlbumInfo> queueTracks = new ArrayList<AlbumInfo>();
			
	
	/**
	 * Writes index 0 directly, so songOptions must already hold at least one entry.
	 */
	public void setOption0Visible(boolean bVisible)
	{
		if(!isFeatureEnabled()) return;
		
		if(true == bVisible)
		{
			songOptions.get(0).bVisible = true;
		}else
		{
			songOptions.get(0).bVisible = false;
		}
	}
	
	/**
	 * Shows index 3 unless AppConfig.hideVipOption is set or the selected album is already a
	 * favorite. The do/while(false) lets the first check skip the favorite lookup. It reads the
	 * popup's selected album, so setAlbumList must come first.
	 */
	public void refreshOption3Visibility() 
	{
		if(!isFeatureEnabled()) return;
		
		boolean flagVisible = true;
		do {
			if(AppConfig.hideVipOption)
			{
				flagVisible = false;
				break;
			}
			
			if(true == actionManager.isFavorite(optionsDialog.albums.get(optionsDialog.selectedIndex)))
			{
				flagVisible = false;
			}
		}while(false);
		
		if(true == flagVisible)
		{
			songOptions.get(3).bVisible = true;
		}else
		{
			songOptions.get(3).bVisible = false;
		}
	}
	
	
	/**
	 * The requested visibility becomes hidden in restricted mode outside play-queue mode, the same
	 * rule initSongOptions applies.
	 */
	public void setOption6Visible(boolean bVisible)
	{
		if(!isFeatureEnabled()) return;
		
		boolean flagVisible = bVisible;
		do {
			if(AppConfig.restrictedMode)
			{
				if(!playQueueMode)
				{
					flagVisible = false;
					break;
				}
			}
			
		}while(false);
		
		if(true == flagVisible)
		{
			songOptions.get(6).bVisible = true;
		}else
		{
			songOptions.get(6).bVisible = false;
		}
	}
	
	
	/**
	 * Applies the same restricted-mode rule as setOption6Visible, to index 7.
	 */
	public void setOption7Visible(boolean bVisible)
	{
		if(!isFeatureEnabled()) return;
		
		boolean flagVisible = bVisible;
		do {
			if(AppConfig.restrictedMode)
			{
				if(!playQueueMode)
				{
					flagVisible = false;
					break;
				}
			}
			
		}while(false);
		
		if(true == flagVisible)
		{
			songOptions.get(7).bVisible = true;
		}else
		{
			songOptions.get(7).bVisible = false;
		}
	}
	
	
	/**
	 * Has no restricted-mode check; the value is written as given.
	 */
	public void setOption4Visible(boolean bVisible)
	{
		if(!isFeatureEnabled()) return;
		
		songOptions.get(4).bVisible = bVisible;
	}	
	
	
	/**
	 * Hooks for option types 8 and 9 in the default set; both do nothing unless overridden.
	 */
	public void onOption8Selected()
	{
		
	}
	
	public void onOption9Selected()
	{
		
	}
	
	/**
	 * Called from addToMyMusic in place of the favorite insert when the item's sourceType is
	 * "Tidal".
	 */
	public void onTidalPlay()
	{
		
	}
	
	/**
	 * Called from addToFavorites in place of the remove when the item's sourceType is "Tidal".
	 */
	public void onTidalFavorite()
	{
		
	}
	
	/**
	 * Enables index 5 only when a device is selected and its DLNA play medium lists
	 * SONGLIST-NETWORK or SONGLIST-LOCAL. playNext checks this flag and then repeats the device
	 * test itself.
	 */
	public void refreshPlaylistEnabled() 
	{
		if(!isFeatureEnabled()) return;
		
		boolean flagEnable = false;
		do{
		final DeviceItem deviceItem = WAApplication.instance.selectedDevice;
		if (deviceItem != null
				&& (deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
				|| deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL")))
		{
			flagEnable = true;
		}
		}while(false);
		
		if(true == flagEnable)
		{
			songOptions.get(5).bEnable = true;
		}else
		{
			songOptions.get(5).bEnable = false;
		}
	
	}
	
	/**
	 * nOpt is a position in songOptions, not an option type; a position past the end throws
	 * IndexOutOfBoundsException.
	 */
	public void setOptionEnabled(int nOpt, boolean bEnable) 
	{
		if(!isFeatureEnabled()) return;
		
		songOptions.get(nOpt).bEnable = bEnable;
	}
	
	public void setOptionVisible(int nOpt, boolean bVisible) 
	{
		if(!isFeatureEnabled()) return;
		
		songOptions.get(nOpt).bVisible = bVisible;
	}
	
	/**
	 * Applies one visibility to several positions; for example, setOptionsVisible(false, 3, 4)
	 * hides indices 3 and 4.
	 */
	public void setOptionsVisible(boolean bVisible, int... nOpts) 
	{
		if(!isFeatureEnabled()) return;
		
		for(int i=0; i<nOpts.length; i++)
		{
			songOptions.get(nOpts[i]).bVisible = bVisible;
		}
	}
}
