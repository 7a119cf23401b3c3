/*
 * Shows a vertical list of two alarm sound sources and sends a tap to the next screen.
 * onCreateView inflates the layout once, then calls getListView, which finds the views, fills
 * sourceItems through initDeezerOptions and binds the adapter. It next calls getGridView, which
 * wires the back button and the row click listener. A row of type 1 opens AlarmSpotifyFragment for
 * that item. A row of type 2 shows a loading dialog and asks IHeartRadioAccountManager for the
 * device's user info, and the callback posts message 1 or 2 to the handler, which opens
 * IHeartMainFragment.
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
import com.galsaza.action.iheart.IHeartRadioAccountManager;
import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.pagesdevconfig.alexa_alarm.adapter.AlarmSourceTypeAdapter;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmSourceTypeItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

public class AlarmSourceListFragment extends AlexaAlarmBaseFragment {
	EmptyRecyclerView sourceListView;
	TextView titleView;
	Button backButton, moreButton;
	
	AlarmSourceTypeAdapter adapter;
	private List<AlarmSourceTypeItem> sourceItems = new ArrayList<AlarmSourceTypeItem>();
	
	/**
	 * What 1 follows a device that already has a logged-in user and opens the playlist page with
	 * visible true. What 2 follows "not login" or "action timeout" and opens it with visible
	 * false. This Handler has no explicit Looper, so it delivers on the looper of the thread that
	 * builds the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what) {
			
			case 1:
				showPlaylistFragment(true);
				break;
			
			case 2:
				showPlaylistFragment(false);
				break;
			}
		}
	};
	
	@Override
	public void refreshTheme() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// rootView is kept across view recreation, so inflation, list filling and listener wiring
		// run only once. Running initDeezerOptions again would append a second Spotify and
		// iHeartradio pair.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_alarms_source_list, null);
			getListView();
			getGridView();
			refreshTheme();
		}
		
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (handler != null) {
			// Drops any message still queued when the page pauses, so a pending navigation to
			// IHeartMainFragment is discarded rather than run later.
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	public void getListView() {		
		sourceListView = (EmptyRecyclerView) rootView.findViewById(R.id.recycle_view);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		
		titleView.setText("AUDIO");
		
		initPageView(rootView);
		
		// Fills sourceItems before the list is given to the adapter, so both rows are present at
		// the first bind.
		initDeezerOptions();
		
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		sourceListView.setLayoutManager(manager);
	    sourceListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
		adapter = new AlarmSourceTypeAdapter(getActivity());
		adapter.setItems(sourceItems);
		sourceListView.setAdapter(adapter);
	}

	@Override
	public void getGridView() {
		// Depends on getListView having already set backButton and adapter, which is why
		// onCreateView calls getListView first.
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (getActivity() == null) {
					return;
				}
				FragmentNavigator.popBackStack(getActivity());
			}
		});
		
		adapter.setClickListener(new AlarmSourceTypeAdapter.SourceTypeClickListener() {
			@Override
			public void onItemClick(int position) {
				
				// position indexes sourceItems, the same list handed to the adapter, so row order
				// matches initDeezerOptions.
				AlarmSourceTypeItem item = sourceItems.get(position);
				// Type 1 (Spotify) and type 2 (iHeartradio) come from initDeezerOptions; any other
				// type does nothing.
				if (item.getSourceType() == 1) {
					AlarmSpotifyFragment spotifyFragment = new AlarmSpotifyFragment();
					spotifyFragment.setSourceItem(item);
					FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, spotifyFragment, true);
				}
				else if (item.getSourceType() == 2) {
					initNapsterOptions();
				}
			}
		});
	}
	
	public void initNapsterOptions() {
		// Without a last device, no dialog is shown and no request is made.
		if (WAApplication.instance.lastDevice == null) {
			return;
		}
		
		WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.get("content_Please_wait"));
		IHeartRadioAccountManager.getInstance().fetchUserInfo(WAApplication.instance.lastDevice, "iHeartRadio", userInfoCallback);
	}
	
	/**
	 * Each outcome closes the loading dialog. An msg of "Auto_Define" stores the user info under
	 * the device UUID and sends 1. "not login" and "action timeout" send 2. Any other msg value
	 * only closes the dialog.
	 */
	IHeartRadioAccountManager.IHeartRadioCallback userInfoCallback = new IHeartRadioAccountManager.IHeartRadioCallback() {

		@Override
		public void onSuccess(NIHeartRadioGetUserInfoItem item) {
			WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
			if (item.msg.equals("Auto_Define")) {
				// 登录
				AppLogger.log("MUZO-UI", "IHEART_NEW 盒子已经有iHeartRadio用户登录！！！      "
						+ "msg: " + item.msg + "  customRadio: " + item.customRadio 
						+ ", name: " + item.name + ", sessionId: " + item.sessionId
						+ ", profileId: " + item.profileId);
				
				// Reads lastDevice again when the result arrives, not the device that was current
				// when the request was made.
				String deviceUuid = WAApplication.instance.lastDevice.devInfoExt.getDeviceUUID();
				
				IHeartRadioManager.getInstance().saveUserInfo(item, deviceUuid);
				
				handler.sendEmptyMessage(1);
			}
			else if (item.msg.equals("not login")) {
				AppLogger.log("MUZO-UI", "IHEART_NEW 盒子没有iHeartRadio用户登录！！！");
				handler.sendEmptyMessage(2);
			}
			else if (item.msg.equals("action timeout")) {
				AppLogger.log("MUZO-UI", "IHEART_NEW 用户登录超时！！！");
				handler.sendEmptyMessage(2);
			}
		}

		@Override
		public void onFailure(Throwable error) {
			AppLogger.log("MUZO-UI", "IHEART_NEW 从盒子获取用户信息失败: " + error.getMessage());
			
			// On failure the page stays put and only a load-failure toast is shown.
			WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
			WAApplication.instance.showToast(getActivity(), true, SkinStrings.get("iheart_radio_loadfail"));
		}
	};
	
	/**
	 * Passes visible to a new IHeartMainFragment, then swaps it into the R.id.vfrag container
	 * through FragmentNavigator.
	 */
	private void showPlaylistFragment(boolean visible) {
		IHeartMainFragment mainFragment = new IHeartMainFragment();
		mainFragment.setVisible(visible);
		FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, mainFragment, true);
	}
	
	/**
	 * first level channel
	 * Spotify, iHeartRadio
	 */
	private void initDeezerOptions() {
		// The numbers given to setSourceType are the values onItemClick switches on.
		AlarmSourceTypeItem item = new AlarmSourceTypeItem();
		item.setName("Spotify");
		item.setSourceType(1);
		sourceItems.add(item);
		
		AlarmSourceTypeItem item1 = new AlarmSourceTypeItem();
		item1.setName("iHeartradio");
		item1.setSourceType(2);
		sourceItems.add(item1);
		
	}
}
