/*
 * Runs the step where the phone, joined to the device's own hotspot, tells the device which router
 * to join and then waits for the outcome. connectAp sends the router details once for each
 * setApConnectPending(true) call. Three seconds after the device accepts them, setupWithScan
 * either starts a WifiSearchHandler or, when the router is missing from the scan list,
 * scheduleDeviceCheck polls every 3 s to move the phone back to the router and find the device by
 * uuid. Results go to LinkDeviceAddActivity through goToStep, and that activity's static fields
 * carry the device, ssid and address between steps. A separate chain (pollTask, queryConnectState,
 * handleConnectState, fetchDeviceStatus) polls the device over its hotspot once a second and calls
 * showNextStep when it has an address or runs out of tries.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.WifiConnector;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.DeviceScanner;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.WifiConfigHelper;
import com.galsaza.utils.WifiSearchHandler;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.RouterConnectFragment;
import com.wiimusoftapsdklibrary.WifiUtils;

import config.AppConfig;
import config.ThemeColors;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 直连设备热点，让设备连接到输入的路由器wifi，成功后获取设备连接路由器的ip。
 */
public class NetworkConfigFragment extends BaseLinkFragment {

	/**
	 * Inflated once and kept across view recreation, so a second onCreateView reuses the same tree
	 * and only re-binds views and listeners.
	 */
	private View rootView = null;
	private TextView connectTipView;
	private TextView cancelView;
	private TextView finishView;
	/**
	 * Shared scanner used for scan-list lookups in setupWithScan and scheduleDeviceCheck, and to
	 * rejoin the device hotspot in startDirectLink.
	 */
	private DeviceScanner wifiManager;
	/**
	 * Captured in onCreateView so network callbacks can call runOnUiThread.
	 */
	private Activity activity;

	/**
	 * 是否需要向设备发送目标wifi名和密码，发送后置为false。
	 */
	private boolean apConnectPending;

	// 轮询标志
	private boolean running;

