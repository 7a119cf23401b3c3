/*
 * Lists Spotify presets read from the current device and sets the chosen one as the alarm sound.
 * getListView binds the adapter in the source type's mode. initDeezerOptions then browses the
 * device's DeviceService, keeps the parsed presets in presetItems, and sends message 1. That
 * message makes openAlbum check the preset matching AlarmTimeUtils.defaultSourceItem and the list
 * is shown. A tap stores selectedPosition and sends the preset to DeviceService.setAlarm, and on
 * success message 2 lets openArtist move the check mark; lastCheckedPosition and selectedPosition
 * carry the state between these steps.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.dlg.DialogTextUtils;
import com.galsaza.view.pagesdevconfig.alexa_alarm.adapter.MediaSelectAdapter;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmSourceTypeItem;
import com.galsaza.view.pagesdevconfig.alexa_alarm.parser.AlarmTimeUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.spotify.PresetItemSpotify;
import org.teleal.cling.support.playqueue.callback.spotify.SpotifyPresetList;
import org.teleal.cling.support.playqueue.callback.spotify.SpotifyPresetListParser;

public class AlarmSpotifyFragment extends AlexaAlarmBaseFragment {
	EmptyRecyclerView sourceListView;
	TextView titleView, emptyView;
	Button backButton, moreButton;
	AlarmSourceTypeItem sourceItem;
	MediaSelectAdapter adapter;
	
	List<SourceItemBase> presetItems = new ArrayList<SourceItemBase>();
	DeviceItem device;
	
	/**
	 * Both are indexes into presetItems, with -1 meaning no preset, and they match adapter
	 * positions once initIHeartRadioOptions has bound that list.
	 */
	private int lastCheckedPosition = -1, selectedPosition = -1;
	
	/**
	 * What 1 arrives after a successful browse and shows the presets. What 2 arrives after a
	 * successful setAlarm and moves the check mark. Callbacks post here instead of touching views
	 * themselves.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what) {
			case 1:
				initIHeartRadioOptions();
				break;
				
			case 2:
				openArtist();
				break;
			}
		}
	};
	
	/**
	 * Must be called before the view is created, because getListView reads sourceItem for the
	 * title and the adapter mode.
	 */
	public void setSourceItem(AlarmSourceTypeItem item) {
		this.sourceItem = item;
	}

	@Override
	public void refreshTheme() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_alarm_spotify, null);
			getListView();
			getGridView();
			refreshTheme();
		}
		
		return rootView;
	}
	
	@Override
	public void getListView() {
		sourceListView = (EmptyRecyclerView) rootView.findViewById(R.id.recycle_view);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		emptyView = (TextView) rootView.findViewById(R.id.tv_alarm_empty);
		
		// For the Spotify item from the source list, "Spotify" becomes "SPOTIFY".
		titleView.setText(sourceItem.getName().toUpperCase());
		
		initPageView(rootView);
		
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		sourceListView.setLayoutManager(manager);
	    sourceListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
		adapter = new MediaSelectAdapter(getActivity());
		adapter.setMode(sourceItem.getSourceType());
		sourceListView.setAdapter(adapter);
		
		// The empty view starts hidden, so the empty message does not flash while presets are
		// loading.
		sourceListView.setEmptyView(emptyView);
		sourceListView.setEmptyViewVisible(false);
		
		device = WAApplication.instance.lastDevice;
		// With no current device, the list stays empty and no browse is made.
		if (device == null) {
			return;
		}
		
		deviceUuid = device.uuid;
		
		initDeezerOptions();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clears messages queued at pause time, so a list refresh or check-mark move waiting in
		// the queue is dropped.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void getGridView() {
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if (getActivity() == null) {
					return;
				}
				FragmentNavigator.popBackStack(getActivity());
			}
			
		});
		
		adapter.setClickListener(new MediaSelectAdapter.MediaSelectClickListener() {
			@Override
			public void onItemClick(int position) {
				// Stored before the request is sent, so openArtist knows which row to check once
				// setAlarm succeeds.
				selectedPosition = position;
				PresetItemSpotify item = (PresetItemSpotify) adapter.getItems().get(position);
				// toneid 6 matches the "6" passed to setAlarm, and Name takes the preset's display
				// name.
				item.toneid = 6;
				item.Name = item.PresetName;
				setSpotifyAlarm(item);
			}
		});
	}
	
	private void setSpotifyAlarm(final PresetItemSpotify spotifyItem) {
		// Uses lastDevice as it is at tap time, not the device field captured when the view was
		// built.
		DeviceService.setAlarm(WAApplication.instance.lastDevice, "6", spotifyItem, new EmptyResultCallback() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The name saved here is what openAlbum matches against the next time this page
				// loads its presets.
				AlarmTimeUtils.defaultSourceItem.Name = spotifyItem.Name;
				Message msg = Message.obtain();
				msg.what = 2;
				handler.sendMessage(msg);
				WAApplication.instance.showToast(getActivity(), true, SkinStrings.get("Success"));
				AppLogger.log("MUZO-UI", "set spotify alarm success");
			}
			
			@Override
			public void onFailure(Exception error) {
				super.onFailure(error);
				WAApplication.instance.showToast(getActivity(), true, SkinStrings.get("Fail"));
				AppLogger.log("MUZO-UI", "set spotify alarm failure " + error.getMessage());
			}
		});
	}
	
	/**
	 * Loads the Spotify presets from the device.
	 */
	private void initDeezerOptions() {
		if (device == null) {
			return;
		}
		
		// The browse runs only when a DeviceService is registered for the device uuid. Otherwise
		// no loading dialog appears.
		DeviceService service = CallbackRegistry.getInstance().get(device.uuid);
		if (service == null) {
			return;
		}
		
		WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.get("content_Please_wait"));
		service.browse(new ResponseCallback() {

			@Override
			public void onSuccess(Map resultMap) {
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
				
				if (resultMap == null) {
					return;
				}
				
				AppLogger.log("MUZO-UI", resultMap.toString());
				
				// Without a "Result" entry, nothing is parsed and no message is sent. With one,
				// message 1 is sent even if parsing yields no presets, and an empty list is shown.
				if (resultMap.containsKey("Result")) {
					String resultStr = resultMap.get("Result").toString();
            		  SpotifyPresetList result = SpotifyPresetListParser.parse(resultStr);
            		  
            		  addPresets(result);
            		  handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
				AppLogger.log("MUZO-UI", "Browse Spotify List exception : " + error.getMessage());
			}
		});
	}
	
	private void addPresets(SpotifyPresetList result) {
		// A null result, null list or empty list adds nothing to presetItems.
		if (result == null || result.presets == null || result.presets.size() <= 0) {
			return;
		}
		
		Iterator<SourceItemBase> presets = result.presets.iterator();
    	  
    	  while (presets.hasNext()) {
    		  SourceItemBase item = presets.next();
    		  // Only PresetItemSpotify entries are kept, which is what lets later code cast
    		  // presetItems entries to PresetItemSpotify.
    		  if (item instanceof PresetItemSpotify) {
    			  PresetItemSpotify spotfiyItem = (PresetItemSpotify) item;
    			  // The normalized text goes into both PresetName and Name, so display and
    			  // matching use the same string.
    			  spotfiyItem.PresetName = spotfiyItem.Name = DialogTextUtils.normalize(spotfiyItem.PresetName);
    			  presetItems.add(item);
    		  }
    	  }
	}
	
	private void initIHeartRadioOptions() {
		// openAlbum runs before setItems, so the isChecked flag is already set when rows first
		// bind.
		openAlbum();
		adapter.setItems(presetItems);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Moves the check mark from the previously chosen preset to the newly chosen one.
	 */
	private void openArtist() {
		if (selectedPosition < 0) {
			return;
		}
		
		// The first successful selection with nothing checked before only records the position and
		// returns.
		if (lastCheckedPosition < 0) {
			lastCheckedPosition = selectedPosition;
			return;
		}
		
		// findViewHolderForLayoutPosition returns null for a row that is not laid out, so the old
		// mark is hidden directly only when that row is on screen.
		MediaSelectAdapter.MediaSelectViewHolder holder1 = (MediaSelectAdapter.MediaSelectViewHolder) sourceListView.findViewHolderForLayoutPosition(lastCheckedPosition);
		if (holder1 != null) {
			holder1.checkedView.setVisibility(View.GONE);
		}
		else {
			adapter.notifyItemChanged(selectedPosition);
		}
		
		// Model flags are updated as well as views, so rebinding shows the right state. For
		// example, with 2 checked and a tap on 5, item 2 becomes false, item 5 becomes true and
		// lastCheckedPosition becomes 5.
		PresetItemSpotify spotifyItem = (PresetItemSpotify) presetItems.get(lastCheckedPosition);
		spotifyItem.isChecked = false;
		
		lastCheckedPosition = selectedPosition;
		spotifyItem = (PresetItemSpotify) presetItems.get(lastCheckedPosition);
		spotifyItem.isChecked = true;
		
		holder1 = (MediaSelectAdapter.MediaSelectViewHolder) sourceListView.findViewHolderForLayoutPosition(lastCheckedPosition);
		if (holder1 != null) {
			holder1.checkedView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Checks the preset that matches the current alarm source.
	 */
	private void openAlbum() {
		// With no presets, both positions reset to -1, so openArtist ignores later successes until
		// a row is tapped.
		if (presetItems == null || presetItems.size() <= 0) {
			lastCheckedPosition = selectedPosition = -1;
			return;
		}
		
		for (int i = 0; i < presetItems.size(); i++) {
			SourceItemBase item = presetItems.get(i);
			if (item instanceof PresetItemSpotify) {
				PresetItemSpotify spotifyItem = (PresetItemSpotify) item;
				
				// A preset matches when the normalized default alarm source name contains its
				// PresetName. For example, "Morning Mix" matches a preset named "Mix". Presets
				// with an empty PresetName are skipped.
				if (StringUtils2.isEmpty(spotifyItem.PresetName) || 
						!DialogTextUtils.normalize(AlarmTimeUtils.defaultSourceItem.Name).contains(spotifyItem.PresetName)) {
					continue;
				}
							
				spotifyItem.isChecked = true;
				// Only the first match is checked, and both positions point at it so a later tap
				// moves the mark away from this row.
				lastCheckedPosition = selectedPosition = i;
				return;
			}
		}
	}
}
