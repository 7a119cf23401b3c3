/*
 * Runs the connecting step of the direct link setup and decides between success and failure. On
 * first creation it shows the waiting texts and asks the last device to join the chosen access
 * point. After a successful request, or when onResume finds directLinkMode set, it starts a
 * WifiStatusThread that polls the device registry every 3 seconds. That thread ends the step by
 * finding the device with netstat 2 or by timing out. It then hands off to onDeviceConnected or
 * showConnectFailed, which post to the main-thread handler before changing steps. The watcher is
 * shared in wifiWatchThread, so each starter checks that it is null first.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.skin.font.FontConfig;
import com.skin.font.FontManager;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.WifiConnector;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.statistics.StatisticsReporter;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct.EasyLinkBaseFragment;

import config.AppConfig;
import config.ThemeColors;

public class ConnectingFragment extends EasyLinkBaseFragment
{
	private View rootView = null;
	/**
	 * A main-looper handler lets the watcher thread and the network callbacks post step changes
	 * onto the UI thread.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	TextView tipText;
	private TextView connectingText;
	private TextView step1Text;
	private TextView step2Text;

	DeviceItem deviceItem = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflation and setup run only once here, so a recreated view reuses the tree and does not
		// start a second connection.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_directez3_connecting, null);

			loadModels();
			bindListeners();
			applyStyles();
		}

		return rootView;
	}

	public void loadModels() {
		connectingText = (TextView) rootView.findViewById(R.id.txt_connecting);
		step1Text = (TextView) rootView.findViewById(R.id.txt_label1);
		tipText = (TextView) rootView.findViewById(R.id.tv_label0);
		step2Text = (TextView) rootView.findViewById(R.id.txt_label2);

		if(tipText != null){
			tipText.setText(SkinStrings.getString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
		}

		setNextVisibleOrInvisible(rootView, false);
		setPrevVisibleOrInvisible(rootView, false);

		setTitle(rootView, SkinStrings.getString("adddevice_CONNECTING"));

		SkinViews.setText(connectingText, SkinStrings.getString("adddevice_Connecting___"), 0);
		step1Text.setText(SkinStrings.getString("adddevice_Please_wait__it_might_take_a_minute_"));

		String ssidName = "";
		if(LinkDeviceAddActivity.currentDeviceModel != null)
			ssidName = SsidUtils.formatSsid(LinkDeviceAddActivity.currentDeviceModel.ssid);

		// With no current model the name stays empty; indexOf then returns 0, so no span is added.
		String hint = String.format(SkinStrings.getString("adddevice_The_speaker_is_connecting_to_network_________"),""+ssidName);
		int idx = hint.indexOf(ssidName);
		SpannableString sp = new SpannableString(hint);
		// The span only colors the network name. The idx > 0 test also skips a name found at the
		// very start of the hint.
		if(idx > 0) {
			sp.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds)
				{
					super.updateDrawState(ds);
					ds.setColor(ThemeColors.linkTextColor);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {

				}
			}, idx, (idx + ssidName.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		step2Text.setText(sp);
		// LinkMovementMethod makes the span respond to taps, and the transparent highlight hides
		// the selection shown when it is tapped.
		step2Text.setHighlightColor(Color.TRANSPARENT);
		step2Text.setMovementMethod(LinkMovementMethod.getInstance());

		// Connecting needs the device saved by an earlier step; without it the page only shows its
		// texts.
		deviceItem = WAApplication.instance.lastDevice;
		if(deviceItem == null)
			return;

		connectToAp();
	}

	public void bindListeners() {
	}

	public void applyStyles() {

		applyFonts();

		applyColors();

	}

	private void applyFonts() {
		if(AppConfig.customFontEnabled){
			FontManager.getInstance().setFont(tipText, FontConfig.getInstance().getTypeface());
			FontManager.getInstance().setFont(connectingText, FontConfig.getInstance().getTypeface());
			FontManager.getInstance().setFont(step1Text, FontConfig.getInstance().getTypeface());
		}
	}

	private void applyColors() {
		if (connectingText != null) {
			connectingText.setTextColor(ThemeColors.titleTextColor);
		}

		if (step1Text != null) {
			step1Text.setTextColor(ThemeColors.contentTextColor);
		}

		applyTheme(rootView);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Keeps the screen on while this page is visible; onPause clears the flag.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startWifiWatch();
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Starts the watcher only when another page has set directLinkMode; the Wi-Fi switch page does
	 * this once the phone is back on the target network. The flag is cleared so that a later
	 * resume does not start it again.
	 */
	private void startWifiWatch()
	{
		if(!LinkDeviceAddActivity.directLinkMode){
			return;
		}
		LinkDeviceAddActivity.directLinkMode = false;
		if(wifiWatchThread == null){
			wifiWatchThread = new WifiStatusThread();
			wifiWatchThread.start();
		}
	}

	private void connectToAp()
	{
		if(getActivity() == null)
			return;

		String ssid = ((LinkDeviceAddActivity) getActivity()).ssid;
		ApScanItem model = LinkDeviceAddActivity.currentDeviceModel;
		if(model == null)
			return;
		connectAp(model, ssid);
	}

	private void connectAp(ApScanItem item,String pwd)
	{
		String ssid = SsidUtils.formatSsid(item.ssid);
		// The password is masked in the log.
		AppLogger.log("DIRECT-LINK", getFragmentName() + " connectAp--- deviceName "+deviceItem.Name+", tartgetSSID = " + ssid + ", pwd = ******");

		WifiConnector.connectAp(deviceItem, item, pwd, new EmptyResultCallback() {
			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);

				AppLogger.log("DIRECT-LINK", getFragmentName() + " ApcliConfigAction connectAp onSuccess");

				// A watcher may already be running from onResume, so only a missing one is
				// started.
				if (wifiWatchThread == null) {
					wifiWatchThread = new WifiStatusThread();
					wifiWatchThread.start();
				}
			}

			@Override
			public void onFailure(Exception error) {
				super.onFailure(error);

				AppLogger.log("DIRECT-LINK", getFragmentName() + " ApcliConfigAction connectAp onFailure: " + error.getLocalizedMessage());

				if(getActivity() == null){
					return;
				}
				
				// The failure callback may arrive off the UI thread. The failed page is shown only
				// when the config flag allows it, and the BLE flag is cleared before that.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(AppConfig.showFailedPageOnConnectError) {
							LinkDeviceAddActivity.bleLinkActive = false;
							showConnectFailed();
						}
					}
				});
			}
		});
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		AppLogger.log("DIRECT-LINK", getFragmentName() + "onDestroyView");

		// When this flag is off, the watcher keeps polling after the view is destroyed.
		// setRunning(false) lets the loop stop once its current sleep ends.
		if(AppConfig.stopWifiWatchOnDestroy) {
			if(wifiWatchThread != null) {
				wifiWatchThread.setRunning(false);
				wifiWatchThread = null;
			}
		}
	}

	private void showConnectFailed()
	{
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The failure is reported before the activity check, so it is counted even if the
				// fragment is gone.
				StatisticsReporter.getInstance().reportSetupDevice(deviceItem.uuid, 0);

				if(getActivity() == null)
					return ;

				ApScanItem model = LinkDeviceAddActivity.currentDeviceModel;
				String currentSsid = WAApplication.trimQuotes(WifiUtils.getWifiInfo().getSSID());
				// phone is not on the target network: ask the user to switch first
				if(!SsidUtils.formatSsid(model.ssid).equals(currentSsid)) {
					// SwitchWifiFragment sets directLinkMode and pops itself once the phone is
					// back on that network, so this page resumes and onResume checks the flag.
					SwitchWifiFragment f = new SwitchWifiFragment();
					((LinkDeviceAddActivity) getActivity()).replaceFragment(f, true);
					return;
				}

				((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CONNECT_FAILED);
			}
		});
	}

	private void onDeviceConnected(final DeviceItem device)
	{
		mainHandler.post(new Runnable() {
			@Override
			public void run() {

				if(getActivity() == null || !(getActivity() instanceof  LinkDeviceAddActivity))
					return;

				// The match is a substring test: a device on "Home" passes for target "Home_5G".
				// Success reports 1; a mismatch reports 0 and goes to the failed step.
				String selectedSSID = SsidUtils.formatSsid(device.devStatus.essid);
				String pwdSSID = SsidUtils.formatSsid(LinkDeviceAddActivity.currentDeviceModel.ssid);
				if(pwdSSID.contains(selectedSSID)) { 
					((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_SUCCESS);
					StatisticsReporter.getInstance().reportSetupDevice(deviceItem.uuid, 1);
				} else {
					((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CONNECT_FAILED);
					StatisticsReporter.getInstance().reportSetupDevice(deviceItem.uuid, 0);
				}
			}
		});
	}

	WifiStatusThread wifiWatchThread = null;	//WIFI变化监听线程
	class WifiStatusThread extends Thread
	{
		/**
		 * A 90,000 ms budget, counted from the first poll rather than from the thread's start.
		 */
		private final int timeoutMs = 90 * 1000;
		private boolean running = true;

		public void setRunning(boolean running) 
		{
			this.running = running;
		}

		@Override
		public void run()
		{
			if(LinkDeviceAddActivity.currentDeviceModel == null){
				AppLogger.log("DIRECT-LINK", getFragmentName() + "WifiStatusThreadX  LinkDeviceAddActivity.apScanItem == null,  return.");
				return;
			}

			// -1 means no poll has happened yet. It is set on the first pass, after the timeout
			// check, so with the two 3 s sleeps the deadline falls about 96 s after the thread
			// starts.
			long startTime = -1;
			// All devices are disconnected, then the thread waits 3 s before its first poll.
			WAApplication.disconnectAllDevices();

			{
				try {
					Thread.sleep(3 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			while(running)
			{
				try
				{
					Thread.sleep(3 * 1000);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}

				if(startTime > 0 && System.currentTimeMillis() - startTime > timeoutMs) {
					if (getActivity() == null) {
						return;
					}
					running = false;

					AppLogger.log("DIRECT-LINK", getFragmentName() + "WifiStatusThreadX    timeout "+ timeoutMs + "s finished");
					showConnectFailed();
					return;
				}

				String currentSSID = WAApplication.trimQuotes(WifiUtils.getWifiInfo().getSSID());
				if(startTime < 0){
					startTime = System.currentTimeMillis();
				}
				long past = System.currentTimeMillis() - startTime;
				AppLogger.log("DIRECT-LINK", getFragmentName() + "WifiStatusThreadX  connected to wifi: "+currentSSID+"  pass "+past+"ms. Find: " + deviceItem.ssidName);

				// Looks up the device being configured by its uuid; until it appears in the
				// registry, the loop just polls again.
				final DeviceItem device = DeviceRegistry.getInstance().findDevice(deviceItem.uuid);
				if(device == null)
					continue;
				
				int netstat = device.devStatus.netstat;
				AppLogger.log("DIRECT-LINK", getFragmentName() + "WifiStatusThreadX  --- netstat: " + netstat +" ip: "+device.IP);

				// Any status other than 2 counts as not yet online, so a fresh property fetch
				// starts and the loop continues. When the callback replaces devStatus, the next
				// pass sees the new netstat.
				if(netstat != 2)
				{
					AppLogger.log("DIRECT-LINK", getFragmentName() + "WifiStatusThreadX  --- device online success: " + device.ssidName + " has not connected to internet");

					DeviceCommands.fetchDeviceProperty(device, new DeviceCommands.PropertyCallback() {
						@Override
						public void onResult(String host, DeviceProperty deviceProperty) {
							AppLogger.log("DIRECT-LINK", getFragmentName() + "WifiStatusThreadX  --- requestDeviceProperty onSuccess netstat:" + deviceProperty.netstat);
							device.devStatus = deviceProperty;
						}
						@Override
						public void onError(Throwable error) {
							AppLogger.log("DIRECT-LINK", getFragmentName() + "WifiStatusThreadX  --- requestDeviceProperty onFailed: " + error.getLocalizedMessage());
						}
					});
					continue;
				}

				if(getActivity() == null){
					return;
				}
				
				AppLogger.log("DIRECT-LINK", getFragmentName() + "WifiStatusThreadX  --- device online success: "+device.ssidName+" netstat: "+netstat+"   ip:"+device.IP);
				// On success, the found device becomes the app's last device and the activity's
				// selection before the step changes.
				WAApplication.instance.lastDevice = device;
				((LinkDeviceAddActivity) getActivity()).setSelectedDevice (device);
				running = false;
				onDeviceConnected(device);
				break;
			}
			AppLogger.log("DIRECT-LINK", getFragmentName() + "WifiStatusThreadX  --- finished");
		}
	}
}