	/**
	 * 轮询用的handler
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		// Bound to the main looper, so every Runnable posted below runs on the UI thread. It is
		// used only as a post queue; no messages are handled.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	// 连接状态回调
	private DeviceScanner.DeviceScanListener wifiListener = new DeviceScanner.DeviceScanListener() {

		// All three outcomes of the hotspot reconnect clear bleLinkActive and move the activity to
		// LINK_DIRECT_FAILED, provided the fragment is still attached.
		@Override
		public void onConnectRejected(DeviceItem wiiMuWifiItem) {
			AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig ezlink setupIsFailed ---connectRejected");
			LinkDeviceAddActivity.bleLinkActive = false;
			if(getActivity() == null)
				return;
			((LinkDeviceAddActivity) getActivity())
					.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
		}

		@Override
		public void onConnected(DeviceItem wiiMuWifiItem) {
			DeviceItem item = wiiMuWifiItem;
			AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig ezlink connectSelfHandler  connected: " + item.ssidName);
			LinkDeviceAddActivity.bleLinkActive = false;
			if(getActivity() == null)
				return;
			((LinkDeviceAddActivity) getActivity())
					.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
		}

		@Override
		public void onDisconnected(DeviceItem wiiMuWifiItem) {
			AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig ezlink setupIsFailed ---disconnected");
			LinkDeviceAddActivity.bleLinkActive = false;
			if(getActivity() == null)
				return;
			((LinkDeviceAddActivity) getActivity())
					.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
		}
	};

	private Timer timer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuse the cached tree, so later calls keep views already bound by the first inflate.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_network_config, null);
		}
		activity = getActivity();
		setTitle(rootView, SkinStrings.getString("adddevice_Please_wait").toUpperCase());
		initViews();
		bindListeners();
		// startConnect runs on every onCreateView, but connectAp only sends data while
		// apConnectPending is true, so a recreated view does not resend.
		startConnect();
		// init 之后隐藏前后进按钮。
		setNextVisibleOrInvisible(rootView, false);
		setPrevVisibleOrInvisible(rootView, false);
		return rootView;
	}

	public void initViews() {
		connectTipView = (TextView) rootView.findViewById(R.id.connect_tip);
		cancelView = (TextView) rootView.findViewById(R.id.cancel);
		wifiManager = new DeviceScanner(getActivity());
		if (LinkDeviceAddActivity.currentDeviceModel != null) {
			// The format takes two arguments, in this order: the activity's password field, then
			// the decoded ssid of the selected AP.
			String tip = String.format(
					SkinStrings.getString("adddevice_The_speaker____is_trying_to_connect_to____network_"),
					((LinkDeviceAddActivity) getActivity()).password,
					SsidUtils.decodeSsid(LinkDeviceAddActivity.currentDeviceModel.ssid));
			connectTipView.setText(tip);
		}
		cancelView.setText(SkinStrings.getString("adddevice_Cancel"));
	}

	@Override
	public void onPrevClicked()
	{
		super.onPrevClicked();
		if (getActivity() == null) {
			return;
		}

		// Two pops: this page and the entry pushed before it both leave the back stack.
		getActivity().getSupportFragmentManager().popBackStack();
		getActivity().getSupportFragmentManager().popBackStack();

	}

	public void bindListeners() {
		// 返回
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pending posts and the device-check timer are stopped before leaving, so a queued
				// poll cannot call goToStep after the page is gone.
				if(handler != null){
					handler.removeCallbacksAndMessages(null);
				}
				if(timer != null){
					timer.cancel();
				}
				if (getActivity() == null) {
					return;
				}

				getActivity().getSupportFragmentManager().popBackStack();
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		// Wired only when finishView has been set; its click closes the whole activity, not just
		// this page.
		if (finishView != null) {
			if (timer != null) {
				timer.cancel();
			}
			finishView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() == null) {
						return;
					}
					getActivity().finish();
				}
			});
		}
	}

	public void startConnect() {
		ApScanItem ap = LinkDeviceAddActivity.currentDeviceModel;
		// The activity's ssid field is passed into connectAp's password parameter as it stands.
		String wifiPassword = ((LinkDeviceAddActivity) getActivity()).ssid;
		connectAp(ap, wifiPassword);
		applySkin();
	}

	private void applySkin(){
		applyTheme(rootView);
		if(connectTipView != null) {
			connectTipView.setTextColor(ThemeColors.contentTextColor);
		}
		TextView titleView = (TextView) rootView.findViewById(R.id.cancel);
		Drawable transDrawable = SkinStrings.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2));
		// Builds a normal/pressed colour list for the cancel button; the plain background is kept
		// when the list is null.
		ColorStateList clst = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
		if(clst != null) {
			transDrawable = SkinStrings.tintDrawable(transDrawable, clst);
		}
		// The background and text colour are applied only when both the drawable and the view
		// exist.
		if(transDrawable != null && titleView != null) {
			titleView.setBackground(transDrawable);
			titleView.setTextColor(ThemeColors.buttonTextColor);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops scheduleDeviceCheck's background thread; without this its task would keep running
		// every 3 s after the fragment is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	private void connectAp(final ApScanItem scanItem, final String password) {
		// 只有这个变量为true的时候，才可以尝试发送数据给设备。
		if (!apConnectPending) {
			return;
		}
		// Cleared before sending, so overlapping calls send at most once until
		// setApConnectPending(true) is called again.
		apConnectPending = false;
		AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig connectAp 直连通知设备连接路由器");
		// 发送数据给设备，然后不断检查设备是否连接上路由器
		setBusy(true);
		WifiConnector.connectAp(WAApplication.instance.lastDevice, scanItem,
				password, new EmptyResultCallback() {
					@Override
					public void onSuccess(Object o) {
						super.onSuccess(o);
						AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig connectAp 设置设备连接路由器成功");
						// Waits 3 s before searching, which gives the device time to act on the
						// new router settings.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// lastDevice may be cleared in the meantime; no search can run
								// without its uuid.
								if (WAApplication.instance.lastDevice == null) {
									return;
								}
								setupWithScan(WAApplication.instance.lastDevice.uuid, scanItem, password);
							}
						}, 3000);
					}

					@Override
					public void onFailure(Exception e) {
						super.onFailure(e);
						setBusy(false);
						AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig connectAp 设置设备连接路由器失败");
						// The failure callback may arrive off the UI thread, so the attached check
						// and the navigation run through runOnUiThread.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// With the fallback flag off, a send failure only clears the busy
								// state and the page stays as it is.
								if(AppConfig.directLinkFallbackEnabled&&getActivity() != null&&NetworkConfigFragment.this.isAdded())
								{
									AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig setupIsFailed ---onFailure");
									LinkDeviceAddActivity.bleLinkActive = false;
									((LinkDeviceAddActivity) getActivity())
											.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
								}
							}

						});

					}
				});
	}

	private void setupWithScan(String uuid, ApScanItem scanItem, String password) {
		String wifiName = SsidUtils.decodeSsid(scanItem.ssid);
		// Looks up the decoded router name in the phone's scan list. If it is missing, polling
		// with scheduleDeviceCheck replaces the WifiSearchHandler path.
		ScanResult wifiScanResult = wifiManager.findScanResult(wifiName);
		if(wifiScanResult == null || wifiScanResult.SSID == null){
			AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig wifiScanResult is null");
			scheduleDeviceCheck(uuid, scanItem, password);
			return;
		}
		WifiSearchHandler.SearchListener earlyCallback = new WifiSearchHandler.SearchListener() {
			@Override
			public void onDeviceFound(final DeviceItem device) {
				// Success is delayed 1 s. The password is stored as the current tag before the
				// found device is selected and the step changes.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						AppLogger.log("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink FragEasyLinkNetWorkConfigdevice = " + device.ssidName);
						if (getActivity() == null || !(getActivity() instanceof LinkDeviceAddActivity)) {
							return;
						}
						((LinkDeviceAddActivity) getActivity()).setCurrentTag(password);
						((LinkDeviceAddActivity) getActivity()).setSelectedDevice(device);
						LinkDeviceAddActivity.bleLinkActive = true;
						((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SUCCESS);
						handler.removeCallbacks(this  );
					}
				}, 1000);
			}

			@Override
			public void onSearchFailed() {
				// With the fallback flag on, the phone rejoins the device hotspot 10 s after the
				// search fails; otherwise it goes back to the device settings step.
				if(AppConfig.directLinkFallbackEnabled) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startDirectLink();
						}
					}, 10000);
				}else if(getActivity() != null){
					((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
				}
			}
		};

		WifiSearchHandler wifiSearchHandler = new WifiSearchHandler(WAApplication.instance, uuid, wifiName, password, earlyCallback);
		wifiSearchHandler.start();
	}

	private void scheduleDeviceCheck(final String uuid, ApScanItem scanItem, final String password) {
		String wifiName = SsidUtils.decodeSsid(scanItem.ssid);
		// Timing example: the task first runs at 3000 ms and then every 3000 ms. The elapsed check
		// is strictly greater than 45000 ms, so the timeout branch fires on the first tick after
		// 45 s, about the 15th or 16th tick.
		final WifiConfigHelper configHelper = new WifiConfigHelper(WAApplication.instance);
		final long startTime = System.currentTimeMillis();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 超过45秒仍未找到设备
				if ((System.currentTimeMillis() - startTime) > 45000L
						&& NetworkConfigFragment.this.isAdded()) {
					// Cancelled before posting, so the timeout branch runs at most once. The
					// follow-up posts to the main handler because this task runs on the Timer
					// thread.
					timer.cancel();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(AppConfig.directLinkFallbackEnabled) {
								// Before falling back, the phone is pointed at the router again: a
								// saved configuration is reassociated, or else a new one is built
								// from the scan result's security type and added.
								WifiConfiguration wconfig = WifiUtils.getSavedConfiguration(WAApplication.instance, wifiName);
								if (wconfig != null) {
									configHelper.reassociateNetwork(wconfig);
								}else{
									ScanResult wifiScanResult = wifiManager.findScanResult(wifiName);
									if (wifiScanResult != null) {
										int security = WifiUtils.getSecurityType(wifiScanResult);
										wconfig = configHelper.createConfiguration(wifiName, password, security);
										configHelper.addAndEnableNetwork(wconfig);
									}
								}
								// After another 10 s, startDirectLink switches the phone to the
								// device hotspot.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										startDirectLink();
									}
								}, 10000);
							}else{
								((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
							}
						}
					});
					return;
				}
				if(getActivity() != null && NetworkConfigFragment.this.isAdded()
						&& DeviceScanner.isConnectedTo(WAApplication.instance, wifiName)){
					// Success needs two things: the phone is on the router, and the registry
					// already knows the device by uuid. If the device is not known yet, the next
					// tick tries again.
					DeviceItem device = DeviceRegistry.getInstance().findDevice(uuid);
					if(device != null){
						WAApplication.instance.lastDevice = device;
						AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig ezlink FragEasySpeakerWirelesses device = " + device.ssidName);
						if (getActivity() == null || !(getActivity() instanceof LinkDeviceAddActivity)) {
							return;
						}
						((LinkDeviceAddActivity) getActivity()).setCurrentTag(password);
						((LinkDeviceAddActivity) getActivity()).setSelectedDevice(device);
						// Cancelling here stops later ticks from reporting success a second time.
						if(timer!=null)
							timer.cancel();
						LinkDeviceAddActivity.bleLinkActive = true;
						AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig ezlink setupIsFailed ---setup");
						((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SUCCESS);
					}
				}else if(getActivity() != null && NetworkConfigFragment.this.isAdded()){
					// Phone not on the router yet: each tick reuses a saved configuration if one
					// exists, or else creates one from the scan result. If the router is not in
					// the scan list either, this tick does nothing.
					WifiConfiguration wconfig = WifiUtils.getSavedConfiguration(WAApplication.instance, wifiName);
					if (wconfig == null) {
						ScanResult wifiScanResult = wifiManager.findScanResult(wifiName);
						if (wifiScanResult != null) {
							int security = WifiUtils.getSecurityType(wifiScanResult);
							AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig ezlink wconfig == null" + " security: " + security);
							wconfig = configHelper.createConfiguration(wifiName, password, security);
							configHelper.addAndEnableNetwork(wconfig);
						}
					}else {
						configHelper.reassociateNetwork(wconfig);
					}
				}
			}
		}, 3000, 3000);
	}
	
	private void startDirectLink(){
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(getActivity() == null || !NetworkConfigFragment.this.isAdded()){
					return;
				}

				DeviceItem dev = WAApplication.instance.lastDevice;
				String html = SkinStrings.getString("wifi_switch_to_start")
						+ "\n"
						+ dev.Name
						+ ", "
						+ SkinStrings.getString("adddevice_Please_wait")
						+ "...";

				// Scanning is stopped before the listener is attached and the connect starts, so
				// wifiListener only hears the outcome of joining dev.
				wifiManager.setScanning(false);

				wifiManager.setListener(wifiListener);
				wifiManager.connectToDevice(dev);

				// Clears every pending post, including delayed pollTask runs and the success
				// Runnables, so none of them can navigate after the switch to the hotspot.
				handler.removeCallbacksAndMessages(null);
			}});
	}

	/**
	 * The caller must set this to true before the view is created, or connectAp returns without
	 * sending anything.
	 */
	public void setApConnectPending(boolean apConnectPending) {
		this.apConnectPending = apConnectPending;
	}

