/*
 * Lets the user pick the Wi-Fi network a speaker should join during direct setup and enter its
 * password. The fragment asks the last known device (WAApplication lastDevice) for the networks it
 * can see and sorts them by signal. It preselects the network the device already reports and fills
 * in a stored password for it. Continue is only accepted while the phone is still on
 * LinkDeviceAddActivity.pendingSsid. The chosen network goes in the static
 * LinkDeviceAddActivity.currentDeviceModel, and the device name and password are handed to the
 * host activity before it moves to the almost-done step.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.skin.font.FontConfig;
import com.skin.font.FontManager;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.WifiListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.DeviceScanner;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.VolumeControl;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.WaitingDialog;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DirectChooseNetworkFragment extends EasyLinkBaseFragment {

	private TextView deviceNameText;
	private ListView networkListView;
	private RelativeLayout inputLayout;
	private View dividerLine;
	private EditText passwordInput;
	private TextView passwordHint;
	private Button continueButton, cancelButton;
	public RefreshLayout refreshLayout;
	TextView refreshText;
	private Activity hostActivity;
	/**
	 * Set to the last device's uuid each time a setup is submitted.
	 */
	String deviceUuid = "";
	DeviceItem device = null;
	private WifiListAdapter networkAdapter;
	/**
	 * True while a pull-to-refresh scan is running, so that scanNetworks does not also show the
	 * loading dialog; message 0 clears it.
	 */
	private boolean refreshing = false;
	// Managers
	private WifiPasswordStore wifiManager;
	/**
	 * Created in onCreate. It is keyed by the raw scan SSID, while wifiManager is keyed by the
	 * normalized SSID.
	 */
	private WifiPasswordStore directLinkManager;
	private DeviceScanner deviceManager;
	private String password;
	/**
	 * Normalized SSID the device reports as its current network; it is the target for preselection
	 * and for the placeholder entry.
	 */
	private String essid;
	private TextView labelText = null;
	private ToggleButton pwdShowerToggle;
	WaitingDialog loadingDialog = null;

	/**
	 * Message 0 ends the refresh spinner and clears the refreshing flag; message 1 hides the
	 * loading dialog, but only while the fragment is attached to an activity.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					refreshing = false;
					if (refreshLayout != null) refreshLayout.setRefreshing(false);
					break;

				case 1:
					if (getActivity() == null) return;

					if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

					break;
			}
		}
	};
	private View rootView;

	/**
	 * SOFT_INPUT_ADJUST_PAN pans the window rather than resizing it when the password keyboard
	 * opens. The dialog built here is reused by scanNetworks, which only rebuilds it if it is
	 * null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		directLinkManager = new WifiPasswordStore(getActivity());

		loadingDialog = new WaitingDialog(getActivity(), R.style.CustomDialog);
		loadingDialog.setLabel(SkinStrings.getString("adddevice_Loading____"), ThemeColors.loadingTextColor);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and returned again when the view is recreated, so views and
		// listeners are looked up again on the same tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_direct_choose_network, null);
		}

		hostActivity = getActivity();
		// Order matters: loadModels finds the views that setListeners and applyTheme (called from
		// initData) use, and it also starts the first scan.
		loadModels();
		setListeners();
		initData();
		bindButtons(rootView);
		return rootView;
	}

	public void onResume() {
		super.onResume();
		// Drops every queued message and runnable on uiHandler, including a pending delayed
		// pull-to-refresh scan and any queued dialog dismissals.
		if (uiHandler != null && getActivity() != null) {
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler.removeCallbacks(dismissLoadingTask);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppLogger.instance.log("DIRECT-LINK", " FragDirectChooseNewwork onDestroyView");
	}

	/**
	 * Binds the views and writes the localized texts. The adapter is created only once, so a
	 * reused view keeps its adapter. Ends by starting a scan that shows the loading dialog.
	 */
	public void loadModels() {
		refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
		inputLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_input1);
		refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
		networkListView = (ListView) rootView.findViewById(R.id.vlist);
		deviceNameText = (TextView) rootView.findViewById(R.id.tv_dev_name);
		dividerLine = rootView.findViewById(R.id.vline1);
		labelText = ((TextView) rootView.findViewById(R.id.tv_label0));
		passwordHint = (TextView) rootView.findViewById(R.id.password_hint);

		setPrevVisibleOrInvisible(rootView, false);
		setNextVisibleOrInvisible(rootView, false);
		setTitle(rootView, SkinStrings.getString("adddevice_SELECT_NETWORK").toUpperCase());

		passwordInput = (EditText) rootView.findViewById(R.id.input_password);
		continueButton = (Button) rootView.findViewById(R.id.setting_pwd);
		cancelButton = (Button) rootView.findViewById(R.id.cancel_setup);
		pwdShowerToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);

		continueButton.setText(SkinStrings.getString("adddevice_Continue"));
		cancelButton.setText(SkinStrings.getString("adddevice_Cancel_setup"));
		passwordHint.setText(SkinStrings.getString("adddevice_Password"));
		passwordInput.setHint(SkinStrings.getString("adddevice_Please_enter_Wi_Fi_password"));
		if (networkAdapter == null) {
			networkAdapter = new WifiListAdapter(getActivity());
		}
		if (labelText != null) {
			String head = SkinStrings.getString("title_dev_add");
			String label0 = SkinStrings
					.getString("adddevice_Choose_the_network_you_want_the_device_to_use_____only_supports_2_4G_networks_");
			// The label resource is a format string; the add-device title is put into its
			// placeholder.
			label0 = String.format(label0, head);
			SkinViews.setText(labelText, label0,0);
		}
		scanNetworks(true);
	}

	public void setListeners() {
		if (refreshText != null) {
			refreshText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A tap on the refresh text is the retry path shown after a failed scan, and
					// it shows the loading dialog again.
					scanNetworks(true);
				}
			});
		}

		if (refreshLayout != null) {
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Marks the scan as a swipe refresh so no dialog appears on top of the
					// spinner. The scan is posted through uiHandler, so onResume can cancel it.
					refreshing = true;
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							scanNetworks(false);
						}
					}, 500);
				}
			});
		}

		networkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The tapped row becomes the shared selection that Continue submits, and its saved
				// password (if any) fills the field.
				WifiListAdapter adapter = (WifiListAdapter) networkListView.getAdapter();
				LinkDeviceAddActivity.currentDeviceModel = adapter.getWifiItems().get(arg2);
				adapter.setSelectedPosition(arg2);
				adapter.notifyDataSetChanged();

				hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fillSavedPassword();
					}
				});
			}
		});

		if (cancelButton != null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigateBack();
				}
			});
		}

		if (continueButton != null) {
			continueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Setup can only continue while the phone is still joined to the network
					// recorded in pendingSsid; quotes around the SSID are trimmed before
					// comparing.
					String currentSsid = WAApplication.trimQuotes(WifiUtils.getWifiInfo().getSSID());
					if (LinkDeviceAddActivity.pendingSsid.equals(currentSsid) == false) {
						String msg = SkinStrings.getString("adddevice_Please_reconnect");
						msg += " " + LinkDeviceAddActivity.pendingSsid + " ";
						msg += SkinStrings.getString("adddevice_to_continue_configure_process");
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
						return;
					}
					if (LinkDeviceAddActivity.currentDeviceModel != null) {
						String pwd_ = "";
						if (passwordInput.getText() != null) {
							Editable edt = passwordInput.getText();
							pwd_ = edt.toString();
						}
						if (LinkDeviceAddActivity.currentDeviceModel != null) {
							// Stores whatever was typed, even an empty string, under the raw SSID
							// before submitNetworkSetup checks its length.
							directLinkManager.save(LinkDeviceAddActivity.currentDeviceModel.ssid, pwd_);
						}
						submitNetworkSetup(LinkDeviceAddActivity.currentDeviceModel, hostActivity);
					}
				}
			});
		}

		if(pwdShowerToggle != null) {
			pwdShowerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					hideKeyboard();
					if (b){
						// A checked toggle shows the password as plain text; unchecked masks it
						// again.
						passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
					} else {
						passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					}
					passwordInput.requestFocus();
					// Puts the caret at the end of the current text after the input type changes.
					passwordInput.setSelection(passwordInput.getText().toString().length());
				}
			});
		}

	}

	private void fillSavedPassword() {
		// Networks whose encry is exactly "NONE" get an empty field. Any other value, including an
		// empty string, loads the password stored under the normalized SSID; null becomes "".
		if (!LinkDeviceAddActivity.currentDeviceModel.encry.equals("NONE") ) {
			String ssid = SsidUtils.normalize(LinkDeviceAddActivity.currentDeviceModel.ssid);
			String tmpPwd = wifiManager.load(ssid);
			if (tmpPwd == null) tmpPwd = "";
			SkinViews.setText(passwordInput, tmpPwd,0);
		} else {
			SkinViews.setText(passwordInput, "",0);
		}
	}

	private void applyFonts() {
		if (AppConfig.useCustomFonts) {
			if (labelText != null) {
				FontManager.getInstance().applyFont(labelText, FontConfig.getInstance().getBodyFont());
			}
			if (passwordHint != null) {
				FontManager.getInstance().applyFont(passwordHint, FontConfig.getInstance().getBodyFont());
			}
			if (passwordInput != null) {
				FontManager.getInstance().applyFont(passwordInput, FontConfig.getInstance().getBodyFont());
			}
			if (continueButton != null) {
				FontManager.getInstance().applyFont(continueButton, FontConfig.getInstance().getButtonFont());
			}
		}
	}

	public void initData() {
		// The device is read from application state here, not passed in. If it is null the name
		// label keeps its layout text.
		DeviceItem device = WAApplication.instance.lastDevice;

		if (device != null && deviceNameText != null) {
			SkinViews.setText(deviceNameText, device.Name,0);
		}
		this.device = device;
		applyFonts();
		applyTheme();
		// The password store and device scanner are created here, after the first scan has already
		// started in loadModels.
		wifiManager = new WifiPasswordStore(getActivity());
		deviceManager = new DeviceScanner(getActivity());
		VolumeControl.setVolumeStreamMusic(getActivity());
	}

	private void updateShowerIcon() {
		Drawable background = SkinStrings.combine(
				SkinStrings.wrap(SkinStrings.loadDrawable(WAApplication.instance, 0, "select_icon_pwd_shower_2")),
				SkinStrings.solid(ThemeColors.iconSize, ThemeColors.iconSize));

		// The background is set only when the toggle exists and the drawable was built.
		if(pwdShowerToggle!=null && background!=null) {
			pwdShowerToggle.setBackground(background);
		}
	}

	public void applyTheme() {
		// Returns early if no view has been inflated. Otherwise it needs the views found in
		// loadModels, and finishes with the base class theming of the whole tree.
		if (rootView == null)
			return;

		labelText.setTextColor(ThemeColors.labelColor);
		dividerLine.setBackgroundColor(ThemeColors.labelColor);
		passwordHint.setTextColor(ThemeColors.textColor);
		passwordInput.setTextColor(ThemeColors.textColor);
		continueButton.setTextColor(ThemeColors.buttonTextColor);

		Drawable buttonBackground = SkinStrings.combine(
				SkinStrings.wrap(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background)),
				SkinStrings.gradient(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));

		continueButton.setBackground(buttonBackground);

		updateShowerIcon();

		applyTheme(rootView);
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden from the password field's window before the toggle changes its
		// input type.
		if (imm != null & imm.isActive()) {
			imm.hideSoftInputFromWindow(passwordInput.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Hides the application-wide loading dialog; onResume removes it from uiHandler.
	 */
	Runnable dismissLoadingTask = new Runnable() {
		@Override
		public void run() {
			WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
		}
	};

	/**
	 * Requires the host activity to be a LinkDeviceAddActivity and lastDevice to be set. Any encry
	 * other than "NONE" needs a password of 5 or more characters: for example "abcd" (4) shows a
	 * toast and stays on the page, while "abcde" is saved under the normalized SSID, given to the
	 * activity, and the flow advances.
	 */
	private void submitNetworkSetup(ApScanItem device, Activity hostActivity) {
		boolean requirePw = !device.encry.equals("NONE");
		deviceUuid = WAApplication.instance.lastDevice.uuid;

		if (requirePw) {
			String deviceSsid_ = SsidUtils.normalize(device.ssid);
			wifiManager.load(deviceSsid_);
			if (passwordInput.getText() != null) {
				Editable edt_ = passwordInput.getText();
				password = edt_.toString();
				if (password != null && password.length() > 0 && password.length() >= 5) {
					wifiManager.save(deviceSsid_, password);
					if (WAApplication.instance.selectedDevice != null) {
						((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.instance.selectedDevice.Name;
					} else {
						((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.instance.lastDevice.Name;
					}

					((LinkDeviceAddActivity) getActivity()).password = password;

					((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_ALMOST_DONE);
				} else {
					String str = SkinStrings.getString("adddevice_Password_length_needs_to_be_at_least_5_characters");
					WAApplication.instance.showToast(hostActivity, true, str);
				}
			}
			// On the encrypted path, this return keeps the open-network branch below from
			// advancing without a password.
			return;
		}
		// Open networks advance with only the device name set: the selected device's name if there
		// is one, otherwise the last device's name.
		if (WAApplication.instance.selectedDevice != null) {
			((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.instance.selectedDevice.Name;
		} else {
			((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.instance.lastDevice.Name;
		}
		((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_ALMOST_DONE);
	}

	private void scanNetworks(boolean main) {
		// The dialog shows only for an explicit scan (main true) that is not part of a swipe
		// refresh.
		if (!refreshing && main) {
			if (loadingDialog == null) {
				loadingDialog = new WaitingDialog(getActivity(), R.style.CustomDialog);
				loadingDialog.setLabel(SkinStrings.getString("adddevice_Loading____"), ThemeColors.loadingTextColor);
			}

			loadingDialog.show();
		}

		DeviceItem device_ = WAApplication.instance.lastDevice;
		if (device_ == null) {
			// With no device to ask, the dialog is dismissed and the list keeps its current
			// contents.
			uiHandler.sendEmptyMessage(1);
			return;
		}
		AppLogger.instance.log("DIRECT-LINK", "Get device statusEx : " + device_.ssidName);
		if(WifiUtils.isSoftApMode()) {
			// In soft-AP mode the device is reached at its access point's address, so it replaces
			// the stored IP before the scan request uses it.
			device_.IP = WifiUtils.speakerApAddress;
		}
		// Reads the device's current network from its cached status before asking for the AP list,
		// so showNetworkList has a target to preselect.
		essid = SsidUtils.normalize(device_.devStatus.essid);
		AppLogger.instance.log("DIRECT-LINK", " FragDirectChooseNewwork requestDeviceAplist:" + essid);
		requestApList();
	}

	private void requestApList() {
		DeviceCommands.getApList(WAApplication.instance.lastDevice, apListCallback);
	}

	/**
	 * Asks for the device's properties: on success it takes the reported essid as the selection
	 * target and then requests the AP list.
	 */
	DeviceCommands.PropertyCallback devicePropertyCallback = new DeviceCommands.PropertyCallback() {

		private int retryCount = 0;

		@Override
		public void onResult(String ip, DeviceProperty result) {
			retryCount = 0;
			String name = result.essid;
			essid = SsidUtils.normalize(name);

			AppLogger.instance.log("DIRECT-LINK", " FragDirectChooseNewwork  requestDeviceProperty onSuccess: " + essid );
			requestApList();
		}

		@Override
		public void onError(Throwable error) {
			if (uiHandler == null && getActivity() == null) return;

			// retryCount counts 0 to 3 before each retry, so a call that keeps failing is retried
			// four times before giving up; a success resets the count.
			if (retryCount <= 3) {
				retryCount += 1;
				DeviceCommands.fetchDeviceProperty(WAApplication.instance.lastDevice, this);

			} else {
				if (error != null) {
					AppLogger.instance.log("DIRECT-LINK",
							" FragDirectChooseNewwork  requestDeviceProperty 3 steps onFailed : " + error.getMessage());
				}

				// Giving up ends the spinner, hides the dialog and switches the page to the retry
				// state.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						uiHandler.sendEmptyMessage(0);
						uiHandler.sendEmptyMessage(1);
						setLoadingState(false);
					}
				});
			}
		}
	};

	DeviceCommands.ApListCallback apListCallback = new DeviceCommands.ApListCallback() {

		private int retryCount = 0;

		@Override
		public void onError(Throwable error) {
			if (uiHandler == null && getActivity() == null) return;

			// Uses the same retry rule as the property request: four further attempts, then
			// failure handling.
			if (retryCount <= 3) {
				retryCount += 1;
				DeviceCommands.getApList(WAApplication.instance.lastDevice, this);

			} else {
				if (error != null) {
					AppLogger.instance.log("DIRECT-LINK",
							" FragDirectChooseNewwork  requestDeviceAplist 3 steps onFailed : " + error.getLocalizedMessage());
				}

				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// After the final failure the list is hidden and the refresh text is shown
						// so the user can retry.
						setLoadingState(false);
						uiHandler.sendEmptyMessage(0);
						uiHandler.sendEmptyMessage(1);
					}
				});
			}
		}

		@Override
		public void onResult(String ip, List<ApScanItem> aplist) {
			retryCount = 0;
			// The count is reset first so later failures get a full set of retries.
			if (uiHandler == null && getActivity() == null) return;

			AppLogger.instance.log("DIRECT-LINK",
					" FragDirectChooseNewwork  requestDeviceAplist onSuccess aplist.size:" + (aplist == null ? 0 : aplist.size()));

			// A non-empty list is shown only when a target essid is known. An empty or null list
			// is handled like a failure.
			if (aplist != null && aplist.size() > 0)
			{
				if (essid != null) {
					showNetworkList(essid, aplist);

				}
			} else {
				uiHandler.sendEmptyMessage(0);
				uiHandler.sendEmptyMessage(1);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						setLoadingState(false);
					}
				});
			}
		}
	};

    /**
     * true means a usable list: Continue is enabled, the list is visible and the refresh text is
     * hidden. false is the reverse.
     */
    private void setLoadingState(boolean enabled) {
		continueButton.setEnabled(enabled);
		refreshLayout.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
		refreshText.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
	}

	private void showNetworkList(final String essid, final List<ApScanItem> scanItems) {
		// The spinner stops at once; building the list is posted to the main thread.
		uiHandler.sendEmptyMessage(0);

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				setLoadingState(true);

				boolean contais = false;
				for (int i = 0; i < scanItems.size(); i++) {
					String ssid = SsidUtils.normalize(scanItems.get(i).ssid);
					if (essid.equals(ssid)) {
						contais = true;
						break;
					}
				}

				// The device's own network is missing from the scan: add a placeholder entry for it
				if (!contais && essid != null && essid.length() > 0) {
					ApScanItem apItem = new ApScanItem();
					apItem.ssid = essid;
					apItem.bssid = "00:00:00:00:00:01";
					apItem.rssi = 100;
					apItem.channel = 1;
					apItem.auth = "OPEN";
					apItem.encry = "";

					scanItems.add(0, apItem);
				}

				List<ApScanItem> fList = new ArrayList<>();
				for (int i = 0; i < scanItems.size(); i++) {
					ApScanItem item = scanItems.get(i);
					SsidUtils.normalize(scanItems.get(i).ssid);
					// Entries whose BSSID WifiUtils marks as excluded are dropped before sorting.
					if (!WifiUtils.isExcludedBssid(scanItems.get(i).bssid)) {
						fList.add(item);
					}
				}

				ApScanItem[] array = fList.toArray(new ApScanItem[0]);

				// Sort by signal strength, strongest first
				for (int i = 0; i < array.length; i++) {
					for (int k = i; k <= array.length - 1; k++) {
						if (array[i].rssi < array[k].rssi) {
							ApScanItem apScanItem = array[i];
							array[i] = array[k];
							array[k] = apScanItem;
						} else if (array[i].rssi == array[k].rssi) {
							int value = array[i].ssid.compareTo(array[k].ssid);
							if (value < 0)
							{
								ApScanItem apScanItem = array[k];
								array[k] = array[i];
								array[i] = apScanItem;
							}
						}
					}
				}

				// The adapter gets a fixed-size list backed by the sorted array, with the device's
				// network marked both by SSID and by index (-1 when absent).
				networkAdapter.setWifiItems(Arrays.asList(array));
				networkAdapter.setSelectedSsid(essid);
				int position = findNetworkIndex(networkAdapter.getWifiItems(), essid);
				networkAdapter.setSelectedPosition(position);
				((Activity) networkListView.getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						networkListView.setAdapter(networkAdapter);
						selectCurrentNetwork();
					}
				});
				// Posted after the adapter is attached, so the dialog closes once the list is
				// filled.
				uiHandler.sendEmptyMessage(1);
			}
		});
	}


	/**
	 * Returns the index of the first entry whose normalized SSID equals the normalized target, or
	 * -1 for a null or empty list or no match.
	 */
	private int findNetworkIndex(List<ApScanItem> list, String conntedSSID) {
		int position = -1;
		if (list == null || list.size() == 0)
			return position;

		for (int i = 0; i < list.size(); i++) {
			ApScanItem item = list.get(i);
			String deviceSsid_ = SsidUtils.normalize(conntedSSID);
			String target = SsidUtils.normalize(item.ssid);
			if (deviceSsid_.equals(target)) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Every entry matching essid (normalized, quotes trimmed) is made the shared selection, so if
	 * several match, the last one wins. The list is scrolled to the entry while keeping the first
	 * visible row's top offset, and a password stored under the raw SSID fills the field. With no
	 * essid the selection is cleared.
	 */
	private void selectCurrentNetwork() {
		WifiListAdapter adapter = (WifiListAdapter) networkListView.getAdapter();
		List<ApScanItem> list = adapter.getWifiItems();
		for (ApScanItem item : list) {
			String scanSsid_ = SsidUtils.normalize(item.ssid);
			if (essid != null) {
				String deviceSsid_ = WAApplication.trimQuotes(SsidUtils.normalize(essid));
				scanSsid_ = WAApplication.trimQuotes(scanSsid_);

				if (deviceSsid_.equals(scanSsid_)) {
					LinkDeviceAddActivity.currentDeviceModel = item;
					// indexOf returns the first element equal to this item, which gives the row to
					// check and scroll to.
					int index = list.indexOf(item);

					int top = 0;
					View firstVisibleView = networkListView.getChildAt(0);
					if (firstVisibleView != null) {
						top = firstVisibleView.getTop();
					}

					networkListView.setItemChecked(index, true);
					networkListView.setSelectionFromTop(index, top);

					if (LinkDeviceAddActivity.currentDeviceModel != null) {
						String pwd_ = directLinkManager.load(LinkDeviceAddActivity.currentDeviceModel.ssid);
						if (pwd_ != null && passwordInput != null) {
							SkinViews.setText(passwordInput, pwd_,0);
						}
					}
				}
			} else {
				LinkDeviceAddActivity.currentDeviceModel = null;
			}
		}
	}

	@Override
	public void onPrevClicked() {
		super.onPrevClicked();
	}

	@Override
	public void onNextClicked() {
		super.onNextClicked();
	}

	@Override
	public void onPageShown() {
		AppLogger.instance.log("DIRECT-LINK", " FragDirectChooseNewwork  wifiContented...");
		// A rescan, without the loading dialog, runs only when wifiAvailable is false; otherwise
		// the page is just logged as shown.
		if (WAApplication.instance.wifiAvailable == true) {
			AppLogger.instance.log("DIRECT-LINK", " FragDirectChooseNewwork  is not acmeaudio wifi");
		} else {
			AppLogger.instance.log("DIRECT-LINK", " FragDirectChooseNewwork  is acmeaudio wifi");
			scanNetworks(false);
		}
	}

	@Override
	public void onPageHidden() {
		AppLogger.instance.log("DIRECT-LINK", " FragDirectChooseNewwork  wifiDiscontented...");
	}
}
