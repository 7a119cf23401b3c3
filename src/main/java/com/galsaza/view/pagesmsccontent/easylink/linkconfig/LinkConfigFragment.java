/*
 * Runs the network-configuration step of adding a device. A background thread starts a
 * SmartLinkClient that broadcasts the activity's token, while a timer sends a UPnP search every
 * second. When the configured maximum duration passes, the timer stops broadcasting and moves to
 * the retry step. update acts only on the first DEVICE_ON_LINE notification from SsdpWatcher: it
 * stops broadcasting, stores the security mode for the reported IP, fetches the device's
 * properties, and then polls the device registry every two seconds for up to 40 seconds until a
 * device with the same uuid and IP appears. The cancelled flag, set by the Previous button,
 * suppresses any later step changes.
 */
package com.galsaza.view.pagesmsccontent.easylink.linkconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravevan.library.smartlinkver2.NotifyType;
import com.bravevan.library.smartlinkver2.SmartLinkClient;
import com.bravevan.library.smartlinkver2.SmartLinkListener;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.skin.SkinStrings;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.SsdpWatcher.NotifyEvent;
import org.teleal.cling.android.SsdpWatcher;
import org.teleal.cling.model.message.header.STAllHeader;

public class LinkConfigFragment extends LinkStepBaseFragment implements Observer{

	/**
	 * Static, so it is shared across instances: initViews stops and replaces any client left by an
	 * earlier instance, and onDestroy and onPrevClicked stop it and set it to null.
	 */
	public static SmartLinkClient smartLink;

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 结果图片
	 */
	private ImageView resultImage;

	/**
	 * 失败提示
	 */
	private TextView failText;

	/**
	 * 根结点
	 */
	private View rootView = null;

	/**
	 * 加载动画
	 */
	private AnimationDrawable loadingAnimation = null;

	/**
	 * 用户主动结束链接
	 */
	private boolean cancelled = false;

	/**
	 * 当前手机连接的WIFI名称
	 */
	private String connectedSsid = null;

	/**
	 * WIFI信息
	 */
	private WifiPasswordStore wifiHelper = null;
	/**
	 * Bound to the looper of the thread that constructs the fragment; scheduleDeviceConnect posts
	 * waitForDeviceOnline to it, so that work leaves the SSDP notification thread.
	 */
	Handler handler = new Handler();

	private TextView tipTextTop = null;
	private TextView tipTextBottom = null;
	private ImageView tipImage = null;

	private Resources resources = null;

	/**
	 * Registry-polling timer created by waitForDeviceOnline; it is cancelled on success, on
	 * reaching its 40 s limit, or in onDestroy.
	 */
	private Timer checkTimer = null;