	/**
	 * Both counters start at 1 and are never reset, so their limits apply to the fragment's whole
	 * life.
	 */
	private int connectStateCount = 1; // 查询连接状态的次数

	private int noDeviceSearchCount = 1; // 每次1s，如果超过10次则认为不再连接设备。

	/**
	 * One poll round. While the phone is on the hotspot named by pendingSsid, queries run until
	 * connectStateCount passes 10: it is incremented before each query, so values 1 through 10
	 * give ten queries, and the round that sees 11 moves on. Off the hotspot, it retries each
	 * second while noDeviceSearchCount is below 10, which gives nine retries, and then moves on.
	 */
	Runnable pollTask=new Runnable() {
		@Override
		public void run() {
			if(getActivity() == null || !running)
				return;
			// 定时检查手机是否还连接着设备热点
			AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig 判断是否还是设备热点");
			String curSsid = LinkDeviceAddActivity.pendingSsid;
			if (DeviceScanner.isConnectedTo(WAApplication.instance, curSsid)) {
				AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig 仍然连接设备热点");

				if (connectStateCount > 1 * 10) {
					AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig 通过设备热点查询getConnectStatus以及getStatusEx已经超过10次，直接跳转到下一页");
					showNextStep();
				} else {
					AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState获取设备连接状态");
					++connectStateCount;
					queryConnectState();
				}
			} else {
				AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig 已不再连接设备热点,noDevSearchTimes:"+noDeviceSearchCount);
				if (noDeviceSearchCount < 1 * 10) {
					++noDeviceSearchCount;
					handler.postDelayed(pollTask, 1 * 1000);
				} else {
			 		showNextStep();
				}
			}
		}
	};

