/*
 * Runs the device-search step of the linking flow. It shows which network the phone is on, reports
 * how many master devices DeviceRegistry holds, and offers Add Device and Wi-Fi settings buttons.
 * A ConnectionWatcher thread, started in onResume and stopped in onPause, polls Wi-Fi every second
 * and posts results through the handler to showSearchResult. showSearchResult updates the count
 * text and may finish the activity or reveal the buttons. A receiver registered from onCreate to
 * onDestroy toggles the buttons on connect and disconnect, and the same handler drives a dotted
 * searching animation that onDestroyView cancels.
 */
package com.galsaza.view.pagesmsccontent.easylink.linkconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.concurrent.atomic.AtomicInteger;

public class SearchFragment extends LinkStepBaseFragment {

	private View rootView = null;
	private TextView searchHintView = null;
	private TextView searchResultView;
	private Button addDeviceButton = null;
	private Button wifiSettingsButton;
	private String searchingText = null;
	private TextView titleView = null;
	private TextView statusView = null;
	AnimationDrawable animation = null;
	private ImageView searchIcon = null;
	private Resources resources = null;
	private Typeface typeface;
	private ConnectionWatcher searchWatcher;
	/**
	 * Drives the searching animation: msg.what is the number of dots, 0 to 5, and each message
	 * reschedules the next one 500 ms later. For example, what 5 shows five dots, becomes 6 and
	 * wraps to 0, so the text cycles every 3 seconds until the queue is cleared. The Handler uses
	 * the looper of the thread that constructs the fragment, and showSearchResult's posts also run
	 * there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int mcount = msg.what;
			switch (mcount) {
			case 0:
				searchHintView.setText(searchingText);
				break;
			case 1:
				searchHintView.setText(searchingText + " .");
				break;
			case 2:
				searchHintView.setText(searchingText + " ..");
				break;
			case 3:
				searchHintView.setText(searchingText + " ...");
				break;
			case 4:
				searchHintView.setText(searchingText + " ....");
				break;
			case 5:
				searchHintView.setText(searchingText + " .....");
				break;
			}
			mcount++;
			if (mcount >= 6) {
				mcount = 0;
			}

			sendEmptyMessageDelayed(mcount, 500);
		}
	};
	private boolean receiverRegistered = false;

	/**
	 * Listens for the two custom actions added in registerConnectionReceiver. On disconnect the
	 * settings button is shown after setButtonsVisible, because that method always hides it.
	 */
	BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("wifi  connected")) {
				onConnectionChanged(true);
				setButtonsVisible(true);
			} else if (action.equals("wifi disconnected")) {
				setButtonsVisible(false);
				if (wifiSettingsButton != null) {
					wifiSettingsButton.setVisibility(View.VISIBLE);
				}
				onConnectionChanged(false);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs an attached activity for its assets, as does the receiver registration that
		// follows.
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Book.ttf");
		registerConnectionReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root layout is inflated once; on later calls it is detached from its previous parent
		// before being returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_new_link_add, null);
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		initViews();
		bindListeners();
		refreshLayout();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh watcher thread starts on each resume, since onPause stops and drops the previous
		// one.
		if (searchWatcher == null) {
			searchWatcher = new ConnectionWatcher();
			searchWatcher.start();
		}

		// The true/false arguments to onConnectionChanged here match what the receiver passes for
		// the same connection states.
		if (!WifiUtils.isWifiConnected()) {
			onConnectionChanged(false);
			setButtonsVisible(false);
			// After all buttons are hidden, only the settings button is revealed so the user can
			// join a network.
			wifiSettingsButton.setVisibility(View.VISIBLE);
		} else {
			onConnectionChanged(true);
			// When connected, the buttons stay hidden until the watcher's results or a connected
			// broadcast reveal them.
			setButtonsVisible(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (searchWatcher != null) {
			// stopSearch only clears the loop flag, so the thread can finish its current sleep and
			// run one more iteration, which may still post a result.
			searchWatcher.stopSearch();
			searchWatcher = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (this.handler != null) {
			// Clearing all callbacks and messages stops the dot animation and drops pending result
			// updates for the destroyed view.
			this.handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterConnectionReceiver();
	}

	public void initViews() {
		resources = WAApplication.instance.getResources();
		titleView = (TextView) rootView.findViewById(R.id.txt_dev_add_title);
		searchHintView = (TextView) rootView.findViewById(R.id.txt_search_hint);
		statusView = (TextView) rootView.findViewById(R.id.txt_hint_dev_status);
		statusView.setVisibility(View.VISIBLE);
		addDeviceButton = (Button) rootView.findViewById(R.id.btn_dev_add);
		searchResultView = (TextView) rootView.findViewById(R.id.txt_search_results);
		wifiSettingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
		if (titleView != null)
			titleView.setText(SkinStrings.getString("title_dev_add"));
		if (addDeviceButton != null)
			addDeviceButton.setText(SkinStrings.getString("adddevice_Add_Device"));
		wifiSettingsButton.setText(SkinStrings.getString("adddevice_Settings"));
		searchingText = SkinStrings.getString("adddevice_Searching_for_M_ZO_Wireless_Hi_Fi_System");
		// ssid starts empty, so without connection info the hint names an empty network; a null
		// SSID also leaves the label empty.
		String ssid = "";
		WifiInfo info = WifiUtils.getConnectionInfo();
		if (info != null) {
			ssid = info.getSSID();
		}
		String ssidlabel = "";
		if (ssid != null) {
			ssidlabel = WAApplication.trimQuotes(ssid);
		}
		// The two skin strings are joined with a period, and the result is used as a format
		// pattern with the SSID label as its argument.
		String hintString = String.format(
				SkinStrings.getString("adddevice_Please_make_sure_your_device_is_powered_up") + "." + SkinStrings
				.getString("adddevice_Your_phone_is_connected_to_____please_make_sure_your_device_is_connected_to_the_same_netwo"), ssidlabel);
		statusView.setText(hintString);
		// The dotted animation starts only when Wi-Fi is not connected at the time the view is
		// created.
		if (!WifiUtils.isWifiConnected()) {
			this.handler.sendEmptyMessage(0);
		}
		updateAnimation();
	}

	public void bindListeners() {
		setupListeners(rootView);
		// Add Device moves the activity to the password step.
		addDeviceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_PWD);
			}
		});

		wifiSettingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
	}

	public void refreshLayout() {
		setBackground();
	}

	/**
	 * Counts only the master devices the registry currently lists.
	 */
	private int countDevices() {
		return DeviceRegistry.getInstance().getMasterDevices().size();
	}

	/**
	 * Runs on the handler's thread, so the watcher can call it from its background loop. With
	 * devices present it shows a singular or plural count (1 uses the device string, 3 the devices
	 * string). It finishes the activity on the third such result, once tickConnectTimeout turns
	 * true, or immediately when finishOnDone is set. With no devices it hides the text and reveals
	 * Add Device on the sixth empty tick; without a watcher it simply hides the text.
	 */
	private void showSearchResult(final int count, final boolean finishOnDone) {
		final SearchFragment self = this;
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				if (count > 0) {
					String hint = SkinStrings.getString("adddevice_Found____devices");
					if (count == 1) {
						hint = SkinStrings.getString("adddevice_Found____device");
					}
					searchResultView.setText(String.format(hint, count));
					searchResultView.setVisibility(View.VISIBLE);
					if (self.searchWatcher != null) {
						if (self.searchWatcher.tickConnectTimeout()) {
							if (self.getActivity() != null) {
								self.getActivity().finish();
							}
						}
					}
					if (finishOnDone) {
						if (self.getActivity() != null) {
							self.getActivity().finish();
						}
					}
				} else {
					if (self.searchWatcher != null) {
						if (self.searchWatcher.tickNoResult()) {
							searchResultView.setText("");
							searchResultView.setVisibility(View.INVISIBLE);
							setButtonsVisible(true);
						}
					} else {
						searchResultView.setText("");
						searchResultView.setVisibility(View.INVISIBLE);
					}
					if (finishOnDone) {
						setButtonsVisible(true);
					}
				}
			}
		});
	}

	/**
	 * Shows or hides Add Device and the status text together and always hides the settings button;
	 * it does nothing if any of the three views is missing.
	 */
	private void setButtonsVisible(boolean visible) {
		if (this.addDeviceButton == null || this.statusView == null || this.wifiSettingsButton == null)
			return;
		if (visible) {
			this.addDeviceButton.setVisibility(View.VISIBLE);
			this.statusView.setVisibility(View.VISIBLE);
		} else {
			this.addDeviceButton.setVisibility(View.INVISIBLE);
			this.statusView.setVisibility(View.INVISIBLE);
		}
		this.wifiSettingsButton.setVisibility(View.INVISIBLE);
	}

	private void registerConnectionReceiver() {
		// The flag keeps the receiver from being registered twice by the same fragment.
		if (!receiverRegistered) {
			IntentFilter intentFile = new IntentFilter();
			intentFile.addAction("wifi  connected");
			intentFile.addAction("wifi disconnected");
			getActivity().registerReceiver(connectionReceiver, intentFile);
			receiverRegistered = true;
		}
	}

	private void unregisterConnectionReceiver() {
		if (receiverRegistered) {
			getActivity().unregisterReceiver(connectionReceiver);
		}
	}

	public void setBackground() {
		if (rootView == null)
			return;
		// Falls back to plain white when the skin provides no background drawable.
		Drawable drawable = SkinStrings.getDrawable(WAApplication.instance, 0, "icon_easylink_seachdevices_bg");
		if (drawable != null) {
			rootView.setBackgroundDrawable(drawable);
		} else {
			rootView.setBackgroundColor(Color.WHITE);
		}
	}

	private void onConnectionChanged(boolean connecting) {
	}

	private void updateAnimation() {
	}

	/** 监听wifi切换的线程 **/
	class ConnectionWatcher extends Thread {

		/**
		 * Cleared by stopSearch or by the timeout branch, and checked after each iteration.
		 */
		private boolean running = true;
		private long lastConnectedTime = 0;
		/**
		 * With timeoutMs at Long.MAX_VALUE, the elapsed time since the last connection cannot
		 * reach it, so the loop runs until stopSearch clears running.
		 */
		private long timeoutMs = Long.MAX_VALUE;
		private long now = 0;
		private AtomicInteger connectCount = new AtomicInteger(0);
		private AtomicInteger emptyCount = new AtomicInteger(0);

		public ConnectionWatcher() {
		}

		public void stopSearch() {
			this.running = false;
		}

		/**
		 * getAndAdd returns the count before incrementing, so the first two calls return false and
		 * the third and later calls return true.
		 */
		public boolean tickConnectTimeout() {
			boolean ret = (connectCount.getAndAdd(1) >= 2);
			return ret;
		}

		/**
		 * Same pattern with a threshold of 5: calls one to five return false, and the sixth and
		 * later return true.
		 */
		public boolean tickNoResult() {
			boolean ret = (emptyCount.getAndAdd(1) >= 5);
			return ret;
		}

		@Override
		public void run() {
			super.run();

			searchLoop();
		}

		private void searchLoop() {
			// Starts the timeout clock at launch, so a phone that never connects is measured from
			// here.
			this.lastConnectedTime = System.currentTimeMillis();
			do {
				try {
					// Polls once a second; an interrupt only prints the stack trace and the loop
					// carries on.
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				boolean connected = WifiUtils.isWifiConnected();
				if (connected == true) {
					// Each connected poll resets the clock used by the disconnected branch.
					this.lastConnectedTime = System.currentTimeMillis();
					final int count = countDevices();
					// A result update is posted only on iterations where Wi-Fi is connected.
					showSearchResult(count, false);
				} else {
					this.now = System.currentTimeMillis();
					if (this.now - this.lastConnectedTime >= this.timeoutMs) {
						int count = countDevices();
						// On timeout the final result is posted with finishOnDone, and then the
						// thread exits.
						showSearchResult(count, true);
						running = false;
						return;
					}
				}
			} while (this.running);
		}
	}

}