	/**
	 * Wifi状态变化广播
	 */
	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context paramContext, Intent intent) 
		{
			if (intent == null || paramContext == null) {
				return;
			}
			// A missing extra reads as 0, which is not WIFI_STATE_ENABLED, so connectedSsid is
			// left unchanged.
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			if (state == WifiManager.WIFI_STATE_ENABLED)    //wifi已打开
			{
				WifiInfo info = WifiUtils.getConnectionInfo();
				if (info == null) {
					return;
				}
				connectedSsid = info.getSSID();
				if (connectedSsid == null) {
					return;
				}
			}
		}
	};

	/**
	 * Lets update act on only one DEVICE_ON_LINE notification per start; startLinkTask resets it
	 * to false.
	 */
	private AtomicBoolean deviceOnline = new AtomicBoolean(false); 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();

		// Built in onCreate so the filter exists before onResume registers the receiver with it.
		wifiStateFilter = new IntentFilter();
		wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		//监听设备上线通知
		SsdpWatcher.getInstance().addObserver(this);
		wifiHelper = new WifiPasswordStore(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		//注册wifi状态变化广播接收器
		getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		// Pairs with the registration in onResume, so the receiver is only active while the
		// fragment is resumed.
		getActivity().unregisterReceiver(wifiStateReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{

		// The inflated view is kept across onCreateView calls and reused rather than inflated
		// again.
		if (rootView == null) 
		{
			rootView = inflater.inflate(R.layout.frag_new_link_config, null);
		}
		else // 防止重复加载
		{
			// A reused view must be detached from its previous parent, or adding it to the new
			// container would fail.
			if (rootView.getParent() != null) 
			{
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}

		//初始化视图
		initViews();

		//初始化数据
		initData();

		//设置布局
		setupLayout();

		//设置监听器
		setupListeners(rootView);

		return rootView;
	}

	/**
	 * 开始发送EasyLink信息
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already run initViews, so smartLink exists and getActivity() is set
		// when startLinkTask reads them.
		startLinkThread();
	}

	public void initViews() 
	{
		// Reset on every view creation, so a flow cancelled earlier does not block step changes in
		// a new one.
		cancelled = false;

		resources = WAApplication.instance.getResources();

		tipTextTop = (TextView) rootView.findViewById(R.id.vtxt11);
		tipTextBottom = (TextView) rootView.findViewById(R.id.vtxt12);

		tipImage = (ImageView) rootView.findViewById(R.id.vimg21);

		//底部视图
		setPrevButtonText(rootView, SkinStrings.formatText(SkinStrings.getString("adddevice_BACK")));
		setNextButtonText(rootView, SkinStrings.getString("adddevice_Next"));
		setTitleText(rootView, SkinStrings.formatText(SkinStrings.getString("adddevice_Please_wait")));
		// The Next button is hidden but keeps its space in the bottom bar.
		setNextButtonKeepSpace(rootView, false);
		setTitleVisible(rootView, true);

		//当前手机WIFI名称
		WifiInfo info = WifiUtils.getConnectionInfo();
		if (info != null) {
			connectedSsid = info.getSSID();
		}

		//创建EasyLink
		if (smartLink != null) {
			// Stops any client still broadcasting before it is replaced.
			smartLink.stop();
			smartLink = null;
		}
		smartLink = new com.bravevan.library.smartlinkver2.SmartLinkClient(getActivity());
	}

	/**
	 * EasyLink数据  
	 */
	public void initData()
	{

	}

	@Override
	public void onDestroy() {
		//移除设备上线观察者
		SsdpWatcher.getInstance().deleteObserver(this);

		//释放EasyLink资源
		if (smartLink != null) {
			smartLink.stop();
			smartLink = null;
		}

		if (checkTimer != null) {
			checkTimer.cancel();
		}
		super.onDestroy();
	}

	public void setupLayout() 
	{
		prepareLayout();
		updateViews();
	}
	
	/**
	 * 设置布局  
	 */
	private void prepareLayout()
	{
		
	}
	
	public void updateViews() 
	{
		if (rootView == null) 
		{
			return;
		}

	}

	/**
	 * 点击Previous键
	 */
	@Override
	public void onPrevClicked() 
	{
		// cancelled is set before any work is stopped, so timer ticks or a device check that run
		// afterwards return without changing step.
		super.onPrevClicked();

		//结束操作
		cancelled = true;

		//取消查找定时器
		if (searchTimer != null) {
			searchTimer.cancel();
		}

		//释放EasyLink资源
		if (smartLink != null) {
			smartLink.stop();
			smartLink = null;
		}

		//Easy Link 添加设备流程: 返回上一步
		((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_NEW_STEP_WPS);
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		//停止加载动画
		if (loadingAnimation != null) {
			loadingAnimation.stop();
			loadingAnimation = null;
			System.gc();
		}
	}
	
	//启动EasyLink的Thread
	private void startLinkThread() 
	{
		// startLinkTask runs off the calling thread.
		Thread startThread = new Thread(startLinkTask);
		startThread.start();
	}

	Timer searchTimer = null;
	/**
	 * Baseline for the elapsed-time test in checkLinkTimeout; startLinkTask sets it.
	 */
	long startTime = 0;
	long lastCheckTime = 0;


	// used to start link
	final Runnable startLinkTask = new Runnable() 
	{
		public void run() 
		{
			// Cancels a timer from an earlier start so two timers never both tick.
			if (searchTimer != null) {
				searchTimer.cancel();
			}

			AppLogger.instance.info("EZLINK", "\u5f00\u59cb\u53d1 ssdp:easylink");

			startTime = System.currentTimeMillis();

			sendSearchRequest();

			searchTimer = new Timer(); 
			// The first tick runs at once (delay 0) and then every 1000 ms. Each tick calls
			// checkLinkTimeout, which either sends another search or ends the attempt.
			searchTimer.scheduleAtFixedRate(new TimerTask() 
			{
				public void run()
				{
					checkLinkTimeout();
				}
			}, 0, 1000);

			// Set again after the timer is scheduled. A tick that runs in between reads the
			// startTime set before scheduling.
			startTime = System.currentTimeMillis();           
			// Cleared here so update accepts the first online notification of this attempt.
			deviceOnline.set(false);


			// This token is what smartLink.start broadcasts.
			String token = ((LinkDeviceAddActivity) getActivity()).getCurrentTag();

			smartLink.setProductType(ProductType.MAINMUZO);

			//每次发编码会回调此接口
			smartLink.setListener(new SmartLinkListener()
			{
				@Override
				public void onCodeSent(Map ssdpIps)
				{
					//发送M-Search
					SsdpWatcher.getInstance().watchAndSearch(ssdpIps);
				}
			});

			AppLogger.instance.info("EZLINK", "\u5f00\u59cb\u53d1\u5bc6\u7801");

			// The product type and listener are set before broadcasting begins.
			smartLink.start(token);


		}
	};

	/**
	 * 结果界面刷新
	 */
	private Handler resultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			super.handleMessage(message);
			// With what 0, the loading animation stops and the failure image and text are shown.
			// With what 1, the success image is shown, and 1000 ms later
			// MusicContentPagersActivity is opened with SINGLE_TOP and this activity finishes.
			switch (message.what) {
				case 0:
					if (loadingAnimation != null) {
						loadingAnimation.stop();
					}
					resultImage.setBackgroundResource(R.drawable.deviceaddflow_addfail_001);
					failText.setVisibility(View.VISIBLE);
					break;
				case 1:
					resultImage.setBackgroundResource(R.drawable.deviceaddflow_addsucess_001);
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							ActivityStack.getInstance().removeActivity(getActivity());
							Intent intent = new Intent(getActivity(), MusicContentPagersActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							getActivity().startActivity(intent);
							getActivity().finish();
						}
					}, 1000);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 超时没找到， 停止easylink ，进入重试界面
	 */
	private void checkLinkTimeout() 
	{
		// Compares the time since startTime with EasyLinkConfig.MAX_DURATION. Because ticks are 1
		// s apart, the timeout is detected up to about one second after the limit.
		if (System.currentTimeMillis() - startTime > com.galsaza.view.pagesmsccontent.easylink.EasyLinkConfig.MAX_DURATION)
		{
			AppLogger.instance.info("EZLINK","MAX_DURATION \u8d85\u65f6 \u505c\u6b62\u53d1  ssdp:easylink  \uff0c\u6062\u590d ssdp:wiimudevice");
			// The default search is restored before broadcasting stops.
			WAApplication.instance.serviceManager.restoreDefaultSearch();

			//停止发送EasyLink信息
			stopSmartLink();

			// Ticks run on the timer thread and may fire after the fragment detaches, when
			// getActivity() is null.
			if (getActivity() != null) 
			{
				String text = SkinStrings.getString("adddevice__connect_fail");
				WAApplication.instance.showToast(getActivity(), true, text);
			}

			//EasyLink超时，跳到Retry界面
			goToRetryStepIfActive();

		} else {
			// Each tick under the limit repeats the SSDP search.
			sendSearchRequest();
		}
	}

	/**
	 * Changes step only if the user has not cancelled and the fragment is attached to a
	 * LinkDeviceAddActivity.
	 */
	private void goToRetryStepIfActive() {
		if (cancelled){
			return;
		}

		if (getActivity() == null) {
			return;
		}

		if (getActivity() instanceof LinkDeviceAddActivity) {
			((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_NEW_RETRY);
		}
	}

	/**
	 * 找到设备
	 * @param ip
	 * @param uuid
	 * @param securityMode
	 */
	private void scheduleDeviceConnect(final String ip, final String uuid, final String securityMode) {
		// Any exception from waitForDeviceOnline is caught here. If the fragment is attached, the
		// success toast is shown and music content is opened instead.
		Runnable task = new Runnable() {
			@Override
			public void run()
			{
				try
				{
					//等待设备上线
					waitForDeviceOnline(uuid, ip, securityMode);
				} catch (Exception e) {
					e.printStackTrace();

					if (getActivity() != null) {
						String text = SkinStrings.getString("adddevice_Success");
						WAApplication.instance.showToast(getActivity(), true, text);
						((LinkDeviceAddActivity) getActivity()).openMusicContent();
					}
				}
			}
		};
		// The task runs on the handler's looper rather than inside update.
		handler.post(task); //开启任务
	}

	/**
	 * The uuid in "uuid:" form; the property callback reads this field when it runs, not the raw
	 * parameter.
	 */
	String deviceUuid = "";

	/**
	 * 针对easylink， 收到设备的Notify中的IP后，使用IP查找设备，读取设备信息。从而得到设备的 SSID 和 name
	 * @param uuid
	 * @param ip
	 * @param securityMode
	 */
	private void waitForDeviceOnline(final String uuid, final String ip, final String securityMode)
	{
		if (cancelled) {
			return;
		}

		AppLogger.instance.info("EZLINK", "\u6536\u5230\u8bbe\u5907\u7684IP\u540e\uff0c\u5207\u6362\u4e3a ssdp:wiimudevice   " + uuid);

		//开启发送M-Search
		WAApplication.instance.serviceManager.getSearchManager().search();

		//补全uuid前缀
		if (!uuid.contains("uuid:")) 
		{
			deviceUuid = "uuid:" + uuid;	
		}
		else
		{
			deviceUuid = uuid;
		}

		// 获取当前连上的设备
		DeviceCommands.fetchPropertySecure(ip, securityMode, new DeviceCommands.PropertyCallback()
		{
			@Override
			public void onResult(String resultIp, final DeviceProperty devStatus) 
			{
				//获取到一个DeviceItem
				DeviceItem deviceItem = new DeviceItem();
				// The item is registered as a master with the normalized uuid and the IP from the
				// notification.
				deviceItem.uuid = deviceUuid;
				deviceItem.IP = ip;
				deviceItem.pendSlave = "master";
				deviceItem.devStatus = devStatus;

				//获取设备的SSID和设备名
				deviceItem.ssidName = devStatus.ssid;
				deviceItem.Name = devStatus.DeviceName;
				// Integer.parseInt throws NumberFormatException if upnp_version is not a decimal
				// integer.
				deviceItem.devInfoExt.upnp_version = Integer.parseInt(devStatus.upnp_version);

				//加到列表
				AppLogger.instance.info("EZLINK", "\u8bbe\u5907\u76f4\u63a5\u4e0a\u7ebf, create deviceitem \u6dfb\u52a0\u5230\u5217\u8868 "); 
				WAApplication.instance.mediaService.addDevice(deviceItem);
			}
			// Errors are ignored; the registry poll below still runs and, after 40 s, leads to the
			// retry step.
			@Override
			public void onError(Throwable error) {}
		});

		// 定时检查设备是否已上线
		final long currentTimeMillis = System.currentTimeMillis();

		checkTimer = new Timer();
		// The first poll runs at once and then every 2000 ms, so about 20 polls fit within the
		// 40000 ms limit.
		checkTimer.scheduleAtFixedRate(new TimerTask() 
		{
			@Override
			public void run() 
			{
				// 40000 ms is 40 s counted from currentTimeMillis.
				if (System.currentTimeMillis() - currentTimeMillis > 40000)  //40s
				{
					AppLogger.instance.info("EZLINK", "MAX_CHECKING_DURATION  \u8d85\u65f6");
					if (checkTimer != null) {
						checkTimer.cancel();
					}
					goToRetryStep();
					return;
				} 
				else
				{
					// 按uuid查找已上线设备
					String myUuid = uuid;
					if (!uuid.contains("uuid:")) {
						myUuid = "uuid:" + uuid;
					}

					DeviceItem newItem = DeviceRegistry.getInstance().findDevice(myUuid);
					if (newItem != null)
					{
						// A registry entry with the right uuid but a different IP does not count,
						// and polling continues.
						if (newItem.IP.equals(ip)) 
						{
							AppLogger.instance.info("EZLINK", "\u8bbe\u5907\u4e0a\u7ebf\u4e86 connected  " + newItem.ssidName);

							if (checkTimer != null) {
								checkTimer.cancel();
							}

							//收起Loading
							WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

							//连接成功
							onDeviceConnected(newItem);
						}
					}
				}

				//刷新 
				WAApplication.instance.serviceManager.getSearchManager().search();
			}
		}, 0, 2000);
	}

	/**
	 * 检查超时，提示用户重试
	 */
	private void goToRetryStep() {
		if (cancelled) {
			return;
		}

		((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_NEW_RETRY);
	}

	/**
	 * 设备连接上了
	 * @param newItem
	 */
	private void onDeviceConnected(final DeviceItem newItem) 
	{
		if (cancelled) {
			return;
		}
		((LinkDeviceAddActivity) getActivity()).setSelectedDevice(newItem);
		((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_NEW_SUCCESS);
	}

	/**
	 * synchronized serializes concurrent notifications, so two events cannot both pass the !online
	 * test before deviceOnline is set.
	 */
	@Override
	public synchronized void update(Observable observable, Object data) 
	{
		if (data instanceof NotifyEvent) 
		{
			NotifyEvent params = (NotifyEvent) data;
			NotifyType notifyType = params.getType();
			
			boolean online = deviceOnline.get();
			if (notifyType == NotifyType.DEVICE_ON_LINE && !online) 
			{
				AppLogger.instance.debug("EZLINK", "Device on line success");

				deviceOnline.set(true);
				// stopSmartLink also removes this observer, so later notifications stop arriving.
				stopSmartLink();

				//UUID/ IP/ SSID/ SECURITY_MODE
				Map<String, String> extra = params.getExtra();
				String uuid = extra.get("UUID");
				String ip = extra.get("IP");
				// If the SECURITY_MODE key is absent, toString throws NullPointerException.
				String securityMode = extra.get("SECURITY_MODE").toString();

				// The mode is stored for this IP before the connect task is scheduled.
				com.galsaza.action.security.DeviceSecurityStore.put(ip, securityMode);
				scheduleDeviceConnect(ip, uuid, securityMode);
			}
		}
	}

	//发送SSDP搜索
	private void sendSearchRequest() {
		//Search Device with UPnP

		AndroidUpnpService upnpService = WAApplication.instance.upnpService;

		// With no UPnP service available, no search is sent.
		if (upnpService !=null)
		{
			// STAllHeader sends an ssdp:all search, so every device type is asked to respond.
			upnpService.getControlPoint().search(new STAllHeader());
		}
	}
	
	private IntentFilter wifiStateFilter = null;

	//停止发送EasyLink信息
	private void stopSmartLink() 
	{
		// Unlike onPrevClicked and onDestroy, this keeps the client object: it is stopped, its
		// sockets and listener cleared, and it is reset in place.
		SsdpWatcher.getInstance().deleteObserver(this);

		if (searchTimer != null) {
			searchTimer.cancel();
		}

		if (smartLink != null) 
		{
			smartLink.stop();
			smartLink.closeSockets();
			smartLink.clearListener();
			smartLink.reset();
		}
	}
}