	/**
	 * A 20 s countdown whose 1 s ticks do nothing. On finish it moves on, if still attached,
	 * without waiting for the device state.
	 */
	private CountDownTimer connectTimeoutTimer = new CountDownTimer(20000L, 1000L) {
		@Override
		public void onFinish() {
			if (getActivity() == null) {
				return;
			}
			AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig wlanConnectApEx超时");
			showNextStep();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	};

	private void queryConnectState() {
		final String IP = "10.10.10.254";
		// Every outcome other than a final state re-posts pollTask 1 s later, so the loop
		// continues until showNextStep or a failure step.
		WifiConnector.getConnectState(IP, new EmptyResultCallback() {
			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				// A null result is sent through onFailure, so it is retried the same way as a
				// network error.
				if (o == null) {
					onFailure(new Exception("error"));
					return;
				}
				HttpResult result = (HttpResult) o;
				if (result == null) {
					onFailure(new Exception("error"));
					return;
				}
				// The decision uses result.message; an empty message means no state yet and is
				// retried.
				if (StringUtils2.isEmpty(result.message)) {
					AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState responseItem.body为空，重新查");
					handler.postDelayed(pollTask, 1 * 1000);
					return;
				}
				AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState成功,状态为：" + result.body);
				handleConnectState(result.message);
			}

			@Override
			public void onFailure(Exception e) {
				super.onFailure(e);
				AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState失败，重新查: " + e.getMessage());
				handler.postDelayed(pollTask, 1 * 1000);
			}
		});
	}

	private void handleConnectState(String state) {
		if (getActivity() == null) {
			return;
		}
		// Only the exact strings PAIRFAIL and OK are final. Any other value, including a changed
		// case, leads to another poll.
		if (state.equals("PAIRFAIL")) {
			AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig getConnectState为PAIRFAIL, 密码错误");
			LinkDeviceAddActivity.bleLinkActive = false;
			((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
		} else if (state.equals("OK")) {
			AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig getConnectState为OK, 设备已连上wifi，准备从getStatusEx获取分配到的IP");
			fetchDeviceStatus();
		} else {
			AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig getConnectState还没有最终结果，继续查");
			handler.postDelayed(pollTask, 1 * 1000);
		}
	}

	private void showNextStep() {
		// Clearing running makes any pollTask still queued return at once.
		running = false;
		RouterConnectFragment nextFragment = new RouterConnectFragment();
		// Reads the static linkDeviceInfo, which fetchDeviceStatus assigns just before calling
		// this method.
		nextFragment.setDeviceInfo(LinkDeviceAddActivity.linkDeviceInfo);
		nextFragment.setApItem(LinkDeviceAddActivity.currentDeviceModel);
		((LinkDeviceAddActivity) getActivity()).replaceFragment(nextFragment, true);
	}

	private void fetchDeviceStatus() {
		final String IP = "10.10.10.254";
		DeviceCommands.fetchPropertyWithProtocol(IP, false, new DeviceCommands.PropertyCallback() {

			@Override
			public void onResult(String ip,DeviceProperty result) {

				if (getActivity() == null) {
					return;
				}

				// All three fields must be non-empty. If any is missing, the status is treated as
				// not ready yet and polled again.
				if (result != null && !StringUtils2.isEmpty(result.apcli0)
						&& !StringUtils2.isEmpty(result.ssid) && !StringUtils2.isEmpty(result.upnp_uuid)) {
					AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig getStatusEx成功, IP:" + result.apcli0 + ", ssid:" + result.ssid
							+ ", upnpuuid:" + result.upnp_uuid);

					// apcli0是设备连接路由器的ip地址
					if (result.apcli0.equals("0.0.0.0")) {
						// apcli0 still has the all-zero value compared here, meaning no router
						// address yet, so polling goes on.
						handler.postDelayed(pollTask, 1 * 1000);
					} else {
						// 连接上路由器了，保存设备连接上路由器后的ip地址
						LinkDeviceAddActivity.pendingIp = result.apcli0;
						LinkDeviceAddActivity.linkDeviceInfo = result;
						showNextStep();
					}
				} else {
					handler.postDelayed(pollTask, 1 * 1000);
				}

			}

			@Override
			public void onError(Throwable error) {
				AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig getStatusEx失败:" + error.getMessage());
				// Errors are not final here; the poll chain simply runs again after 1 s.
				handler.postDelayed(pollTask, 1 * 1000);
			}
		});
	}

	// 目前不显示忙碌状态
	private void setBusy(boolean busy) {
	}
}
